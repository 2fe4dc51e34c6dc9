package app.factory;

import core.CoreService;

public final class ServiceWrapperFactory implements di.InstanceFactory {
    public static final ServiceWrapperFactory instance = new ServiceWrapperFactory();

    private ServiceWrapperFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // Each call builds a new wrapper around the container's CoreService.
        return new wrapper.ServiceWrapper(container.get(CoreService.class));
    }
}
