package app.util;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Animations of important parameters of {@link View} using cached {@link ViewPropertyAnimator}. If
 * an entry of an animator array is not <code>null</code>, it is reused.
 * Each animation array must be of the desired length to match every element of the view array.
 * When a particular view is <code>null</code>, the corresponding value at the same position in the
 * arrays is allowed but not used.
 */
public class ViewAnimations
{
    /** Alpha animation on a single view. */
    public static ViewPropertyAnimator animateAlpha(View v, float initial, float next, Long duration, TimeInterpolator interpolator, ViewPropertyAnimator animator)
    {
        // A null animator means the view's own animator is fetched; a passed one is reused and
        // returned so callers can keep it in their array.
        if (animator == null)
            animator = v.animate();
        // The view jumps to the start value right away; the animator then runs from there to next.
        // The boxed duration must not be null, since setDuration unboxes it.
        v.setAlpha(initial);
        animator.alpha(next).setDuration(duration);
        if (interpolator != null)
            animator.setInterpolator(interpolator);
        return animator;
    }

    /** Create alpha animators from the given alphas to the current ones. Existing animators are used when provided. */
    public static void animateAlphas(View[] views, float[] nextState, ViewPropertyAnimator[] animators, long duration, TimeInterpolator interpolator)
    {
        // views, nextState and animators must have equal lengths, because one index reads all
        // three.
        for (int i = 0; i < views.length; ++i)
        {
            View view = views[i];
            // The arguments are swapped on purpose: the view jumps back to the stored alpha and
            // fades to its present one. A caller snapshots with alphas(), changes the views, then
            // calls this to animate the change.
            if (view != null && view.getAlpha() != nextState[i])
                animators[i] = animateAlpha(view, nextState[i], view.getAlpha(), duration, interpolator, animators[i]);
        }
    }

