package app.factory;

public final class StaticAccessFactory implements di.InstanceFactory {
    public static final StaticAccessFactory instance = new StaticAccessFactory();

    private StaticAccessFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // Ignores the container; the result comes from ServiceRoot.getInstance().
        return core.ServiceRoot.getInstance();
    }
}
