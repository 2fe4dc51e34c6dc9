/*
 * Lets the user pick a page number with a slider or by typing it, keeps the two in step, and
 * reports current when Done is pressed. The text watcher and the slider listener both write
 * current. Each updates the other control only when its value differs, which stops them triggering
 * each other endlessly. A typed page outside the slider range moves the range to 50 pages either
 * side of it. Opening and closing slide the panel from and to the bottom while the backdrop fades.
 */
package app.dialogs;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.views.font.AssetFontTextView;
import com.google.android.material.slider.Slider;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

public class PagePickerDialog extends BaseDialog {
    PageCallback listener;
    /**
     * current is the value reported on Done. minPage and maxPage bound the slider and can be
     * widened by typing. current should lie between them on open, since it becomes the slider
     * value.
     */
    Integer current, titleRes, minPage, maxPage;
    View dialogView;
    String screenName;

    public PagePickerDialog(String screenName, AnalyticsContext analyticsProperties, BaseActivity activity, Integer titleRes, Integer current, Integer min, Integer max, PageCallback listener) {
        super(activity, analyticsProperties, R.style.full_screen_dialog);
        this.screenName = screenName;
        this.listener = listener;
        this.current = current;
        this.minPage = min;
        this.maxPage = max;
        this.titleRes = titleRes;

        resizeToScreen();

        if (activity.getContentView() != null)
            KeyboardUtils.hideKeyboard(activity.getContentView());
    }

    @Override
    public String getAnalyticsName() {
        return screenName;
    }

    @Override
    public String getDialogId() {
        return "DialogPagePicker";
    }

    @Override
    public void dismiss() {
        // Mirrors the open animation: the panel slides out and the backdrop fades from 1 to 0 with
        // the same timing. The base dismiss runs only when the fade ends, and dialogView must
        // already have been set by onCreate.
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
                        PagePickerDialog.super.dismiss();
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
                R.layout.dialog_page_picker,
                null);
        setContentView(view);

        dialogView = findViewById(R.id.dialog);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_in);
        dialogView.startAnimation(animation);
        getContentView().setAlpha(0.0f);
        getContentView().animate()
                .alphaBy(1)
                .setDuration(animation.getDuration())
                .setInterpolator(animation.getInterpolator())
                .start();

        Slider slider = view.findViewById(R.id.slider);
        View doneButton = view.findViewById(R.id.doneButton);
        EditText pageInput = view.findViewById(R.id.editBox);
        AssetFontTextView title = view.findViewById(R.id.title);
        title.setText(getContext().getString(titleRes));
        // The Integer bounds unbox and widen to the slider's float range.
        slider.setValueFrom(minPage);
        slider.setValueTo(maxPage);
        slider.setValue(current);

        pageInput.setText(current + "");
        // When focus changes, text that parses but differs from current is replaced by current.
        // For example, a typed -5 is refused by the watcher and leaves current unchanged, so the
        // box reverts. Empty or unparsable text is left as it is.
        pageInput.setOnFocusChangeListener((v, hasFocus) -> {
            Integer val = null;
            try {
                val = Integer.valueOf(pageInput.getText().toString());
            } catch (NumberFormatException e) {
            }
            if (val == null)
                return;

            if (!val.equals(current))
                pageInput.setText(current + "");
        });

        pageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Integer val = null;
                try {
                    // Empty or non-numeric text is ignored, and current keeps its last value.
                    val = Integer.valueOf(editable.toString());
                } catch (NumberFormatException e) {
                }

                if (val == null)
                    return;

                // Negative pages are refused with a toast and never reach current or the slider.
                if (val < 0) {
                    Toast.makeText(getContext(), "Invalid page number", Toast.LENGTH_SHORT).show();
                    return;
                }

                current = val;

                // Re-center the slider range around a typed page outside of it
                if (val > maxPage || val < minPage) {
                    // For example, typing 420 with a range of 0 to 300 gives 370 to 470. Typing 30
                    // gives 0 to 80, because the lower bound is clamped at 0.
                    maxPage = val + 50;
                    minPage = val - 50 > 0 ? val - 50 : 0;
                    slider.setValueFrom(minPage);
                    slider.setValueTo(maxPage);
                }

                // setValue fires the slider listener, which finds the text already equal and
                // leaves it unchanged.
                if (slider.getValue() != val)
                    slider.setValue(val);
            }
        });

        slider.addOnChangeListener((slider1, value, fromUser) -> {
            // The cast truncates before rounding, so 12.7 yields 12.
            current = Math.round((int) value);

            // The text is rewritten only when it differs, which avoids re-entering the watcher.
            // Empty or non-numeric text is replaced by current.
            try {
                Integer val = Integer.valueOf(pageInput.getText().toString());
                if (!val.equals(current))
                    pageInput.setText(current + "");
            } catch (NumberFormatException e) {
                pageInput.setText(current + "");
            }
        });

        doneButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reports current, not the box's text, so invalid typed text has no effect on the
                // result.
                listener.onPageSelected(current);
                dismiss();
            }
        });

        getContentView().setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
                dismiss();
            }
        });
    }

    public interface PageCallback {
        public void onPageSelected(Integer page);
    }
}
