/*
 * Binds one document row whose extra sections are driven by a RowConfig: the info area shows
 * access and Kindle flags, book and user, or only the user, and the actions area shows save
 * counts. Taps on each section go to the RowActions listener, except in selection mode, where
 * every section toggles the row's selection instead. bindSelectionViews runs the base selection
 * binding first, so getAdapter() already returns the new state. animateSelection records the
 * section alphas before rebinding and fades them to the new values.
 */
package app.documents.list;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.views.CheckableImageView;
import com.underline.booktracker.R;

import app.util.ImageUtils;
import app.util.ViewAnimations;
import app.util.ViewUtils;

public class DocumentRowViewHolder extends SelectableViewHolder {

    /**
     * Row settings; the with methods change this same instance and return it, so a config handed
     * to several holders changes for all of them.
     */
    public static class RowConfig {

        public int countLimit = 3;
        public int secondaryLimit = 2;
        public RowContentMode accessMode;
        public SaveState saveMode;
        public boolean flagged;

        public RowConfig(RowContentMode accessMode, SaveState saveMode) {
            // A null mode falls back to None, so hasAccessAction and hasSaveAction never compare
            // against null.
            this.accessMode = accessMode != null ?  accessMode : RowContentMode.None;
            this.saveMode = saveMode != null ?  saveMode : SaveState.None;
        }

        public int getCountLimit() {
            return countLimit;
        }
        public int getSecondaryLimit() {
            return secondaryLimit;
        }

        public boolean hasSaveAction() {
            return saveMode != SaveState.None;
        }
        public boolean hasAccessAction() {
            return accessMode != RowContentMode.None;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public RowConfig withCountLimit(int countLimit) {
            this.countLimit = countLimit;
            return this;
        }
        public RowConfig withFlagged(boolean flagged) {
            this.flagged = flagged;
            return this;
        }
        public RowConfig withSecondaryLimit(int secondaryLimit) {
            this.secondaryLimit = secondaryLimit;
            return this;
        }
    }

    /**
     * Picks which views the info area shows; None hides the area entirely.
     */
    public enum RowContentMode {
        None,
        AccessAndKindle,
        BookAndUser,
        User
    }

    /**
     * None hides the actions area; the other two both show it and differ only in which ViewUtils
     * binder fills the save views.
     */
    public enum SaveState {
        None,
        Save,
        Saved
    }

    /**
     * The constructor takes this type, which is what makes the casts of getSelectionListener() to
     * RowActions in the click and bind code hold.
     */
    public interface RowActions extends SelectionListener {
        void onAccessClicked(int position);
        boolean isAccessPublic();
    }

    View infoContainer;
    CheckedTextView accessView;
    View accessContainer;
    View kindleView;

    View bookContainer;
    TextView bookTitle;
    TextView userName;
    ImageView userThumbnail;

    View actionsContainer;
    View saveContainer;
    CheckableImageView savedIcon;
    TextView savedCount;
    TextView savedPostfix;
    View shareView;

    protected RowConfig config;

    public DocumentRowViewHolder(String tagName, RowConfig options, RowActions listener, View itemView) {
        super(tagName, listener, itemView);

        this.config = options;

        infoContainer     = itemView.findViewById(R.id.info_container);
        accessView        = itemView.findViewById(R.id.access);
        accessContainer   = itemView.findViewById(R.id.access_container);
        kindleView        = itemView.findViewById(R.id.kindle);

        bookContainer     = itemView.findViewById(R.id.book_container);
        bookTitle         = itemView.findViewById(R.id.book_title);
        userName          = itemView.findViewById(R.id.user_name);
        userThumbnail     = itemView.findViewById(R.id.user_thumbnail);

        actionsContainer  = itemView.findViewById(R.id.actions_container);
        saveContainer     = itemView.findViewById(R.id.save_container);
        savedIcon         = itemView.findViewById(R.id.saved);
        savedCount        = itemView.findViewById(R.id.saved_count);
        savedPostfix      = itemView.findViewById(R.id.saved_postfix);
        shareView         = itemView.findViewById(R.id.share);
    }

