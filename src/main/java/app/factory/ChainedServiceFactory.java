/*
 * Supplies a component factory that builds a CloseGuard.Factory from the Cleaner held in the
 * ComponentContainer; Cleaner is the type StaticAccessFactory creates through Cleaner.create().
 */
package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CloseGuard;

public final class ChainedServiceFactory implements ComponentFactory {
    /**
     * Stateless singleton; the private constructor leaves this field as the way to obtain the
     * factory.
     */
    public static final ChainedServiceFactory instance = new ChainedServiceFactory();

    private ChainedServiceFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Each call builds a new CloseGuard.Factory over the container's Cleaner.
        return new CloseGuard.Factory(container.get(Cleaner.class));
    }
}
