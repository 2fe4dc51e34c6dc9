/*
 * Binds a Vital to a list row: cover thumbnail, book title and authors, public or private access,
 * reading progress and a Kindle badge. Each of these views except the thumbnail is optional in the
 * layout and is skipped when absent. The list mode decides whether the access label and the badge
 * show; both appear only in All. Selection changes are animated by recording the thumbnail's alpha
 * and the info container's visibility, letting the base class apply the new state, then animating
 * from the recorded values over 200 ms.
 */
package app.vitals.list;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.documents.list.DocumentItem;
import app.documents.list.SelectableViewHolder;
import app.util.ImageUrlCache;
import app.util.ImageUtils;
import app.util.ViewAnimations;

import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public class VitalViewHolder extends SelectableViewHolder {

    /**
     * All shows the access label and the Kindle badge; Book_Info hides both.
     */
    public enum VitalListMode {
        All, Book_Info;
    }

    protected VitalListMode mode;

    View infoContainer;
    View kindleBadge;
    ImageView thumbnail;
    TextView titleView, authorsView;
    CheckedTextView accessView;
    ProgressBar progressBar;
    AssetFontTextView progressText;

    public VitalViewHolder(String tagName, SelectionListener selectionListener, VitalListMode mode, View itemView) {
        super(tagName, selectionListener, itemView);

        this.mode = mode;

        // A lookup returns null when the inflated layout lacks that id, which is why binding
        // checks each of these views except the thumbnail.
        infoContainer = itemView.findViewById(R.id.info_container);
        kindleBadge = itemView.findViewById(R.id.kindle);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        titleView = (TextView) itemView.findViewById(R.id.title);
        authorsView = (TextView) itemView.findViewById(R.id.authors);
        accessView = (CheckedTextView) itemView.findViewById(R.id.access);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        progressText = (AssetFontTextView) itemView.findViewById(R.id.progress_text);
    }

    @Override
    public void bindSelectionViews(DocumentItem item, SelectionState state) {
        super.bindSelectionViews(item, state);

        Vital v = (Vital) item.getDocument();

        // Only a document stored in the database gets a cover. Otherwise the image is cleared to
        // transparent, so a recycled row shows no stale cover.
        if(v.isDocumentInDatabase()) {
            String thumbnailUrl = ImageUrlCache.cachedThumbnailUrl(v);
            ImageUtils.loadImageWithPlaceholder(getTagName(), thumbnailUrl, false, R.drawable.placeholder_book, thumbnail);
        }
        else
            thumbnail.setImageResource(android.R.color.transparent);

        if(titleView != null)
            titleView.setText(v.getBookTitle());

        if(authorsView != null)
            authorsView.setText(v.getBookAuthorsCSV());

        if(accessView != null) {
            boolean isPublic = v.getIsPublic();
            accessView.setChecked(isPublic);
            accessView.setText(isPublic ? R.string.access_public : R.string.access_private);
            // GONE rather than INVISIBLE, so in Book_Info mode the access label takes no space.
            accessView.setVisibility(getMode() == VitalListMode.All ? View.VISIBLE : View.GONE);
        }

        if(progressBar != null) {
            // Progress shows only for documents stored in the database. INVISIBLE keeps the space,
            // so the row layout does not shift.
            if(v.isDocumentInDatabase()) {
                progressBar.setProgress((int) v.getReadingProgress());
                progressBar.setVisibility(View.VISIBLE);
            } else
                progressBar.setVisibility(View.INVISIBLE);
        }
        if(progressText != null) {
            if (v.isDocumentInDatabase()) {
                // The value is cast to int before the percent sign is appended, so a progress of
                // 42 reads "42%".
                progressText.setText(((int) v.getReadingProgress()) + "%");
                progressText.setVisibility(View.VISIBLE);
            } else
                progressText.setVisibility(View.INVISIBLE);
        }

        if(infoContainer != null) {
            // Stopping any running animation first keeps it from overriding the visibility set
            // here; the container is hidden while the item is dragged.
            infoContainer.clearAnimation();
            infoContainer.setVisibility(state.isDragged() ? View.INVISIBLE : View.VISIBLE);
        }

        if(kindleBadge != null) {
            // The badge shows only in All mode and only for a Kindle book.
            kindleBadge.setVisibility(getMode() == VitalListMode.All && v.getKindle() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void animateSelection(DocumentItem item, SelectionState state) {
        if(state == getAdapter())
            return;

        View[] alphaViews = new View[] {
                thumbnail
        };
        View[] visAnimators = new View[] {
                infoContainer
        };

        // Capture the current values before the base class changes them, then animate from them
        float[] lastAlphas = ViewAnimations.alphas(alphaViews);
        int[] lastAnimatingVisibilities = ViewAnimations.visibilities(visAnimators);

        super.animateSelection(item, state);

        ViewPropertyAnimator[] animators = ViewAnimations.animators(alphaViews);
        ViewAnimations.animateAlphas(alphaViews, lastAlphas, animators, 200, new DecelerateInterpolator());
        ViewAnimations.startAll(animators);

        animators = ViewAnimations.animators(visAnimators);
        ViewAnimations.animateVisibilities(visAnimators, lastAnimatingVisibilities, animators, 200, new DecelerateInterpolator());
        ViewAnimations.startAll(animators);
    }

    public VitalListMode getMode() {
        return mode;
    }
}
