/*
 * A TransformationMethod that shows text exactly as given, with no masking or rewriting, and
 * ignores focus changes.
 */
package app.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public class IdentityTransformationMethod implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}
