/*
 * Feeds an array of filter items, shown as images for one keyword, into named list rows. update
 * replaces both the keyword and the array, and each bind hands its row that keyword, the item at
 * its position and the shared click listener. The array starts empty, so the count is zero before
 * the first update.
 */
package com.veldenex.activities.quote_new;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui2.ListViewHolder;
import app.ui2.NamedItem;
import filters.FilterItem;

import com.underline.booktracker.R;

public class KeywordImageAdapter extends NamedItem<ListViewHolder> {
    String keyword;
    FilterItem[] images = new FilterItem[0];
    KeywordImageViewHolder.OnImageClickListener listener;

    public KeywordImageAdapter(String name, KeywordImageViewHolder.OnImageClickListener listener) {
        super(name);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        ((KeywordImageViewHolder)holder).bind(keyword, images[position], listener);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new KeywordImageViewHolder(getName(), inflater.inflate(R.layout.item_keyword_image, parent, false));
    }

    public void update(String keyword, FilterItem[] images) {
        this.keyword = keyword;
        this.images = images;
        // Redraws every row, since the whole array may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.length;
    }
}
