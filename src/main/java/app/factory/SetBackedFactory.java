package app.factory;

import java.util.Set;

public final class SetBackedFactory implements di.InstanceFactory {
    public static final SetBackedFactory instance = new SetBackedFactory();

    private SetBackedFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        Set entries;
        // Collects every Entry registered in the container; the raw Set is unchecked.
        entries = container.getAll(registry.Registry.Entry.class);
        return new registry.Registry(entries);
    }
}
