/*
 * Lets the user drag, pinch-scale and rotate child views that implement Transformable: one finger
 * translates, two fingers apply a combined move, rotation and uniform scale. While enabled it
 * takes every touch; on down it picks the top-most child under the finger and records that child's
 * matrix and the touch points, and each later move maps those start points onto the current ones
 * with setPolyToPoly and writes the result into the child's x, y, scale and rotation. Moves snap
 * to the container's center lines or to axis-aligned angles, vibrating when a snap begins. A
 * TransformListener hears when a drag starts and ends, each applied transform, and taps.
 */
package com.veldenex.views.quote;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.util.ViewUtils;
import app.util.VectorMath;

public class ViewAffineTransformer extends FrameLayout {
    // Cosine of the 5 degree tolerance for snapping the rotation to an axis
    public static final float SNAP_ANGLE_COS = (float) Math.cos(1 * Math.PI / 180 * 5);

    /**
     * Contract for children this layout can transform; getLocalBound is the hit area in the
     * child's own coordinates and its center is the reference point for center snapping.
     */
    public interface Transformable {
        boolean shouldBringToFront();

        /**
         * Passed to snapToGuides, where only true enables snapping the target's center to the
         * container's horizontal middle.
         */
        boolean isMovable();

        /**
         * A value of 0 means no limit; otherwise clampScale keeps two-finger scaling at or below
         * it.
         */
        float getMaxScale();

        Rect getLocalBound();

        /**
         * When true, moves are ignored until 300 ms after the touch down instead of 150 ms.
         */
        boolean isDragLocked();
    }

    /**
     * onActivate(true) fires on the first applied move of a gesture and onActivate(false) on
     * release of a gesture lasting 150 ms or more; shorter gestures end with onTap instead.
     */
    public interface TransformListener {
        void onActivate(View target, boolean activated);

        /**
         * points holds the touch points after snapping and clamping: two values for one finger,
         * four for two.
         */
        void onTransform(View target, float[] points, int touchCount);

        void onTap(ViewAffineTransformer parent, View target, float touchX, float touchY);
    }

    /**
     * Touch positions when the gesture started or was re-based: x,y of pointer 0, then x,y of
     * pointer 1 for two fingers.
     */
    float[] startPoints = new float[4];
    float[] currentPoints = new float[4];
    Matrix transformMatrix = new Matrix();
    /**
     * Copy of the target's matrix at gesture start; it has to be a copy because getViewMatrix
     * returns a shared static matrix that the next call overwrites.
     */
    Matrix startMatrix = new Matrix();
    float[] startValues = new float[9];
    Transformable target;
    boolean enabled = true;
    /**
     * Wall-clock time of ACTION_DOWN, used for the 150 ms tap and 300 ms drag-lock thresholds.
     */
    long downTime;
    int touchCount;
    TransformListener listener;
    boolean dragging;
    /**
     * 10 dp in pixels: how close the target's center must come to a center line before it snaps.
     */
    float snapThreshold;
    /**
     * The first four entries are the x unit vector (1,0) and the y unit vector (0,1) that
     * snapAngle rotates and compares against.
     */
    float[] identityPoints = new float[8];
    float[] tmpPoints = new float[2];
    /**
     * Offset from the target's transformed local-bound center to the first touch, so touch minus
     * delta gives where that center would be.
     */
    float[] delta = new float[4];
    float[] baseDirection = new float[2];
    float[] direction = new float[2];
    /**
     * Rotation set at the second pointer down; snapAngle rotates the unit axes by it before
     * comparing them with the finger line.
     */
    Matrix rotationMatrix = new Matrix();

    /**
     * Scratch objects shared by every instance and by the static helpers; getViewMatrix returns
     * TMP_MATRIX itself and the center helpers fill TMP_VALUES, so results must be read before the
     * next helper call.
     */
    static float[] TMP_VALUES = new float[9];
    static Matrix TMP_MATRIX = new Matrix();
    static float[] TMP_POINT = new float[2];

    /**
     * Last snap that triggered a vibration; set to -1 whenever a move does not snap, so the next
     * snap vibrates again.
     */
    int snapMode = Snap.NONE;

