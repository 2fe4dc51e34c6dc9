// Stand-in for TouchImageView (com.ortiz.touchview, not served by any registry here): the callers only
// inflate it from a layout and use it as an ImageView, so it is a plain ImageView.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
