/*
 * Shows one vital's highlights in a RecyclerView hosted by VitalActivity and adds new highlights
 * from text or images. Views are found in onViewCreated and wired in onActivityCreated, which runs
 * afterwards. setDocumentItems then fills the adapter, toggles the empty state, scrolls to a
 * searched highlight and attaches drag support. Clicks open a highlight, and selection toggles
 * report the selected count to the activity. The add button launches InputActivity, whose result
 * either saves an image highlight or opens Highlight2IdeaActivity with the text. onSuccess writes
 * a bitmap to cached JPEG files before the highlight is written and uploaded.
 */
package app.highlights;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentList;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.OptionsDocumentAdapter;
import app.documents.list.SelectableViewHolder;
import app.config.AppConfig;
import app.tasks.ParallelTask;
import app.tasks.Task;
import app.tasks.TaskListener;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.RequestType;
import app.util.UploadManager;
import app.util.ViewUtils;
import app.bitmapcache.SavedBitmap;
import app.ui2.BaseActivity;
import app.vital.model.VitalViewModel;
import data.request.Request;
import data.request.RequestManager;
import highlights.ui.HighlightAdapter;
import ui.vital.BaseDocumentsFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.activities.highlight2idea.Highlight2IdeaActivity;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;
import com.underline.booktracker.R;

import java.io.File;

public class HighlightsFragment extends BaseDocumentsFragment {

  /**
   * These view and list references are set in onViewCreated and onActivityCreated, and
   * onDestroyView clears most of them; they stay null when wasHidden() makes those methods return
   * early.
   */
  HighlightAdapter adapter;
  BVLinearLayoutManager layoutManager;
  RecyclerView recyclerView;
  View emptyView;
  TextView emptyStateText;
  ItemTouchHelper touchHelper;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // When wasHidden() is true nothing is built, so the adapter, touch helper and layout manager
    // stay null.
    if (wasHidden()) return;

    // Read-only rows show no extra content and offer Save; editable rows show the access and
    // Kindle content and the Saved state.
    adapter = new HighlightAdapter(getFragmentTag(), new DocumentRowViewHolder.RowConfig(
        readOnly ? DocumentRowViewHolder.RowContentMode.None : DocumentRowViewHolder.RowContentMode.AccessAndKindle,
        readOnly ? DocumentRowViewHolder.SaveState.Save : DocumentRowViewHolder.SaveState.Saved
    ), this);
    // The callback gets this fragment so a finished drag can report the new order through the host
    // activity; updateTouchHelper attaches the helper later.
    touchHelper = new ItemTouchHelper(new HighlightsTouchCallback(this, adapter));

    layoutManager = new BVLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

    // recyclerView was found in onViewCreated, which the fragment lifecycle runs before
    // onActivityCreated.
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    boolean isUserLoggedIn = (getMainApplication().getCurrentUser() != null);
    // The bottom padding is 10dp only when the page is read-only and a user is logged in, and
    // 105dp otherwise, so an editable page always gets 105dp; the top padding is 10dp and the
    // sides have none.
    recyclerView.setPadding(
        (int) ViewUtils.dpToPx(getContext(), 0.0F),
        (int) ViewUtils.dpToPx(getContext(), 10.0F),
        (int) ViewUtils.dpToPx(getContext(), 0.0F),
        (int) ViewUtils.dpToPx(getContext(), !readOnly || !isUserLoggedIn ? 105.0F : 10.0F)
    );
    // Rows may draw into the padding, so the last row can scroll up past the bottom padding
    // instead of being clipped at its edge.
    recyclerView.setClipToPadding(false);

    AppConfig navigator = getNavigator();
    if (navigator != null) {
      // Without a navigator config, the empty-state text from the layout stays.
      emptyStateText.setText(navigator.getVitalEmptyText());
    }

  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (wasHidden()) return;

