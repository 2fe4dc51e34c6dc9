/*
 * Tells a reorder drag from a press-and-release on the actions list. When a drag starts, the held
 * position is recorded and the moved flag is reset, and any onMove sets the flag. On release, a
 * drag that moved sends the adapter's new id order to the host activity once, while a drag that
 * didn't move posts a ReselectRunnable to the main thread 200 ms later to enter select mode on the
 * held row.
 */
package app.pages;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.documents.list.DocumentAdapter;
import app.documents.list.DocumentTouchCallback;

import com.veldenex.activities.vital.VitalActivity;

class ActionsTouchCallback extends DocumentTouchCallback {
    final ActionsPage page;

    private boolean moved = false;
    int draggedPosition = -1;

    ActionsTouchCallback(final ActionsPage page, final DocumentAdapter adapter) {
        super(adapter);
        this.page = page;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_DRAG: {
                moved = false;
                // A value of -1 marks that no row is held.
                draggedPosition = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
                break;
            }
            case ItemTouchHelper.ACTION_STATE_IDLE: {
                VitalActivity activity = (VitalActivity) page.getHostActivity();
                if (activity == null) {
                    break;
                }
                if (moved) {
                    // The order is saved once when the gesture ends, not on every onMove.
                    activity.setActionsOrder(page.adapter.getDocumentIds());
                } else {
                    // Released without moving: enter select mode on the held item shortly after
                    new Handler(Looper.getMainLooper()).postDelayed(new ReselectRunnable(this, activity), 200L);
                }
                break;
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Any move callback marks the drag as a reorder, whatever the superclass returns.
        moved = true;
        return super.onMove(recyclerView, source, target);
    }
}
