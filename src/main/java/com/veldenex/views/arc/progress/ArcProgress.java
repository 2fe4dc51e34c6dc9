package com.veldenex.views.arc.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring of a goal card. Nothing sets its progress yet, so it only takes its place in the
 * layout.
 */
public class ArcProgress extends View {
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
