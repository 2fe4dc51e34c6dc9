/*
 * Hosts the main screen: a four-page pager driven by bottom tabs, plus a multi-select bar linked
 * to a shared ManageViewModel. onViewCreated finds the views. onActivityCreated then wires the tab
 * and bar handlers, builds the pager from the "config" argument, selects the first page by
 * simulating a tab click, and starts observing the view model. Child pages register through
 * addFragment into a lock-guarded list that getFragment searches by page index. onPageSelected
 * uses that list to tell the old page it is hidden and the new page it is shown.
 */
package main.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.views.ViewCustomViewPager;
import com.underline.booktracker.R;

import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.PageFragment;
import app.dialogs.RequestLoginDialog;
import app.feed.GoalsFragment;
import app.feed.PageStatsFragment;
import app.feed.ParcelableHolder;
import app.feed.TrackerBooksFeedFragment;
import app.library.manage.ManageViewModel;
import app.settings.SettingsScreen;
import app.util.ViewUtils;
import app.welcome.WelcomeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MainFragment extends AnalyticsFragment
        implements ViewPager.OnPageChangeListener {

    /**
     * Start configuration. page picks the initial page through getInitialPage, and
     * selectionType/selectionValue are passed to every page as a pair. writeToParcel and the
     * Parcel constructor use the same field order, so a new field must go at the same position in
     * both.
     */
    public static class MainConfig implements Parcelable {
        public String page;
        public String selectionType;
        public String selectionValue;

        public MainConfig(String page, String type, String value) {
            this.page = page;
            this.selectionType = type;
            this.selectionValue = value;
        }

        public MainConfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.page);
            dest.writeString(this.selectionType);
            dest.writeString(this.selectionValue);
        }

        protected MainConfig(Parcel in) {
            this.page = in.readString();
            this.selectionType = in.readString();
            this.selectionValue = in.readString();
        }

        public static final Creator<MainConfig> CREATOR = new Creator<MainConfig>() {
            @Override
            public MainConfig createFromParcel(Parcel source) {
                return new MainConfig(source);
            }

            @Override
            public MainConfig[] newArray(int size) {
                return new MainConfig[size];
            }
        };
    }

    /**
     * Creates pages by reflection. The array order is the page index used by the tab handlers,
     * selectTab and getInitialPage: 0 books feed, 1 goals, 2 stats, 3 settings.
     */
    static class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        Class<?>[] fragmentClasses = {
                TrackerBooksFeedFragment.class,
                GoalsFragment.class,
                PageStatsFragment.class,
                SettingsScreen.class,
        };
        MainConfig config;

        public MainPagerAdapter(FragmentManager fm, MainConfig config) {
            super(fm);
            this.config = config;
        }

        @Override
        public int getCount() {
            return fragmentClasses.length;
        }

        @Override
        public Fragment getItem(int position) {
            Class<?> cls = getFragmentClass(position);
            Fragment f = null;
            try {
                // Requires a public no-argument constructor on each class; anything thrown here is
                // caught.
                f = (Fragment) cls.newInstance();
            } catch (Throwable t) {
            }

            Bundle args = new Bundle();
            // Each page gets its own position under "page_index". With no config, "select_info" is
            // stored as null.
            args.putInt("page_index", position);
            args.putParcelable("select_info", config == null ? null : new ParcelableHolder.ParcelablePair(config.selectionType, config.selectionValue));
            f.setArguments(args);

            return f;
        }

        public Class<?> getFragmentClass(int position) {
            return fragmentClasses[position];
        }
    }

    ViewCustomViewPager pager;
    MainPagerAdapter pagerAdapter;
    View myBooksTab, goalsTab, statsTab, settingsTab;

    View multiSelectMenu, multiSelectDelete, multiSelectPrivacy;
    View multiSelectBooksContainer;
    TextView multiSelectBooksCount;
    ImageView multiSelectStatus;
    View multiSelectAll;

    /**
     * Holds the status last shown by setSelectionStatus; the select-all button reads it to choose
     * between SelectAll and SelectNone.
     */
    SelectionStatus selectionStatus = SelectionStatus.None;

    CheckedTextView myBooksCheck;
    CheckedTextView goalsCheck, statsCheck, settingsCheck;
    TextView myBooksTitle;
    TextView goalsTitle, statsTitle, settingsTitle;
    ArrayList<CheckedTextView> tabChecks;
    AnalyticsContext analyticsContext2;

    /**
     * Stays -1 until the first onPageSelected, so that first selection tells no page it was
     * hidden.
     */
    int currentPage = -1;

    /**
     * Pages registered by addFragment. Both addFragment and getFragment hold fragmentsLock while
     * touching the list.
     */
    List<ParcelableHolder> fragments = new ArrayList<ParcelableHolder>();
    ReentrantLock fragmentsLock = new ReentrantLock();

    /**
     * True when the application had no current user in onActivityCreated; the books tab then shows
     * a login dialog instead of switching pages.
     */
    boolean isGuest;


    AnalyticsContext getAnalyticsContext2() {
        return analyticsContext2;
    }


    private MainFragment.SelectionStatus getSelectionStatus() {
        return selectionStatus;
    }

    public static MainFragment newInstance(MainConfig config) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_main;
    }

    /**
     * A null config gives 0. "page_discover" gives 1, which is the goals page in the adapter
     * order. "page_my_books" and any other value, including null, give 0.
     */
    private int getInitialPage(MainConfig config) {
        if (config == null) return 0;
        String page = config.page;
        if (TextUtils.equals(page, "page_discover")) {
            return 1;
        } else if (TextUtils.equals(page, "page_my_books")) {
            return 0;
        }
        return 0;
    }

    private void updateTabSelection(View tab) {
        // Compares by identity, so callers must pass one of the CheckedTextViews in tabChecks; any
        // other view leaves every tab unchecked.
        for (int i = 0; i < tabChecks.size(); ++i) {
            tabChecks.get(i).setChecked(tabChecks.get(i) == tab);
        }

        // Titles are recoloured from the check states just set: dark for the checked tab, pale for
        // the rest.
        myBooksTitle.setTextColor(myBooksCheck.isChecked() ? 0xFF113260 : 0xFFB7C1CF);
        goalsTitle.setTextColor(goalsCheck.isChecked() ? 0xFF113260 : 0xFFB7C1CF);
        settingsTitle.setTextColor(settingsCheck.isChecked() ? 0xFF113260 : 0xFFB7C1CF);
        statsTitle.setTextColor(statsCheck.isChecked() ? 0xFF113260 : 0xFFB7C1CF);
    }

    private void observeViewModel() {
        BaseActivity activity = getHostActivity();
        if (activity == null) return;

        final ManageViewModel viewModel = ManageViewModel.from(activity);
        viewModel.getPendingState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectionMode) {
                if (selectionMode == null) {
                    return;
                }

                // -1 hides the bar and any other non-null value shows it.
                if (selectionMode == -1) {
                    hideMultiSelect();
                } else {
                    showMultiSelect();
                }
            }
        });
        viewModel.getSelectedCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectedCount) {
                updateMultiSelectBar(selectedCount);
            }
        });
    }

    private void showMultiSelect() {
        multiSelectMenu.setVisibility(View.VISIBLE);
    }

    private void hideMultiSelect() {
        multiSelectMenu.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the fragment has no host activity. Otherwise it publishes the action by
     * setting the view model's actions value.
     */
    private void postMultiSelectAction(ManageViewModel.ManageAction action) {
        BaseActivity activity = getHostActivity();
        if (activity == null) return;

        ManageViewModel viewModel = ManageViewModel.from(activity);
        viewModel.getActions().setValue(action);
    }

    // Clicks the tab of the given page, which selects it or runs its action (e.g. shows the login dialog)
    private void selectTab(int page) {
        // Any page other than 0, 1 or 2 falls to the settings tab, so 3 and an out-of-range value
        // behave the same.
        if (page == 0) {
            myBooksTab.callOnClick();
        } else if (page == 1) {
            goalsTab.callOnClick();
        } else if (page == 2) {
            statsTab.callOnClick();
        } else {
            settingsTab.callOnClick();
        }
    }

    /**
     * Declaration order matters: setSelectionStatus indexes its drawable array by ordinal.
     */
    protected static enum SelectionStatus {
        None,
        Custom,
        All,
    }

    private void updateSelectionStatus(int selected, int total) {
        SelectionStatus status = SelectionStatus.None;
        // Equal counts win first, so 0 of 0 gives All. For example, 3 of 10 gives Custom and 0 of
        // 10 gives None.
        if (selected == total) {
            status = SelectionStatus.All;
        } else if (selected > 0) {
            status = SelectionStatus.Custom;
        }

        setSelectionStatus(status);
    }

    private void setSelectionStatus(SelectionStatus status) {
        final int[] SELECT_STATUS_RES = {
                R.drawable.multi_select_status_none,
                R.drawable.multi_select_status_custom,
                R.drawable.multi_select_status_all,
        };
        
        multiSelectStatus.setImageDrawable(getResources().getDrawable(SELECT_STATUS_RES[status.ordinal()]));

        this.selectionStatus = status;
    }

    private void updateMultiSelectBar(int selectedCount) {
        BaseActivity activity = getHostActivity();
        if (activity == null) return;

        ManageViewModel viewModel = ManageViewModel.from(activity);
        // With zero selected, delete and privacy drop to 0.3. Their click handlers act only at
        // exactly 1, so dimming also disables them.
        multiSelectPrivacy.setAlpha(alphaFor(selectedCount));
        multiSelectDelete.setAlpha(alphaFor(selectedCount));
        multiSelectBooksContainer.setVisibility(selectedCount == 0 ? View.GONE : View.VISIBLE);
        multiSelectBooksCount.setText(Integer.toString(selectedCount));

        // The total is unboxed to int, so the view model's total count must hold a value before
        // the first selected-count update arrives.
        updateSelectionStatus(selectedCount, viewModel.getTotalCount().getValue());
    }

    private float alphaFor(int count) {
        return count == 0 ? 0.3f : 1.0f;
    }

    @Override
    public boolean handleBackPress() {
        // The visible page gets the back press first; the default handling runs only if the page
        // does not consume it.
        BaseFragment fragment = getFragment(pager.getCurrentItem());
        if (fragment != null && fragment.handleBackPress()) {
            return true;
        }
        return super.handleBackPress();

    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager = null;
    }

    @Override
    public String getScreenName() {
        return "main";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Re-selecting the same page skips the hide step but still calls onPageShown and refreshes
        // the analytics context. onResume and addFragment rely on this to re-announce the current
        // page.
        if (currentPage != position) {
            if (currentPage != -1) {
                PageFragment fragment = getFragment(currentPage);
                if (fragment != null) {
                    fragment.onPageHidden();
                }
            }
            currentPage = position;
        }

        ParcelableHolder fragment = getFragment(position);
        if (fragment != null) {
            // The shown page's context replaces the screen's own, so later guest login dialogs use
            // the page's context.
            analyticsContext2 = fragment.getAnalyticsContext();
            fragment.onPageShown();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void addFragment(ParcelableHolder fragment) {
        fragmentsLock.lock();
        fragments.add(fragment);
        fragmentsLock.unlock();

        // A page that registers after becoming current missed onPageSelected, so the selection is
        // replayed for it.
        if (fragment.getPageIndex() == pager.getCurrentItem()) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    public ParcelableHolder getFragment(int position) {
        try {
            fragmentsLock.lock();
            // Returns null until onActivityCreated has built the adapter, even if pages have
            // already registered.
            if (pagerAdapter == null) return null;
            for (ParcelableHolder fragment : fragments) {
                if (fragment.getPageIndex() == position) {
                    return fragment;
                }
            }
        } finally {
            fragmentsLock.unlock();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-announces the current page on every resume, so it gets onPageShown again.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public String getFragmentName() {
        return "ScreenMain";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewCustomViewPager)findView(R.id.pages);
        myBooksTab = findView(R.id.my_books);
        myBooksTitle = (TextView)findView(R.id.my_books_title);
        myBooksCheck = (CheckedTextView)findView(R.id.my_books_image);
        settingsTab = findView(R.id.settings);
        settingsTitle = (TextView)findView(R.id.settings_title);
        settingsCheck = (CheckedTextView)findView(R.id.settings_image);
        goalsTab = findView(R.id.goals);
        goalsTitle = (TextView)findView(R.id.goals_title);
        goalsCheck = (CheckedTextView)findView(R.id.goals_image);
        statsTab = findView(R.id.stats);
        statsTitle = (TextView)findView(R.id.stats_title);
        statsCheck = (CheckedTextView)findView(R.id.stats_image);

        // The list order matches the page order, but updateTabSelection matches by identity, not
        // by index.
        tabChecks = new ArrayList<>();
        tabChecks.add(myBooksCheck);
        tabChecks.add(goalsCheck);
        tabChecks.add(statsCheck);
        tabChecks.add(settingsCheck);

        multiSelectMenu = findView(R.id.multi_select_menu);
        multiSelectDelete = findView(R.id.multi_select_delete);
        multiSelectPrivacy = findView(R.id.multi_select_privacy);
        multiSelectBooksContainer = findView(R.id.multi_select_books_container);
        multiSelectBooksCount = (TextView)findView(R.id.multi_select_books);
        multiSelectStatus = (ImageView)findView(R.id.multi_select_status);
        multiSelectAll = findView(R.id.multi_select_all);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity screen = getMainActivity();
                if (screen == null) return;

                if (isGuest) {
                    // A guest never reaches the books page directly. A successful login opens the
                    // welcome screen in login mode; a failed one falls back to the goals page.
                    screen.showDialog(getAnalyticsContext2(), new RequestLoginDialog.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            BaseActivity activity = getMainActivity();
                            if (activity == null) return;

                            if (success) {
                                activity.showScreen(WelcomeFragment.newInstance(WelcomeFragment.WelcomeAction.Login), true);
                            } else {
                                pager.setCurrentItem(1);
                                updateTabSelection(goalsCheck);
                            }
                        }
                    });

                    return;
                }

                pager.setCurrentItem(0);
                updateTabSelection(myBooksCheck);
            }
        });

        goalsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainActivity() == null) return;

                pager.setCurrentItem(1);
                updateTabSelection(goalsCheck);
            }
        });

        statsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainActivity() == null) return;

                pager.setCurrentItem(2);
                updateTabSelection(statsCheck);
            }
        });

        settingsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainActivity() == null) return;

                pager.setCurrentItem(3);
                updateTabSelection(settingsCheck);
            }
        });

        multiSelectDelete.setOnClickListener(new ViewUtils.DebouncedClickListener(){

            @Override
            public void onDebouncedClick(View v) {
                // Acts only at alpha exactly 1, which updateMultiSelectBar sets when at least one
                // item is selected.
                if (v.getAlpha() == 1.f) {
                    postMultiSelectAction(ManageViewModel.ManageAction.Delete);
                }
            }
        });

        multiSelectPrivacy.setOnClickListener(new ViewUtils.DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View v) {
                if (v.getAlpha() == 1.f) {
                    postMultiSelectAction(ManageViewModel.ManageAction.Privacy);
                }
            }
        });

        multiSelectAll.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Toggles the selection: from None or Custom it asks for all, and from All it asks
                // for none.
                if (getSelectionStatus() != SelectionStatus.All) {
                    postMultiSelectAction(ManageViewModel.ManageAction.SelectAll);
                } else {
                    postMultiSelectAction(ManageViewModel.ManageAction.SelectNone);
                }
            }
        });

        isGuest = getMainApplication().getCurrentUser() == null;

        // The config is removed after it is read, so a later pass through here finds none and
        // getInitialPage returns 0.
        MainConfig config = getArguments().getParcelable("config");
        getArguments().remove("config");

        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), config);
        pager.setAdapter(pagerAdapter);
        // A limit of 4 covers every other page of the four, so switching tabs does not destroy
        // pages.
        pager.setOffscreenPageLimit(4);
        pager.setFreeze(true);
        pager.addOnPageChangeListener(this);

        // Selected by a simulated tab click so the guest rule also applies to the first page; a
        // guest starting on page 0 sees the login dialog, under this screen's analytics context
        // until a page is shown.
        analyticsContext2 = getAnalyticsContext();
        selectTab(getInitialPage(config));
        
        observeViewModel();
    }

}
