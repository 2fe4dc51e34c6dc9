package com.veldenex.activities.actions;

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

import com.veldenex.MainApplication;
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.Action;
import com.veldenex.views.ViewCustomViewPager;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pages through the actions of a model, one ActionFragment each, starting at the given action.
 * An action's edits are saved when its page is left, when the screen pauses and when it closes.
 */
public class ActionsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    ViewCustomViewPager pager;
    View dismissView;
    ProgressBar progressBar;

    BVDocuments actions = new BVDocuments();
    String modelId;
    String startDocumentId;
    String analyticsContent;
    boolean readOnly;
    boolean shared;
    int currentPage = -1;

    CombinedLiveData<BVDocuments> modelLiveData;
    ReentrantLock fragmentsLock = new ReentrantLock();
    List<ActionFragment> fragments = new ArrayList<>();
    AnalyticsViewDetail analyticsDetail = new AnalyticsViewDetail();

    /**
     * The model is kept in the application's model cache and only its id travels in the intent.
     * The alien flag is taken as its callers pass it; this screen offers nothing that depends on
     * it.
     */
    public static Intent createIntent(Context context, BaseDocumentsViewModel model, String startDocumentId,
                                      boolean readOnly, boolean shared, boolean alien, String analyticsContent) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        application.getViewModelProvider().addModel(model);
        Intent intent = new Intent(context, ActionsActivity.class);
        intent.putExtra("model_id", model.getId());
        intent.putExtra("start_document", startDocumentId);
        intent.putExtra("READ_ONLY", readOnly);
        intent.putExtra("shared", shared);
        intent.putExtra("analytics_content", analyticsContent);
        return intent;
    }

    public AnalyticsViewDetail getAnalyticsDetail() {
        return analyticsDetail;
    }

    /**
     * Pages register themselves once resumed; a page that registers after the pager selected it
     * is selected again so that it is shown.
     */
    public void addFragment(ActionFragment fragment) {
        try {
            fragmentsLock.lock();
            fragments.add(fragment);
        } finally {
            fragmentsLock.unlock();
        }
        if (pager != null && pager.getCurrentItem() == fragment.getPageIndex()) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    public void removeFragment(ActionFragment fragment) {
        try {
            fragmentsLock.lock();
            fragments.remove(fragment);
        } finally {
            fragmentsLock.unlock();
        }
    }

    ActionFragment findFragment(int position) {
        try {
            fragmentsLock.lock();
            for (ActionFragment fragment : fragments) {
                if (fragment.getPageIndex() == position) return fragment;
            }
            return null;
        } finally {
            fragmentsLock.unlock();
        }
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
        // Index 0 carries the actions and index 1 the vitals.
        modelLiveData = new CombinedLiveData<>(getWatchDogName(),
                new MutableLiveData[]{model.getAnnotationsLiveDataPublic(), model.getDocumentsLiveDataPublic()});
        modelLiveData.observe(this, new Observer<MutableLiveData<BVDocuments>[]>() {
            @Override
            public void onChanged(MutableLiveData<BVDocuments>[] liveDatas) {
                setActions(liveDatas[0].getValue());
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

    private void setActions(BVDocuments actions) {
        if (actions == null || actions.isEmpty()) {
            finishLater();
            return;
        }
        // An equal list keeps the pages and the edits in them.
        if (this.actions.compare(actions) == BVDocuments.CompareResult.Equal) return;
        // A rebuilt list opens on the page shown before, e.g. after that page's edit was saved.
        if (currentPage != -1 && currentPage < this.actions.size()) {
            startDocumentId = this.actions.get(currentPage).getDocumentId();
        }
        this.actions = actions;

        int start = 0;
        for (int i = 0; i < actions.size(); i++) {
            if (TextUtils.equals(actions.get(i).getDocumentId(), startDocumentId)) {
                start = i;
                break;
            }
        }
        currentPage = -1;
        pager.setAdapter(new ActionsPagerAdapter(getSupportFragmentManager(), actions.<Action>getAsArrayList()));
        pager.setCurrentItem(start);
        // Selecting index 0 on a new adapter reports no change, so the page is selected here.
        onPageSelected(pager.getCurrentItem());
    }

    private void updateProgress(int position) {
        progressBar.setMax(actions.size());
        progressBar.setProgress(position + 1);
    }

    @Override
    public void onPageSelected(int position) {
        if (position != currentPage) {
            if (currentPage != -1) {
                ActionFragment previous = findFragment(currentPage);
                if (previous != null) {
                    previous.saveIfChanged();
                    previous.onPageHidden();
                }
            }
            currentPage = position;
        }
        updateProgress(position);
        ActionFragment fragment = findFragment(position);
        if (fragment == null) return;
        fragment.onPageShown();
        // A new action, not stored yet, opens with its title ready for typing.
        if (!fragment.getAction().isDocumentInDatabase()) {
            fragment.focusTitle();
        }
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
        if (actions.isEmpty() || pager == null) return null;
        return ((Action) actions.getAs(pager.getCurrentItem())).getVital();
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_actions, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = findViewById(R.id.actions);
        dismissView = findViewById(R.id.dismiss);
        progressBar = findViewById(R.id.progress_bar);

        modelId = getIntent().getStringExtra("model_id");
        startDocumentId = getIntent().getStringExtra("start_document");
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
        pager.addOnPageChangeListener(this);

        loadModel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pager == null) return;
        ActionFragment fragment = findFragment(pager.getCurrentItem());
        if (fragment != null) {
            fragment.saveIfChanged();
        }
        KeyboardUtils.hideKeyboard(getContentView());
    }

    @Override
    public void finish() {
        // The shown page is reported once, even if finish runs again while finishing.
        if (!isFinishing() && pager != null) {
            ActionFragment fragment = findFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.saveIfChanged();
                fragment.onPageHidden();
                analyticsDetail.report(getAnalyticsContext());
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        getMainApplication().getViewModelProvider().remove(modelId);
        super.onBackPressed();
    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    @Override
    public String getScreenId() {
        return "actions";
    }

    @Override
    public String getWatchDogPrefix() {
        return "ActionsActivity";
    }

    class ActionsPagerAdapter extends FragmentStatePagerAdapter {
        final List<Action> items;

        ActionsPagerAdapter(FragmentManager fragmentManager, List<Action> items) {
            super(fragmentManager);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ActionFragment.newInstance(items.get(position), position, readOnly, shared, analyticsContent);
        }
    }
}
