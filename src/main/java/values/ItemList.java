package values;

import com.google.android.datatransport.cct.internal.AutoBatchedLogRequestEncoder;
import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

/**
 * AutoValue generates AutoValue_ItemList, and of() wraps the given list.
 */
@AutoValue
public abstract class ItemList {
    public abstract List<LogRequest> getItems();

    public static ItemList of(List<LogRequest> items) {
        return new AutoValue_ItemList(items);
    }

    /**
     * Returns a DataEncoder built from AutoBatchedLogRequestEncoder.CONFIG that leaves out null
     * values, not an ItemList.
     */
    public static DataEncoder createDefault() {
        return new JsonDataEncoderBuilder()
                .configureWith(AutoBatchedLogRequestEncoder.CONFIG)
                .ignoreNullValues(true)
                .build();
    }
}
