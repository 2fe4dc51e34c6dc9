/*
 * Runs a two-page onboarding book search. A start page shows a disabled search bar, and a tap on
 * its click area cross-fades to the search page while an overlay bar morphs from the start bar's
 * position to the real one. Back on the search page reverses that animation. Back on the start
 * page opens a skip dialog that can jump to the main discover screen. The `searching` flag records
 * which page is shown, and the typed query is saved in onPause and reapplied in
 * onViewStateRestored. Picking a book hides the keyboard and then opens the branch screen for that
 * book.
 */
package app.onboarding;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import app.dialogs.CenteredDialog;
import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.util.BookSearch;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

import com.veldenex.activities.common.onboarding.Onboarding;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital_create.BookSearchBase;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.views.ViewBooksSearchBar;
import com.underline.booktracker.R;

import main.ui.MainFragment;

import adapters.BookAdapterListener;

public class OnboardingSearchFragment extends AnalyticsFragment implements BookAdapterListener.OnBookClickListener {

    View page1View;
    View page1ClickView;
    View skipView;
    View page2View;
    View leftArrow;

    ViewBooksSearchBar searchStart;
    ViewBooksSearchBar animatedSearch;
    ViewBooksSearchBar search;

    boolean searching;
    /**
     * Filled from the helper in onPause, and written back in onViewStateRestored only when this
     * fragment is the activity's current one.
     */
    String pendingQuery = "";

    DecelerateInterpolator interpolator = new DecelerateInterpolator(2);

    /**
     * Time of the last accepted toggle. toggleSearch ignores calls made within 700 ms of it, which
     * is the 600 ms animation plus 100 ms.
     */
    long lastToggleTime;

    /**
     * Anonymous BookSearchBase with no overrides. It needs init and bind in onViewCreated before
     * onCreated in onActivityCreated.
     */
    BookSearchBase onboardingHelper = new BookSearchBase(this) {

    };

    public static OnboardingSearchFragment newInstance() {
        OnboardingSearchFragment fragment = new OnboardingSearchFragment();
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "onboarding/start";
    }

    @Override
    public String getFragmentName() {
        return "ScreenOnboardingSearch";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_onboarding_search;
    }

    /**
     * The start screen is logged only when coming back from the search page, so it is not logged
     * on the first display.
     */
    private void showStartPage() {
        if (searching) {
            getAnalyticsContext().setName(getScreenName());
            Analytics.getInstance().logScreen(getAnalyticsContext());
        }
        KeyboardUtils.hideKeyboard(getView());
        page1View.setVisibility(View.VISIBLE);
        page1ClickView.setVisibility(View.VISIBLE);
        page2View.setVisibility(View.INVISIBLE);
        searching = false;
        animatedSearch.requestFocus();
    }

    /**
     * Copies the typed text into the overlay bar with the cursor at the end, then swaps which bar
     * is visible. The reverse morph then moves a bar that shows the same query.
     */
    private void prepareAnimatedSearch() {
        KeyboardUtils.hideKeyboard(getView());
        animatedSearch.getSearch().setText(search.getSearch().getText());
        animatedSearch.getSearch().setSelection(search.getSearch().getText().length());
        animatedSearch.setVisibility(View.VISIBLE);
        search.setVisibility(View.INVISIBLE);
    }

