package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class ListBackedFactory implements ComponentFactory {
    public static final ListBackedFactory instance = new ListBackedFactory();

    private ListBackedFactory() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Hands the selector a provider from the container, not a thread pool instance.
        return new ExecutorSelector(container.getProvider(MlKitThreadPool.class));
    }
}
