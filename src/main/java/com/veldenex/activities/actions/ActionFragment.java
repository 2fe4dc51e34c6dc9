/*
 * Shows one Action as a page, either as an editable title and sub-action list or as a read-only
 * rendering. newInstance packs the arguments and onActivityCreated unpacks them, after
 * onViewCreated has found the views; populateViews then fills the views and picks which one is
 * visible. Edits are written into the Action and submitted through RequestManager, right away when
 * a sub-action is checked or when saveIfChanged finds a difference. While resumed, the fragment is
 * registered with its ActionsActivity, which also receives the highest scroll fraction reached,
 * for analytics.
 */
package com.veldenex.activities.actions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.inlined.SubAction;
import com.veldenex.views.ViewEditSubActions;
import com.veldenex.views.ViewSubActions;
import com.veldenex.views.scrollers.ViewScrollView;
import com.underline.booktracker.R;

import data.request.RequestManager;
import scrolling.ScrollListener;
import app.ui2.BaseActivity;
import app.ui2.PageFragment;
import app.util.KeyboardUtils;
import app.util.ObjectUtils;

import java.util.List;

public class ActionFragment extends PageFragment implements ViewEditSubActions.SubActionListener
{
    /**
     * When analyticsType is non-empty, getPageName returns it as the page name.
     */
    public static ActionFragment newInstance(Action action, int position, boolean readOnly, boolean shared,
                                             String analyticsType)
    {
        // These keys must match the ones read in onCreate.
        ActionFragment f = new ActionFragment();
        Bundle b = new Bundle();
        b.putParcelable("action", action);
        b.putBoolean("READ_ONLY", readOnly);
        b.putBoolean("shared", shared);
        b.putInt("page_index", position);
        b.putString("analytics_content", analyticsType);
        f.setArguments(b);
        return f;
    }

    /**
     * Unpacked from the arguments in onActivityCreated; null before that.
     */
    Action action;
    boolean readOnly;
    boolean shared;
    String analyticsContent;
    EditText titleEdit;
    ViewEditSubActions contentEdit;
    ViewSubActions contentView;
    ViewScrollView scrollView;
    View scrollChild;

    /**
     * Reloads only the editable views from the Action, leaving the read-only view and the enabled
     * state as they were.
     */
    public void refreshContent()
    {
        titleEdit.setText(action.getTitle());
        List<SubAction> actions = action.getContentCopy();
        contentEdit.setSubActions(actions);
    }

    public void saveIfChanged()
    {
        // Nothing is saved without a host, since saveChanges needs it for the write job.
        if ((ActionsActivity) getHostActivity() == null)
            return;

        if (hasChanges())
            saveChanges();
    }

    public void focusTitle()
    {
        if (isEditable())
        {
            titleEdit.requestFocus();
            KeyboardUtils.showKeyboard(titleEdit);
        }
    }

    public Action getAction()
    {
        return action;
    }

    /**
     * Mutates the Action in place before submitting, so getAction() and hasChanges() see the new
     * values right after the call.
     */
    private void saveChanges()
    {
        BaseActivity act = getHostActivity();
        if (act == null)
            return;

        String title = titleEdit.getText().toString();
        List<SubAction> content = contentEdit.getSubActionsCopy();
        action.setTitle(title);
        action.setContent(content);
        RequestManager.getInstance().submit(action.getWriteJob(getFragmentTag(), act));
    }

    /**
     * A null title is compared as "", so an empty field over an untitled Action counts as
     * unchanged; content is compared with the edit view's current list.
     */
    public boolean hasChanges()
    {
        String originalTitle = action.getTitle() == null ? "" : action.getTitle();
        boolean titleChanged = !TextUtils.equals(titleEdit.getText().toString(), originalTitle);
        boolean contentChanged = !ObjectUtils.equalsNullSafe(action.getContent(), contentEdit.getSubActions());
        return titleChanged || contentChanged;
    }

