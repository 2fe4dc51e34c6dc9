/*
 * Shows a list of options that slides up from the bottom while the backdrop fades in, with one row
 * per BottomOption in list order. Choosing a row logs its click id when it has one, passes the
 * option to the listener and then dismisses. Tapping the backdrop or pressing back logs a cancel
 * and passes null instead. Dismissing plays the slide-out and fade, and the window closes only
 * once the fade ends. No screen view is logged for this dialog.
 */
package app.dialogs;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

import java.util.List;

public class BottomDialog extends BaseDialog {

    String title;
    View dialogView;
    OnOptionSelectedListener listener;
    List<BottomOption> options;

    public BottomDialog(String title, AnalyticsContext analyticsContext, BaseActivity activity, List<BottomOption> options, OnOptionSelectedListener listener) {
        super(activity, analyticsContext, R.style.full_screen_dialog);

        this.title = title;
        this.options = options;
        this.listener = listener;

        resizeToScreen();

        // The keyboard of the activity's content view is hidden so that it does not cover the
        // sheet.
        if(activity.getContentView() != null)
            KeyboardUtils.hideKeyboard(activity.getContentView());
    }

    @Override
    public String getAnalyticsName() {
        return title;
    }

    @Override
    public boolean shouldLogScreen() {
        // Returning false here makes BaseDialog.onCreate skip logScreen.
        return false;
    }

    @Override
    public void dismiss() {
        // dialogView is assigned in onCreate, so dismiss relies on the dialog having been created.
        Animation dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_out);
        dialogView.startAnimation(dismissAnimation);

        // The backdrop is reset to fully opaque and then faded by -1, ending at 0. It uses the
        // same duration and interpolator as the slide-out, so both finish together.
        getContentView().setAlpha(1.0f);
        getContentView().animate()
                .alphaBy(-1.0f)
                .setDuration(dismissAnimation.getDuration())
                .setInterpolator(dismissAnimation.getInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // BaseDialog.dismiss runs only here, so closing the window, the analytics
                        // invalidation and the dismiss listener all wait for the fade to end.
                        BottomDialog.super.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    @Override
    public String getDialogId() {
        return "DialogBottom";
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
        // Null tells the listener that nothing was chosen, and the listener is called before the
        // exit animation starts.
        listener.onOptionSelected(null);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom, null);
        setContentView(contentView);

        dialogView = findViewById(R.id.dialog);

        Animation dialogAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_in);
        dialogView.startAnimation(dialogAnimation);

        // The backdrop fades from 0 to 1 with the slide-in's timing, so the two move in step.
        getContentView().setAlpha(0.0f);
        getContentView().animate()
                .alphaBy(1.0f)
                .setDuration(dialogAnimation.getDuration())
                .setInterpolator(dialogAnimation.getInterpolator())
                .start();

        ViewGroup itemsView = (LinearLayout) findViewById(R.id.items);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for(final BottomOption option : options) {
            View optionItem = inflater.inflate(R.layout.item_dialog_bottom, null);
            // Each row is given the full width and a fixed height of 53dp, converted to pixels for
            // the layout params.
            optionItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ViewUtils.dpToPx(getContext(), 53)));

            TextView textView = (TextView) optionItem.findViewById(R.id.option);
            ImageView image = (ImageView) optionItem.findViewById(R.id.icon);

            textView.setText(option.getLabelRes());
            textView.setTextColor(getContext().getResources().getColor(option.getColorRes()));

            // An icon resource of 0 means no icon. INVISIBLE still keeps the icon's space, so the
            // label stays aligned with rows that do have icons.
            if(option.getIconRes() != 0)
                image.setImageResource(option.getIconRes());
            else
                image.setVisibility(View.INVISIBLE);

            optionItem.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Analytics.ClickId clickId = option.getClickId();
                    if(clickId != null)
                        Analytics.getInstance().logClick(clickId, getAnalytics());

                    // The listener hears the choice before the exit animation begins, while the
                    // sheet is still on screen.
                    listener.onOptionSelected(option);
                    dismiss();
                }
            });

            itemsView.addView(optionItem);
        }

        getContentView().setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
                listener.onOptionSelected(null);
                dismiss();
            }
        });
    }

    /**
     * Describes one row: a click id to log (may be null), an icon resource (0 for none), a label
     * resource and a text color that defaults to black.
     */
    public static class BottomOption {

        Analytics.ClickId clickId;
        int iconRes;
        int labelRes;
        int colorRes = R.color.black;

        public BottomOption(Analytics.ClickId clickId, int iconRes, int labelRes) {
            this.clickId = clickId;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        public Analytics.ClickId getClickId() {
            return clickId;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getLabelRes() {
            return labelRes;
        }

        int getColorRes() {
            return colorRes;
        }

        /**
         * Returns the same option so the color can be set inline while building the list, as in
         * new BottomOption(...).withColor(color).
         */
        public BottomOption withColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(BottomOption option);
    }
}
