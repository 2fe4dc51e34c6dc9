package app.factory;

import core.HighlightImageViewHolder;

public final class SimpleServiceFactory implements di.InstanceFactory {
    public static final SimpleServiceFactory instance = new SimpleServiceFactory();

    private SimpleServiceFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // The container is unused; every call returns a new, dependency-free holder.
        return new HighlightImageViewHolder();
    }
}
