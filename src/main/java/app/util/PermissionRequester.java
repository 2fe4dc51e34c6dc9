/*
 * Runs one runtime permission request from the first check to the final answer.
 * requestWithRationale calls onAccepted at once when everything is granted. Otherwise it stores
 * the callback and dialog settings in fields, then shows a one-time custom explanation dialog or a
 * CenteredDialog rationale, or hands the permissions straight to the PermissionListener with the
 * fixed code 48879. onPermissionResult handles results with that code: a grant logs and runs
 * clearState, which calls onAccepted and resets the fields, while a denial logs and shows the
 * rationale dialog again. A second request started before the first ends overwrites its stored
 * callback.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import app.dialogs.CenteredDialog;
import app.dialogs.PermissionOpenDialog;
import app.ui2.BaseActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.underline.booktracker.R;

public class PermissionRequester {
    /**
     * Request state filled by requestWithRationale and used by the result and dialog paths; after
     * a grant, clearState resets all of it except analyticsContext.
     */
    PermissionCallback callback;
    PermissionListener rationaleCallback;
    int requestCode;
    int deniedResId;
    AnalyticsContext analyticsContext;
    Analytics.Name analyticsName;

    public interface PermissionCallback {
        void onAccepted();
        void onDenied();
    }

    /**
     * The finally block resets the fields even if onAccepted throws, so a later request never sees
     * this request's callback.
     */
    private void clearState() {
        try {
            if (callback != null) {
                callback.onAccepted();
            }
        }
        finally {
            callback = null;
            rationaleCallback = null;
            deniedResId = 0;
            requestCode = 0;
            analyticsName = null;
        }

    }

    private void requestPermissions( PermissionListener listener,
            String[] permissions, int deniedResId) {
        Analytics.getInstance().log(Analytics.RTPEvent.perm_ask,
                analyticsContext,
                permissions);

        // 48879 is the request code that onPermissionResult checks for; it ignores results with
        // any other code.
        listener.onPermissionsResult(permissions,
                48879,
                deniedResId);
    }

    /**
     * Defaults to true, so the custom dialog is offered for a key that was never written until
     * setRationaleShown stores false.
     */
    boolean isRationaleShown(Context context, String key) {
        return context
                .getSharedPreferences("rtp", Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }

    void setRationaleShown(Context context,
                                  String key,
                                  boolean b) {
        // apply writes the preference in the background, and the new value is visible to the next
        // read at once.
        context
                .getSharedPreferences("rtp", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, b)
                .apply();
    }

    private void showRationaleDialog(BaseActivity activity,
                                     final PermissionListener listener,
                                     final String[] permissions,
                                     final int deniedResId,
                                     int requestCode,
                                     final int rationaleResId) {
        // requestCode and rationaleResId are resolved with getString for the title and the
        // message, so both must be string resource ids; both callers pass the stored requestCode
        // and deniedResId into them.
        CenteredDialog dialog = new CenteredDialog(
                analyticsName,
                analyticsContext,
                activity,
                null,
                activity.getString(requestCode),
                activity.getString(rationaleResId),
                new CenteredDialog.CenteredOption[] {
                        new CenteredDialog.CenteredOption(
                                Analytics.ClickId.yes,
                                R.string.sure,
                                R.style.button_text_normal,
                                R.drawable.button_light_blue,
                                0),
                        new CenteredDialog.CenteredOption(
                                Analytics.ClickId.no,
                                R.string.not_now,
                                R.style.link_blue,
                                0,
                                0)
                },
                new CenteredDialog.OnCenteredOptionListener() {
                    @Override
                    public void onOptionSelected(CenteredDialog dialog,
                                                 CenteredDialog.CenteredOption option) {
                        // Only the "sure" option forwards the request, passing rationaleResId on
                        // as the denied id; "not now" or a null option reports onDenied.
                        if (option != null && option.getTextRes() == R.string.sure) {
                            try {
                                // Errors from forwarding are swallowed, and the user's choice then
                                // reaches no callback.
                                forwardRequest(PermissionRequester.this, listener, permissions, rationaleResId);
                            }
                            catch (Throwable t) {

                            }
                        }
                        else if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });

        dialog.show();
    }

    /**
     * Delegates to requestPermissions on the given requester, which logs perm_ask before handing
     * off.
     */
    static void forwardRequest(PermissionRequester requester, PermissionListener listener, String[] permissions, int deniedResId) {
        requester.requestPermissions(listener,
                permissions,
                deniedResId);

    }

    public void onPermissionResult(BaseActivity activity,
                                   int requestCode,
                                   String[] permissions,
                                   int[] grantResults) {
        // An empty grantResults, which Android delivers when the request is interrupted, counts as
        // a denial, and so does {GRANTED, DENIED}; only an all-granted result reaches clearState.
        if(requestCode == 48879) {
            boolean deniedAny = grantResults.length == 0;
            for (int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED) {
                    deniedAny = true;
                    break;
                }
            }
            if (deniedAny) {
                Analytics.getInstance().log(Analytics.RTPEvent.perm_denied,
                        analyticsContext,
                        permissions);
                // The denial path leaves the stored state in place, so the rationale dialog's
                // choice can still reach the callback.
                showRationaleDialog(activity, rationaleCallback, permissions, 48879, this.requestCode, deniedResId);
            }
            else {
                Analytics.getInstance().log(Analytics.RTPEvent.perm_granted,
                        analyticsContext,
                        permissions);
                clearState();
            }
        }
    }

    public void requestWithRationale(Analytics.Name name,
                                     final AnalyticsContext analyticsContext,
                                     final BaseActivity activity,
                                  final PermissionListener listener,
                                  String[] permissions,
                                  PermissionOpenDialog.PermissionContent permissionContent,
                                  final String rationalePrefKey,
                                  final int requestCode,
                                  Analytics.Name analyticsName,
                                  final int deniedResId,
                                  PermissionCallback callback){
        boolean shouldShowRationale = false;
        // The custom dialog is used only when both permissionContent and rationalePrefKey are
        // given and the preference still reads true.
        if (permissionContent != null && rationalePrefKey != null) {
            shouldShowRationale = isRationaleShown(activity, rationalePrefKey);
        }
        boolean alreadyGranted = true;
        boolean shouldShowRequestPermissionRationale = false;

        // Only permissions not yet granted are passed to shouldShowRationale, and one true answer
        // is enough to choose the rationale dialog.
        for (String permission : permissions) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(activity, permission);
            if(result != PackageManager.PERMISSION_GRANTED) {
                alreadyGranted = false;
                shouldShowRequestPermissionRationale |= listener.shouldShowRationale(permission, deniedResId);
            }
        }

        // When every permission is granted, or the array is empty, onAccepted runs right away,
        // with no state stored and nothing logged.
        if (alreadyGranted) {
            callback.onAccepted();
            return;
        }

        this.callback = callback;
        this.rationaleCallback = listener;
        this.requestCode = requestCode;
        this.deniedResId = deniedResId;
        this.analyticsName = analyticsName;
        this.analyticsContext = analyticsContext;

        // Do not show rationale if we're showing custom rationale dialog
        if (shouldShowRationale) {
            // Order of choice: custom dialog first, then the rationale dialog, then a direct
            // request.
            PermissionOpenDialog dialog = new PermissionOpenDialog(name,
                    this.analyticsContext,
                    activity,
                    permissionContent,
                    new PermissionOpenDialog.OpenCallback() {
                        @Override
                        public void onOpen() {
                            // Clearing the preference before forwarding makes the custom dialog
                            // appear only once per key.
                            PermissionRequester.this.setRationaleShown(activity, rationalePrefKey, false);
                            PermissionRequester.forwardRequest(PermissionRequester.this, listener, permissions, deniedResId);
                        }
                    });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal reports onDenied whenever a callback is still stored, however the
                    // dialog was closed.
                    if(PermissionRequester.this.callback != null) {
                        PermissionRequester.this.callback.onDenied();
                    }
                }
            });

            dialog.show();
        }
        else if(shouldShowRequestPermissionRationale) {
            showRationaleDialog(activity, listener, permissions, 48879, requestCode, deniedResId);
        }
        else {
            requestPermissions(listener, permissions, deniedResId);
        }
    }
}
