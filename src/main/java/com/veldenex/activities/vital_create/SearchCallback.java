/*
 * Applies the result of one SearchRunnable request to its BookSearchBase, first checking that the
 * runnable's generation is still current so stale responses change nothing. Success and failure
 * both bump the stored search count, log a search_book event and stop the busy indicator. Both
 * then show a list ending in a single null entry, with the not-found view shown when no books came
 * back or the request failed.
 */
package com.veldenex.activities.vital_create;

import android.view.View;
import android.widget.TextView;

import app.util.BookSearch;
import app.util.ViewAnimations;

import com.veldenex.core.analytics.Analytics;

import data.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

class SearchCallback extends RequestListener<List<BookSearch.Book2>> {
    final SearchRunnable runnable;

    SearchCallback(SearchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(List<BookSearch.Book2> result) {
        try {
            BookSearchBase searchBase = runnable.searchBase;
            // A newer query has started since this request was sent; returning here keeps older
            // results from replacing newer ones.
            if (searchBase.searchGeneration != runnable.generation)
                return;
            // Counted before logging, so the logged count includes this search.
            searchBase.incrementSearchCount();
            Analytics.getInstance()
                    .log(Analytics.BookSearchEvent.search_book, searchBase.getAnalyticsContext(),
                            searchBase.sessionId, searchBase.getSearchCount(), searchBase.getInteractionCount(),
                            result.size(), true, null, null);
            searchBase.searchBar.setWorking(false);
            // Zero hits produce the same screen as an error; only the logged event differs.
            if (result.size() == 0) {
                searchBase.booksNotFound.setVisibility(View.VISIBLE);
                if (searchBase.noInput != null) searchBase.noInput.setVisibility(View.GONE);
                ViewAnimations.cascadeChildren(searchBase.booksNotFound, TextView.class, null);
                ArrayList<BookSearch.Book2> results = new ArrayList<>();
                // The list still gets its trailing null entry, like every list this callback sets.
                results.add(null);
                searchBase.adapter.setBooks(results, searchBase.existingVital != null);
                searchBase.booksList.scrollToPosition(0);
            } else {
                searchBase.booksNotFound.setVisibility(View.GONE);
                if (searchBase.noInput != null) searchBase.noInput.setVisibility(View.GONE);
                // Appends to a copy of the returned list, which may be read-only.
                ArrayList<BookSearch.Book2> results = new ArrayList<>(result);
                results.add(null);
                searchBase.adapter.setBooks(results, searchBase.existingVital != null);
                searchBase.booksList.scrollToPosition(0);
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void onError(List<BookSearch.Book2> result, Throwable t) {
        try {
            BookSearchBase searchBase = runnable.searchBase;
            if (searchBase.searchGeneration != runnable.generation)
                return;
            searchBase.incrementSearchCount();
            // Logs zero results and false where onSuccess passes the result size and true.
            Analytics.getInstance()
                    .log(Analytics.BookSearchEvent.search_book, searchBase.getAnalyticsContext(),
                            searchBase.sessionId, searchBase.getSearchCount(), searchBase.getInteractionCount(),
                            0, false, null, null);
            searchBase.searchBar.setWorking(false);
            searchBase.booksNotFound.setVisibility(View.VISIBLE);
            if (searchBase.noInput != null) searchBase.noInput.setVisibility(View.GONE);
            ArrayList<BookSearch.Book2> results = new ArrayList<>();
            results.add(null);
            searchBase.adapter.setBooks(results, searchBase.existingVital != null);
            searchBase.booksList.scrollToPosition(0);
            ViewAnimations.cascadeChildren(searchBase.booksNotFound, TextView.class, null);
        } catch (Throwable tt) {

        }
    }
}
