/*
 * Runs a five-page goals questionnaire inside one dialog: an opt-in page, three slider pages for
 * books per month, remember and action, and a summary page. One page is visible at a time. Forward
 * buttons and onBackPressed swap that visibility, move the progress dots and rename the shared
 * analytics context, whose name then applies to every later event. The sliders write straight into
 * a single goals object, which the summary page reads to choose between finishing and starting
 * over. The callback receives the goals on finish, or a Goals built from -1 values on decline.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.documents.inlined.Goals;
import com.veldenex.views.ViewDotProgressBar;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

import java.util.Locale;

public class GoalsDialog extends BaseDialog {
    GoalsCallback listener;
    /**
     * The single mutable object that all slider pages write into. Its values also set each
     * slider's starting position when the pages are set up in onCreate.
     */
    Goals goals = new Goals(2, 2, 2);
    /**
     * pageFive is only bound later, by bindPage5, because its content depends on the answers.
     */
    View page1, page2, page3, page4, pageFive;
    ViewDotProgressBar progressDots;

    public GoalsDialog(AnalyticsContext analyticsProperties, BaseActivity activity, View keyboardSource, GoalsCallback listener) {
        super(activity, analyticsProperties, R.style.full_screen_dialog);

        this.listener = listener;
        resizeToScreen();

        if (keyboardSource != null)
            KeyboardUtils.hideKeyboard(keyboardSource);
    }

    @Override
    public String getAnalyticsName() {
        return "goals";
    }

    @Override
    public String getDialogId() {
        return "DialogGoals";
    }

    private void setupPage1() {
        page1.setVisibility(View.VISIBLE);
        View acceptButton = page1.findViewById(R.id.page1_accept);
        View declineButton = page1.findViewById(R.id.page1_dont_accept);

        acceptButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Screen names lag the page number by one: page 2 is logged as goals/1 and page 3
                // as goals/2. onBackPressed sets the same names when stepping back.
                getAnalytics().setName(getAnalyticsName() + "/1");
                Analytics.getInstance().logScreen(getAnalytics());

                page1.setVisibility(View.GONE);
                page2.setVisibility(View.VISIBLE);
                progressDots.setProgress(2);
            }
        });

        declineButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The click is logged under the plain name goals, before the dialog closes.
                Analytics.getInstance().logClick(Analytics.ClickId.no, getAnalytics());
                dismiss();
                // Decline replaces goals with -1 values and still reports it through the callback,
                // after dismiss has been called.
                goals = new Goals(-1, -1, -1);
                listener.onGoalsSet(goals);
            }
        });
    }

    private void setupPage2() {
        SeekBar seekBar = page2.findViewById(R.id.page2_seek);
        View continueButton = page2.findViewById(R.id.page2_continue);
        TextView value = page2.findViewById(R.id.page2_seek_value);

        continueButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Logs the books value under the name goals/1, set when page 1 was accepted,
                // before renaming to goals/2.
                Analytics.getInstance().log(Analytics.GoalsEvent.goals_books, getAnalytics(), goals.getBooksPerMonth());

                getAnalytics().setName(getAnalyticsName() + "/2");
                Analytics.getInstance().logScreen(getAnalytics());

                page2.setVisibility(View.GONE);
                page3.setVisibility(View.VISIBLE);
                progressDots.setProgress(3);
            }
        });

        // Sets the slider and its label from goals before the listener is attached, so this
        // initial setProgress does not write back into goals.
        seekBar.setProgress(goals.getBooksPerMonth());
        value.setText(String.format(Locale.getDefault(), "%d", goals.getBooksPerMonth()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move writes into goals, so the value survives stepping back and forth
                // between pages.
                goals.setBooksPerMonth(progress);
                value.setText(String.format(Locale.getDefault(), "%d", goals.getBooksPerMonth()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupPage3() {
        // details has five entries, so only remember values 0 to 4 can be displayed. The label is
        // picked by index; for example, 2 selects remember3.
        int[] details = new int[]{R.string.remember1, R.string.remember2, R.string.remember3, R.string.remember4, R.string.remember5};
        SeekBar seekBar = page3.findViewById(R.id.page3_seek);
        View continueButton = page3.findViewById(R.id.page3_continue);
        TextView value = page3.findViewById(R.id.page3_seek_value);
        TextView detail = page3.findViewById(R.id.page3_seek_detail);

        continueButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().log(Analytics.GoalsEvent.goals_remember, getAnalytics(), goals.getRemember());

                getAnalytics().setName(getAnalyticsName() + "/3");
                Analytics.getInstance().logScreen(getAnalytics());

                page3.setVisibility(View.GONE);
                page4.setVisibility(View.VISIBLE);
                progressDots.setProgress(4);
            }
        });

        seekBar.setProgress(goals.getRemember());
        value.setText(String.format(Locale.getDefault(), "%d", goals.getRemember()));
        // Indexes details by the current remember value; this must lie in 0 to 4.
        detail.setText(details[goals.getRemember()]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                goals.setRemember(progress);
                value.setText(String.format(Locale.getDefault(), "%d", goals.getRemember()));
                detail.setText(details[goals.getRemember()]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupPage4() {
        // The same five-entry lookup as page 3, indexed by the action value.
        int[] details = new int[]{R.string.action1, R.string.action2, R.string.action3, R.string.action4, R.string.action5};

        SeekBar seekBar = page4.findViewById(R.id.page4_seek);
        View continueButton = page4.findViewById(R.id.page4_continue);
        TextView value = page4.findViewById(R.id.page4_seek_value);
        TextView detail = page4.findViewById(R.id.page4_seek_detail);

        continueButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().log(Analytics.GoalsEvent.goals_action, getAnalytics(), goals.getAction());

                // Page 5 is rebuilt on every arrival so its text and button reflect the answers as
                // they stand now.
                bindPage5();

                page4.setVisibility(View.GONE);
                pageFive.setVisibility(View.VISIBLE);
                progressDots.setProgress(5);
            }
        });

        seekBar.setProgress(goals.getAction());
        value.setText(String.format(Locale.getDefault(), "%d", goals.getAction()));
        detail.setText(details[goals.getAction()]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                goals.setAction(progress);
                value.setText(String.format(Locale.getDefault(), "%d", goals.getAction()));
                detail.setText(details[goals.getAction()]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void bindPage5() {
        Button actionButton = findViewById(R.id.page5_action);
        TextView help = findViewById(R.id.page5_text_help);
        // No commitment on both remember and action: offer to start over
        boolean restart = goals.getRemember() == 0 && goals.getAction() == 0;

        // The name becomes goals/exception for a zero-commitment summary and goals/4 otherwise.
        // Later clicks on this page are logged under it.
        getAnalytics().setName(getAnalyticsName()
                + (restart ? "/exception" : "/4"));
        Analytics.getInstance().logScreen(getAnalytics());

        actionButton.setText(restart ? R.string.restart_profile : R.string.start_my_journey);
        // The restart text is formatted with the books value; for example, 3 books per month fills
        // zero_commitment's placeholder with 3.
        help.setText(restart ?
                getContext().getString(R.string.zero_commitment, goals.getBooksPerMonth()) :
                getContext().getString(R.string.book_vitals_help));
        // The listener is replaced on each arrival, so the handler always acts on the restart
        // decision made for this arrival.
        actionButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Starting over returns to page 2 with the current answers kept. Remember and
                // action are still 0 on their sliders.
                if (restart) {
                    Analytics.getInstance().logClick(Analytics.ClickId.retry, getAnalytics());
                    pageFive.setVisibility(View.GONE);
                    page2.setVisibility(View.VISIBLE);
                    progressDots.setProgress(2);
                } else {
                    Analytics.getInstance().logClick(Analytics.ClickId.start, getAnalytics());
                    Analytics.getInstance().logGoalsDone(getAnalytics(), goals);
                    // dismiss runs before the callback, in the same order as on decline.
                    dismiss();
                    listener.onGoalsSet(goals);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Checks pages 2 to 5 in turn. Only one page is visible, so the first match is the current
        // page; it steps back one page and restores that page's screen name.
        if (page2.getVisibility() == View.VISIBLE) {
            getAnalytics().setName(getAnalyticsName());
            Analytics.getInstance().logScreen(getAnalytics());

            page2.setVisibility(View.GONE);
            page1.setVisibility(View.VISIBLE);
            progressDots.setProgress(1);
        } else if (page3.getVisibility() == View.VISIBLE) {
            getAnalytics().setName(getAnalyticsName() + "/1");
            Analytics.getInstance().logScreen(getAnalytics());

            page3.setVisibility(View.GONE);
            page2.setVisibility(View.VISIBLE);
            progressDots.setProgress(2);
        } else if (page4.getVisibility() == View.VISIBLE) {
            getAnalytics().setName(getAnalyticsName() + "/2");
            Analytics.getInstance().logScreen(getAnalytics());

            page4.setVisibility(View.GONE);
            page3.setVisibility(View.VISIBLE);
            progressDots.setProgress(3);
        } else if (pageFive.getVisibility() == View.VISIBLE) {
            getAnalytics().setName(getAnalyticsName() + "/3");
            Analytics.getInstance().logScreen(getAnalytics());

            pageFive.setVisibility(View.GONE);
            page4.setVisibility(View.VISIBLE);
            progressDots.setProgress(4);
        } else {
            // Reached on page 1, where back hands off to the base handling. The callback is not
            // called on this path.
            Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_goals,
                null);
        setContentView(view);

        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);
        page3 = findViewById(R.id.page3);
        page4 = findViewById(R.id.page4);
        pageFive = findViewById(R.id.page5);
        progressDots = findViewById(R.id.progress_dots);
        // Five dots, one per page. Dot taps are disabled, so pages change only through the buttons
        // and back.
        progressDots.setMax(5);
        progressDots.setClickOnDots(false);

        // Page 5 is not set up here because bindPage5 needs the answers.
        setupPage1();
        setupPage2();
        setupPage3();
        setupPage4();

        // Logs the first page under the plain name goals; later pages log their own screens as
        // they are shown.
        Analytics.getInstance().logScreen(getAnalytics());
    }

    @Override
    public boolean shouldLogScreen() {
        return false;
    }

    public interface GoalsCallback {
        public void onGoalsSet(Goals goals);
    }
}
