package com.veldenex.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.veldenex.core.db.documents.inlined.SubAction;

import java.util.List;

/**
 * The steps of an action as a checklist, for reading. Where the list is not read-only, a tap on a
 * step checks or unchecks it.
 */
public class ViewSubActions extends LinearLayout {
    public ViewSubActions(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows at most maxCount steps, each on at most maxLines lines.
     */
    public void populate(List<SubAction> subActions, boolean readOnly, int maxCount, int maxLines) {
        removeAllViews();
        if (subActions == null) {
            return;
        }
        TypedValue checkMark = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, checkMark, true);
        int count = Math.min(maxCount, subActions.size());
        for (int i = 0; i < count; i++) {
            final SubAction subAction = subActions.get(i);
            final CheckedTextView row = new CheckedTextView(getContext());
            row.setCheckMarkDrawable(checkMark.resourceId);
            row.setText(subAction.getName());
            row.setMaxLines(maxLines);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setChecked(subAction.getIsChecked());
            if (!readOnly) {
                row.setOnClickListener(v -> {
                    subAction.setIsChecked(!subAction.getIsChecked());
                    row.setChecked(subAction.getIsChecked());
                });
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
