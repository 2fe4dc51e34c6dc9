/*
 * ViewPager that can be frozen so it neither intercepts nor handles touches, turns a quick press
 * and release into a click, and can have its scroller swapped.
 */
package com.veldenex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewCustomViewPager extends ViewPager {

    boolean frozen;

    long lastTouchTime;

    public ViewCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false here and in onTouchEvent leaves the gesture to the pages while frozen.
        if (frozen)
            return false;

        // The mask strips the pointer index from the action.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 150 ms of the last press counts as a click, e.g. a press at
                // 1000 ms and a release at 1120 ms; the event still reaches the pager.
                if (System.currentTimeMillis() - lastTouchTime < 150L)
                    performClick();
                break;
        }


        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(frozen)return false;

        return super.onTouchEvent(event);
    }

    public void setFreeze(boolean freeze) {
        frozen = freeze;
    }

    public void setScroller(Scroller scroller) {
        // replaces the pager's internal scroller via reflection; failures are ignored
        try {
            Field x = ViewPager.class.getDeclaredField("x");
            x.setAccessible(true);

            Field x0 = ViewPager.class.getDeclaredField("x0");
            x0.setAccessible(true);

            x.set(this, scroller);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }
}
