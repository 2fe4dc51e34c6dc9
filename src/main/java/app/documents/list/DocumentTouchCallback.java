/*
 * Lets rows be dragged to new positions. Each move step reorders the adapter's list through
 * moveItem, and the start of a drag gives a short vibration. While a row is drawn outside
 * selection mode, it is animated into or out of the dragged look. Swiping is off.
 */
package app.documents.list;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DocumentTouchCallback extends ItemTouchHelper.SimpleCallback {

    DocumentAdapter adapter;

    public DocumentTouchCallback(DocumentAdapter adapter) {
        // drag in all four directions, no swipe
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);

        this.adapter = adapter;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // Fires once per drag start; the Throwable catch keeps any failure from the vibrator from
        // breaking the drag.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && viewHolder.itemView.getContext() != null) {
            Vibrator v = (Vibrator) viewHolder.itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (v.hasVibrator()) {
                    // API 26 and up take a VibrationEffect, and older versions use the plain
                    // duration call; both vibrate for 100 ms.
                    if (Build.VERSION.SDK_INT >= 26) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(100);
                    }
                }
            } catch(Throwable ignore) {
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move happened, since moveItem has already changed
        // the list and sent notifyItemMoved.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        try {
            SelectableViewHolder holder = (SelectableViewHolder) viewHolder;
            int position = holder.getAdapterPosition();
            // A holder with no position (-1) makes get throw; the catch below absorbs it, and the
            // animation is skipped for that frame.
            final DocumentItem item = adapter.getItems().get(position);

            if (holder.getAdapter().isPresent() || holder.getAdapter().isDragged()) {
                // of(false, false, active) gives DRAGGED while the finger is down and PRESENT
                // after release; animateSelection ignores a repeat of the current state, so
                // redrawing each frame does not restart the animation.
                holder.animateSelection(item, SelectableViewHolder.SelectionState.of(false, false, isCurrentlyActive));
            }
        } catch (Throwable t) {

        }
    }

}
