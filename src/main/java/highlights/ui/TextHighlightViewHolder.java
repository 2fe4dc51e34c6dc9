/*
 * Binds a text highlight row. It shows the document's display content and dims it for an
 * unselected row in selection mode. animateSelection captures the text view's alpha before the
 * base selection update, then runs 200 ms decelerating alpha animators over it.
 */
package highlights.ui;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentRowViewHolder;
import app.util.ViewAnimations;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.kindle.KindleHighlight;
import com.underline.booktracker.R;

public class TextHighlightViewHolder extends DocumentRowViewHolder {
    TextView text;

    public TextHighlightViewHolder(String category, RowConfig options, RowActions listener, View v) {
        super(category, options, listener, v);

        text = v.findViewById(R.id.text);
    }

    @Override
    public void bindSelectionViews(final DocumentItem item, final SelectionState state) {
        super.bindSelectionViews(item, state);

        KindleHighlight snapshot = (Highlight)item.getDocument();
        text.clearAnimation();
        // SPANNABLE stores the display content as a Spannable, so the styled text keeps its spans
        // in the view.
        text.setText(snapshot.getContentDisplay(text.getContext()), TextView.BufferType.SPANNABLE);
        // Alpha is 0.5 only for an unselected row in selection mode and 1 otherwise.
        text.setAlpha(state.isSelectionMode() && !state.isSelected() ? 0.5f : 1f);
    }

    @Override
    public void animateSelection(final DocumentItem item, final SelectionState state) {
        if(state == getAdapter()) return;

        View[] animArr = new View[] {
                text,
        };
        // Read before super.animateSelection so the captured alpha is the value from before the
        // base class updates the row.
        float[] values = ViewAnimations.alphas(animArr);

        super.animateSelection(item, state);

        ViewPropertyAnimator[] animators = ViewAnimations.animators(animArr);
        ViewAnimations.animateAlphas(animArr, values, animators, 200, new DecelerateInterpolator());
        ViewAnimations.startAll(animators);
    }
}
