/*
 * Imports highlights for one matched book through the host activity's shared KindleSync helper,
 * shows progress, and opens the first imported highlight on request. onActivityCreated reads the
 * arguments, hides the open and info buttons, asks the helper to import just that book and arms a
 * five-second timeout dialog. The helper reports back through KindleCallback: onEndBook writes
 * each book once, keeps the first highlight built, and after the first book starts the full import
 * and marks the user as synced. onFinished logs totals and asks the top activity to show its
 * import dialog, while the remaining callbacks only hide the helper's web view.
 */
package app.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldenex.MainApplication;
import com.veldenex.activities.common.onboarding.Onboarding;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.kindle.BVKindleVital;
import com.veldenex.core.db.documents.kindle.KindleHighlight;

import com.underline.booktracker.R;

import app.dialogs.CenteredDialog;
import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.util.ImageUtils;
import app.util.KindleSync;
import app.util.ViewUtils;
import data.request.Request;
import data.request.RequestManager;

import java.util.ArrayList;

public class KindleBooksImportFragment extends AnalyticsFragment implements KindleSync.KindleCallback {

    KindleSync.KindleBook kindleBook;
    int kindleBookCount;
    View openButton, infoButton;
    ImageView thumbnail;
    ProgressBar progressBar;
    TextView statusText;

    /**
     * Set by the write job's listener for the first highlight built and never replaced. openBook
     * needs firstHighlight for its deep link and does nothing while it is null.
     */
    BVKindleVital firstVital;
    KindleHighlight firstHighlight;
    MainApplication app;
    /**
     * Ids of books already written. It stops a book reported twice from being written twice, and
     * its size tells onBeginBook and onEndBook whether the first book is in progress.
     */
    ArrayList<String> importedBookIds = new ArrayList<>();
    KindleSync kindleImporter;

    String sourceTag;
    /**
     * Session vitals read in onActivityCreated and handed to every write job built in onEndBook.
     */
    ArrayList<Vital> vitals;
    String analyticsTag = "onboarding/kindle/import";
    Analytics.KindleSource analyticsSource = Analytics.KindleSource.onboarding;

    public static KindleBooksImportFragment newInstance(KindleSync.KindleBook kindleBook, int kindleBookCount,
                                                        String analyticsTag, Analytics.KindleSource analyticsSource) {
        KindleBooksImportFragment fr = new KindleBooksImportFragment();
        Bundle args = new Bundle();
        args.putParcelable("kindle_book", kindleBook);
        args.putInt("kindle_num_books", kindleBookCount);
        args.putString("analytics_tag", analyticsTag);
        // The enum is stored as its ordinal and rebuilt by indexing values(), so reordering the
        // enum's constants changes what saved arguments mean.
        args.putInt("analytics_source", analyticsSource.ordinal());
        fr.setArguments(args);
        return fr;
    }

    static void onOpenClicked(KindleBooksImportFragment fr) {
        fr.openBook();
    }