    private void populateViews()
    {
        if (!isAttachedToActivity())
            return;
        titleEdit.setText(action.getTitle());
        // The same list is given to both the editor and the read-only view.
        List<SubAction> actions = action.getContentCopy();
        contentEdit.setSubActions(actions);
        contentView.populate(actions, readOnly, Integer.MAX_VALUE, Integer.MAX_VALUE);

        // Read-only mode disables the title and shows the static list; edit mode shows the editor
        // and lets a tap anywhere on the page focus the title.
        if (!isEditable())
        {
            titleEdit.setEnabled(false);
            contentEdit.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleEdit.setEnabled(true);
            contentEdit.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);

            getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    titleEdit.requestFocus();
                    KeyboardUtils.showKeyboard(titleEdit);
                }
            });
        }
    }

    boolean isEditable()
    {
        return !readOnly;
    }

    /**
     * Only loss of focus is handled; gaining focus leaves the fields as they are.
     */
    public void onFocusChanged(boolean hasFocus, int position)
    {
        // Moving focus to getView() leaves neither field focused.
        if (hasFocus == false)
        {
            titleEdit.clearFocus();
            contentEdit.clearFocus();
            getView().requestFocus();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        // Each lifecycle hook here returns early when wasHidden() is true, so finding views,
        // reading arguments, registering and clearing are all skipped together.
        if (wasHidden())
            return;

        // onCreate dereferences these views, so they must be found here first.
        scrollView = (ViewScrollView) findView(R.id.scroll);
        scrollChild = findView(R.id.scroll_child);
        titleEdit = (EditText) findView(R.id.title);
        contentEdit = (ViewEditSubActions) findView(R.id.content_edit);
        contentView = (ViewSubActions) findView(R.id.content_view);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (wasHidden())
            return;
        // Unregisters on pause and registers again in onResume, so the activity tracks only
        // fragments that are currently resumed.
        ActionsActivity act = (ActionsActivity) getHostActivity();
        if (act != null)
            act.removeFragment(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (wasHidden())
            return;
        ActionsActivity act = (ActionsActivity) getHostActivity();
        if (act != null)
            act.addFragment(this);
    }

    @Override
    public String getAnalyticsCategory()
    {
        // For example "book/abc" gives "abc"; the result is null when there is no action or book.
        return action == null || action.getBook() == null ? null : action.getBook().replace("book/", "");
    }

    @Override
    public String getFragmentName()
    {
        return "PageAction";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden())
            return;
        action = getArguments().getParcelable("action");
        readOnly = getArguments().getBoolean("READ_ONLY");
        shared = getArguments().getBoolean("shared");
        analyticsContent = getArguments().getString("analytics_content");

        // Both listeners feed updateScrollFraction: scrolling moves the offset, and a layout
        // change alters the content height, so the fraction is recomputed in either case.
        scrollView.setListener(new ScrollListener() {
            @Override
            public void onScrolled(int scrollX, int scrollY) {
                scrollChanged(ActionFragment.this, scrollY);
            }
        });

        scrollChild.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                scrollChanged(ActionFragment.this, scrollView.getScrollOffsetY());
            }
        });

        contentEdit.setListener(this);
        populateViews();
    }

    /**
     * Highest share of the content seen so far, from 0 up to 1; it never decreases during the
     * fragment's life.
     */
    float scrollFraction;

    static void scrollChanged(ActionFragment fragment, int offset)
    {
        fragment.updateScrollFraction(offset);
    }

    /**
     * Measures the bottom edge of the viewport against the content height: an offset of 300 with
     * an 800-pixel viewport over 2200 pixels of content gives 1100 / 2200 = 0.5. It then keeps the
     * larger of that and the previous value and caps the result at 1.
     */
    private void updateScrollFraction(int offset)
    {
        float scrolled = (float) (offset + scrollView.getHeight());
        float scrollTotal = scrollChild.getHeight();
        float scrollFraction = scrolled / scrollTotal;
        scrollFraction = Math.max(this.scrollFraction, scrollFraction);
        scrollFraction = Math.min(scrollFraction, 1);

        this.scrollFraction = scrollFraction;
        reportScrollFraction();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.page_action;
    }

    @Override
    public void onPageShown()
    {
        super.onPageShown();
        reportScrollFraction();
    }

    public void onPageHidden()
    {

    }

    /**
     * Each checkbox toggle saves the whole Action at once; other sub-action edits trigger nothing
     * and wait for saveIfChanged.
     */
    @Override
    public void onSubActionChecked(SubAction action, List<SubAction> actions)
    {
        saveChanges();
    }

    @Override
    public void onSubActionsChanged(List<SubAction> actions)
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (wasHidden())
            return;

        titleEdit = null;
        contentEdit = null;
        contentView = null;
    }

    /**
     * Sends only while the page is visible to the user; onPageShown calls this again, so the value
     * is sent when the page comes into view.
     */
    private void reportScrollFraction()
    {
        if (isVisibleToUser())
        {
            ActionsActivity act = (ActionsActivity) getHostActivity();
            if (act != null)
                act.getAnalyticsDetail().update(action.getDocumentDbId(), scrollFraction);
        }
    }

    @Override
    public String getScreenName()
    {
        return "action";
    }
    @Override
    public Boolean getAnalyticsFlag()
    {
        // True only for a read-only page that is not shared.
        return readOnly && !shared;
    }
    @Override
    public String getAnalyticsSubtype()
    {
        return Analytics.getId(action);
    }
    @Override
    public String getAnalyticsExtra()
    {
        return action.getVital();
    }
    @Override
    public String getPageName()
    {
        // Null or empty analytics_content falls back to the base page name.
        if(TextUtils.isEmpty(analyticsContent))
            return super.getPageName();
        return analyticsContent;
    }
}
