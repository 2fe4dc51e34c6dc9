/*
 * Hosts a BookSearchBase on a screen where the user picks a book, then either opens that book's
 * profile or attaches it to a collection or status given through the launching intent and returns
 * the updated record. createIntent packs the analytics names and collection details into extras,
 * which onCreate reads back before setting up the controller. Selections arrive through
 * onBookSelected, from a list tap or from the manual-entry result that onActivityResult hands to
 * the controller. A selection first reuses any session record whose book keys overlap the chosen
 * book.
 */
package com.veldenex.activities.vital_create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import adapters.BookAdapterListener;
import app.ui2.BaseActivity;
import app.util.BookSearch;
import app.util.ImageUrlCache;
import app.util.ViewUtils;

import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.StatusBookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection;

import com.underline.booktracker.R;

import data.request.RequestManager;

import java.util.ArrayList;

public class SelectVitalActivity extends BaseActivity
    implements BookAdapterListener.OnBookClickListener {

  View leftArrowView;
  /**
   * Anonymous subclass because BookSearchBase is abstract; passing this makes the activity the
   * listener that receives every selected book.
   */
  BookSearchBase searchController = new BookSearchBase(this) {};
  boolean noCollection = false;
  protected String bookCollectionId;
  protected String bookCollectionStatus;
  String analyticsName;
  String addManualAnalyticsName;
  String analyticsContent;
  String analyticsVitalId;

  public static Vital getVital(Intent intent) {
    return intent.getParcelableExtra("vital");
  }

  /**
   * Yearly status collections pass both the status name and the id, plain status collections only
   * the status, and any other collection only its id; a null collection adds neither extra.
   */
  public static Intent createIntent(Context ctx, Vital vital,
                                    BookCollection c, String analyticsName,
                                    String analyticsContent,
                                    String analyticsVitalId,
                                    String addManualAnalyticsName) {

    Intent intent = new Intent(ctx, SelectVitalActivity.class);
    intent.putExtra("vital", vital);
    intent.putExtra("analytics_name", analyticsName);
    intent.putExtra("add_manual_analytics_name", addManualAnalyticsName);
    intent.putExtra("analytics_content", analyticsContent);
    intent.putExtra("analytics_vital_id", analyticsVitalId);

    if (c != null) {
      if (c instanceof YearlyStatusBookCollection) {
        YearlyStatusBookCollection collection = (YearlyStatusBookCollection) c;
        intent.putExtra("book_collection_status", collection.status.name());
        intent.putExtra("book_collection_id", collection.id);
      } else if (c instanceof StatusBookCollection) {
        StatusBookCollection collection = (StatusBookCollection) c;
        intent.putExtra("book_collection_status", collection.status.name());
      } else {
        intent.putExtra("book_collection_id", c.id);
      }
    }

    return intent;
  }

  @Override
  public String getAnalyticsScreenName() {
    return analyticsContent == null ? super.getAnalyticsScreenName() : analyticsContent;
  }

  @Override
  public String getScreenId() {
    return analyticsName == null ? "select_vital" : analyticsName;
  }

  @Override
  public String getAnalyticsTag() {
    return analyticsVitalId;
  }

  @Override
  public String getWatchDogPrefix() {
    return "SelectVitalActivity";
  }

  @Override
  protected void initViews() {
    // Inflated from getLayoutId, which subclasses can override to supply another layout.
    contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The controller returns early for request codes other than its own manual-entry code, so
    // results for other requests leave it untouched.
    searchController.handleManualResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    leftArrowView = findViewById(R.id.left_arrow);
    if (leftArrowView != null) {
      leftArrowView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          if (!isAlive()) return;
          finish();
        }
      });
    }

    analyticsName = getIntent().getStringExtra("analytics_name");
    addManualAnalyticsName = getIntent().getStringExtra("add_manual_analytics_name");
    analyticsContent = getIntent().getStringExtra("analytics_content");
    analyticsVitalId = getIntent().getStringExtra("analytics_vital_id");

    bookCollectionStatus = getIntent().getStringExtra("book_collection_status");
    bookCollectionId = getIntent().getStringExtra("book_collection_id");
    noCollection = bookCollectionId == null;

    // Starts each visit with a zero search count, while the interaction count carries on.
    BookSearchBase.resetSearchCount(SelectVitalActivity.this);
    // Order matters: bind must find the views before onCreated wires the adapter and listeners and
    // reads searchBar's context.
    searchController.init(getWatchDogName(), getAnalyticsContext(),
                          SelectVitalActivity.this, SelectVitalActivity.this);
    searchController.setManualAnalyticsName(addManualAnalyticsName);
    searchController.bind(getContentView(), savedInstanceState);
    searchController.onCreated(SelectVitalActivity.this,
                               savedInstanceState, getIntent().getExtras());
    showEmptyState();
  }

  protected int getLayoutId() {
    return R.layout.activity_select_vital;
  }

  @Override
  public void openManualVital() {
  }

  @Override
  public void onBookSelected(BookSearch.Book2 book, int position) {
    if (!isAlive()) return;
    ArrayList<Vital> vitals =
        getMainApplication().getSessionManager().getVitals().getAsArrayList();
    boolean rateEvent = false;
    if (!book.imageUrl.contains("file://")) {
      for (int i = 0; i < vitals.size(); i++) {
        Vital vital = vitals.get(i);
        if (vital.keysIntersects(book.bookKeys)) {
          if (bookCollectionId != null) {
            ArrayList<String> collectionIds = vital.getBookCollections();
            collectionIds.add(bookCollectionId);
            vital.setBookCollections(collectionIds);
            rateEvent = true;
          }

          if (bookCollectionStatus != null) {
            vital.setStatus(bookCollectionStatus);
            rateEvent = true;
          }

          // With a collection or status to apply, the updated record is returned to the caller and
          // saved; otherwise the match only opens its profile and this screen stays open.
          if (rateEvent) {
            Intent intent = new Intent();
            intent.putExtra("vital", vital);
            setResult(Activity.RESULT_OK, intent);
            finish();
            RequestManager.getInstance().submit(vital.getWriteJob(getWatchDogName(), this));
          } else {
            startActivity(MyBookProfileActivity.createIntent(SelectVitalActivity.this,
                vital), MyBookProfileActivity.makeTransitionBundle(SelectVitalActivity.this));
          }
          return;
        }
      }
    }
    try {
      // Reuses the record passed in through the "vital" extra or from manual entry, overwriting
      // its book fields and dropping its cached image URL; with no such record, a new one is built
      // for the current user.
      Vital vital = searchController.getExistingVital();
      if (vital == null) {
        vital = new Vital(getMainApplication().getSessionManager().getUserPath()
            , book.bookKeys
            , book.imageUrl
            , book.title
            , book.authors
            , book.active);

      } else {
        vital.setBook_keys(book.bookKeys);
        vital.setBookThumbnailUrl(book.imageUrl);
        vital.setBookTitle(book.title);
        vital.setBookAuthors(book.authors);
        ImageUrlCache.remove(vital);
      }

      // Without a collection or status, this only opens the profile; the activity stays open and
      // sets no result.
      if (bookCollectionId == null && bookCollectionStatus == null) {
        startActivity(MyBookProfileActivity.createIntent(SelectVitalActivity.this,
            vital), MyBookProfileActivity.makeTransitionBundle(SelectVitalActivity.this));
      } else {
        if (bookCollectionId != null) {
          ArrayList<String> collectionIds = vital.getBookCollections();
          collectionIds.add(bookCollectionId);
          vital.setBookCollections(collectionIds);
        }

        if (bookCollectionStatus != null) {
          vital.setStatus(bookCollectionStatus);
        }

        // Example: opened with a collection id only, the id is appended to the record's
        // collections, the record is written to the cloud database, and 300 ms later it is
        // returned with RESULT_OK and the screen closes.
        vital.writeInCloudDB(SelectVitalActivity.this);
        // Deliver the result after a short delay
        final Vital finalVital = vital;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent();
            intent.putExtra("vital", finalVital);
            setResult(Activity.RESULT_OK, intent);
            finish();
          }
        }, 300);
      }
    } catch (Throwable t) {
      // Any failure while building or saving the record is logged and shown as a short toast, and
      // the screen stays open.
      Log.e(getWatchDogPrefix(), "Could not save the selected book", t);
      Toast.makeText(SelectVitalActivity.this, "Could not add this book", Toast.LENGTH_SHORT)
          .show();
    }
  }
}
