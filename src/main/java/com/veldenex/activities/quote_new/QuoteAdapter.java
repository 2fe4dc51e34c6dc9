/*
 * Shows a list of photo items as rows built from the keyword image layout. Each row is a
 * QuoteViewHolder that reports clicks to the shared listener. setItems swaps in a copy of the
 * given list and redraws every row.
 */
package com.veldenex.activities.quote_new;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui2.ListViewHolder;
import app.ui2.NamedItem;
import app.util.UnsplashClient;

import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.List;

public class QuoteAdapter extends NamedItem<ListViewHolder> {
    List<UnsplashClient.PhotoItem> items = new ArrayList<>();
    QuoteViewHolder.QuoteListener listener;

    public QuoteAdapter(String name, QuoteViewHolder.QuoteListener listener) {
        super(name);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        ((QuoteViewHolder)holder).bind(items.get(position), listener);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new QuoteViewHolder(getName(), inflater.inflate(R.layout.item_keyword_image, parent, false));
    }

    public void setItems(List<UnsplashClient.PhotoItem> items) {
        // Copying keeps later changes to the caller's list from altering what the adapter counts
        // and binds.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
