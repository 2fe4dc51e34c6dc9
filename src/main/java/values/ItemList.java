package values;

import com.google.auto.value.AutoValue;

import config.ItemConfig;
import builder.ItemConfigBuilder;

import java.util.List;

/**
 * AutoValue generates AutoItemList, and of() wraps the given list.
 */
@AutoValue
public abstract class ItemList {
    public abstract List<Item> getItems();

    public static ItemList of(List<Item> items) {
        return new AutoItemList(items);
    }

    /**
     * Returns an enabled ItemConfig built from DefaultValues.CONFIG, not an ItemList.
     */
    public static ItemConfig createDefault() {
        return new ItemConfigBuilder()
                .configure(DefaultValues.CONFIG)
                .setEnabled(true)
                .build();
    }
}
