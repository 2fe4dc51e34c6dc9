/*
 * Wraps an inflated search field with a clear button and a working indicator. Its own text watcher
 * and editor-action listener pass every event on to optional outside listeners, then recompute the
 * clear button. The button shows only when the field has text and no work is in progress.
 * setWorking toggles the indicator and the working flag that this check reads.
 */
package com.veldenex.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldenex.core.analytics.Analytics;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.ViewUtils;

public class ViewBooksSearchBar extends FrameLayout
{
	EditText searchEditText;
	View clearButton;
	View workingView;
	/**
	 * While true, the clear button stays hidden whatever the text.
	 */
	boolean working;

	TextWatcher externalTextWatcher;
	TextView.OnEditorActionListener externalEditorActionListener;

	public ViewBooksSearchBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.view_books_search_bar, null));

		searchEditText = (EditText)findViewById(R.id.book_search_item_search);
		clearButton = findViewById(R.id.book_search_item_x);
		workingView = findViewById(R.id.book_search_working);

		clearButton.setOnClickListener(new ViewUtils.DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				// Emptying the field runs the text watcher below, which hides the clear button;
				// the click is logged only when an enclosing activity is found.
				searchEditText.setText("");

				BaseActivity baseActivity = ViewUtils.findActivity(ViewBooksSearchBar.this);
				if (baseActivity != null)
				{
					Analytics.getInstance().logClick(Analytics.ClickId.clear, baseActivity.getAnalyticsContext());
				}
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The clear button is refreshed first. The outside listener's result decides
				// whether the action is consumed, and with no listener the default handling runs.
				setXVisibility(!working);

				if (externalEditorActionListener != null)
				{
					return externalEditorActionListener.onEditorAction(v, actionId, event);
				}

				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after)
			{
				if (externalTextWatcher != null)
				{
					externalTextWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (externalTextWatcher != null)
				{
					externalTextWatcher.onTextChanged(s, start, before, count);
				}

				// Called after forwarding, so the button reflects the text as just changed.
				setXVisibility(!working);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (externalTextWatcher != null)
				{
					externalTextWatcher.afterTextChanged(s);
				}
			}
		});
	}

	/**
	 * Either may be null; a null slot just stops forwarding for that kind of event.
	 */
	public void setTextListeners(TextWatcher watcher, TextView.OnEditorActionListener actionListener)
	{
		externalTextWatcher = watcher;
		externalEditorActionListener = actionListener;
	}

	@Override
	public void clearFocus()
	{
		super.clearFocus();

		if (searchEditText != null)
		{
			searchEditText.clearFocus();
		}
	}

	public EditText getSearch()
	{
		return searchEditText;
	}

	/**
	 * Only the inner field is enabled or disabled; the frame's own enabled state is left as it is.
	 */
	@Override public void setEnabled(boolean enabled)
	{
		if (searchEditText != null)
		{
			searchEditText.setEnabled(enabled);
		}
	}

	public void setWorking(boolean isWorking)
	{
		workingView.setVisibility(isWorking ? View.VISIBLE : View.GONE);
		// The flag is stored before the refresh so the clear button uses the new state.
		this.working = isWorking;
		setXVisibility(!working);

	}

	void setXVisibility(boolean shouldShow)
	{
		if (shouldShow)
		{
			clearButton.setVisibility(TextUtils.isEmpty(searchEditText.getText()) ? View.GONE : View.VISIBLE);
		}
		else
		{
			clearButton.setVisibility(View.GONE);
		}
	}
}
