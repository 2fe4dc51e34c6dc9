/*
 * Puts the highlights page of VitalActivity into select mode at the row that a touch callback
 * recorded.
 */
package app.highlights;

import app.vital.model.VitalViewModel;

import com.veldenex.activities.vital.VitalActivity;

class ScrollToSelectedRunnable implements Runnable {

  private final HighlightsTouchCallback callback;
  private final VitalActivity activity;

  ScrollToSelectedRunnable(HighlightsTouchCallback callback, VitalActivity activity) {
    this.callback = callback;
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.enterSelectMode(VitalViewModel.DocumentType.Highlights, callback.selectedPosition);
    // The position is reset to -1 so a later idle event cannot reuse it.
    callback.selectedPosition = -1;
  }

}