    recyclerView = (RecyclerView) findView(R.id.highlights);
    emptyView = findView(R.id.empty_state);
    emptyStateText = (TextView) findView(R.id.empty_state_text);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (wasHidden()) return;
    // Registering lets the activity reach this page while it is resumed; onPause unregisters, so
    // the two calls stay paired.
    final VitalActivity activity = (VitalActivity) getHostActivity();
    if (activity != null) {
      activity.registerFragment(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (wasHidden()) return;
    final VitalActivity activity = (VitalActivity) getHostActivity();
    if (activity != null) {
      activity.unregisterFragment(this);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (wasHidden()) return;

    // The adapter is emptied before its reference is dropped, so it holds no document items once
    // the view is gone.
    recyclerView = null;
    if (adapter != null) {
      adapter.clearItems();
    }
    adapter = null;
    layoutManager = null;

    emptyView = null;
  }

  @Override
  public String getScreenName() {
    return "highlights";
  }

  @Override
  public void setDocumentItems(DocumentList documentItems) {
    // super runs first even when the list is null or the activity is missing; only after it does
    // the method return without touching the adapter.
    super.setDocumentItems(documentItems);

    final VitalActivity activity = (VitalActivity) getHostActivity();
    if (activity == null || documentItems == null) return;

    // Items are replaced before the scroll search, so the positions it finds refer to the new
    // list.
    adapter.replaceItems(documentItems);

    // Empty state handling
    setEmptyStateVisible(adapter.getItems().size() == 0);

    // Scroll to the searched highlight
    scrollToSearchedHighlight();

    // Touch helper
    updateTouchHelper();
  }

  /**
   * The index is a position in adapter.getItems(), as found by scrollToSearchedHighlight.
   */
  public void scrollToPosition(int index) {
    layoutManager.scrollToPosition(index);
  }

  private void scrollToSearchedHighlight() {
    // The id is cleared before searching, so the scroll happens once and not on every later
    // refresh. Matching is by substring of the document id and the first match wins, so a selected
    // id "abc" would match a document id "x/abc".
    String highlightId = getSelectedDbId();
    if (!TextUtils.isEmpty(highlightId)) {
      clearSelectedDbId();

      for (int i = 0; i < adapter.getItems().size(); ++i) {
        DocumentItem highlightItem = adapter.getItems().get(i);
        if (highlightItem.getDocument().getDocumentId().contains(highlightId)) {
          scrollToPosition(i);
          break;
        }
      }
    }
  }

  @Override
  public OptionsDocumentAdapter getListAdapter() {
    return adapter;
  }

  @Override
  public void onItemClick(int index) {
    super.onItemClick(index);

    if (getHostActivity() == null) return;

    // The visible fraction of the row, taken from the custom layout manager, is logged together
    // with the index.
    float visibleFraction = layoutManager.visibleFraction(index);
    Analytics.getInstance().logClick(Analytics.ClickId.highlight, getAnalyticsContext(), Analytics.ClickType.list, visibleFraction, index);

    openHighlight(index);
  }

  @Override
  public void onSelectionToggle(int index) {
    super.onSelectionToggle(index);

    final VitalActivity activity = (VitalActivity) getHostActivity();
    if (activity == null) return;

    // In Options mode a Kindle highlight returns early, so its row keeps its state and the count
    // is not refreshed.
    DocumentItem item = adapter.getItems().get(index);

    // Cannot select kindle highlights in view_mode = Options
    if (VitalActivity.ViewMode.Options == activity.getMode() && ((Highlight) item.getDocument()).getKindle()) return;

    // The flag is flipped on the item itself, and then only that row is redrawn with its new
    // selected flag.
    item.setSelected(!item.isSelected());
    adapter.updateItemState(index, SelectableViewHolder.SelectionState.of(true, item.isSelected(), false));

    refreshActivityHighlights();
  }

  @Override
  public void logMultiSelect(Analytics.MultiSelectSource multiSelectSource) {
    super.logMultiSelect(multiSelectSource);

    // Every row's selection state is redrawn, not just one, before the count is reported.
    adapter.refreshAllStates();
    refreshActivityHighlights();
  }

  @Override
  public void onAddClicked() {
    super.onAddClicked();
    // The add button of the Highlights page opens the add-highlight input.
    startAddHighlight();
  }

  private void refreshActivityHighlights() {
    final VitalActivity activity = (VitalActivity) getHostActivity();
    if (activity == null) return;

    // Refresh the selected item count
    int selectCount = adapter.getItems().countSelected();
    activity.setSelectedHighlights(selectCount);
  }

  private void openHighlight(int index) {
    final VitalActivity activity = (VitalActivity) getHostActivity();
    if (activity == null) return;
    activity.openHighlights(((Highlight) adapter.getItems().get(index).getDocument()).getDocumentId(), true);
  }

  private void startAddHighlight() {
    final BaseActivity activity = getHostActivity();
    if (activity == null) return;

    // Without a vital there is nothing to attach a new highlight to, so the click is neither
    // logged nor acted on.
    Vital document = getVital();
    if (document == null) return;

    Analytics.getInstance().logClick(Analytics.ClickId.add_highlight, getAnalyticsContext());

    // Request code 790 must match the case in onActivityResult, which routes the result to
    // handleAddHighlightResult.
    startActivityForResult(InputActivity.createIntent(activity, getScreenName(), document), 790, InputActivity.createOptionsBundle(activity));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (getHostActivity() == null) return;

    // Only RESULT_OK with request code 790 is handled; any other result is ignored.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 790: {
          handleAddHighlightResult(data);
        }
        break;
      }
    }
  }

  private void handleAddHighlightResult(Intent data) {
    final BaseActivity activity = getHostActivity();
    if (activity == null) return;

    // A null text is treated as an image result. The vital comes back in the result intent and
    // must be present in either case.
    String text = InputActivity.parseReturnText(data);
    String html = InputActivity.parseReturnTextHtml(data);
    final Vital document = InputActivity.parseReturnVital(data);
    if (document == null) return;

    Analytics.getInstance().logAddHighlight(document, InputActivity.parseHighlightPath(data));

    if (text == null) {
      // The listener may run after the fragment has left its activity, so it checks
      // isAttachedToActivity before building the save request.
      InputActivity.getReturnImageHelper().fetch(activity, new SavedBitmap.BitmapListener() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, int degrees) {
          if (!isAttachedToActivity()) return;

          // Save the highlight with the loaded bitmap
          Request<BVDocument> saveHighlightRequest = Highlight.getSaveJob(
              getFragmentTag(),
              getMainApplication(),
              document,
              null,
              null,
              bitmap,
              false);
          RequestManager.getInstance().submit(saveHighlightRequest);
        }
      });
    } else {
      // Text input is not saved here; it goes on to Highlight2IdeaActivity with both the plain and
      // HTML text and the vital's id.
      startActivity(Highlight2IdeaActivity.createIntent(activity, text, html, document.getDocumentId(), true));
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.page_highlights;
  }

  private void setEmptyStateVisible(boolean visible) {
    // INVISIBLE keeps the list's layout space, while the hidden empty view is removed from layout
    // entirely.
    recyclerView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onSuccess(final Context context, final RequestType requestType, final Bitmap bitmapSquare) {
    final BaseActivity activity = getHostActivity();
    if (activity == null) return;

    final BVDocument document = getVital();
    if (document == null) return;

    final UploadManager uploadManager = getMainApplication().getDataStore();
    final String vitalId = getMainApplication().getSessionManager().getUserPath();
    // The new Highlight is built from the session's user path and the vital's document id, and its
    // db id names both cache files below.
    final Highlight highlight = new Highlight(vitalId, document.getDocumentId());

    // Store the bitmap's aspect ratio
    final float aspectRatio = (float) bitmapSquare.getWidth() / (float) bitmapSquare.getHeight();
    highlight.setRatio(aspectRatio);

    // Full-sized image
    final File fullSizeFile = FileUtils.getCacheFile(activity, "highlights", highlight.getDocumentDbId(), ".jpg");
    String fullSizeUrl = "file://" + fullSizeFile.getAbsolutePath();

    // Tiny thumbnail
    final int u = 512;
    File thumbnailFile = FileUtils.getCacheFile(activity, "highlights", highlight.getDocumentDbId() + "_thumbnail", ".jpg");
    String thumbnailUrl = "file://" + thumbnailFile.getAbsolutePath();

    highlight.setImageUrl(fullSizeUrl);
    highlight.setThumbnailUrl(thumbnailUrl);

    // Save the full-sized image and the thumbnail, then write the highlight and upload the image file
    setHiddenInActivity(true);
    final ParallelTask.FailurePolicy policy = ParallelTask.FailurePolicy.IF_ANY_FAILED;
    ParallelTask fullSizeTask = new ParallelTask(policy,
        ImageUtils.saveBitmapAsJpeg(getFragmentTag(), bitmapSquare, fullSizeFile).getRoot(),
        ImageUtils.saveResizedTextureAsJpeg(getFragmentTag(), bitmapSquare, u, thumbnailFile).getRoot()
    );
    // The listener recycles the bitmap only after both JPEG saves have finished, because both read
    // from it.
    ParallelTask thumbnailTask = (ParallelTask) fullSizeTask.addListener(new TaskListener<BVDocument>() {
      @Override
      public void onSuccess(BVDocument required) {
        if (getHostActivity() == null) {
          return;
        }

        setHiddenInActivity(false);

        bitmapSquare.recycle();
      }

      @Override
      public void onError(BVDocument required, Throwable throwable) {
        if (getHostActivity() == null) {
          return;
        }

        setHiddenInActivity(false);

        bitmapSquare.recycle();
      }
    });

    // The highlight write and the upload are chained after the image task with then; the upload
    // reads fullSizeFile, which that task writes.
    ParallelTask documentTask = new ParallelTask(policy,
        highlight.getWriteJob(getFragmentTag(), activity).getRoot(),
        uploadManager.newFileUploadTask(getFragmentTag(), activity, fullSizeFile, highlight.getDocumentId()).getRoot()
    );

    Task<BVDocument> saveHighlightTask = thumbnailTask.then(documentTask);
    RequestManager requestManager = RequestManager.getInstance();
    // Only the root of the chained task is submitted, under this fragment's tag.
    requestManager.submit(new Request<>(getFragmentTag(), saveHighlightTask.getRoot()));
  }

  @Override
  public void onError2(Context context, RequestType requestType, Throwable error) {
    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
  }

  @Override
  public VitalViewModel.DocumentType getSelectionCallback() {
    return VitalViewModel.DocumentType.Highlights;
  }

  @Override
  public String getFragmentName() {
    return "PageHighlights";
  }

  private void updateTouchHelper() {
    // Drag reordering is available only on editable pages outside selection mode; passing null
    // detaches the helper.
    boolean attach = !readOnly && !isSelectionMode();
    touchHelper.attachToRecyclerView(attach ? recyclerView : null);
  }
}
