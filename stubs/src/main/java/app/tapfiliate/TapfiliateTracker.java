// Stand-in for the Tapfiliate affiliate tracker (an outside tracking service that can't be had here):
// DeepLinkActivity hands it the trackingId of an opened link; the stand-in only logs it.
package app.tapfiliate;

import android.content.Context;
import android.util.Log;

public class TapfiliateTracker {

    public static void track(Context context, String trackingId) {
        Log.i("TapfiliateTracker", "click " + trackingId);
    }
}