    private void openBook() {
        MainActivity activity = getMainActivity();
        if (activity == null || firstHighlight == null) {
            return;
        }

        Analytics.getInstance().logClick(Analytics.ClickId.open, getAnalyticsContext());
        Onboarding.getInstance().updateDoneState(activity, Analytics.OnboardingDoneState.kindle_highlights);
        // Onboarding is marked done with the import state and completed before MainActivity is
        // launched with a deep link to the first highlight's document.
        Onboarding.getInstance().completeHighlights(getContext());

        String vital = firstHighlight.getVital();
        String path = DeepLinkRouter.highlightPath(vital, firstHighlight.getDocumentId());

        Intent intent = MainActivity.createIntent(getContext(), path, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_onboarding_import_kindle_books;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (wasHidden()) {
            return;
        }
        thumbnail = (ImageView) findView(R.id.thumbnail);
        progressBar = (ProgressBar) findView(R.id.progress_bar);
        statusText = (TextView) findView(R.id.status);
        openButton = findView(R.id.open);
        infoButton = findView(R.id.info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) {
            return;
        }
        kindleBook = getArguments().getParcelable("kindle_book");
        kindleBookCount = getArguments().getInt("kindle_num_books");
        analyticsTag = getArguments().getString("analytics_tag");
        analyticsSource = Analytics.KindleSource.values()[getArguments().getInt("analytics_source", 0)];
        vitals = getMainApplication().getSessionManager().getVitals().getAsArrayList();

        ImageUtils.loadImageWithPlaceholder(getFragmentTag(), kindleBook.image, false, R.drawable.placeholder_book, thumbnail);

        openButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onOpenClicked(KindleBooksImportFragment.this);
            }
        });
        // Both stay hidden until the first book ends. The timeout runnable treats a visible open
        // button as a finished import.
        openButton.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);

        firstHighlight = null;
        firstVital = null;

        importedBookIds.clear();
        app = getMainApplication();
        // The helper belongs to the host activity and is shared with KindleLoginFragment. Passing
        // this fragment routes the import's callbacks here.
        kindleImporter = getHostActivity().getWebViewHelper();
        kindleImporter.importBook2(kindleBook.id, this);

        // Show the timeout dialog if the import hasn't finished after five seconds
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getMainActivity();
                // Returns when the host is gone or onEndBook has already shown the open button.
                // For example, if the first book ends at three seconds, the button is visible at
                // five and no dialog appears.
                if (activity == null || openButton.getVisibility() == View.VISIBLE) {
                    return;
                }

                // User hasn't been taken off this screen, still no highlights
                CenteredDialog.CenteredOption[] options = {
                        new CenteredDialog.CenteredOption(Analytics.ClickId.back,
                                R.string.back, R.style.button_text_normal, R.drawable.button_light_blue, 0),
                        new CenteredDialog.CenteredOption(Analytics.ClickId.later,
                                R.string.yes_do_it_later, R.style.link_blue, 0, 0),
                };

                CenteredDialog dialog = new CenteredDialog(Analytics.Name.kindle_timeout, getAnalyticsContext(), getHostActivity(), getView(),
                        getString(R.string.time_out), getString(R.string.time_out_desc),
                        options, new CenteredDialog.OnCenteredOptionListener() {

                    @Override
                    public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                        BaseActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }
                        // Whichever option is picked, the flag is set and the stack is popped to
                        // the branch screen by its fragment name. That screen's onResume then
                        // shows the info text instead of the import button.
                        BranchOnboardingFragment.setBranchSkipped(true);
                        activity.popBackStackTo("ScreenOnboardingBranch");
                    }
                });
                dialog.show();
            }
        }, 5 * 1000);

        sourceTag = getMainApplication().getSessionManager().getUserPath();
    }

    @Override
    public String getFragmentName() {
        return "ScreenOnboardingImportKindleBooks";
    }

    @Override
    public String getScreenName() {
        return analyticsTag;
    }

    /**
     * Shows the helper's web view so the user can sign in. Each helper call in these callbacks is
     * wrapped, so an exception in it does not propagate back to the caller.
     */
    @Override
    public void onNotLoggedIn() {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleImporter.onVisibilityChanged(analyticsSource, View.VISIBLE);
        } catch (Throwable ignored) {}
    }

    @Override
    public void onFinished() {
        // Logged before any attachment check, so the totals are recorded even after the fragment
        // has left its activity.
        try {Analytics.getInstance().log(Analytics.KindleEvent.kindle_import_done, analyticsSource, kindleImporter.getParsedBookCount(), kindleImporter.getHighlightCount());} catch (Throwable ignored) {}

        if (getMainActivity() != null) {
            try {
                kindleImporter.onVisibilityChanged(analyticsSource, View.GONE);
            } catch (Throwable ignored) {}
        }

        // app is set in onActivityCreated. The import dialog is shown by whichever activity the
        // application reports on top, not by this fragment.
        if (app != null) {
            try {
                BaseActivity topListener = app.getTopListener();
                if (topListener != null) {
                    topListener.showKindleImportDialog();
                }
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void onBeginBook(int index, KindleSync.KindleBook kindleBook) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleImporter.onVisibilityChanged(analyticsSource, View.GONE);
            // Only the first book, before any id is recorded, moves the bar to 50 of 100 and shows
            // the importing text. Later books leave the display as it is.
            if (importedBookIds.size() == 0) {
                progressBar.setMax(100);
                progressBar.setProgress(50);
                statusText.setText(R.string.importing);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onEndBook(int index, KindleSync.KindleBook book) {
        // UI changes need an attached fragment, but the write below runs either way.
        if (isAttachedToActivity()) {
            try {
                kindleImporter.onVisibilityChanged(analyticsSource, View.GONE);
                // An empty id list here means this is the first book to end. The bar fills, the
                // text reads done, and the open and info buttons appear.
                if (importedBookIds.size() == 0) {
                    progressBar.setMax(100);
                    progressBar.setProgress(100);
                    statusText.setText(R.string.done);
                    openButton.setVisibility(View.VISIBLE);
                    infoButton.setVisibility(View.VISIBLE);
                }
            } catch (Throwable ignored) {}
        }

        if (!importedBookIds.contains(book.id)) {
            importedBookIds.add(book.id);

            // buildWriteJob may return null, in which case nothing is submitted. Its listener
            // keeps only the first highlight built across all books.
            Request<BVDocuments> request = KindleSync.buildWriteJob(getFragmentTag(), true,
                    sourceTag, vitals, book, new KindleSync.HighlightListener() {
                @Override
                public void onHighlightBuilt(BVKindleVital vital, KindleHighlight highlight) {
                    if (firstHighlight == null) {
                        firstHighlight = highlight;
                        firstVital = vital;
                    }
                }
            });

            if (request != null) {
                RequestManager.getInstance().submit(request);
            }

            // If this is the first book, begin the import process
            if (1 == importedBookIds.size()) {
                try {Analytics.getInstance().log(Analytics.KindleEvent.kindle_import, analyticsSource, kindleBookCount, null);} catch (Throwable ignored) {}
                // Reached once, when the requested book is the first written. startImport
                // continues with this fragment as callback, and the user is flagged as synced and
                // saved a single time.
                kindleImporter.startImport(this);
                if (app != null) {
                    User user = app.getSessionManager().getUser();
                    if (user != null) {
                        user.setSyncedWithKindle(true);
                        RequestManager.getInstance().submit(user.getWriteJob(getFragmentTag(), app));
                    }
                }
            }
        }
    }

    @Override
    public void onJustLoggedIn() {
        // Logged before the attachment check, so a login is counted even without a host.
        try {Analytics.getInstance().log(Analytics.KindleEvent.kindle_login, analyticsSource, null, null);} catch (Throwable ignored) {}

        if (!isAttachedToActivity()) {
            return;
        }


        try {
            kindleImporter.onVisibilityChanged(analyticsSource, View.GONE);
        } catch (Throwable ignored) {}
    }

    @Override
    public void onBooks(ArrayList<KindleSync.KindleBook> books) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            // Book lists and counts need no handling on this screen beyond hiding the web view.
            kindleImporter.onVisibilityChanged(analyticsSource, View.GONE);
        } catch (Throwable ignored) {}
    }

    @Override
    public void onBookCount(int count) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleImporter.onVisibilityChanged(analyticsSource, View.GONE);
        } catch (Throwable ignored) {

        }
    }
}
