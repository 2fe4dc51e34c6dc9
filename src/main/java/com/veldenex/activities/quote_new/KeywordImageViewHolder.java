/*
 * Holds the row for one filter item. bind loads the keyword image with the item's transformation
 * over a placeholder, shows the item's name and forwards debounced clicks to the listener with
 * that item.
 */
package com.veldenex.activities.quote_new;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ListViewHolder;
import filters.FilterItem;
import app.util.ImageUtils;
import app.util.ViewUtils;

import com.underline.booktracker.R;

public class KeywordImageViewHolder extends ListViewHolder {
    ImageView image;
    TextView userName;

    public KeywordImageViewHolder(String tagName, View itemView) {
        super(tagName, itemView);
        image = itemView.findViewById(R.id.image);
        userName = itemView.findViewById(R.id.user);
    }

    public void bind(String keyword, FilterItem photo, OnImageClickListener listener) {
        ImageUtils.loadImageWithTransform(getTagName(), keyword, image, R.drawable.placeholder_unsplash, photo.getTransformation());
        userName.setText(photo.getName());
        // A new listener is set on each bind, so a reused row reports only the item it currently
        // shows.
        itemView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onImageClick(photo);
            }
        });
    }

    public interface OnImageClickListener {
        void onImageClick(FilterItem photo);
    }
}
