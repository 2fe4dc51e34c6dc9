/*
 * Edits a checklist of SubAction steps, with one editable row per item. The subActions list is the
 * model: every add, insert, removal, replacement or text-size change rebuilds all rows from it.
 * Each row's handlers capture their SubAction and index at build time. Enter at the end of a row
 * inserts an empty row below and focuses it, and deleting in an empty row removes it and focuses
 * the row above. The listener hears structural changes and text edits through onSubActionsChanged
 * and check toggles through onSubActionChecked, each time receiving the live list.
 */
package com.veldenex.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldenex.core.db.documents.inlined.SubAction;
import com.underline.booktracker.R;

import app.util.KeyboardUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewEditSubActions extends FrameLayout
{
    public interface SubActionListener
    {
        void onSubActionsChanged(List<SubAction> subActions);
        void onSubActionChecked(SubAction subAction, List<SubAction> subActions);
    }

    List<SubAction> subActions = new ArrayList<SubAction>();

    TextView addItemButton;
    LinearLayout subActionsContainer;
	/**
	 * Size in pixels; 0 keeps the sizes from the layouts.
	 */
	float textSize;

    SubActionListener listener;

    public ViewEditSubActions(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View thisView = inflater.inflate(R.layout.view_edit_sub_action, null);
        thisView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(thisView);

        addItemButton = (TextView)thisView.findViewById(R.id.add_item);
        subActionsContainer = (LinearLayout)thisView.findViewById(R.id.sub_actions);

	    addItemButton.setOnClickListener(new ViewUtils.DebouncedClickListener(300L)
	    {
		    @Override
		    public void onDebouncedClick(View v)
		    {
			    addSubAction();
			    // addSubAction has already rebuilt the rows, so size minus one is the new empty
			    // row.
			    focusSubAction(subActions.size() - 1);
		    }
	    });
    }

    void addSubAction()
    {
        subActions.add(new SubAction(""));
        rebuildViews();

        if (listener != null)
        {
            listener.onSubActionsChanged(subActions);
        }
    }

    /**
     * position may run from 0 to the list size; the new row starts with an empty name.
     */
    void insertSubAction(int position)
    {
        subActions.add(position, new SubAction(""));
        rebuildViews();

        if (listener != null)
        {
            listener.onSubActionsChanged(subActions);
        }
    }

    void removeSubAction(SubAction subAction)
    {
        // Removes the first element equal to the given one.
        subActions.remove(subAction);
        rebuildViews();

        if (listener != null)
        {
            listener.onSubActionsChanged(subActions);
        }
    }

	void focusSubAction(int position)
	{
		// position must name an existing row, because the child lookup is used without a null
		// check.
		View view = subActionsContainer.getChildAt(position);
		EditText name = (EditText)view.findViewById(R.id.name);
		name.requestFocus();

		KeyboardUtils.showKeyboard(name);
	}

    void rebuildViews()
    {
        // All rows are recreated, so focus and cursor are lost; callers refocus afterwards.
        subActionsContainer.removeAllViews();

	    if (textSize != 0)
	    {
		    addItemButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    }

        for (int i=0; i<subActions.size(); i++)
        {
            final SubAction subAction = subActions.get(i);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View thisView = inflater.inflate(R.layout.item_edit_sub_action, null);
            subActionsContainer.addView(thisView);

            final View deleteButton = thisView.findViewById(R.id.delete);
            final ViewEditTextInsertDelete name = (ViewEditTextInsertDelete)thisView.findViewById(R.id.name);
            final CheckedTextView checkedView = (CheckedTextView)thisView.findViewById(R.id.check);
            final TextView textSizeDummy = (TextView)thisView.findViewById(R.id.text_size_dummy);

	        final int position = i;

            deleteButton.setOnClickListener(new ViewUtils.DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    removeSubAction(subAction);

	                // Removing the first row leaves focus unset. Otherwise the row above gets
	                // focus, and its index is unchanged by the removal.
	                if (position > 0)
	                {
		                focusSubAction(position - 1);
	                }
                }
            });

            checkedView.setChecked(subAction.getIsChecked());
            checkedView.setOnClickListener(new ViewUtils.DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    // The check state is toggled by hand and then copied into the SubAction.
                    checkedView.setChecked(!checkedView.isChecked());
                    subAction.setIsChecked(checkedView.isChecked());
                    // One text color marks checked items and another marks unchecked ones,
                    // matching the initial colors set below.
                    name.setTextColor(subAction.getIsChecked() ? -5062962 : -16777216);

                    if (listener != null)
                    {
                        listener.onSubActionChecked(subAction, subActions);
                    }
                }
            });

            // Set before the text watcher is attached, so filling the row does not notify the
            // listener.
            name.setText(subAction.getName());
            name.setTextColor(subAction.getIsChecked() ? -5062962 : -16777216);

	        if (textSize != 0)
			{
		        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		        textSizeDummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	        }

	        // The first row gets its own hint; later rows share another.
	        if (i == 0)
	        {
		        name.setHint(R.string.action_hint_1st_step);
	        }
	        else
	        {
		        name.setHint(R.string.action_hint_next_step);
	        }

            name.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // The delete button is shown only while this row's field has focus.
                    deleteButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            });

            name.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Edits the SubAction in place, so the list stays current without a rebuild.
                    subAction.setName(s.toString());

                    if (listener != null)
                    {
                        listener.onSubActionsChanged(subActions);
                    }
                }
            });

            final int itemPosition = i;

            name.setInsertDeleteListener(new ViewEditTextInsertDelete.InsertDeleteListener()
            {
                @Override
                public void onDelete(EditText view)
                {
                    removeSubAction(subAction);

	                if (itemPosition > 0)
	                {
		                focusSubAction(itemPosition - 1);
	                }
                }

                @Override
                public void onInsert(EditText view)
                {
                    // Example: Enter at the end of the row at index 1 inserts an empty row at
                    // index 2 and focuses it.
                    insertSubAction(itemPosition + 1);

	                focusSubAction(itemPosition + 1);
                }
            });
        }
    }

    public List<SubAction> getSubActions()
    {
        return subActions;
    }

    public List<SubAction> getSubActionsCopy()
    {
        // Builds a new list of new SubAction instances made from each item, so adding to or
        // removing from the result does not touch the view's list.
        List<SubAction> subActionsCopy = new ArrayList<SubAction>();

        for (SubAction subAction : subActions)
        {
            subActionsCopy.add(new SubAction(subAction));
        }

        return subActionsCopy;
    }

    public void setListener(SubActionListener listener)
    {
        this.listener = listener;
    }

    public void setSubActions(List<SubAction> subActions)
    {
        // The list is copied into a new one and the rows are rebuilt, without a listener call.
        this.subActions = new ArrayList<SubAction>(subActions);

        rebuildViews();
    }

	public void setTextSize(float textSize)
	{
		// Pixels, applied to the add button and to every row on the rebuild.
		this.textSize = textSize;
		rebuildViews();
	}
}
