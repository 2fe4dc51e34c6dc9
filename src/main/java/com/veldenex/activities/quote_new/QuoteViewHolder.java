package com.veldenex.activities.quote_new;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ListViewHolder;
import app.util.UnsplashClient;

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

    public void bind(UnsplashClient.PhotoItem photo, QuoteListener listener) {
        getTagName();
        photo.getClass();
        throw null;
    }

    public interface QuoteListener {
    }
}
