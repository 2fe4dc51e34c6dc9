/*
 * Supplies a component factory that builds a ModelFileHelper from the MlKitContext held in the
 * ComponentContainer. That MlKitContext is the same type WrappedServiceFactory passes to zzg.
 */
package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper;

public final class ServiceWrapperFactory implements ComponentFactory {
    /**
     * Stateless singleton; the private constructor keeps other instances from being made.
     */
    public static final ServiceWrapperFactory instance = new ServiceWrapperFactory();

    private ServiceWrapperFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Each call builds a new ModelFileHelper around the container's MlKitContext.
        return new ModelFileHelper(container.get(MlKitContext.class));
    }
}
