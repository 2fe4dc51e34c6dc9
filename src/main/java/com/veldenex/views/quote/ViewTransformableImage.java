/*
 * Image view that the affine transformer can always move, reporting its whole area as its bound.
 * When a bitmap drawable is set and adjustFrame is on, it clears rotation, scale and position. It
 * then resizes itself to cover the screen, centred so the overflow splits evenly on both sides.
 */
package com.veldenex.views.quote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.ViewUtils;

public class ViewTransformableImage extends ImageView implements ViewAffineTransformer.Transformable {
    Rect localBounds = new Rect();
    /**
     * Returned by isDragLocked, so turning long tap on reports drag as locked.
     */
    boolean useLongTap = false;

    boolean adjustFrame = true;
    boolean bringToFront = true;

    public ViewTransformableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean shouldBringToFront() {
        return bringToFront;
    }

    @Override
    public boolean isDragLocked() {
        return useLongTap;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public Rect getLocalBound() {
        localBounds.left = 0;
        localBounds.top = 0;
        localBounds.right = getWidth();
        localBounds.bottom = getHeight();
        return localBounds;
    }

    @Override
    public float getMaxScale() {
        return 0;
    }

    public void setAdjustFrame(boolean adjustFrame) {
        this.adjustFrame = adjustFrame;
    }

    public void setBringToFront(boolean bringToFront) {
        this.bringToFront = bringToFront;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ViewAffineTransformer.resetPivot(this);
        setScaleType(ImageView.ScaleType.FIT_XY); //as to make layout: xy = wh

        if (!adjustFrame) {
            return;
        }

        if (drawable instanceof BitmapDrawable) {
            // Earlier transforms are cleared so the new image starts untransformed.
            setRotation(0);
            setScaleX(1f);
            setScaleY(1f);
            setX(0f);
            setY(0f);

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int vw = ViewUtils.getScreenWidth(getContext());
            int vh = ViewUtils.getScreenHeight(getContext());

            // The larger ratio makes the image cover the screen in both directions: a 1000x1000
            // bitmap on a 1080x1920 screen scales by 1.92 to 1920x1920 and shifts by -420
            // horizontally and 0 vertically.
            float scaleFactor = Math.max((float) vw / w, (float) vh / h);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (w * scaleFactor), (int) (h * scaleFactor));
            
            setX(-(float)(params.width - vw) * 0.5f);
            setY(-(float)(params.height - vh) * 0.5f);

            this.setLayoutParams(params);
        }
    }

    public void setUseLongTap(boolean useLongTap) {
        this.useLongTap = useLongTap;
    }
}
