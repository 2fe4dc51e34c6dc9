/*
 * Turns a touch gesture on a highlight row into either a reorder or a switch to select mode.
 * onMove records that a drag moved a row. When the gesture goes idle, a moved list sends its
 * document ids to VitalActivity as the new order. An unmoved press instead schedules
 * ScrollToSelectedRunnable to enter select mode at the position recorded when dragging began.
 */
package app.highlights;

import app.documents.list.DocumentAdapter;
import app.documents.list.DocumentTouchCallback;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.activities.vital.VitalActivity;

class HighlightsTouchCallback extends DocumentTouchCallback {

  final HighlightsFragment fragment;
  /**
   * This flag is reset at each drag start and set by onMove, so it reflects only the current
   * gesture.
   */
  private boolean dragging = false;
  int selectedPosition = -1;

  HighlightsTouchCallback(HighlightsFragment fragment, DocumentAdapter adapter) {
    super(adapter);
    this.fragment = fragment;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
    switch (actionState) {
      case ItemTouchHelper.ACTION_STATE_IDLE: {
        VitalActivity activity = (VitalActivity) fragment.getHostActivity();
        if (activity == null) return;

        if (dragging) {
          activity.setHighlightsOrder(fragment.adapter.getDocumentIds());
        } else {
          // The item was not moved: enter select mode after a short delay
          Handler mainHandler = new Handler(Looper.getMainLooper());
          // After 200 ms on the main thread, ScrollToSelectedRunnable reads selectedPosition and
          // then clears it.
          mainHandler.postDelayed(new ScrollToSelectedRunnable(this, activity), 200);
        }
      }
      break;
      case ItemTouchHelper.ACTION_STATE_DRAG: {
        dragging = false;
        selectedPosition = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
      }
      break;
    }
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    dragging = true;
    return super.onMove(recyclerView, source, target);
  }

}
