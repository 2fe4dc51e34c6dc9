/*
 * Shows a row of maxDots dots and draws the dot at the one-based position progress as selected.
 * setMax discards the current dots and builds a new row, keeping the progress value. setProgress
 * redraws every dot and notifies the listener. When clickOnDots is set before a row is built,
 * tapping a dot sets progress to that dot's position.
 */
package com.veldenex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.underline.booktracker.R;

import app.util.ViewUtils;

public class ViewDotProgressBar extends FrameLayout {
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    LinearLayout dotContainer;
    ImageView[] dotViews;

    int maxDots = 10;
    /**
     * One-based: 1 selects the first dot, while 0 or a value above maxDots selects none.
     */
    int progress = 1;

    /**
     * Read only while dots are built, so a change takes effect from the next setMax.
     */
    boolean clickOnDots;

    ProgressListener listener;

    public ViewDotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDots(context);
    }

    private void initDots(Context context) {

        dotContainer = new LinearLayout(context);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotContainer.setLayoutParams(params);
        dotContainer.setGravity(Gravity.CENTER);

        addView(dotContainer);

        dotViews = new ImageView[maxDots];

        for (int i=0; i<maxDots; i++)
        {
            ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            imageViewParams.setMargins((int)ViewUtils.dpToPx(context, 3),
                    (int)ViewUtils.dpToPx(context, 3),
                    (int)ViewUtils.dpToPx(context, 3),
                    (int)ViewUtils.dpToPx(context, 3));

            imageView.setLayoutParams(imageViewParams);

            imageView.setImageResource((i+1) == progress ? R.drawable.progress_dot_selected : R.drawable.progress_dot);

            if (clickOnDots)
            {
                final int position = i;

                imageView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                    @Override public void onDebouncedClick(View v)
                    {
                        // Converts the zero-based dot index to the one-based progress, so the
                        // third dot gives 3.
                        setProgress(position + 1);
                    }
                });
            }

            dotViews[i] = imageView;

            dotContainer.addView(imageView);
        }
    }

    public void setClickOnDots(boolean clickOnDots) {
        this.clickOnDots = clickOnDots;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setMax(int maxDots) {
        this.maxDots = maxDots;
        this.dotContainer.removeAllViews();

        // The old container's dots were removed just above; a new container with the new count is
        // then added.
        this.initDots(getContext());
    }

    public void setProgress(int progress)
    {
        // An unchanged value returns early, so the listener fires only on real changes.
        if (this.progress == progress) return;

        this.progress = progress;

        for (int i=0; i<maxDots; i++)
        {
            // Reads dots from the container by index, so maxDots must match its child count.
            ImageView imageView = (ImageView)dotContainer.getChildAt(i);
            imageView.setImageResource((i+1) == progress ? R.drawable.progress_dot_selected : R.drawable.progress_dot);
        }

        if (listener != null)
        {
            listener.onProgressChanged(this.progress);
        }
    }
}