    /**
     * With needsAnimation, used when state is restored, the keyboard opens after a 100 ms delay.
     * The delayed task checks again that the fragment is still attached and not being removed.
     * After a toggle animation the keyboard opens at once.
     */
    private void showSearchPage(boolean needsAnimation) {
        getAnalyticsContext().setName("onboarding/search");
        Analytics.getInstance().logScreen(getAnalyticsContext());

        page1View.setVisibility(View.INVISIBLE);
        page1ClickView.setVisibility(View.GONE);
        page2View.setVisibility(View.VISIBLE);
        animatedSearch.setVisibility(View.INVISIBLE);
        search.setVisibility(View.VISIBLE);
        search.getSearch().requestFocus();
        if (needsAnimation) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getMainActivity() == null || isRemoving()) {
                        return;
                    }
                    KeyboardUtils.showKeyboard(search.getSearch());
                }
            }, 100);
        } else {
            KeyboardUtils.showKeyboard(search.getSearch());
        }
        searching = true;
    }

    private void onToggleStarted() {

    }

    private void onSkipClicked() {
        handleBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onboardingHelper.handleManualResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the press is handled here, and false only if there is no activity on the
     * search page.
     */
    @Override
    public boolean handleBackPress() {
        if (searching) {
            final BaseActivity activity = getMainActivity();
            if (activity == null) {
                return false;
            }
            Runnable hideCallback = new Runnable() {
                @Override
                public void run() {
                    toggleSearch(false);
                }
            };
            // An open keyboard is hidden first, and the reverse animation waits for the keyboard's
            // hide duration before it starts.
            if (activity.isKeyboardVisible()) {
                KeyboardUtils.hideKeyboard(getView());
                new Handler(Looper.getMainLooper()).postDelayed(hideCallback, KeyboardUtils.animationDuration);
            } else {
                hideCallback.run();
            }
            return true;
        }

        CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[2];
        options[0] = new CenteredDialog.CenteredOption(Analytics.ClickId.back, R.string.back, R.style.button_text_normal, R.drawable.button_light_blue, 0);
        options[1] = new CenteredDialog.CenteredOption(Analytics.ClickId.later, R.string.yes_do_it_later, R.style.link_blue, 0, 0);
        CenteredDialog dialog = new CenteredDialog(Analytics.Name.skip_tutorial, getAnalyticsContext(), getHostActivity(), getView(), getString(R.string.skip_tutorial), getString(R.string.skip_tutorial_desc), options, new CenteredDialog.OnCenteredOptionListener() {
            @Override
            public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                final BaseActivity activity = getMainActivity();
                if (activity == null || option == null) {
                    return;
                }

                // Only the "do it later" option acts here; it opens the discover page and marks
                // highlights as skipped. The back option does nothing in this listener.
                if (option.getTextRes() == R.string.yes_do_it_later) {
                    activity.showScreen(MainFragment.newInstance(new MainFragment.MainConfig("page_discover", null, null)), true);
                    Onboarding.getInstance().skipHighlights(activity);
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * animate=true runs forward from the start page to the search page, with progress going 0→1;
     * false runs the reverse, 1→0. Both pages stay visible during the cross-fade, and the final
     * page is set up in onAnimationEnd.
     */
    void toggleSearch(final boolean animate) {
        long now = System.currentTimeMillis();
        if (now - lastToggleTime < 500 + 200) {
            return;
        }
        lastToggleTime = now;
        if (animate) {
            onToggleStarted();
        } else {
            prepareAnimatedSearch();
        }
        page1View.setVisibility(View.VISIBLE);
        page2View.setVisibility(View.VISIBLE);
        // The animator already eases its value through the interpolator, and the update listener
        // eases it a second time for the alpha values. Halfway through, the animated value is
        // 1-(0.5)^4 = 0.9375, and the corrected value is about 0.99998. The page alphas therefore
        // settle much sooner than the morph does.
        ValueAnimator animator = ValueAnimator.ofFloat(animate ? 0 : 1, animate ? 1 : 0);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float correctedProgress = interpolator.getInterpolation(progress);
                page1View.setAlpha(1 - correctedProgress);
                page2View.setAlpha(correctedProgress);
                ViewUtils.morphView(animatedSearch, searchStart, search, progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the fragment lost its activity during the animation, the final page switch is
                // skipped.
                if (getHostActivity() == null) {
                    return;
                }

                if (animate) {
                    // False because the morph has already placed the bars, so the keyboard can
                    // open right away.
                    showSearchPage(false);
                } else {
                    showStartPage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500 + 100);
        animator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wasHidden()) {
            return;
        }

        // Leaves the activity in adjust-pan mode while this screen is paused, and onResume
        // switches back.
        MainActivity activity = getMainActivity();
        if (activity != null) {
            KeyboardUtils.setAdjustPanMode(activity);
        }

        pendingQuery = onboardingHelper.getQuery();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) {
            return;
        }

        MainActivity activity = getMainActivity();
        if (activity != null) {
            KeyboardUtils.setAdjustMode(activity, true);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (wasHidden()) {
            return;
        }

        page1View = findView(R.id.page1);
        page1ClickView = findView(R.id.page1_click);
        skipView = findView(R.id.skip);
        page2View = findView(R.id.page2);
        searchStart = (ViewBooksSearchBar) findView(com.underline.booktracker.R.id.search_start);
        animatedSearch = (ViewBooksSearchBar) findView(com.underline.booktracker.R.id.animated_search);
        search = (ViewBooksSearchBar) findView(com.underline.booktracker.R.id.search);
        leftArrow = findView(com.underline.booktracker.R.id.left_arrow);

        onboardingHelper.init(getFragmentTag(), getAnalyticsContext(), this, this);
        onboardingHelper.bind(getView(), savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (wasHidden()) {
            return;
        }

        // `searching` is a plain field and is not saved to the bundle. Only a surviving instance
        // comes back on the search page, and it uses the delayed keyboard.
        if (searching) {
            showSearchPage(true);
        } else {
            showStartPage();
        }

        BaseActivity activity = getMainActivity();
        if (activity != null && activity.getCurrentFragment() == this) {
            onboardingHelper.setQuery("");
            onboardingHelper.setQuery(pendingQuery);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) {
            return;
        }

        // Runs once after layout, when positions are known, to place the overlay bar over the
        // start bar in the overlay's parent coordinates.
        searchStart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                page1View.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Place the animated search bar exactly over the start search bar
                float xy[] = ViewUtils.getOffsetInParent(searchStart, animatedSearch.getParent());
                animatedSearch.setX(xy[0]);
                animatedSearch.setY(xy[1]);
            }
        });
        page1ClickView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toggleSearch(true);
            }
        });
        skipView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onSkipClicked();
            }
        });
        leftArrow.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                handleBackPress();
            }
        });
        onboardingHelper.onCreated(getHostActivity(), savedInstanceState, getArguments());
        // Both display bars take no input; the start page reacts through page1ClickView.
        searchStart.setEnabled(false);
        animatedSearch.setEnabled(false);
    }

    /**
     * Hides an open keyboard and waits for its hide duration before opening the branch screen. The
     * callback checks the activity again because the fragment can detach during that delay.
     */
    @Override
    public void onBookSelected(final BookSearch.Book2 book, int position) {
        final BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Runnable hideCallback = new Runnable() {
            @Override
            public void run() {
                final BaseActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }
                activity.showScreen(BranchOnboardingFragment.newInstance(book), false);
            }
        };
        if (activity.isKeyboardVisible()) {
            KeyboardUtils.hideKeyboard(getView());
            new Handler(Looper.getMainLooper()).postDelayed(hideCallback, KeyboardUtils.animationDuration);
        } else {
            hideCallback.run();
        }
    }

    @Override
    public void onSearchCleared() {

    }

}
