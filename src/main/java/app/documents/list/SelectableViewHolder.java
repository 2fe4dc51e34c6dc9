/*
 * Base holder for a selectable document row. It maps a SelectionState to the check mark, the two
 * selection overlays and the row's scale and alpha, and routes taps from a GestureDetector to the
 * SelectionListener. bind draws the state and then attaches the gesture listeners;
 * animateSelection redraws to a new state and animates each view from its previous look. The last
 * state drawn is kept in the field adapter and read back through getAdapter. The tap handlers and
 * subclasses use it to choose between toggling selection and normal actions.
 */
package app.documents.list;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;

import com.underline.booktracker.R;

import app.ui2.ListViewHolder;
import app.util.ViewAnimations;

public abstract class SelectableViewHolder extends ListViewHolder {

    public enum SelectionState {
        PRESENT,
        SELECTED,
        UNSELECTED,
        DRAGGED;

        /**
         * Dragged wins over everything; otherwise not selectable gives PRESENT, and selectable
         * gives SELECTED or UNSELECTED. For example, of(true, false, false) is UNSELECTED and
         * of(false, true, false) is PRESENT.
         */
        public static SelectionState of(boolean selectable, boolean selected, boolean dragged) {
            return dragged ? DRAGGED : (!selectable ? PRESENT : selected ? SELECTED : UNSELECTED);
        }

        public boolean isDragged() {
            return this == DRAGGED;
        }
        public boolean isPresent() {
            return this == PRESENT;
        }
        public boolean isSelectable() {
            return this == SELECTED || this == UNSELECTED;
        }
        public boolean isSelected() {
            return this == SELECTED;
        }
        /**
         * Without selection mode a row is PRESENT, so any other state means selection mode.
         */
        public boolean isSelectionMode() {
            return this != PRESENT;
        }
    }

    public interface SelectionListener {
        boolean isSelectionMode();

        void onItemClick(int position);
        void onSelectionToggle(int position);
        void onDoubleTap2(int position);
        void onItemAction(int position);

        void onSaveClicked(int position);
        void onShareClicked(int position);
        void onBookClick(int position);
        void onUserClick(int position);
    }

    protected SelectionListener listener;
    /**
     * Null until the first bindSelectionViews, so getAdapter() returns null before any bind.
     */
    protected SelectionState    adapter;
    protected CheckedTextView   selectedCheck;
    protected View              selectedOverlay;
    protected View              selectedOverlay2;

    public SelectableViewHolder(String tagName, SelectionListener listener, View itemView) {
        super(tagName, itemView);

        this.listener = listener;

        selectedCheck = itemView.findViewById(R.id.selected);
        selectedOverlay = itemView.findViewById(R.id.selected_overlay);
        selectedOverlay2 = itemView.findViewById(R.id.selected_overlay2);
    }

    public void onStateChanged(DocumentItem item, SelectionState state) {
    }

    public void bind(DocumentItem item, SelectionState selection) {
        bindSelectionViews(item, selection);
        attachGestureListeners(item);
    }

    public void attachGestureListeners(DocumentItem item) {
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                int position = getAdapterPosition();
                // -1: holder has no adapter position
                if (position == -1) {
                    return super.onDoubleTap(ev);
                }

                // Double taps are reported only in the PRESENT state, not in selection mode or
                // while dragged.
                if (getAdapter().isPresent()) {
                    getSelectionListener().onDoubleTap2(position);
                }

                return super.onDoubleTap(ev);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                int position = getAdapterPosition();
                if (position == -1) {
                    return super.onSingleTapConfirmed(event);
                }

                // Selection mode toggles the row; PRESENT and DRAGGED both report a normal item
                // click.
                if (getAdapter().isSelectable()) {
                    getSelectionListener().onSelectionToggle(position);
                } else {
                    getSelectionListener().onItemClick(position);
                }

                return super.onSingleTapConfirmed(event);
            }
        };
        final GestureDetector detector = new GestureDetector(itemView.getContext(), gestureListener);
        detector.setOnDoubleTapListener(gestureListener);
        detector.setIsLongpressEnabled(true);


        // Returning true consumes every touch, so the detector sees whole gesture sequences; the
        // item view's own click and long-click handling then never runs.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    /**
     * Sets every view straight to its final look for mode, clearing running animations first so
     * they do not overwrite these values.
     */
    public void bindSelectionViews(DocumentItem item, SelectionState mode) {
        this.adapter = mode;

        // The check shows in selection mode and is checked only when SELECTED; the overlays appear
        // only when SELECTED.
        if (selectedCheck != null) {
            selectedCheck.clearAnimation();
            selectedCheck.setChecked(mode.isSelected());
            selectedCheck.setVisibility(mode.isSelectable() ?  View.VISIBLE : View.GONE);
        }

        if (selectedOverlay != null) {
            selectedOverlay.clearAnimation();
            selectedOverlay.setVisibility(mode.isSelectable() & mode.isSelected() ?  View.VISIBLE : View.GONE);
        }

        if (selectedOverlay2 != null) {
            selectedOverlay2.clearAnimation();
            selectedOverlay2.setVisibility(mode.isSelectable() & mode.isSelected() ?  View.VISIBLE : View.GONE);
        }

        itemView.clearAnimation();
        // The pivot sits at the centre so the drag scale shrinks the row in place; width and
        // height are 0 before layout, which puts the pivot at the corner in that case.
        itemView.setPivotX(itemView.getWidth() * 0.5f);
        itemView.setPivotY(itemView.getHeight() * 0.5f);


        // Dragged rows shrink to 90% and fade to 60% opacity; every other state restores full size
        // and opacity.
        float scale = mode.isDragged() ? 0.90f : 1.0f;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
        itemView.setAlpha(mode.isDragged() ? 0.6f  : 1.0f);
    }


    public SelectionListener getSelectionListener() {
        return this.listener;
    }

    public SelectionState getAdapter() {
        return adapter;
    }

    public void animateSelection(DocumentItem item, SelectionState mode) {
        // No animation when the state has not changed.
        if (mode == getAdapter()) return;

        View[] views = { selectedCheck, selectedOverlay, selectedOverlay2 };
        // Old visibilities, scales and alphas are read before bindSelectionViews sets the new
        // ones, so each view can animate from its old value to its new one over 200 ms.
        int[] oldVisibilities = ViewAnimations.visibilities(views);

        // containers holds the item view; the local array a below holds the animators of the
        // selection views.
        View[] containers = { itemView };
        PointF[] oldScales = ViewAnimations.scales(containers);
        float[] oldAlphas = ViewAnimations.alphas(containers);


        bindSelectionViews(item, mode);


        ViewPropertyAnimator[] a = ViewAnimations.animators(views);
        ViewAnimations.animateVisibilities(views, oldVisibilities, a, 200, new DecelerateInterpolator());
        ViewAnimations.startAll(a);

        ViewPropertyAnimator[] a2 = ViewAnimations.animators(containers);
        ViewAnimations.animateScales(containers, oldScales, a2, 200, new DecelerateInterpolator());
        ViewAnimations.animateAlphas(containers, oldAlphas, a2, 200, new DecelerateInterpolator());
        ViewAnimations.startAll(a2);
    }
}
