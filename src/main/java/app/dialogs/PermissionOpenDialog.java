/*
 * Shows a full-screen prompt whose image, title, description and button label come from resource
 * IDs in a PermissionContent. The callback runs only when the open button is pressed. The cancel
 * button, back and a tap on the backdrop all close the prompt without it. The cancel button logs a
 * no click, while back and the backdrop log cancel.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.ViewUtils;

public class PermissionOpenDialog extends BaseDialog {
    /**
     * The enum constant's name is used as the analytics screen name.
     */
    Analytics.Name name;
    PermissionContent content;

    ImageView image;
    TextView titleView, descriptionView;
    Button openButton, cancelButton;
    OpenCallback listener;

    public PermissionOpenDialog(Analytics.Name name, AnalyticsContext analyticsProperties, BaseActivity activity, PermissionContent content, OpenCallback listener) {
        super(activity, analyticsProperties, R.style.full_screen_dialog);
        this.name = name;
        this.content = content;
        this.listener = listener;

        resizeToScreen();
    }

    @Override
    public String getAnalyticsName() {
        return name.name();
    }

    @Override
    public String getDialogId() {
        return "DialogPermissionsOpen";
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
        // Logs cancel, then leaves closing to the default back handling.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_permission_open,
                null);

        setContentView(view);

        image = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        openButton = findViewById(R.id.open);
        cancelButton = findViewById(R.id.cancel);

        titleView.setText(content.title);
        descriptionView.setText(content.description);
        openButton.setText(content.buttonText);
        image.setImageResource(content.imageRes);

        openButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.open, getAnalytics());
                // The callback runs before the dialog closes.
                listener.onOpen();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.no, getAnalytics());
                dismiss();
            }
        });

        // Uses a plain listener, not a debounced one like the buttons.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalytics());
                dismiss();
            }
        });
    }

    public interface OpenCallback {
        public void onOpen();
    }

    /**
     * Holds Android resource IDs, not text. onCreate passes them to setText and setImageResource,
     * so each must refer to an existing resource of the right kind.
     */
    public static class PermissionContent {
        public PermissionContent(int title, int description, int buttonText, int imageRes) {
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
            this.imageRes = imageRes;
        }

        int title, description, buttonText, imageRes;
    }
}