    /**
     * Bit flags for the center guides; the angle snap passes ANGLE + 0 for the x axis and ANGLE +
     * 1 for the y axis, that is 4 and 5.
     */
    private static class Snap {
        public static final int NONE = 0;
        public static final int CENTER_H = 1;
        public static final int CENTER_V = 1 << 1;
        public static final int ANGLE = 1 << 2;
    }

    public ViewAffineTransformer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context);
    }

    private void initDefaults(Context context) {
        snapThreshold = ViewUtils.dpToPx(context, 10.0f);

        identityPoints[0] = 1;
        identityPoints[1] = 0;
        identityPoints[2] = 0;
        identityPoints[3] = 1;
    }

    /**
     * Pulls the two current touch points toward their midpoint so the gesture cannot push the
     * target's scale above maxScale. The projected scale is the start scale times current over
     * start finger distance: with start scale 2, start distance 100 and current distance 200,
     * endScale is 4; a maxScale of 3 gives a ratio of 0.75 and pulls the points to 150 apart,
     * which yields scale 3. The midpoint and direction stay, so the gesture's move and rotation
     * are kept.
     */
    void clampScale(float[] startPoints, float[] points, float maxScale) {
        float startScale = VectorMath.getMaxScale(startValues);
        float startWidth = (float) Math.sqrt((startPoints[2] - startPoints[0]) * (startPoints[2] - startPoints[0]) +
                (startPoints[3] - startPoints[1]) * (startPoints[3] - startPoints[1]));

        float endScale = (float) Math.sqrt((points[2] - points[0]) * (points[2] - points[0]) +
                        (points[3] - points[1]) * (points[3] - points[1])) /
                startWidth * startScale;

        if (endScale > maxScale) {
            float correctionRatio = maxScale / endScale;
            float centerX = (points[0] + points[2]) * 0.5f;
            float centerY = (points[1] + points[3]) * 0.5f;
            points[0] = (points[0] - centerX) * correctionRatio + centerX;
            points[1] = (points[1] - centerY) * correctionRatio + centerY;
            points[2] = (points[2] - centerX) * correctionRatio + centerX;
            points[3] = (points[3] - centerY) * correctionRatio + centerY;
        }

    }

    /**
     * Returns the top-most Transformable child whose local bound contains the point, or null;
     * other children are skipped.
     */
    Transformable findChildAt(float x, float y) {
        // Go in reverse to get top-most item
        int count = getChildCount();
        for (int i = count - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (child instanceof Transformable) {
                Transformable transformable = (Transformable) child;
                if (hitTest(transformable, x, y)) {
                    return transformable;
                }
            }
        }
        return null;
    }

    /**
     * Also clears focus on each child in turn.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).clearFocus();
        }
    }

    /**
     * Snaps the one-finger touch so the target's center lands on the container's center lines.
     * startPoints here is delta, so half the width plus delta[0] is the touch x that puts the
     * center exactly at mid-width: with width 1000, delta[0] 30 and a 20 px threshold, a touch at
     * 525 is 5 px from 530 and becomes 530, centering the target. The horizontal check runs only
     * when xAxis is true; the vertical one always runs.
     */
    void snapToGuides(float[] points, boolean xAxis, float[] startPoints) {
        int snapMode = Snap.NONE;
        if (xAxis) {
            float centerX = 0.5f * getWidth() + startPoints[0];
            if (Math.abs(points[0] - centerX) < snapThreshold) {
                points[0] = centerX;
                snapMode |= Snap.CENTER_H;
            }
        }
        float centerY = 0.5f * getHeight() + startPoints[1];
        if (Math.abs(points[1] - centerY) < snapThreshold) {
            points[1] = centerY;
            snapMode |= Snap.CENTER_V;
        }
        // No snap clears the remembered mode so leaving and re-entering a guide vibrates again; a
        // snap vibrates only when its flags differ from the last ones.
        if (snapMode == Snap.NONE) {
            this.snapMode = -1;
        } else {
            performHapticSnap(snapMode);
        }
    }

    /**
     * Snaps the two-finger line to the x or y axis rotated by rotationMatrix when it lies within 5
     * degrees of either direction, tested by the absolute dot product against SNAP_ANGLE_COS. Both
     * points are then rebuilt around their midpoint along that axis, with half-length equal to the
     * projection of the second point's offset, so the midpoint stays and the span never grows.
     * With no rotation, (0,0) and (100,3) give a dot near 0.9996 with (1,0) and become (0,1.5) and
     * (100,1.5).
     */
    void snapAngle(float[] points) {
        direction[0] = points[2] - points[0];
        direction[1] = points[3] - points[1];

        // Normalize
        float scale = (float) Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1]);
        direction[0] /= scale;
        direction[1] /= scale;

        for (int i = 0; i < 2; i++) {
            tmpPoints[0] = identityPoints[2 * i];
            tmpPoints[1] = identityPoints[2 * i + 1];
            rotationMatrix.mapPoints(tmpPoints);
            if (Math.abs(VectorMath.dot(direction, tmpPoints)) > SNAP_ANGLE_COS) {
                int snap = Snap.ANGLE + i;
                performHapticSnap(snap);
                float centerX = (points[0] + points[2]) * 0.5f;
                float centerY = (points[1] + points[3]) * 0.5f;
                direction[0] = points[2] - centerX;
                direction[1] = points[3] - centerY;
                float length = VectorMath.dot(direction, tmpPoints);

                points[0] = centerX - tmpPoints[0] * length;
                points[1] = centerY - tmpPoints[1] * length;
                points[2] = centerX + tmpPoints[0] * length;
                points[3] = centerY + tmpPoints[1] * length;
                return;
            }
        }
        this.snapMode = -1;
    }

    /**
     * Maps the view's own center (half width, half height) through the matrix from getViewMatrix
     * into this layout's coordinates; entries 0, 1, 3 and 4 are the rotation and scale part, 2 and
     * 5 the translation.
     */
    public static void getTransformedCenter(Transformable transformable, float[] result) {
        View view = (View) transformable;
        getViewMatrix(transformable).getValues(TMP_VALUES);

        float tx = TMP_VALUES[2];
        float ty = TMP_VALUES[5];

        float localCenterX = 0.5f * view.getWidth();
        float localCenterY = 0.5f * view.getHeight();

        result[0] = tx + TMP_VALUES[0] * localCenterX + TMP_VALUES[1] * localCenterY;
        result[1] = ty + TMP_VALUES[3] * localCenterX + TMP_VALUES[4] * localCenterY;
    }

    /**
     * Same mapping as getTransformedCenter, but for the center of getLocalBound, which can differ
     * from the view's full-size center.
     */
    public static void getTransformedLocalCenter(Transformable transformable, float[] result) {
        getViewMatrix(transformable).getValues(TMP_VALUES);

        float tx = TMP_VALUES[2];
        float ty = TMP_VALUES[5];

        float localCenterX = transformable.getLocalBound().centerX();
        float localCenterY = transformable.getLocalBound().centerY();

        result[0] = tx + TMP_VALUES[0] * localCenterX + TMP_VALUES[1] * localCenterY;
        result[1] = ty + TMP_VALUES[3] * localCenterX + TMP_VALUES[4] * localCenterY;
    }

    /**
     * Changes translation only, so the transformed center ends at point while scale and rotation
     * are unchanged.
     */
    public static void moveCenterTo(Transformable transformable, float[] point) {
        getTransformedCenter(transformable, TMP_POINT);
        View view = (View) transformable;
        view.setX(view.getX() + (point[0] - TMP_POINT[0]));
        view.setY(view.getY() + (point[1] - TMP_POINT[1]));
    }

    /**
     * Inverts the view matrix to bring the touch into the child's untransformed coordinates, then
     * tests it against the local bound after truncating to int.
     */
    boolean hitTest(Transformable transformable, float x, float y) {
        Rect bound = transformable.getLocalBound();
        Matrix matrix = getViewMatrix(transformable);
        matrix.invert(TMP_MATRIX);
        float[] point = new float[]{x, y};
        TMP_MATRIX.mapPoints(point);
        return bound.contains((int) point[0], (int) point[1]);
    }

    /**
     * Uses getMatrix for rotation and scale with its translation replaced by getX and getY; the
     * result is the shared TMP_MATRIX, so callers copy it, as onTouchEvent does with
     * startMatrix.set.
     */
    public static Matrix getViewMatrix(Transformable transformable) {
        View view = (View) transformable;
        view.getMatrix().getValues(TMP_VALUES);

        // Translation is taken from the view's x and y
        TMP_VALUES[2] = view.getX();
        TMP_VALUES[5] = view.getY();
        TMP_MATRIX.setValues(TMP_VALUES);
        return TMP_MATRIX;
    }

    /**
     * Puts the pivot at the view's top-left corner, so that the view's own matrix is translation by
     * x and y, then rotation and scale: the form getViewMatrix reads and applyMatrix writes.
     */
    public static void resetPivot(Transformable transformable) {
        View view = (View) transformable;
        view.setPivotX(0);
        view.setPivotY(0);
    }

    /**
     * Splits matrix into translation, one scale used for both axes, and a rotation, then sets
     * those view properties; skew or unequal axis scale in the matrix is not carried over.
     */
    public static void applyMatrix(Transformable transformable, Matrix matrix) {
        View view = (View) transformable;
        matrix.getValues(TMP_VALUES);
        float x = TMP_VALUES[2];
        float y = TMP_VALUES[5];
        float s = VectorMath.getMaxScale(TMP_VALUES);
        float a = VectorMath.angle(TMP_VALUES);

        view.setX(x);
        view.setY(y);
        view.setScaleX(s);
        view.setScaleY(s);
        view.setRotation(a);
    }

    /**
     * Vibrates once per change of snap kind: a call with the same mode as last time returns early.
     * Uses a 100 ms one-shot effect from Android O on and a 25 ms vibration before it.
     */
    void performHapticSnap(int snapMode) {
        if (this.snapMode == snapMode) {
            return;
        }

        this.snapMode = snapMode;

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(25);
                }
            }
        } catch (Throwable t) {
            // Vibration failures are ignored
        }
    }

    /**
     * While enabled, every touch is taken from the children and sent to onTouchEvent, so children
     * get no touches directly; disabling hands them back.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        // Gestures shorter than 150 ms count as taps: moves before then are ignored and release
        // restores the start matrix.
        long currentTime = System.currentTimeMillis();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                target = findChildAt(event.getX(), event.getY());
                downTime = currentTime;

                if (target != null) {
                    // Removing and re-adding puts the child last, so it draws on top and
                    // findChildAt checks it first.
                    if (target.shouldBringToFront()) {
                        removeView((View) target);
                        addView((View) target);
                    }
                    // delta is measured from the transformed local-bound center, as snapToGuides
                    // expects.
                    getTransformedLocalCenter(target, delta);
                    delta[0] = event.getX() - delta[0];
                    delta[1] = event.getY() - delta[1];
                    // Copied out of the shared matrix before later helper calls overwrite it.
                    startMatrix.set(getViewMatrix(target));
                    startMatrix.getValues(startValues);
                    startPoints[0] = event.getX();
                    startPoints[1] = event.getY();
                    touchCount = 1;
                }
                break;
            // A second finger restarts the gesture from the current matrix with both pointers; any
            // further pointer down restarts it again using pointers 0 and 1.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (target != null) {
                    touchCount = 2;
                    startMatrix.set(getViewMatrix(target));
                    startMatrix.getValues(startValues);
                    startPoints[0] = event.getX(0);
                    startPoints[1] = event.getY(0);
                    startPoints[2] = event.getX(1);
                    startPoints[3] = event.getY(1);

                    direction[0] = startPoints[2] - startPoints[0];
                    direction[1] = startPoints[3] - startPoints[1];

                    // Normalize
                    float scale = (float) Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1]);
                    direction[0] /= scale;
                    direction[1] /= scale;

                    VectorMath.copyScale(startValues, baseDirection);
                    scale = (float) Math.sqrt(baseDirection[0] * baseDirection[0] + baseDirection[1] * baseDirection[1]);

                    baseDirection[0] /= scale;
                    baseDirection[1] /= scale;

                    // baseDirection is the target's scale-axis direction from
                    // VectorMath.copyScale; the angle between it and the normalized finger line
                    // becomes the rotation snapAngle applies to the unit axes.
                    rotationMatrix.setRotate(VectorMath.angleBetween(baseDirection, direction));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until 150 ms after down, or 300 ms for drag-locked targets.
                if (target != null && currentTime > downTime + 150) {
                    if (target.isDragLocked()) {
                        if (currentTime < downTime + 300) {
                            break;
                        }
                    }
                    // onActivate(true) fires once per gesture, on the first move that passes the
                    // time checks.
                    if (!dragging) {
                        if (listener != null) {
                            listener.onActivate((View) target, true);
                        }

                        dragging = true;
                    }

                    // After a finger lifts, the next move sees fewer pointers; with one left, the
                    // gesture is re-based on pointer 0 from the target's current matrix so it
                    // continues from where it is.
                    if (touchCount > event.getPointerCount()) {
                        touchCount = event.getPointerCount();
                        // Reset start matrix
                        if (touchCount == 1) {
                            startMatrix.set(getViewMatrix(target));
                            startPoints[0] = event.getX();
                            startPoints[1] = event.getY();
                            getTransformedLocalCenter(target, delta);
                            delta[0] = event.getX() - delta[0];
                            delta[1] = event.getY() - delta[1];
                        }
                    }

                    switch (touchCount) {
                        case 1:
                            currentPoints[0] = event.getX();
                            currentPoints[1] = event.getY();
                            snapToGuides(currentPoints, target.isMovable(), delta);
                            // One point pair gives a pure translation from the start touch to the
                            // snapped current touch; preConcat applies it after the start matrix,
                            // moving the target from its gesture-start position.
                            transformMatrix.setPolyToPoly(startPoints, 0, currentPoints, 0, 1);
                            transformMatrix.preConcat(startMatrix);
                            applyMatrix(target, transformMatrix);

                            if (listener != null) {
                                listener.onTransform((View) target, currentPoints, 1);
                            }
                            break;
                        case 2:
                            getTransformedLocalCenter(target, delta);
                            delta[0] = event.getX(0) - delta[0];
                            delta[1] = event.getY(0) - delta[1];

                            currentPoints[0] = event.getX(0);
                            currentPoints[1] = event.getY(0);
                            currentPoints[2] = event.getX(1);
                            currentPoints[3] = event.getY(1);

                            // Clamping comes before the angle snap, which keeps the midpoint and
                            // never lengthens the finger span, so the clamped scale still holds
                            // after snapping.
                            if (target.getMaxScale() != 0) {
                                clampScale(startPoints, currentPoints, target.getMaxScale());
                            }
                            snapAngle(currentPoints);

                            // Two point pairs give a translation, rotation and uniform scale that
                            // carries the start fingers onto the current ones.
                            transformMatrix.setPolyToPoly(startPoints, 0, currentPoints, 0, 2);
                            transformMatrix.preConcat(startMatrix);
                            applyMatrix(target, transformMatrix);
                            if (listener != null) {
                                listener.onTransform((View) target, currentPoints, 2);
                            }
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Handled when the last pointer goes up or the gesture is cancelled. CANCEL is
                // treated like UP, and the listener may receive a null target.
                if (event.getPointerCount() == 1
                        || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                    // Tap path: the target is put back to its start matrix and the tap is reported
                    // even when target is null.
                    if (currentTime - downTime < 150) {
                        if (target != null) {
                            applyMatrix(target, startMatrix);
                        }
                        if (listener != null) {
                            listener.onTap(this, (View) target, event.getX(), event.getY());
                        }
                    } else {
                        // Reached even when the drag-lock delay meant no move was applied and
                        // onActivate(true) never fired.
                        if (listener != null) {
                            listener.onActivate((View) target, false);
                        }
                    }
                    // State is reset so the next ACTION_DOWN starts a fresh gesture.
                    target = null;
                    touchCount = 0;
                    dragging = false;
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }


    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    /**
     * When false, this layout neither intercepts nor handles touches, so they reach the children.
     */
    public void setEnableTransforms(boolean enabled) {
        this.enabled = enabled;
    }
}
