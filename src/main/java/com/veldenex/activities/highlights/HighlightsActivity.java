package com.veldenex.activities.highlights;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.models.CombinedLiveData;
import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;
import app.vital.model.BaseDocumentsViewModel;
import highlights.HighlightImageFragment;
import highlights.HighlightTextFragment;

import com.veldenex.MainApplication;
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.views.ViewCustomViewPager;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pages through the highlights of a model, starting at the given one: a text page for a highlight
 * with text, an image page for one that has only an image. Opening the keyboard on an editable
 * page enters edit mode, which Save writes and Cancel undoes.
 */
public class HighlightsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    ViewCustomViewPager pager;
    View dismissView;
    View saveView;
    View cancelView;
    ProgressBar progressBar;

    BVDocuments highlights = new BVDocuments();
    String modelId;
    String startDocumentId;
    String analyticsContent;
    boolean edit;
    boolean readOnly;
    boolean shared;
    boolean editing;
    int currentPage = -1;

    CombinedLiveData<BVDocuments> modelLiveData;
    ReentrantLock pagesLock = new ReentrantLock();
    List<HighlightTextFragment> pages = new ArrayList<>();
    AnalyticsViewDetail analyticsViewDetail = new AnalyticsViewDetail();

    /**
     * The model is kept in the application's model cache and only its id travels in the intent.
     * Edit lets the pages' text be changed where the highlight allows it; read-only pages never
     * change. The alien flag is taken as its callers pass it; this screen offers nothing that
     * depends on it.
     */
    public static Intent createIntent(Context context, BaseDocumentsViewModel model, String documentId, boolean edit,
                                      boolean readOnly, boolean shared, boolean alien, String analyticsContent) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        application.getViewModelProvider().addModel(model);
        Intent intent = new Intent(context, HighlightsActivity.class);
        intent.putExtra("model_id", model.getId());
        intent.putExtra("start_document", documentId);
        intent.putExtra("edit", edit);
        intent.putExtra("READ_ONLY", readOnly);
        intent.putExtra("shared", shared);
        intent.putExtra("analytics_content", analyticsContent);
        return intent;
    }

    public AnalyticsViewDetail getAnalyticsViewDetail() {
        return analyticsViewDetail;
    }

    /**
     * Pages register themselves once resumed; a page that registers after the pager selected it
     * is selected again so that it is shown.
     */
    public void registerPage(HighlightTextFragment page) {
        try {
            pagesLock.lock();
            pages.add(page);
        } finally {
            pagesLock.unlock();
        }
        if (pager != null && pager.getCurrentItem() == page.getPageIndex()) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    public void unregisterPage(HighlightTextFragment page) {
        try {
            pagesLock.lock();
            pages.remove(page);
        } finally {
            pagesLock.unlock();
        }
    }

    HighlightTextFragment findPage(int position) {
        try {
            pagesLock.lock();
            for (HighlightTextFragment page : pages) {
                if (page.getPageIndex() == position) return page;
            }
            return null;
        } finally {
            pagesLock.unlock();
        }
    }

    /**
     * In edit mode the pager stays on the edited page and the header offers Save and Cancel in
     * place of the close button. Only an editable screen enters it.
     */
    public void setEditMode(boolean editing) {
        if (readOnly || !edit || editing == this.editing || pager == null) return;
        HighlightTextFragment page = findPage(pager.getCurrentItem());
        if (page == null) return;
        this.editing = editing;
        pager.setFreeze(editing);
        dismissView.setVisibility(editing ? View.GONE : View.VISIBLE);
        saveView.setVisibility(editing ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (editing) {
            page.pausePresenter();
        } else {
            KeyboardUtils.hideKeyboard(getContentView());
        }
    }

    private void saveEdit() {
        HighlightTextFragment page = findPage(pager.getCurrentItem());
        if (page != null) page.stopPresenter();
        setEditMode(false);
    }

    private void cancelEdit() {
        HighlightTextFragment page = findPage(pager.getCurrentItem());
        if (page != null) page.resumePresenter();
        setEditMode(false);
    }

    @Override
    public void onKeyboardToggled(boolean visible, int keyboardHeight) {
        super.onKeyboardToggled(visible, keyboardHeight);
        if (visible) {
            if (readOnly || !edit) {
                KeyboardUtils.hideKeyboard(getContentView());
            } else {
                setEditMode(true);
            }
        }
        if (pager == null) return;
        HighlightTextFragment page = findPage(pager.getCurrentItem());
        if (page != null) page.updatePresenterState(visible, keyboardHeight);
    }

    private BaseDocumentsViewModel getModel() {
        return getStore(modelId);
    }

    private void loadModel() {
        BaseDocumentsViewModel model = getModel();
        // Without its model there is nothing to show.
        if (model == null) {
            finishLater();
            return;
        }
        // Index 0 carries the highlights and index 1 the vitals.
        modelLiveData = new CombinedLiveData<>(getWatchDogName(),
                new MutableLiveData[]{model.getAnnotationsLiveDataPublic(), model.getDocumentsLiveDataPublic()});
        modelLiveData.observe(this, new Observer<MutableLiveData<BVDocuments>[]>() {
            @Override
            public void onChanged(MutableLiveData<BVDocuments>[] liveDatas) {
                setHighlights(liveDatas[0].getValue());
            }
        });
    }

    /**
     * Closes the screen on a later frame, outside the callback that found nothing to show.
     */
    private void finishLater() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAlive()) finish();
            }
        }, 50);
    }

    private void setHighlights(BVDocuments highlights) {
        if (highlights == null || highlights.isEmpty()) {
            finishLater();
            return;
        }
        // An equal list, or any list while a page is being edited, keeps the pages as they are.
        if (editing || this.highlights.compare(highlights) == BVDocuments.CompareResult.Equal) return;
        // A rebuilt list opens on the page shown before, e.g. after that page's edit was saved.
        if (currentPage != -1 && currentPage < this.highlights.size()) {
            startDocumentId = this.highlights.get(currentPage).getDocumentId();
        }
        this.highlights = highlights;

        int start = 0;
        for (int i = 0; i < highlights.size(); i++) {
            if (TextUtils.equals(highlights.get(i).getDocumentId(), startDocumentId)) {
                start = i;
                break;
            }
        }
        currentPage = -1;
        pager.setAdapter(new HighlightsPagerAdapter(getSupportFragmentManager(), highlights.<Highlight>getAsArrayList()));
        pager.setCurrentItem(start);
        // Selecting index 0 on a new adapter reports no change, so the page is selected here.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        if (position != currentPage) {
            if (currentPage != -1) {
                HighlightTextFragment previous = findPage(currentPage);
                if (previous != null) previous.onPageHidden();
            }
            currentPage = position;
        }
        progressBar.setMax(highlights.size());
        progressBar.setProgress(position + 1);
        HighlightTextFragment page = findPage(position);
        if (page == null) return;
        page.setEditing(edit);
        page.onPageShown();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getAnalyticsScreenName() {
        return TextUtils.isEmpty(analyticsContent) ? super.getAnalyticsScreenName() : analyticsContent;
    }

    @Override
    public String getAnalyticsTag() {
        if (highlights.isEmpty() || pager == null) return null;
        return ((Highlight) highlights.getAs(pager.getCurrentItem())).getVital();
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_highlights, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = findViewById(R.id.highlights);
        dismissView = findViewById(R.id.dismiss);
        saveView = findViewById(R.id.save);
        cancelView = findViewById(R.id.cancel);
        progressBar = findViewById(R.id.progress_bar);

        modelId = getIntent().getStringExtra("model_id");
        startDocumentId = getIntent().getStringExtra("start_document");
        edit = getIntent().getBooleanExtra("edit", false);
        // A missing extra makes the screen read-only.
        readOnly = getIntent().getBooleanExtra("READ_ONLY", true);
        shared = getIntent().getBooleanExtra("shared", false);
        analyticsContent = getIntent().getStringExtra("analytics_content");

        dismissView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (isAlive()) onBackPressed();
            }
        });
        saveView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                saveEdit();
            }
        });
        cancelView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancelEdit();
            }
        });
        pager.addOnPageChangeListener(this);

        loadModel();
    }

    @Override
    public void finish() {
        // The shown page is reported once, even if finish runs again while finishing.
        if (!isFinishing() && pager != null) {
            HighlightTextFragment page = findPage(pager.getCurrentItem());
            if (page != null) {
                page.onPageHidden();
                analyticsViewDetail.report(getAnalyticsContext());
            }
        }
        super.finish();
    }

    /**
     * Back first leaves edit mode, undoing the unsaved text; then it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (editing) {
            cancelEdit();
            return;
        }
        getMainApplication().getViewModelProvider().remove(modelId);
        super.onBackPressed();
    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    @Override
    public String getScreenId() {
        return "highlights";
    }

    @Override
    public String getWatchDogPrefix() {
        return "HighlightsActivity";
    }

    class HighlightsPagerAdapter extends FragmentStatePagerAdapter {
        final List<Highlight> items;

        HighlightsPagerAdapter(FragmentManager fragmentManager, List<Highlight> items) {
            super(fragmentManager);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * The argument keys are the ones the page and its editor read.
         */
        @Override
        public Fragment getItem(int position) {
            Highlight highlight = items.get(position);
            HighlightTextFragment page = highlight.isText() ? new HighlightTextFragment() : new HighlightImageFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("page_index", position);
            arguments.putParcelable("highlight", highlight);
            arguments.putBoolean("READ_ONLY", readOnly);
            arguments.putBoolean("shared", shared);
            arguments.putFloat("scale", 1f);
            arguments.putString("analytics_content", analyticsContent);
            page.setArguments(arguments);
            return page;
        }
    }
}
