/*
 * Binds an image-only highlight row. It sizes the image frame to the document's ratio, loads the
 * cached thumbnail, and dims the image for an unselected row in selection mode. bindSelectionViews
 * runs the base binding first, then onStateChanged, so the frame aspect is set before the image
 * loads. animateSelection reads the image's alpha, then lets the base class update the row, then
 * runs 200 ms decelerating alpha animators over the image.
 */
package highlights.ui;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentRowViewHolder;
import app.util.ImageUrlCache;
import app.util.ImageUtils;
import app.util.ViewAnimations;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Media;
import com.veldenex.views.ViewHeightBoundedFrameLayout;
import com.underline.booktracker.R;

public class ImageHighlightViewHolder extends DocumentRowViewHolder {
    ImageView image;
    ViewHeightBoundedFrameLayout imageFrame;
    View imagePlaceholder;

    public ImageHighlightViewHolder(String category, RowConfig options, RowActions listener, View v) {
        super(category, options, listener, v);

        image = v.findViewById(R.id.image);
        imageFrame = v.findViewById(R.id.image_frame);
        imagePlaceholder = v.findViewById(R.id.image_placeholder);
    }

    @Override
    public void onStateChanged(DocumentItem item, SelectionState state) {
        super.onStateChanged(item, state);
        Media media = (Highlight)item.getDocument();
        // The frame's aspect follows the media ratio on every state change, so a recycled row
        // takes the new document's proportions.
        imageFrame.setAspect(media.getRatio());
    }

    @Override
    public void bindSelectionViews(final DocumentItem item, final SelectionState state) {
        super.bindSelectionViews(item, state);
        onStateChanged(item, state);

        Highlight media = (Highlight)item.getDocument();
        // The placeholder is hidden only when onSuccess() is called; onError(Exception) leaves it visible.
        ImageUtils.loadImageFull(getTagName(), ImageUrlCache.cachedThumbnailUrl(media), false, R.drawable.white_placeholder, false, image, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Only a successful load removes the placeholder; until then the white placeholder
                // drawable and the placeholder view stay visible.
                imagePlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        image.clearAnimation();
        // Half alpha applies only to an unselected row while selection mode is on. Outside
        // selection mode the image is always fully opaque.
        image.setAlpha(state.isSelectionMode() && !state.isSelected() ? 0.5f : 1f);
    }

    @Override
    public void animateSelection(final DocumentItem item, final SelectionState state) {
        if(state == getAdapter()) return;

        View[] animArr = new View[] {
                image,
        };
        // Alphas are captured before super.animateSelection so they hold the values from before
        // the base class updates the row.
        float[] values = ViewAnimations.alphas(animArr);

        super.animateSelection(item, state);

        ViewPropertyAnimator[] animators = ViewAnimations.animators(animArr);
        ViewAnimations.animateAlphas(animArr, values, animators, 200, new DecelerateInterpolator());
        ViewAnimations.startAll(animators);
    }
}
