package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class SimpleServiceFactory implements ComponentFactory {
    public static final SimpleServiceFactory instance = new SimpleServiceFactory();

    private SimpleServiceFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // The container is unused; every call returns a new, dependency-free thread pool.
        return new MlKitThreadPool();
    }
}
