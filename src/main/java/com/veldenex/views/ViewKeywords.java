/*
 * Edits a list of keyword tags. Typing a space or newline commits the field's text, with all
 * spaces and newlines stripped, as a new keyword and clears the field. A delete key on the empty
 * field drops the last keyword, and tapping a tag removes that keyword. Each change updates the
 * list, notifies the listener, then rebuilds the tag views from the list.
 */
package com.veldenex.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.underline.booktracker.R;

import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewKeywords extends FrameLayout
{
    public interface KeywordsListener
    {
        /**
         * added is TRUE after an addition, FALSE after a removal and null when the whole list is
         * replaced; keywords is the live list.
         */
        void onKeywordsChanged(List<String> keywords, Boolean added);
    }


    /**
     * The same list instance is kept for the view's life and is returned by getKeyWords.
     */
    List<String> keywords = new ArrayList<String>();

    LinearLayout keywordsContainer;
    ViewEditTextInsertDelete keywordInput;

    KeywordsListener listener;

    public ViewKeywords(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View thisView = inflater.inflate(R.layout.view_edit_keywords, null);
        thisView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(thisView);

        keywordsContainer = (LinearLayout)thisView.findViewById(R.id.keywords);

        keywordInput = (ViewEditTextInsertDelete)thisView.findViewById(R.id.edit_keyword);
        keywordInput.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable e)
            {
                String s = e.toString();
                // Example: 'poetry ' adds 'poetry'; a lone space adds nothing but still clears the
                // field; pasting 'a b' adds 'ab'.
                if (s.contains(" ") || s.contains("\n"))
                {
                    s = s.replace(" ", "");
                    s = s.replace("\n", "");

                    if (!TextUtils.isEmpty(s))
                    {
                        addKeyword(s);
                    }

                    // Clearing runs this watcher again on empty text, which contains no space or
                    // newline, so it stops there.
                    e.clear();
                }
            }
        });

        keywordInput.setInsertDeleteListener(new ViewEditTextInsertDelete.InsertDeleteListener()
        {
            // Insert requests are ignored; only the delete request on an empty field is handled.
            @Override public void onInsert(EditText view) {}
            @Override public void onDelete(EditText view) { removeLastKeyword(); }
        });
    }

    void addKeyword(String keyword)
    {
        keywords.add(keyword);

        if (listener != null)
        {
            listener.onKeywordsChanged(keywords, Boolean.TRUE);
        }

        refreshKeywordViews();
    }

    void removeLastKeyword()
    {
        // With no keywords, nothing changes and the listener is not called.
        if (keywords.size() > 0)
        {
            keywords.remove(keywords.size() - 1);

            if (listener != null)
            {
                listener.onKeywordsChanged(keywords, Boolean.FALSE);
            }

            refreshKeywordViews();
        }
    }

    void removeKeyword(String keyword)
    {
        // Duplicates are allowed, so tapping either of two equal tags removes the first
        // occurrence.
        keywords.remove(keyword);

        if (listener != null)
        {
            listener.onKeywordsChanged(keywords, Boolean.FALSE);
        }

        refreshKeywordViews();
    }

    void refreshKeywordViews()
    {
        // All tags are recreated, each with a handler that captures its own keyword.
        keywordsContainer.removeAllViews();

        for (final String keyword : keywords)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View thisView = inflater.inflate(R.layout.item_keyword, null);
            keywordsContainer.addView(thisView);

            TextView keywordText = (TextView)thisView.findViewById(R.id.keyword);
            keywordText.setText(keyword);

            thisView.setOnClickListener(new ViewUtils.DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    removeKeyword(keyword);
                }
            });
        }
    }

    public List<String> getKeyWords()
    {
        return keywords;
    }

    public void setKeywords(List<String> keywords)
    {
        // The contents are replaced in the existing list instead of swapping the instance, and the
        // listener is told with a null flag.
        this.keywords.clear();
        this.keywords.addAll(keywords);

        if (listener != null)
        {
            listener.onKeywordsChanged(this.keywords, null);
        }

        refreshKeywordViews();
    }

    public void setListener(KeywordsListener listener)
    {
        this.listener = listener;
    }
}
