/*
 * Supplies a component factory that gathers the container's RemoteModelManagerRegistration entries
 * into a set and builds a RemoteModelManager over them. NestedTypeFactory produces registrations
 * of this type.
 */
package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.Set;

public final class SetBackedFactory implements ComponentFactory {
    public static final SetBackedFactory instance = new SetBackedFactory();

    private SetBackedFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        Set entries;
        // Collects every registration in the container; the raw Set is unchecked.
        entries = container.setOf(RemoteModelManager.RemoteModelManagerRegistration.class);
        // Each call builds a new manager over the set returned at that call.
        return new RemoteModelManager(entries);
    }
}
