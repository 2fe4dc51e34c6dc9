package com.veldenex.views;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The CenterZoomLayoutManager class is a subclass of the LinearLayoutManager that scales its
 * children down by their distance from the center of the view.  The scale is calculated within
 * the onLayoutChildren, scrollHorizontallyBy and scrollVerticallyBy methods.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    /**
     * Optional; layout and idle callbacks are only forwarded while it is non-null.
     */
    CenterZoomLayoutManager.ScrollListener scrollListener = null;


    /**
     * Interface used to notify of a completed layout and of a settled scroll position.
     */
    interface ScrollListener {
        void onLayoutCompleted();

        void onScrollIdle();
    }


    //the scale of a child drops by this much at the distance limit.
    private final float minScaleFactor = 0.5f;

    //fraction of half the view size over which children are scaled down.
    private final float scaleRange = 0.9f;

    public int scrollOffset = 0;


    /**
     * @see LinearLayoutManager
     */
    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    /**
     * As the name indicates, this method is called when the view is being laid
     * out.  We perform the scale here as well as in the scroll methods below.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        // A zero-distance scroll reapplies the scale after each layout without moving
        // content. Each call returns at once and scales nothing unless it matches the orientation.
        scrollHorizontallyBy(0, recycler, state);
        scrollVerticallyBy(0, recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        if (scrollListener != null)
        {
            scrollListener.onLayoutCompleted();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Only the transition to SCROLL_STATE_IDLE is forwarded; dragging and settling states are
        // not.
        if (scrollListener != null && state == RecyclerView.SCROLL_STATE_IDLE)
        {
            scrollListener.onScrollIdle();
        }
    }

    /**
     * Scrolls horizontally and scales each child by its distance from the horizontal center.
     *
     * @return the distance scrolled
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            int orientation = super.scrollHorizontallyBy(dx, recycler, state);

            final float midpoint = getWidth() / 2.f;
            final float d0 = 0.f;
            final float d1 = 0.9f * midpoint;
            final float s0 = 1.f;
            final float s1 = 1.f - minScaleFactor;

            for (int x = 0; x < getChildCount(); x++) {
                View child = getChildAt(x);
                float childMidpoint =
                        (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.f;
                // Clamping at the limit keeps the scale from dropping below 0.5 for children far
                // from the center.
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // Linear falloff from 1 at the center to 0.5 at the limit. Example: width 1000
                // gives midpoint 500 and limit 450; a child centered at 275 has d 225, so scale is
                // 1 - 0.5 * 225 / 450 = 0.75.
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);

                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            // Holds the distance of the last horizontal scroll only; the vertical method leaves it
            // unchanged.
            scrollOffset = orientation;

            return orientation;

        }

        return 0;
    }

    /**
     * This is a copy of the scrollHorizontallyBy method used when the layout is oriented vertically.
     *
     * @return the distance scrolled
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getOrientation() == LinearLayoutManager.VERTICAL) {
            int orientation = super.scrollVerticallyBy(dy, recycler, state);

            final float midpoint = getHeight() / 2.f;
            final float d0 = 0.f;
            final float d1 = 0.9f * midpoint;
            final float s0 = 1.f;
            final float s1 = 1.f - minScaleFactor;

            for (int x = 0; x < getChildCount(); x++) {
                View child = getChildAt(x);
                float childMidpoint =
                        (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.f;
                // Same clamp and falloff as the horizontal case, measured from the vertical
                // center.
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return orientation;

        }

        return 0;
    }
}
