/*
 * Shows a full-screen notice that every book has been imported and closes it on any tap. Building
 * the dialog already records the import as done and hides the soft keyboard of the given view,
 * before the dialog is even shown.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.veldenex.core.analytics.AnalyticsContext;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

public class AllBooksImportedDialog extends BaseDialog {

    public AllBooksImportedDialog(AnalyticsContext analyticsContext, BaseActivity activity, View curView) {
        super(activity, analyticsContext, R.style.full_screen_dialog);

        // The flag is set at construction, so it holds even if the dialog is never shown.
        BaseActivity.setKindleImportDone(getContext(), true);

        resizeToScreen();

        if(curView != null)
            KeyboardUtils.hideKeyboard(curView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_all_books_imported, null);
        setContentView(contentView);

        findViewById(R.id.action).setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });

        // Taps anywhere on the content area, not only on the action button, dismiss the dialog.
        getContentView().setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public String getAnalyticsName() {
        return "all_books_imported";
    }

    @Override
    public String getDialogId() {
        return "DialogAllBooksImported";
    }
}
