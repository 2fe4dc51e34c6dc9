package app.factory;

import core.HighlightImageViewHolder;

public final class ListBackedFactory implements di.InstanceFactory {
    public static final ListBackedFactory instance = new ListBackedFactory();

    private ListBackedFactory() {
    }

    @Override
    public final Object create(di.DependencyContainer container) {
        // Hands the dialog a provider from the container, not a holder instance.
        return new core.ConfirmDialog(container.getProvider(HighlightImageViewHolder.class));
    }
}
