/*
 * Holds typed references to sixteen required child views of the dialog_share_overview layout.
 * These include four labelled sections with their containers, a thumbnail inside a card, image
 * actions, a button and a frame, all under a ConstraintLayout root. The layout can be inflated
 * through either inflate overload or wrapped with bind, and both inflate overloads finish by
 * calling bind. bind searches for each child by ID in alphabetical ID order and throws a
 * NullPointerException naming the first missing one. When all sixteen are found, it builds the
 * binding, and getRoot returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class ShareOverviewBinding {
    /**
     * Each of the four section labels (actions, highlights, ideas, quotes) is an AssetFontTextView
     * paired with a LinearLayout container field of the same stem.
     */
    @NonNull
    public final AssetFontTextView actions;

    @NonNull
    public final LinearLayout actionsContainer;

    @NonNull
    public final ConstraintLayout continueFrame;

    /**
     * Set to the view bind received, cast to ConstraintLayout, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A LinearLayout found under R.id.dialog below the root. It is a separate view from rootView.
     */
    @NonNull
    public final LinearLayout dialog;

    @NonNull
    public final AssetFontTextView done;

    @NonNull
    public final ImageView edit;

    @NonNull
    public final AssetFontTextView highlights;

    @NonNull
    public final LinearLayout highlightsContainer;

    @NonNull
    public final AssetFontTextView ideas;

    @NonNull
    public final LinearLayout ideasContainer;

    @NonNull
    public final ImageView privacy;

    @NonNull
    public final AssetFontTextView quotes;

    @NonNull
    public final LinearLayout quotesContainer;

    @NonNull
    public final AssetFontButton share;

    @NonNull
    public final ImageView thumbnail;

    /**
     * A CardView under R.id.thumbnail_container. bind looks it up last, so it is reported missing
     * only after the other fifteen children have all been found.
     */
    @NonNull
    public final CardView thumbnailContainer;

    /**
     * Parameters after the root follow the alphabetical ID order of bind and the field declaration
     * order. Many share AssetFontTextView, LinearLayout or ImageView types, so a swapped argument
     * compiles but binds the wrong view.
     */
    private ShareOverviewBinding(@NonNull ConstraintLayout rootView, @NonNull AssetFontTextView actions,
            @NonNull LinearLayout actionsContainer, @NonNull ConstraintLayout continueFrame,
            @NonNull LinearLayout dialog, @NonNull AssetFontTextView done, @NonNull ImageView edit,
            @NonNull AssetFontTextView highlights, @NonNull LinearLayout highlightsContainer,
            @NonNull AssetFontTextView ideas, @NonNull LinearLayout ideasContainer,
            @NonNull ImageView privacy, @NonNull AssetFontTextView quotes,
            @NonNull LinearLayout quotesContainer, @NonNull AssetFontButton share,
            @NonNull ImageView thumbnail, @NonNull CardView thumbnailContainer) {
        this.rootView = rootView;
        this.actions = actions;
        this.actionsContainer = actionsContainer;
        this.continueFrame = continueFrame;
        this.dialog = dialog;
        this.done = done;
        this.edit = edit;
        this.highlights = highlights;
        this.highlightsContainer = highlightsContainer;
        this.ideas = ideas;
        this.ideasContainer = ideasContainer;
        this.privacy = privacy;
        this.quotes = quotes;
        this.quotesContainer = quotesContainer;
        this.share = share;
        this.thumbnail = thumbnail;
        this.thumbnailContainer = thumbnailContainer;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the stored root itself, so adding it to a window or parent displays exactly the
        // children held in this binding.
        return rootView;
    }

    @NonNull
    public static ShareOverviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root receives no layout params from a container and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShareOverviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The fully qualified R here is the same class as the imported R, so the layout and all
        // IDs come from one resource table. Attachment is left to the code below, so bind receives
        // the layout root. If attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        View root = inflater.inflate(com.underline.booktracker.R.layout.dialog_share_overview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShareOverviewBinding bind(@NonNull View rootView) {
        // The ID is recorded before each lookup so a missing view can be reported by name.
        int id = R.id.actions;
        // This first lookup uses the imported R while later ones spell out
        // com.underline.booktracker.R. Both name the same class, so the IDs are identical either
        // way.
        AssetFontTextView actions = ViewBindings.findChildViewById(rootView, R.id.actions);
        if (actions != null) {
            id = com.underline.booktracker.R.id.actions_container;
            LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.actions_container);
            if (actionsContainer != null) {
                id = com.underline.booktracker.R.id.continue_frame;
                ConstraintLayout continueFrame = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.continue_frame);
                if (continueFrame != null) {
                    id = com.underline.booktracker.R.id.dialog;
                    LinearLayout dialog = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.dialog);
                    if (dialog != null) {
                        id = com.underline.booktracker.R.id.done;
                        AssetFontTextView done = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.done);
                        if (done != null) {
                            id = com.underline.booktracker.R.id.edit;
                            ImageView edit = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.edit);
                            if (edit != null) {
                                id = com.underline.booktracker.R.id.highlights;
                                AssetFontTextView highlights = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.highlights);
                                if (highlights != null) {
                                    id = com.underline.booktracker.R.id.highlights_container;
                                    LinearLayout highlightsContainer = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.highlights_container);
                                    if (highlightsContainer != null) {
                                        id = com.underline.booktracker.R.id.ideas;
                                        AssetFontTextView ideas = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.ideas);
                                        if (ideas != null) {
                                            id = com.underline.booktracker.R.id.ideas_container;
                                            LinearLayout ideasContainer = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.ideas_container);
                                            if (ideasContainer != null) {
                                                id = com.underline.booktracker.R.id.privacy;
                                                ImageView privacy = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.privacy);
                                                if (privacy != null) {
                                                    id = com.underline.booktracker.R.id.quotes;
                                                    AssetFontTextView quotes = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.quotes);
                                                    if (quotes != null) {
                                                        id = com.underline.booktracker.R.id.quotes_container;
                                                        LinearLayout quotesContainer = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.quotes_container);
                                                        if (quotesContainer != null) {
                                                            id = com.underline.booktracker.R.id.share;
                                                            AssetFontButton share = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.share);
                                                            if (share != null) {
                                                                id = com.underline.booktracker.R.id.thumbnail;
                                                                ImageView thumbnail = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.thumbnail);
                                                                if (thumbnail != null) {
                                                                    id = com.underline.booktracker.R.id.thumbnail_container;
                                                                    CardView thumbnailContainer = ViewBindings.findChildViewById(rootView, com.underline.booktracker.R.id.thumbnail_container);
                                                                    if (thumbnailContainer != null) {
                                                                        // All sixteen children exist here. The cast of
                                                                        // rootView throws ClassCastException if the root of
                                                                        // the inflated layout is not a ConstraintLayout.
                                                                        return new ShareOverviewBinding((ConstraintLayout) rootView, actions, actionsContainer, continueFrame, dialog, done, edit, highlights, highlightsContainer, ideas, ideasContainer, privacy, quotes, quotesContainer, share, thumbnail, thumbnailContainer);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if R.id.privacy is missing, id was last set to that ID, so the message ends
        // with its resource name and quotes through thumbnail_container are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
