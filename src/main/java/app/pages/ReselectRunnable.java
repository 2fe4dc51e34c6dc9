/*
 * Runs after a drag ends without moving: it asks the host to enter Actions select mode at the held
 * position, then resets that position to -1 so it isn't used again.
 */
package app.pages;

import app.vital.model.VitalViewModel;

import com.veldenex.activities.vital.VitalActivity;

class ReselectRunnable implements Runnable {
    final ActionsTouchCallback touchCallback;
    final VitalActivity activity;

    ReselectRunnable(final ActionsTouchCallback touchCallback, final VitalActivity activity) {
        this.touchCallback = touchCallback;
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.enterSelectMode(VitalViewModel.DocumentType.Actions, touchCallback.draggedPosition);
        touchCallback.draggedPosition = -1;
    }
}
