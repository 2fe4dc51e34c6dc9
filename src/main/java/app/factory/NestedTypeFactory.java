/*
 * Supplies a component factory that pairs CustomRemoteModel.class with a zzg provider from the
 * ComponentContainer in a RemoteModelManagerRegistration. SetBackedFactory later collects such
 * registrations into a RemoteModelManager.
 */
package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Provider;
import com.google.mlkit.common.internal.model.zzg;
import com.google.mlkit.common.model.CustomRemoteModel;
import com.google.mlkit.common.model.RemoteModelManager;

public final class NestedTypeFactory implements ComponentFactory {
    /**
     * Stateless singleton; the private constructor leaves this field as the way to obtain the
     * factory.
     */
    public static final NestedTypeFactory instance = new NestedTypeFactory();

    private NestedTypeFactory() {
    }

    /**
     * Each call returns a new registration object.
     */
    @Override
    public final Object create(ComponentContainer container) {
        // The registration pairs CustomRemoteModel.class with a zzg provider rather than an instance.
        return new RemoteModelManager.RemoteModelManagerRegistration(CustomRemoteModel.class, (Provider) container.getProvider(zzg.class));
    }
}