    /** Cascades the children of a view group into place, then runs the end action. */
    public static void cascadeChildren(final View parent, final Class<? extends View> subclass, final Runnable endAction)
    {
        // Without a view group there are no children to cascade, so the end action runs at once
        // and nothing animates.
        if (!(parent instanceof ViewGroup))
        {
            if (endAction != null)
                endAction.run();
            return;
        }
        /* If layout is already calculated, trigger onLayoutChange manually */
        final boolean widthKnown = parent.getWidth() != 0;

        // With a known width the listener is called directly below and never registered. Otherwise
        // it is registered and removes itself on the first layout.
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int i0, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
            {
                /* The listener was registered, so run only once. */
                if (!widthKnown)
                    parent.removeOnLayoutChangeListener(this);

                Context context = parent.getContext();
                ViewGroup group = (ViewGroup) parent;
                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                // Children taller than three quarters of the parent are left out of both the range
                // measurement and the animation.
                final int maxChildHeight = parent.getHeight() * 3 / 4;
                final float XmaxFactor = 1f / parent.getWidth();
                float maxYDelta = ViewUtils.dpToPx(context, 30f);
                float maxY = 0;
                // A start value larger than any child Y, so the first measured child sets minY.
                float minY = 9999999;
                float maxX = 0;
                int cnt = group.getChildCount();
                for (int i = 0; i < cnt; ++i)
                {
                    View child = group.getChildAt(i);
                    if (child.getHeight() > maxChildHeight)
                        continue;
                    if (child.getY() > maxY)
                        maxY = child.getY();
                    if (child.getY() < minY)
                        minY = child.getY();
                    if (child.getX() > maxX)
                        maxX = child.getX();
                }
                // With every counted child on one row, or none counted, the range is zero.
                // Returning here avoids dividing by zero; no child animates and the end action
                // runs at once.
                if (maxY == minY)
                {
                    if (endAction != null)
                        endAction.run();
                    return;
                }
                float valueFactor = 1 / (maxY - minY);
                /* Keep track of the animator that finishes last */
                int lastEndTime = 0;
                ViewPropertyAnimator lastEndAnimator = null;
                for (int i = 0; i < cnt; ++i)
                {
                    View child = group.getChildAt(i);
                    if (child.getHeight() > maxChildHeight)
                        continue;
                    ViewPropertyAnimator animator = child.animate();
                    float currX = child.getX();
                    float currY = child.getY();
                    // Delay and duration grow with vertical position. Example with minY 0, maxY
                    // 200 and width 400: a child at y 100, x 0 gets YDeltaTime 125, duration 175,
                    // start 225 and end 400. The top child at x 0 starts at 100 and ends at 150.
                    float YDeltaTime = (currY - minY) * valueFactor * 250;
                    int animationTime = (int)(YDeltaTime + 50);
                    // X adds up to 100 ms across the width, so within a row the cascade moves left
                    // to right. The fixed 100 ms offsets every start.
                    int startTime = (int)(currX * XmaxFactor * 100 + YDeltaTime) + 100;
                    int endTime = startTime + animationTime;

                    // Only the animator with the latest end time gets the end listener, so the end
                    // action runs once, after the cascade.
                    if (endTime > lastEndTime)
                    {
                        lastEndTime = endTime;
                        lastEndAnimator = animator;
                    }

                    float yDelta = maxYDelta;
                    float scaleXDelta = 0;
                    float rotationYDelta = 0;
                    // Children of the given subclass unfold from their left edge: scale 0.6 to 1
                    // and rotationY -10 to 0, with no slide. Other children slide up from 30 dp
                    // below.
                    if (subclass != null && subclass.isAssignableFrom(child.getClass()))
                    {
                        child.setPivotX(0f);
                        scaleXDelta = 0.4f;
                        rotationYDelta = 10;
                        yDelta = 0;
                    }
                    // The start state is set before the relative By calls, which animate back to
                    // the laid-out position, full scale, zero rotation and alpha 1.
                    child.setAlpha(0f);
                    child.setY(currY + yDelta);
                    child.setScaleX(1f - scaleXDelta);
                    child.setRotationY(-rotationYDelta);

                    animator.alphaBy(1f)
                            .scaleXBy(scaleXDelta)
                            .rotationYBy(rotationYDelta)
                            .yBy(-yDelta)
                            .setDuration(animationTime)
                            .setStartDelay(startTime)
                            .setInterpolator(interpolator).start();
                }
                // The end action runs only when that animation ends, not when it is cancelled.
                if (endAction != null && lastEndAnimator != null)
                {
                    final ViewPropertyAnimator endAnimator = lastEndAnimator;
                    lastEndAnimator.setListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            endAnimator.setListener(null);
                            endAction.run();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {
                            endAnimator.setListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {

                        }
                    });
                }
            }
        };
        if (widthKnown)
            listener.onLayoutChange(parent, (int) parent.getX(), (int) parent.getY(), (int) parent.getX() + parent.getWidth(), (int) parent.getY() + parent.getHeight(), 0, 0, 0, 0);
        else
            parent.addOnLayoutChangeListener(listener);
    }

    /** Scale animation on a single view. */
    public static ViewPropertyAnimator animateScale(View v, float initialX, float finalX, float initialY, float finalY, Long duration, TimeInterpolator interpolator, ViewPropertyAnimator animator)
    {
        // Same reuse rule as animateAlpha. The boxed duration must not be null.
        if (animator == null)
            animator = v.animate();
        v.setScaleX(initialX);
        v.setScaleY(initialY);
        animator.scaleX(finalX).scaleY(finalY).setDuration(duration);
        if (interpolator != null)
            animator.setInterpolator(interpolator);
        return animator;
    }

    /** Animate each view from the given scale array, e.g. from {@link #scales(View[])}, to its current scale.*/
    public static void animateScales(View[] views, PointF[] nextState, ViewPropertyAnimator[] animators, long duration, TimeInterpolator interpolator)
    {
        for (int i = 0; i < views.length; ++i)
        {
            View view = views[i];

            // nextState must have one entry per view even for null views; scales() gives (0, 0)
            // there, and that value is never read.
            if (view == null || (view.getScaleX() == nextState[i].x && view.getScaleY() == nextState[i].y))
                continue;
            // As in animateAlphas, the view starts at the stored scale and animates to its current
            // one.
            animators[i] = animateScale(view, nextState[i].x, view.getScaleX(), nextState[i].y, view.getScaleY(), duration,
                    interpolator, animators[i]);
        }
    }

    /** Visibility animation (alpha) on a single view. */
    public static ViewPropertyAnimator animateVisibility(final View view, final int finalVisibility, Long duration, TimeInterpolator interpolator, ViewPropertyAnimator animator)
    {
        // A freshly fetched animator is cancelled first. That stops any running animation on the
        // view, and the cancel callback of an earlier call drops its listener.
        final ViewPropertyAnimator currentAnimator = (animator == null) ? view.animate() : animator;
        if (animator == null)
            currentAnimator.cancel();
        // The view must be visible for the fade to show, even when it is fading out.
        view.setVisibility(View.VISIBLE);
        // Fading in starts at alpha 0, fading out at alpha 1.
        view.setAlpha(finalVisibility == View.VISIBLE ? 0 : 1);

        currentAnimator.alpha(finalVisibility == View.VISIBLE ? 1 : 0).setDuration(duration).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                try
                {
                    // The final visibility is applied after the fade, and alpha goes back to 1 so
                    // a later show is opaque. The listener is removed because the animator is
                    // shared by the view and would call it again.
                    view.setVisibility(finalVisibility);
                    view.setAlpha(1);
                    currentAnimator.setListener(null);
                }
                catch (Throwable t)
                {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // On cancel the view stays VISIBLE at whatever alpha it had reached.
                currentAnimator.setListener(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        if (interpolator != null)
            currentAnimator.setInterpolator(interpolator);
        return currentAnimator;
    }

    /** Create the animators for each view. Existing animators are used when provided. */
    public static void animateVisibilities(View[] views, int[] visibilityState, ViewPropertyAnimator[] animators, long duration, TimeInterpolator interpolator)
    {
        for (int i = 0; i < views.length; ++i)
        {
            View view = views[i];
            // The current visibility is the target. A view that is now VISIBLE fades in; one now
            // hidden fades out and then takes its hidden state.
            if (view != null && view.getVisibility() != visibilityState[i])
                animators[i] = animateVisibility(view, view.getVisibility(), duration, interpolator, animators[i]);
        }
    }

    /** Create an alpha array with the most current values of the <code>View</code> array. Null views give 0. */
    public static float[] alphas(View[] views)
    {
        float[] values = new float[views.length];
        for (int i = 0; i < views.length; ++i)
            values[i] = views[i] == null ? 0 : views[i].getAlpha();
        return values;
    }

    /**
     * Create an array with the {@link ViewPropertyAnimator} of each {@link View}, or null where
     * the view is null.
     */
    public static ViewPropertyAnimator[] animators(View[] views)
    {
        ViewPropertyAnimator[] nextAnimators = new ViewPropertyAnimator[views.length];
        for (int i = 0; i < views.length; ++i)
            nextAnimators[i] = (views[i] == null) ? null : views[i].animate();
        return nextAnimators;
    }

    /** Create a pair of values (x, y) for each view scale in the array. Null views give (0, 0). */
    public static PointF[] scales(View[] views)
    {
        PointF[] values = new PointF[views.length];
        for (int i = 0; i < views.length; ++i)
            values[i] = (views[i] == null) ? new PointF(0, 0) : new PointF(views[i].getScaleX(), views[i].getScaleY());
        return values;
    }

    /** Create a visibility array with the most current values of the {@link View} array. Null views give VISIBLE. */
    public static int[] visibilities(View[] views)
    {
        int[] values = new int[views.length];
        for (int i = 0; i < views.length; ++i)
            values[i] = views[i] == null ? View.VISIBLE : views[i].getVisibility();
        return values;
    }

    /** Starts all the non-null animators. */
    public static void startAll(ViewPropertyAnimator[] all)
    {
        // A ViewPropertyAnimator also starts on its own at the next frame; this starts the
        // configured ones now.
        for (ViewPropertyAnimator anim : all)
            if (anim != null)
                anim.start();
    }
}
