package app.factory;

public final class NestedTypeFactory implements di.InstanceFactory {
    public static final NestedTypeFactory instance = new NestedTypeFactory();

    private NestedTypeFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // Entry pairs EntryType.class with a WrappedService provider rather than an instance.
        return new registry.Registry.Entry(registry.EntryType.class, container.getProvider(service.WrappedService.class));
    }
}
