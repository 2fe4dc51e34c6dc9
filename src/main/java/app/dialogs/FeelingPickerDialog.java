/*
 * Shows a full-screen feeling picker and hands the chosen feeling to a callback when Done is
 * pressed. On open, the panel slides in from the bottom while the backdrop fades in. Each pick
 * overwrites initialFeeling, so that one field holds both the preset and the current choice, and
 * Done reports it. Back and a tap on the backdrop both log a cancel click and run the same
 * animated dismiss without calling the callback. The dialog only really closes when the fade-out
 * ends.
 */
package app.dialogs;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.views.ViewFeelings;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

public class FeelingPickerDialog extends BaseDialog {
    FeelingCallback listener;
    /**
     * Used to preset the picker when non-null, then overwritten by each pick. Done passes it on as
     * is, so it is null when nothing was preset or picked.
     */
    ViewFeelings.Feeling initialFeeling;
    View dialogView;
    String screenName;

    public FeelingPickerDialog(String screenName, AnalyticsContext analyticsProperties, BaseActivity activity, ViewFeelings.Feeling initialFeeling, FeelingCallback listener) {
        super(activity, analyticsProperties, R.style.full_screen_dialog);
        this.screenName = screenName;
        this.listener = listener;
        this.initialFeeling = initialFeeling;

        resizeToScreen();

        // Hides the keyboard only when the activity has a content view to take it from.
        if (activity.getContentView() != null)
            KeyboardUtils.hideKeyboard(activity.getContentView());
    }

    private void setFeeling(ViewFeelings.Feeling feeling) {
        this.initialFeeling = feeling;
    }

    @Override
    public String getAnalyticsName() {
        return screenName;
    }

    @Override
    public String getDialogId() {
        return "DialogFeelingPicker";
    }

    @Override
    public void dismiss() {
        // Reverses the open animation in onCreate: the panel slides out while the backdrop fades
        // from 1 to 0 with the same duration and interpolator. dialogView is assigned in onCreate,
        // so this needs the dialog to have been created first.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_out);
        dialogView.startAnimation(animation);
        getContentView().setAlpha(1.0f);
        getContentView().animate()
                .alphaBy(-1)
                .setDuration(animation.getDuration())
                .setInterpolator(animation.getInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The qualified super call skips this override, so the dialog closes once
                        // the fade ends instead of starting the animation again.
                        FeelingPickerDialog.super.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_emotions_picker,
                null);
        setContentView(view);

        ViewFeelings feelings = findViewById(R.id.my_emotions_list);

        if (initialFeeling != null)
            feelings.setDefaultFeeling(initialFeeling);

        // A pick only updates the stored feeling; nothing reaches the callback until Done is
        // pressed.
        feelings.setListener(feeling -> setFeeling(feeling));

        dialogView = findViewById(R.id.dialog);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_in);
        dialogView.startAnimation(animation);
        // The backdrop starts transparent and reaches alpha 1 (0 plus 1) while the panel slides
        // in, matching the slide's timing.
        getContentView().setAlpha(0.0f);
        getContentView().animate()
                .alphaBy(1)
                .setDuration(animation.getDuration())
                .setInterpolator(animation.getInterpolator())
                .start();

        view.findViewById(R.id.doneButton).setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reports whatever the field holds at this moment: the last pick, else the preset.
                listener.onFeelingPicked(initialFeeling);
                dismiss();
            }
        });

        // Tapping the backdrop counts as a cancel, logged and handled the same way as back.
        getContentView().setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
                dismiss();
            }
        });
    }

    public interface FeelingCallback {
        public void onFeelingPicked(ViewFeelings.Feeling feeling);
    }
}
