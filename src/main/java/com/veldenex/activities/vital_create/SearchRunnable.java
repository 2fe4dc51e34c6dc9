/*
 * Carries one query together with the generation it was created under. When run, it submits a book
 * search request only if that generation is still current, turning on the busy indicator first.
 */
package com.veldenex.activities.vital_create;

import android.content.Context;

import app.util.BookSearch;

import data.request.RequestManager;

class SearchRunnable implements Runnable {
    final BookSearchBase searchBase;
    final int generation;
    final Context context;
    final String query;

    SearchRunnable(BookSearchBase searchBase, int generation, Context context, String query) {
        this.searchBase = searchBase;
        this.generation = generation;
        this.context = context;
        this.query = query;
    }

    @Override
    public void run() {
        // Needed because typed queries run a second after posting, and by then a newer edit may
        // have replaced them.
        if (searchBase.searchGeneration != generation)
            return;
        searchBase.searchBar.setWorking(true);
        RequestManager.getInstance().submit(
                BookSearch.searchBooks(searchBase.getName(), context, query)
                        .addListener(new SearchCallback(this)));
    }
}
