/*
 * Shows a centered dialog with an optional title and description and one button per
 * CenteredOption, each button styled by its option's own theme. onCreate inflates the layout first
 * and then adds the buttons, because they need the items container from that layout. A button logs
 * its click id when one is set, dismisses and then reports its option. Tapping the backdrop or
 * pressing back logs a cancel and reports null. The listener is optional, and every call to it is
 * guarded.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

public class CenteredDialog extends BaseDialog {

    /**
     * Receives the dialog itself along with the chosen option, or null when the user cancelled.
     */
    public interface OnCenteredOptionListener {
        void onOptionSelected(CenteredDialog dialog, CenteredOption option);
    }

    /**
     * One button: a click id to log (may be null), label and theme resources, and background and
     * icon resources where 0 means none.
     */
    public static class CenteredOption {

        Analytics.ClickId clickId;
        int textRes;
        int themeRes;
        int backgroundRes;
        int iconRes;

        public CenteredOption(Analytics.ClickId clickId, int textRes, int themeRes, int backgroundRes, int iconRes) {
            this.textRes = textRes;
            this.themeRes = themeRes;
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.clickId = clickId;
        }

        public Analytics.ClickId getClickId() {
            return clickId;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTextRes() {
            return textRes;
        }

        public int getThemeRes() {
            return themeRes;
        }
    }

    Analytics.Name name;
    String title, description;
    CenteredOption[] options;
    OnCenteredOptionListener listener;

    public CenteredDialog(Analytics.Name name, AnalyticsContext analyticsContext, BaseActivity activity, View curView, String title, String description, CenteredOption[] options, OnCenteredOptionListener listener) {
        super(activity, analyticsContext, R.style.full_screen_dialog);

        this.name = name;
        this.title = title;
        this.description = description;
        this.options = options;
        this.listener = listener;

        resizeToScreen();

        if(curView != null)
            KeyboardUtils.hideKeyboard(curView);
    }

    @Override
    public String getAnalyticsName() {
        // Without an explicit name, the title is turned into a slug, so "Remove book?" is logged
        // as "removebook".
        return name == null ? toSlug(title) : name.name();
    }

    protected void notifyOption(CenteredOption option) {
        if(listener != null)
            listener.onOptionSelected(this, option);
    }

    protected void buildOptions() {
        final ViewGroup itemsView = (LinearLayout) findViewById(R.id.items);

        for(final CenteredOption option : options) {
            // Wrapping the context in the option's theme makes the inflated button take that
            // theme's attributes, so options in one dialog can look different.
            final Context context = new ContextThemeWrapper(getContext(), option.getThemeRes());
            View optionItem = View.inflate(context, R.layout.item_dialog_centered, null);
            Button button = (Button) optionItem.findViewById(R.id.button);
            ImageView image = (ImageView) optionItem.findViewById(R.id.icon);

            button.setText(option.getTextRes());

            if(option.getBackgroundRes() != 0)
                button.setBackgroundResource(option.getBackgroundRes());
            else {
                // Without a background the button drops its margins
                button.setBackground(null);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                button.setLayoutParams(params);
            }

            if(option.getIconRes() != 0)
                image.setImageResource(option.getIconRes());
            else
                image.setVisibility(View.GONE);

            button.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(option.getClickId() != null)
                        Analytics.getInstance().logClick(option.getClickId(), getAnalytics());

                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closing.
                    dismiss();
                    notifyOption(option);
                }
            });

            itemsView.addView(optionItem);
        }

        // A tap on the backdrop counts as a cancel: it is logged as one and the listener gets
        // null.
        getContentView().setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());

                dismiss();
                if(listener != null)
                    listener.onOptionSelected(CenteredDialog.this, null);
            }
        });
    }

    protected void setupViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_centered, null);
        setContentView(contentView);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(title);
        // TextUtils.isEmpty covers both null and "", so a missing title or description leaves no
        // empty gap.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView descText = (TextView) findViewById(R.id.desc);
        descText.setText(description);
        descText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable; only after that
        // is the cancel logged and null reported.
        super.onBackPressed();

        Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());

        if(listener != null)
            listener.onOptionSelected(CenteredDialog.this, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must come first, because buildOptions looks up the items container and the
        // content view that setupViews installs.
        setupViews();
        buildOptions();
    }

    @Override
    public String getDialogId() {
        return "DialogCentered";
    }
}
