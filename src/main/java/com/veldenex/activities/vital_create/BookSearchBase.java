/*
 * Drives an incremental book search screen: text edits and the keyboard's search action both feed
 * doSearch. For an empty query, doSearch clears the list; otherwise it hands a SearchRunnable to
 * the request queue, typed queries after a one-second delay and submitted ones at once. A shared
 * searchGeneration counter lets SearchRunnable and SearchCallback drop any search that a newer one
 * has replaced. Search and interaction counters are kept in the "book_search" shared preferences
 * and logged with each analytics event, together with a per-instance session id. Callers must run
 * bind before onCreated, because onCreated and the counters read the views that bind looks up.
 */
package com.veldenex.activities.vital_create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapters.BookAdapterListener;
import adapters.BookListAdapter;
import app.ui2.BaseActivity;
import app.ui2.BaseView;
import app.util.BookSearch;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.ViewBooksSearchBar;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * SelectVitalActivity creates this as an empty anonymous subclass and passes itself as the
 * listener that receives selected books.
 */
public abstract class BookSearchBase extends BaseView
    implements BookAdapterListener.OnBookClickListener {

  ViewBooksSearchBar searchBar;
  RecyclerView booksList;
  View booksNotFound;
  View noInput;
  TextView noInputText;
  BookAdapterListener.OnBookClickListener listener;
  BookListAdapter adapter;
  /**
   * Last query accepted by doSearch from either source; a typed query equal to it is ignored.
   */
  String lastQuery;
  /**
   * Last query sent through the search action or setQuery, so pressing search twice on the same
   * text runs only one search.
   */
  String lastSubmittedQuery;
  /**
   * Bumped on every accepted query, including empty ones; a runnable or response whose generation
   * no longer matches is dropped.
   */
  int searchGeneration;
  BVLinearLayoutManager layoutManager;
  /**
   * Record being re-linked, taken from the "vital" extra or from a manual-entry result; when set,
   * the adapter receives true and the empty-state text changes.
   */
  Vital existingVital;
  /**
   * Random per instance and sent with the search analytics events so they can be grouped together.
   */
  String sessionId = UUID.randomUUID().toString();
  String manualAnalyticsName;

  public BookSearchBase(BookAdapterListener.OnBookClickListener listener) {
    this.listener = listener;
  }

  /**
   * Zeros only the search counter; the "interaction" counter is left as it is.
   */
  public static void resetSearchCount(Context ctx) {
    ctx.getSharedPreferences("book_search", 0).edit().putInt("count", 0).apply();
  }

  /**
   * Example: typing "dune" posts a search one second out with generation n. Pressing search on
   * "dune" then passes the lastQuery check because fromSearchClick is true, takes generation n+1
   * and runs at once, so the delayed task returns without searching when it fires.
   */
  private void doSearch(String key, boolean fromSearchClick) {
    if (fromSearchClick) {
      if (TextUtils.equals(lastSubmittedQuery, key)) return;
      lastSubmittedQuery = key;
    }
    if (TextUtils.equals(lastQuery, key) && !fromSearchClick) {
      return;
    }
    Context ctx = searchBar.getContext();
    final int generation = ++searchGeneration;
    lastQuery = key;
    // An empty query resets the list immediately, and because it has already bumped the
    // generation, no pending or in-flight search can fill the list afterwards.
    if (TextUtils.isEmpty(key)) {
      searchBar.setWorking(false);
      if (noInput != null) noInput.setVisibility(View.VISIBLE);
      booksNotFound.setVisibility(View.GONE);
      adapter.setBooks(new ArrayList<BookSearch.Book2>(), existingVital != null);
      booksList.scrollToPosition(0);
      return;
    }
    final Runnable task = new SearchRunnable(this, generation, ctx, key);
    if (fromSearchClick) {
      task.run();
    } else {
      // Debounce for typing: the runnable rechecks the generation when it fires, so only the last
      // edit within a second issues a request.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      final long DELAY_MILLIS = 1000;
      mainHandler.postDelayed(task, DELAY_MILLIS);
    }
  }

  @Override
  public void openManualVital() {
    Context ctx = searchBar.getContext();
    Intent intent = ManualVitalActivity.createIntent(ctx, existingVital, manualAnalyticsName,
        getAnalyticsContext().getContent(), getAnalyticsContext().getVital());
    // 784 is the request code that handleManualResult matches to pick up this activity's result.
    callback.startActivityForResult(intent, 784);
  }

  @Override
  public void onCreated(BaseActivity activity, Bundle savedInstanceState, Bundle extras) {
    super.onCreated(activity, savedInstanceState, extras);
    if (extras != null) {
      existingVital = extras.getParcelable("vital");
    }
    // Counts one interaction each time the screen is created; it reads the context from searchBar,
    // so bind must already have run.
    recordInteraction();
    adapter = new BookListAdapter(name, BookSearchBase.this);
    booksList.setAdapter(adapter);
    layoutManager = new BVLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    booksList.setLayoutManager(layoutManager);
    searchBar.setTextListeners(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Exceptions thrown while starting a search from a text edit are caught and ignored here.
        try {
          runSearch(BookSearchBase.this, s.toString(), false);
        } catch (Throwable e) {
        }
      }
    }, new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
          String query = v.getText().toString();
          runSearch(BookSearchBase.this, query, true);
          KeyboardUtils.hideKeyboard(searchBar.getSearch());
        } catch (Throwable e) {
        }

        return false;
      }
    });
    if (noInput != null) {
      noInput.setOnClickListener(new ViewUtils.DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          KeyboardUtils.showKeyboard(searchBar.getSearch());
        }
      });
    }

    booksNotFound.setOnClickListener(new ViewUtils.DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        KeyboardUtils.showKeyboard(searchBar.getSearch());
      }
    });
    if (existingVital != null) {
      if (null != noInputText)
        noInputText.setText(R.string.find_book_to_update);
    }
  }

  @Override
  public void bind(View view, Bundle bundle) {
    super.bind(view, bundle);
    searchBar = (ViewBooksSearchBar) findView(R.id.search);
    booksList = (RecyclerView) findView(R.id.books);
    booksNotFound = findView(R.id.books_not_found);
    noInput = findView(R.id.no_input);
    noInputText = (TextView) findView(R.id.no_input_text);
  }

  int getInteractionCount() {
    return searchBar.getContext().getSharedPreferences("book_search", 0).getInt("interaction", 0);
  }

  int getSearchCount() {
    return searchBar.getContext().getSharedPreferences("book_search", 0).getInt("count", 0);
  }

  void recordInteraction() {
    SharedPreferences prefs = searchBar.getContext().getSharedPreferences("book_search", 0);
    int count = prefs.getInt("interaction", 0);
    prefs.edit().putInt("interaction", count + 1).apply();

    Analytics.getInstance()
        .logClick(Analytics.ClickId.search, getAnalyticsContext());
  }

  void incrementSearchCount() {
    SharedPreferences prefs = searchBar.getContext().getSharedPreferences("book_search", 0);
    int count = prefs.getInt("count", 0);
    prefs.edit().putInt("count", count + 1).apply();
  }

  public String getQuery() {
    return searchBar.getSearch().getText().toString();
  }

  @Override
  public void onBookSelected(BookSearch.Book2 book, int position) {
    // Logs the click with the tapped position and how far that row sits in the scroll, then hands
    // the book to the outer listener.
    Analytics.getInstance()
        .log(Analytics.BookSearchEvent.search_click, getAnalyticsContext(), sessionId,
            getSearchCount(), getInteractionCount(), (adapter.getItemCount() - 1), true, position,
            layoutManager.scrollFractionAt(position));
    listener.onBookSelected(book, position);
  }

  Vital getExistingVital() {
    return existingVital;
  }

  public void handleManualResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes are ignored. On success, the returned record replaces
    // existingVital and the book is forwarded with position -1, since it has no row in the list.
    if (requestCode != 784)
      return;
    if (Activity.RESULT_OK == resultCode) {
      try {
        existingVital = data.getParcelableExtra("vital");
        BookSearch.Book2 book = data.getParcelableExtra("book");
        listener.onBookSelected(book, -1);

        Analytics.getInstance()
            .log(Analytics.BookSearchEvent.search_click_manual, getAnalyticsContext(), sessionId,
                getSearchCount(), getInteractionCount(), (adapter.getItemCount() - 1), true, null, null);
      } catch (Throwable t) {
      }
    } else {
      Analytics.getInstance()
          .log(Analytics.BookSearchEvent.search_dismiss_manual, getAnalyticsContext(), sessionId,
              getSearchCount(), getInteractionCount(), (adapter.getItemCount() - 1), true, null, null);
    }
  }

  /**
   * Setting the text may also trigger the watcher's delayed search; the direct call that follows
   * takes a newer generation, so that delayed task does nothing.
   */
  public void setQuery(String text) {
    searchBar.getSearch().setText(text);
    searchBar.getSearch().setSelection(text.length());
    doSearch(text, true);
  }

  public void setManualAnalyticsName(String ma) {
    manualAnalyticsName = ma;
  }

  static void runSearch(BookSearchBase searchBase, String key, boolean fromSearchClick) {
    searchBase.doSearch(key, fromSearchClick);
  }

  String getName() {
    return name;
  }
}
