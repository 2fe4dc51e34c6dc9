/*
 * Row holder for a quote: when bound, it loads the quote's cached thumbnail into its image and
 * dims the image while selection mode is on and rows cannot be selected.
 */
package app.quotes;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.SelectableViewHolder;
import app.util.ImageUrlCache;
import app.util.ImageUtils;
import app.util.ViewAnimations;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.veldenex.core.db.documents.Quote;
import com.underline.booktracker.R;

public class QuoteViewHolder extends DocumentRowViewHolder {

    ImageView image;

    public QuoteViewHolder(String tag, RowConfig rowConfig, RowActions options, View itemView) {
        super(tag, rowConfig, options, itemView);
        this.image = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bindSelectionViews(DocumentItem item, SelectableViewHolder.SelectionState selectionState) {
        super.bindSelectionViews(item, selectionState);
        // Assumes every bound item holds a Quote; any other document type throws
        // ClassCastException.
        Quote defn = (Quote) item.getDocument();

        ImageUtils.loadImageFull(getTagName(),
                ImageUrlCache.cachedThumbnailUrl(defn),
                false, R.drawable.placeholder_quote, false, image, null);

        image.clearAnimation();
        // Alpha is 0.5 only when selection mode is on and the adapter is not selectable, and 1.0
        // otherwise, which also resets rows recycled from the dimmed state.
        if (adapter.isSelectionMode() && !adapter.isSelectable())
            image.setAlpha(0.5f);
        else
            image.setAlpha(1.0f);
    }

    @Override
    public void animateSelection(DocumentItem item, SelectableViewHolder.SelectionState selectionState) {
        if (selectionState == getAdapter()) return;
        // The image alphas are read before the superclass call and the animators are built after
        // it; both go to animateAlphas for a 200 ms decelerating fade.
        final View[] views = new View[]{image};
        float[] alphas = ViewAnimations.alphas(views);
        super.animateSelection(item, selectionState);
        final ViewPropertyAnimator[] animators = ViewAnimations.animators(views);
        ViewAnimations.animateAlphas(views, alphas, animators, 200L, new DecelerateInterpolator());
        ViewAnimations.startAll(animators);
    }
}
