package app.factory;

public final class ChainedServiceFactory implements di.InstanceFactory {
    public static final ChainedServiceFactory instance = new ChainedServiceFactory();

    private ChainedServiceFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // Each call builds a new ChainedService over the container's ServiceRoot.
        return new core.ChainedService(container.get(core.ServiceRoot.class));
    }
}
