/*
 * Shows the book chosen earlier in onboarding and lets the user add a highlight for it by hand, go
 * on to import highlights, or skip the tutorial. onActivityCreated reads the book from the
 * arguments, looks it up among the session's vitals and wires the buttons. The add button starts
 * InputActivity, and onActivityResult saves whatever that screen returns. The static branchSkipped
 * flag is shared with the login and import screens, which set it before popping back here.
 * onResume then hides the import option, and newInstance clears the flag so a new visit offers it
 * again.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldenex.MainApplication;
import com.veldenex.activities.common.onboarding.Onboarding;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Vital;

import com.underline.booktracker.R;

import app.bitmapcache.SavedBitmap;
import app.dialogs.CenteredDialog;
import app.session.SessionManager;
import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.util.BookSearch;
import app.util.ImageUtils;
import app.util.ViewUtils;
import data.request.RequestManager;
import main.ui.MainFragment;

import java.util.ArrayList;

public class BranchOnboardingFragment extends AnalyticsFragment {

    /**
     * Static so the login and import screens can set it before popping back here by fragment name.
     * Only onResume reads it, and that runs after the pop, so the layout follows the latest value.
     */
    static boolean branchSkipped = false;

    /**
     * Book restored from the arguments in onActivityCreated. existingVital is the user's library
     * entry for it, or null when no vital shares a key with it.
     */
    BookSearch.Book2 book;
    Vital existingVital;

    View leftArrowButton, skipButton, orContainer, infoContainer, addHighlightButton, importHighlightsButton;
    ImageView thumbnail;
    TextView infoText;

    /**
     * Linear scan that returns the first vital whose keys intersect the book's keys, so list order
     * decides between several matches. An empty list or no shared key gives null.
     */
    public static Vital findMatchingVital(BookSearch.Book2 book, ArrayList<Vital> vitals) {
        for (Vital vital : vitals) {
            if (vital.keysIntersects(book.bookKeys)) {
                return vital;
            }
        }
        return null;
    }

    public static BranchOnboardingFragment newInstance(BookSearch.Book2 book) {
        // Reset so a fresh visit offers the import option again, even if an earlier login or
        // import flow set the flag.
        BranchOnboardingFragment.setBranchSkipped(false);
        BranchOnboardingFragment fr = new BranchOnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        fr.setArguments(args);
        return fr;
    }

    static void onSkipClicked(BranchOnboardingFragment fr) {
        fr.showSkipTutorialDialog();
    }

    private void showSkipTutorialDialog() {
        final BaseActivity activity = getHostActivity();

        CenteredDialog.CenteredOption[] options = {
                new CenteredDialog.CenteredOption(Analytics.ClickId.later,
                        R.string.yes_do_it_later, R.style.button_text_normal, R.drawable.button_light_blue, 0),
                new CenteredDialog.CenteredOption(Analytics.ClickId.back,
                        R.string.back, R.style.link_blue, 0, 0),
        };

        CenteredDialog dialog = new CenteredDialog(Analytics.Name.skip_tutorial, getAnalyticsContext(), activity, getView(),
                getString(R.string.skip_tutorial), getString(R.string.skip_tutorial_desc),
                options, new CenteredDialog.OnCenteredOptionListener() {

            @Override
            public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                // The activity is looked up again when an option is picked, so a host that went
                // away while the dialog was open is skipped.
                BaseActivity mainActivity = getMainActivity();
                if (mainActivity == null || option == null) {
                    return;
                }
                // Options are told apart by their text resource, and picking back does nothing
                // here. The main screen is shown first, then skipHighlights records the skip
                // against that activity.
                if (option.getTextRes() == R.string.yes_do_it_later) {
                    mainActivity.showScreen(MainFragment.newInstance(null), true);
                    Onboarding.getInstance().skipHighlights(mainActivity);
                }
            }
        });
        dialog.show();
    }

    static void onImportHighlightsClicked(BranchOnboardingFragment fr) {
        fr.importHighlights();
    }

    public static void setBranchSkipped(boolean branchSkipped) {
        BranchOnboardingFragment.branchSkipped = branchSkipped;
    }

    static void onAddHighlightClicked(BranchOnboardingFragment fr) {
        fr.addHighlight();
    }

    private void addHighlight() {
        BaseActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }

        SessionManager sessionManager = getMainApplication().getSessionManager();

        // Reusing the match from onActivityCreated attaches the new highlight to the book already
        // in the library. Otherwise a vital is built from the search result under the current
        // user's path.
        Vital vital = existingVital;
        if (vital == null) {
            vital = new Vital(
                    sessionManager.getUserPath(),
                    book.bookKeys,
                    book.imageUrl,
                    book.title,
                    book.authors,
                    book.active
            );
        }

        Intent in = InputActivity.createIntent(activity, getScreenName(), vital);
        Bundle opts = InputActivity.createOptionsBundle(activity);
        // Request code 790 is the value onActivityResult matches to pass the returned data to
        // saveHighlightFromResult.
        startActivityForResult(in, 790, opts);
    }

    private void importHighlights() {
        final BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        // The same book goes on to KindleLoginFragment, whose onBooks compares it by key with the
        // account's books.
        activity.showScreen(KindleLoginFragment.newInstance(book), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_onboarding_branch;
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // When wasHidden reports true the views are not looked up. onResume and onActivityCreated
        // return early under the same check, so they never touch the unset fields.
        if (wasHidden()) {
            return;
        }

        leftArrowButton = findView(R.id.left_arrow);
        thumbnail = (ImageView) findView(R.id.thumbnail);
        addHighlightButton = findView(R.id.add_highlight);
        infoContainer = findView(R.id.info_container);
        infoText = (TextView) findView(R.id.info);
        skipButton = findView(R.id.skip);
        addHighlightButton = findView(R.id.add_highlight);
        importHighlightsButton = findView(R.id.import_highlights);
        orContainer = findView(R.id.or_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) {
            return;
        }

        // With branchSkipped true, the info text shows, the separator turns invisible but keeps
        // its space, and the import button is removed. With false, each of the three flips.
        infoContainer.setVisibility(branchSkipped ? View.VISIBLE : View.GONE);
        orContainer.setVisibility(branchSkipped ? View.INVISIBLE : View.VISIBLE);
        importHighlightsButton.setVisibility(branchSkipped ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) {
            return;
        }

        book = getArguments().getParcelable("book");

        MainApplication app = getMainApplication();
        BVDocuments vitals = app.getSessionManager().getVitals();

        // Without a vitals document an empty list is searched, so existingVital stays null and
        // addHighlight builds a new vital.
        ArrayList<Vital> vitalsList = vitals != null ? vitals.getAsArrayList() : new ArrayList();
        existingVital = findMatchingVital(book, vitalsList);

        infoText.setText(getString(R.string.no_kindle_highlights_for_book_create, book.title));
        ImageUtils.loadImageWithPlaceholder(getFragmentTag(), book.imageUrl, false, R.drawable.placeholder_book, thumbnail);

        leftArrowButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BaseActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }
                activity.popFragments();
            }
        });

        skipButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onSkipClicked(BranchOnboardingFragment.this);
            }
        });

        importHighlightsButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onImportHighlightsClicked(BranchOnboardingFragment.this);
            }
        });

        addHighlightButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onAddHighlightClicked(BranchOnboardingFragment.this);
            }
        });
    }

    @Override
    public String getFragmentName() {
        return "ScreenOnboardingBranch";
    }

    @Override
    public String getScreenName() {
        return "onboarding/branch";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }


        switch (requestCode) {
            // result of the highlight input screen started in addHighlight()
            case 790: {
                saveHighlightFromResult(data);
            }
            break;
        }
    }

    /**
     * No returned text means the highlight is an image held by InputActivity's return helper,
     * which is fetched asynchronously and saved once loaded. Otherwise the text and its HTML form
     * are saved at once.
     */
    private void saveHighlightFromResult(Intent data) {
        final BaseActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }

        final String text = InputActivity.parseReturnText(data);
        final String textHtml = InputActivity.parseReturnTextHtml(data);
        final Vital vital = InputActivity.parseReturnVital(data);
        // Without the vital there is nothing to attach the highlight to, so the result is dropped
        // before anything is logged.
        if (vital == null) {
            return;
        }

        // Logged before the save job is submitted, so the event is recorded whatever that job's
        // outcome.
        Analytics.getInstance().logAddHighlight(vital, InputActivity.parseHighlightPath(data));

        if (text == null) {
            SavedBitmap helper = InputActivity.getReturnImageHelper();
            helper.fetch(activity, new SavedBitmap.BitmapListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, int drawableId) {
                    // The bitmap may arrive after the fragment has left its activity. This check
                    // keeps getMainApplication and getFragmentTag from running without a host.
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    MainApplication app = getMainApplication();
                    String tag = getFragmentTag();
                    RequestManager.getInstance().submit(Highlight.getSaveJob(tag, app, vital, null, null, bitmap, true));
                }
            });
        } else {
            MainApplication app = getMainApplication();
            String tag = getFragmentTag();
            RequestManager.getInstance().submit(Highlight.getSaveJob(tag, app, vital, text, textHtml, true));
        }
    }
}