    @Override
    public void onStateChanged(DocumentItem item, SelectableViewHolder.SelectionState state) {
        super.onStateChanged(item, state);

        // Visibility here follows only the config; bindSelectionViews refines it for each access
        // mode.
        infoContainer.setVisibility(getConfig().hasAccessAction() ? View.VISIBLE : View.GONE);

        actionsContainer.setVisibility(getConfig().hasSaveAction() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void attachGestureListeners(final DocumentItem item) {
        super.attachGestureListeners(item);

        // Every section listener reads getAdapterPosition() at click time, not at bind time, so a
        // moved row reports its current position.
        if (accessContainer != null) {
            accessContainer.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // In selection mode (SELECTED or UNSELECTED) a tap toggles selection instead
                    // of opening access.
                    if (getAdapter().isSelectable()) {
                        getSelectionListener().onSelectionToggle(getAdapterPosition());
                    } else {
                        ((RowActions) getSelectionListener()).onAccessClicked(getAdapterPosition());
                    }
                }
            });
        }

        if (bookContainer != null) {
            bookContainer.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (getAdapter().isSelectable()) {
                        getSelectionListener().onSelectionToggle(getAdapterPosition());
                    } else {
                        getSelectionListener().onBookClick(getAdapterPosition());
                    }
                }
            });
        }

        if (shareView != null) {
            // Share and save use plain click listeners, unlike the debounced ones on the other
            // sections.
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapter().isSelectable()) {
                        getSelectionListener().onSelectionToggle(getAdapterPosition());
                    } else {
                        getSelectionListener().onShareClicked(getAdapterPosition());
                    }
                }
            });
        }

        if (saveContainer != null) {
            saveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapter().isSelectable()) {
                        getSelectionListener().onSelectionToggle(getAdapterPosition());
                    } else {
                        getSelectionListener().onSaveClicked(getAdapterPosition());
                    }
                }
            });
        }

        // One debounced listener serves both the name and the thumbnail, so a tap on either
        // reports the same onUserClick.
        if (userName != null || userThumbnail != null) {
            ViewUtils.DebouncedClickListener click =  new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (getAdapter().isSelectable()) {
                        getSelectionListener().onSelectionToggle(getAdapterPosition());
                    } else {
                        ((RowActions) getSelectionListener()).onUserClick(getAdapterPosition());
                    }
                }
            };

            if (userName != null) {
                userName.setOnClickListener(click);
            }

            if (userThumbnail != null) {
                userThumbnail.setOnClickListener(click);
            }
        }
    }

    @Override
    public void bindSelectionViews(final DocumentItem item, SelectableViewHolder.SelectionState mode) {
        // The base call stores mode, so the getAdapter() checks below see the new state.
        super.bindSelectionViews(item, mode);

        // The generic getDocument lets the document be read as BVCopyableDocument; a document of
        // another type fails at this assignment.
        BVCopyableDocument doc = item.getDocument();
        boolean kindle = false;
        // Only a Highlight document can carry the Kindle flag; any other type leaves it false.
        if (doc instanceof Highlight) {
            kindle = ((Highlight) doc).getKindle();
        }

        if (infoContainer != null) {
            // The switch below overrides this for each of the four access modes.
            infoContainer.setVisibility(getConfig().hasAccessAction() ? View.VISIBLE : View.GONE);

            switch (getConfig().accessMode) {
                case None:
                    infoContainer.setVisibility(View.GONE);
                    break;

                // User mode hides the access, Kindle and book views and fills only the name and
                // thumbnail.
                case User:
                    infoContainer.setVisibility(View.VISIBLE);
                    infoContainer.clearAnimation();
                    // Dimmed to 0.2 when selection mode is on and this row is not selected; full
                    // opacity otherwise.
                    infoContainer.setAlpha(getAdapter().isSelectable() && !getAdapter().isSelected() ?  0.2f : 1.0f);

                    if (accessView != null) {
                        accessView.setVisibility(View.GONE);
                    }

                    if (kindleView != null) {
                        kindleView.setVisibility(View.GONE);
                    }

                    if (bookContainer != null) {
                        bookContainer.setVisibility(View.GONE);
                    }

                    if (userName != null) {
                        userName.setText(doc.getUserDisplayName());
                    }

                    // Loads the user's thumbnail with a placeholder drawable, tagged with this
                    // holder's tag name.
                    ImageUtils.loadImageWithPlaceholder(getTagName(), doc.getUserThumbnailUrl(), false, R.drawable.user_settings_low, userThumbnail);
                    break;

                // BookAndUser takes the book title from item.getTitle(), not from the document,
                // and shows it next to the user.
                case BookAndUser:
                    infoContainer.setVisibility(View.VISIBLE);
                    infoContainer.clearAnimation();
                    infoContainer.setAlpha(getAdapter().isSelectable() && !getAdapter().isSelected() ?  0.2f : 1.0f);
                    if (accessView != null) {
                        accessView.setVisibility(View.GONE);
                    }

                    if (kindleView != null) {
                        kindleView.setVisibility(View.GONE);
                    }

                    if (bookContainer != null) {
                        bookContainer.setVisibility(View.VISIBLE);
                    }

                    if (bookTitle != null) {
                        bookTitle.setText(item.getTitle());
                    }

                    if (userName != null) {
                        userName.setText(doc.getUserDisplayName());
                    }

                    ImageUtils.loadImageWithPlaceholder(getTagName(), doc.getUserThumbnailUrl(), false, R.drawable.user_settings_low, userThumbnail);
                    break;

                // AccessAndKindle hides the book section and leaves the user name and thumbnail
                // untouched.
                case AccessAndKindle:
                    infoContainer.setVisibility(View.VISIBLE);
                    infoContainer.clearAnimation();
                    infoContainer.setAlpha(getAdapter().isSelectable() && !getAdapter().isSelected() ?  0.2f : 1.0f);

                    if (bookContainer != null) {
                        bookContainer.setVisibility(View.GONE);
                    }

                    if (accessView != null) {
                        accessView.setVisibility(View.VISIBLE);
                        // Public only when the document is public and the listener reports public
                        // access; otherwise the row shows the private label, unchecked.
                        boolean accessPublic = doc.getIsPublic() & ((RowActions) getSelectionListener()).isAccessPublic();
                        accessView.setChecked(accessPublic);
                        accessView.setText(accessPublic ? R.string.access_public : R.string.access_private);
                    }

                    if (kindleView != null) {
                        // The Kindle badge follows the Highlight flag read above.
                        kindleView.setVisibility(kindle ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }

        if (actionsContainer != null) {
            switch (getConfig().saveMode) {
                case None:
                    // None hides the actions area, and the visibility block below is skipped.
                    actionsContainer.setVisibility(View.GONE);
                    break;

                case Save:
                    // item.isActionsVisible() is passed to the saved-state binder; the count comes
                    // from the document.
                    ViewUtils.bindSavedState(item.isActionsVisible(), doc.getSaveCounter(), savedIcon, savedCount, savedPostfix);
                    break;

                case Saved:
                    ViewUtils.bindSaveCount(doc.getSaveCounter(), savedIcon, savedCount, savedPostfix);
                    break;
            }

            // Save and Saved both leave the area visible here, faded to 0.1 while selection mode
            // is on.
            if (getConfig().saveMode != SaveState.None) {
                actionsContainer.setVisibility(View.VISIBLE);
                actionsContainer.clearAnimation();
                actionsContainer.setAlpha(getAdapter().isSelectable() ? 0.1f : 1.0f);
            }
        }
    }

    @Override
    public void animateSelection(DocumentItem item, SelectableViewHolder.SelectionState mode) {
        // The same state means there is nothing to animate.
        if (mode == getAdapter()) return;
        View[] views = { infoContainer, actionsContainer };
        // Alphas are recorded before super rebinds through this class's bindSelectionViews, which
        // sets the new target alphas; they then animate from the old values to the new ones over
        // 200 ms.
        float[] oldAlphas = ViewAnimations.alphas(views);

        super.animateSelection(item, mode);

        ViewPropertyAnimator[] a = ViewAnimations.animators(views);
        ViewAnimations.animateAlphas(views, oldAlphas, a, 200, new DecelerateInterpolator());

        // The animators start together after all targets are set.
        ViewAnimations.startAll(a);
    }

    public RowConfig getConfig() {
        return this.config;
    }

}
