/*
 * Shows a date picker that slides up from the bottom. It opens on the given date, or on today when
 * none is given, and is limited to the given range, with today as the upper limit when no maximum
 * is given. Each change in the picker updates selectedDate, and the Done button passes that date
 * to the listener and dismisses. Backdrop taps and back log a cancel and dismiss without calling
 * the listener. Dismissing plays the slide-out and fade and closes the window only when the fade
 * ends.
 */
package app.dialogs;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog2 extends BaseDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * Used only as the analytics name; the visible heading comes from titleRes.
     */
    String title;
    OnDateSelectedListener listener;
    View dialogView;
    Date selectedDate, minDate, maxDate;
    /**
     * The heading text resource. onCreate passes it to getString, so it must be set.
     */
    Integer titleRes;

    public TimePickerDialog2(String title, AnalyticsContext analyticsContext, BaseActivity activity, Integer titleRes, Date selectedDate, Date minDate, Date maxDate, OnDateSelectedListener listener) {
        super(activity, analyticsContext, R.style.full_screen_dialog);

        this.title = title;
        this.listener = listener;
        this.selectedDate = selectedDate;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.titleRes = titleRes;

        resizeToScreen();

        if(activity.getContentView() != null)
            KeyboardUtils.hideKeyboard(activity.getContentView());
    }

    /**
     * Starts from the current moment and replaces only the year, month and day, so the hour,
     * minute and second are those at the time of the change. The month is zero-based, as in
     * Calendar, which matches what DatePicker reports.
     */
    private void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDate = calendar.getTime();
    }

    @Override
    public String getAnalyticsName() {
        return title;
    }

    @Override
    public String getDialogId() {
        return "DialogTimePicker";
    }

    @Override
    public void dismiss() {
        Animation dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_out);
        // dialogView is only assigned in onCreate, so dismiss relies on onCreate having run.
        dialogView.startAnimation(dismissAnimation);

        // This is the opening backdrop fade in reverse, timed to the slide-out, so the window
        // closes when both have ended.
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
                        TimePickerDialog2.super.dismiss();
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
    public void onBackPressed() {
        Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
        // Back counts as a cancel: it is logged and the listener is not called.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_time_picker, null);

        setContentView(contentView);

        dialogView = findViewById(R.id.dialog);

        Animation dialogAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_in);
        dialogView.startAnimation(dialogAnimation);

        getContentView().setAlpha(0.0f);
        getContentView().animate()
                .alphaBy(1.0f)
                .setDuration(dialogAnimation.getDuration())
                .setInterpolator(dialogAnimation.getInterpolator())
                .start();

        DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_picker);
        View doneButton = contentView.findViewById(R.id.doneButton);
        AssetFontTextView title = (AssetFontTextView)contentView.findViewById(R.id.title);

        title.setText(getContext().getString(titleRes));

        Calendar calendar = Calendar.getInstance();
        // With no selected date the calendar stays at now, so the picker opens on today.
        if(selectedDate != null){
            calendar.setTime(selectedDate);
        }
        // Without an explicit maximum, dates after today cannot be picked
        if(maxDate != null){
            datePicker.setMaxDate(maxDate.getTime());
        }else{
            datePicker.setMaxDate(new Date().getTime());
        }
        if(minDate != null){
            // When minDate is null no minimum is set, and the picker keeps its own lower limit.
            datePicker.setMinDate(minDate.getTime());
        }

        // The initial date comes from the calendar. Each later change goes through onDateChanged,
        // which keeps selectedDate in step with the picker.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, monthOfYear, dayOfMonth) -> onDateChanged(view, year, monthOfYear, dayOfMonth));

        doneButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // If the user never changed the date, this is the date passed in, which may be
                // null.
                listener.onDateSelected(selectedDate);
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

}
