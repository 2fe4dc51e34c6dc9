/*
 * Supplies a component factory that builds a zzg from the ComponentContainer's MlKitContext. zzg
 * is also the type whose provider NestedTypeFactory requests through container.getProvider.
 */
package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.internal.model.zzg;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class WrappedServiceFactory implements ComponentFactory {
    public static final WrappedServiceFactory instance = new WrappedServiceFactory();

    private WrappedServiceFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Builds a new zzg per call around the container's MlKitContext.
        return new zzg(container.get(MlKitContext.class));
    }
}
