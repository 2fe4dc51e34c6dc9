/*
 * Gives static access to an ActivityHelper for a given Activity.
 */
package resources;

import android.app.Activity;

import helpers.ActivityHelper;

public class ActivityHelpers {
    public static ActivityHelper getHelper(Activity activity) {
        return null;
    }
}
