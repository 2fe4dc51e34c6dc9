package app.factory;

import core.CoreService;

public final class WrappedServiceFactory implements di.InstanceFactory {
    public static final WrappedServiceFactory instance = new WrappedServiceFactory();

    private WrappedServiceFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // Builds a new WrappedService per call around the container's CoreService.
        return new service.WrappedService(container.get(CoreService.class));
    }
}
