/*
 * Holds typed references to five required child views of the activity_input_gallery layout, and
 * can either inflate that layout or wrap an existing view. Both inflate overloads end in bind.
 * bind finds each child by ID in alphabetical ID order and throws a NullPointerException naming
 * the first missing one. Otherwise it builds the binding around the root cast to ConstraintLayout,
 * which getRoot then returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class InputGalleryBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView dismiss;

    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final LinearLayout noImages;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView thumbnails;

    private InputGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dismiss,
            @NonNull ConstraintLayout header, @NonNull LinearLayout noImages,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView thumbnails) {
        this.rootView = rootView;
        this.dismiss = dismiss;
        this.header = header;
        this.noImages = noImages;
        this.progressBar = progressBar;
        this.thumbnails = thumbnails;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InputGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params from a container and is
        // attached to nothing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InputGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false and attaches afterwards, so bind receives the layout's own
        // root rather than the parent, while a non-null parent still supplies layout params. When
        // attachToParent is true, parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_input_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputGalleryBinding bind(@NonNull View rootView) {
        // The ID is recorded before each lookup so a missing view can be reported by name.
        int id = R.id.dismiss;
        ImageView dismiss = ViewBindings.findChildViewById(rootView, R.id.dismiss);
        if (dismiss != null) {
            id = R.id.header;
            ConstraintLayout header = ViewBindings.findChildViewById(rootView, R.id.header);
            if (header != null) {
                id = R.id.no_images;
                LinearLayout noImages = ViewBindings.findChildViewById(rootView, R.id.no_images);
                if (noImages != null) {
                    id = R.id.progress_bar;
                    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
                    if (progressBar != null) {
                        id = R.id.thumbnails;
                        RecyclerView thumbnails = ViewBindings.findChildViewById(rootView, R.id.thumbnails);
                        if (thumbnails != null) {
                            // Reached only after all five lookups succeed. The cast throws
                            // ClassCastException if the layout's root is not a ConstraintLayout.
                            return new InputGalleryBinding((ConstraintLayout) rootView, dismiss, header, noImages, progressBar, thumbnails);
                        }
                    }
                }
            }
        }
        // id names the lookup that failed. For instance, a layout lacking no_images produces a
        // message ending in that resource name, and progress_bar and thumbnails are never
        // searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
