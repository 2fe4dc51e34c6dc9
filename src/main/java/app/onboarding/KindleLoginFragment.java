/*
 * Signs the user in through the host activity's shared KindleSync web view and decides where
 * onboarding goes next from the account's books. The login button shows a working overlay and
 * calls openNotebook. The helper then reports back: onNotLoggedIn reveals its web view for
 * sign-in, onJustLoggedIn marks the user as synced and saves them, and onBooks compares the
 * returned books with the book from the branch screen. A match opens KindleBooksImportFragment, an
 * empty list pops back to the branch screen with branchSkipped set, and any other list opens
 * OnboardingKindleFragment. The helper's layout is adjusted once after first layout and restored
 * on both back paths.
 */
package app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.User;

import com.underline.booktracker.R;

import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.util.BookSearch;
import app.util.ImageUtils;
import app.util.KindleSync;
import app.util.ViewUtils;
import data.request.RequestManager;

import java.util.ArrayList;

public class KindleLoginFragment extends AnalyticsFragment implements KindleSync.KindleCallback {

    /**
     * Book picked on the branch screen; onBooks compares its keys with each account book.
     */
    BookSearch.Book2 book;
    KindleSync kindleImporter;
    View leftArrowButton, loginButton, kindleWorkingView, termsButton;
    ImageView thumbnail;

    public static KindleLoginFragment newInstance(BookSearch.Book2 book) {
        KindleLoginFragment fr = new KindleLoginFragment();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        fr.setArguments(args);
        return fr;
    }

    static void onLoginClicked(KindleLoginFragment fr) {
        fr.startKindleImport();
    }

    private void startKindleImport() {
        // The visible overlay doubles as a busy flag, so a second tap does not start openNotebook
        // again. onResume hides it, so returning here allows another attempt.
        if (kindleWorkingView.getVisibility() == View.VISIBLE) {
            return;
        }

        Analytics.getInstance().logClick(Analytics.ClickId.log_to_kindle, getAnalyticsContext());

        kindleWorkingView.setVisibility(View.VISIBLE);
        kindleImporter.openNotebook(this);
    }

    static void onTermsClicked(KindleLoginFragment fr) {
        fr.openTermsAndConditions();
    }

    private void openTermsAndConditions() {
        String url = "https://company.example/terms-and-conditions/";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        Analytics.getInstance().logClick(Analytics.ClickId.terms, getAnalyticsContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_onboarding_import_kindle;
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (wasHidden()) {
            return;
        }
        leftArrowButton = findView(R.id.left_arrow);
        loginButton = findView(R.id.login);
        termsButton = findView(R.id.terms_and_conditions);
        thumbnail = (ImageView) findView(R.id.thumbnail);
        kindleWorkingView = findView(R.id.kindle_working);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) {
            return;
        }
        kindleWorkingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) {
            return;
        }

        book = getArguments().getParcelable("book");

        ImageUtils.loadImageWithPlaceholder(getFragmentTag(), book.imageUrl, false,
                R.drawable.placeholder_book, thumbnail);

        termsButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onTermsClicked(KindleLoginFragment.this);
            }
        });

        loginButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onLoginClicked(KindleLoginFragment.this);
            }
        });

        leftArrowButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BaseActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }

                // The shared web view layout was adjusted for this screen, so it is restored
                // before leaving. handleBackPress does the same for the system back button.
                kindleImporter.restoreLayout();
                activity.popFragments();
            }
        });

        // Same helper instance the import screen uses, taken from the host. The back-arrow
        // listener set above reads it only when clicked, after this assignment.
        kindleImporter = getHostActivity().getWebViewHelper();
        // Waits for the first global layout so leftArrowButton is laid out before adjustLayout
        // uses it. The listener removes itself so it runs once, and it skips if the view is
        // already gone.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (getView() == null) {
                    return;
                }

                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                kindleImporter.adjustLayout(leftArrowButton, 0.0F);
            }
        });
    }

    @Override
    public String getFragmentName() {
        return "ScreenOnboardingImportKindle";
    }

    @Override
    public String getScreenName() {
        return "onboarding/kindle";
    }

    @Override
    public boolean handleBackPress() {
        // Restores the shared layout before the default back handling, matching the back-arrow
        // listener.
        kindleImporter.restoreLayout();
        return super.handleBackPress();
    }

    @Override
    public void onNotLoggedIn() {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        // Shows the helper's web view for sign-in and hides the working overlay.
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.VISIBLE);
        kindleWorkingView.setVisibility(View.GONE);
    }

    @Override
    public void onJustLoggedIn() {
        // Logged before the host check. The user is then marked as synced on both the document and
        // the activity and saved, and the overlay stays up while the books are fetched.
        try {Analytics.getInstance().log(Analytics.KindleEvent.kindle_login, Analytics.KindleSource.onboarding, null, null);} catch (Throwable ignored) {}
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.GONE);
        kindleWorkingView.setVisibility(View.VISIBLE);

        // set profile kindle status
        User user = getMainApplication().getSessionManager().getUser();
        user.setSyncedWithKindle(true);
        activity.setKindleLoginValid(true);

        // write user
        RequestManager.getInstance().submit(user.getWriteJob(getFragmentTag(), activity));
    }

    @Override
    public void onFinished() {
        // Import totals are logged even without a host; only hiding the web view needs the
        // activity.
        try {Analytics.getInstance().log(Analytics.KindleEvent.kindle_import_done, Analytics.KindleSource.onboarding, kindleImporter.getParsedBookCount(), kindleImporter.getHighlightCount());} catch (Throwable ignored) {}

        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.GONE);
    }

    @Override
    public void onBeginBook(int index, KindleSync.KindleBook book) {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.GONE);
    }

    @Override
    public void onEndBook(int index, KindleSync.KindleBook book) {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.GONE);
    }

    @Override
    public void onBooks(ArrayList<KindleSync.KindleBook> books) {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.GONE);

        KindleSync.KindleBook foundBook = null;

        // The loop does not stop at a match, so when several books share a key with the chosen
        // one, the last in the list is used. For example, if books A and B both match, B is
        // imported and 2 is passed as the book count.
        for (KindleSync.KindleBook kindleBook : books) {
            if (book.matchesAnyKey(kindleBook.compareBookKeys)) {
                foundBook = kindleBook;
            }
        }

        if (foundBook != null) {
            KindleBooksImportFragment importFragment = KindleBooksImportFragment.newInstance(
                    foundBook,
                    books.size(),
                    "onboarding/kindle/import",
                    Analytics.KindleSource.onboarding
            );

            activity.showScreen(importFragment, false);
        } else {
            // No matching kindle book was found
            if (books.size() == 0) {
                // Show the add highlight fragment
                BranchOnboardingFragment.setBranchSkipped(true);
                // The branch screen's onResume runs after this pop and hides its import button
                // because of the flag.
                activity.popBackStackTo("ScreenOnboardingBranch");
            } else {
                // Show the kindle books list
                OnboardingKindleFragment onboardingKindleFragment = OnboardingKindleFragment.newInstance(
                        book,
                        books
                );

                activity.showScreen(onboardingKindleFragment, false);
            }
        }
    }



    @Override
    public void onBookCount(int count) {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        kindleImporter.onVisibilityChanged(Analytics.KindleSource.onboarding, View.GONE);
        // The overlay is kept visible after a book count arrives; onBooks later navigates away in
        // each of its cases.
        kindleWorkingView.setVisibility(View.VISIBLE);
    }
}
