package com.veldenex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stacks its children as states and blends from one state to another.
 */
public class ViewMorpher extends FrameLayout {
    public ViewMorpher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * At fraction 0 only the child at fromIndex shows, at 1 only the child at toIndex; in between
     * the first fades out as the second fades in. Indexes without a child are ignored.
     */
    public void morph(int fromIndex, int toIndex, float fraction) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != fromIndex && i != toIndex) {
                getChildAt(i).setVisibility(INVISIBLE);
            }
        }
        View from = getChildAt(fromIndex);
        View to = getChildAt(toIndex);
        if (from != null) {
            from.setVisibility(VISIBLE);
            from.setAlpha(1f - fraction);
        }
        if (to != null) {
            to.setVisibility(VISIBLE);
            to.setAlpha(fraction);
        }
    }
}
