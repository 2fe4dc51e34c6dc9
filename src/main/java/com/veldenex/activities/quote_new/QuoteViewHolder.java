package com.veldenex.activities.quote_new;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ListViewHolder;
import app.util.ImageUtils;
import app.util.UnsplashClient;
import app.util.ViewUtils;

import com.underline.booktracker.R;

/**
 * Holder for the keyword image layout. It looks up the image and user views once, at construction.
 */
public class QuoteViewHolder extends ListViewHolder {
    ImageView image;
    TextView userName;

    public QuoteViewHolder(String tagName, View itemView) {
        super(tagName, itemView);
        image = itemView.findViewById(R.id.image);
        userName = itemView.findViewById(R.id.user);
    }

    /**
     * Loads the photo's small picture, showing the placeholder until it arrives. A new debounced
     * listener is set on each bind, so a reused holder reports only the photo it currently shows.
     */
    public void bind(UnsplashClient.PhotoItem photo, QuoteListener listener) {
        ImageUtils.loadImageWithPlaceholder(getTagName(), photo.urls.small, false, R.drawable.placeholder_unsplash, image);
        itemView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onPhotoClick(photo);
            }
        });
    }

    /**
     * Receives the photo that was bound when the click happened.
     */
    public interface QuoteListener {
        void onPhotoClick(UnsplashClient.PhotoItem photo);
    }
}
