/*
 * Scales the drawable to fill the padded view width and pins it to the top, so a taller image
 * loses its bottom and a shorter one sits centered vertically. The matrix is rebuilt after every
 * frame change or new image, but only while the scale type is MATRIX.
 */
package com.veldenex.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropTopImageView extends ImageView {

    public CropTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void applyCropTop() {
        // Other scale types keep the platform's own placement untouched.
        if (getScaleType() != ImageView.ScaleType.MATRIX) return;

        Drawable d = getDrawable();
        if (d != null) {
            int dwidth = d.getIntrinsicWidth();
            int dheight = d.getIntrinsicHeight();

            Matrix m = new Matrix();
            int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
            float scale;
            float dx = 0, dy = 0;

            // scale to the view width; a shorter image is centered vertically
            scale = (float) vwidth / (float) dwidth;

            // Example: 300 px of content height and a 200x200 image scaled by 2 give dy = -100,
            // which is clamped to 0, so the image's top stays aligned with the view.
            dy = vheight - dheight * scale;
            if(dy > 0) dy *= 0.5f;
            else dy = 0;

            m.setScale(scale, scale);
            m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            setImageMatrix(m);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyCropTop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCropTop();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyCropTop();
    }
}
