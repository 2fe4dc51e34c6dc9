/*
 * Supplies a component factory that gets a Cleaner through the static Cleaner.create() rather than
 * from the ComponentContainer, so this factory takes no dependencies from the container.
 */
package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.Cleaner;

public final class StaticAccessFactory implements ComponentFactory {
    public static final StaticAccessFactory instance = new StaticAccessFactory();

    private StaticAccessFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Ignores the container; the result comes from Cleaner.create().
        return Cleaner.create();
    }
}
