/*
 * Edit field that reports two gestures to an optional listener. Pressing Enter, or typing a
 * newline, while the selection start sits at the end of the text requests an insert. A delete key
 * on an empty field requests a delete. A typed trailing newline is removed after the insert is
 * reported, and the Enter key never adds one.
 */
package com.veldenex.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.veldenex.views.font.AssetFontEditText;

public class ViewEditTextInsertDelete extends AssetFontEditText
{
    public interface InsertDeleteListener
    {
        void onInsert(EditText view);
        void onDelete(EditText view);
    }

    InsertDeleteListener insertDeleteListener;

    public ViewEditTextInsertDelete(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initNewlineWatcher();
    }

    private void initNewlineWatcher()
    {
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int selStart = getSelectionStart();
                int selEnd = getSelectionEnd();
                int sel = Math.max(selStart, selEnd);
                // Fires only when the selection start is at the end of the text and not before the
                // selection end, and the last character is a newline. For example, the text Buy
                // milk followed by a newline has length 9, and a cursor at 9 reports an insert.
                if (insertDeleteListener != null && s.length() > 0 && (sel == selStart) && (sel == s.length()) &&  (s.charAt(s.length() - 1) == '\n'))
                {
                    insertDeleteListener.onInsert(ViewEditTextInsertDelete.this);
                    // The listener runs first, then the trailing newline is dropped from this
                    // field's text.
                    s.delete(s.length() - 1, s.length());
                }
            }
        });
    }

    @Override
    public void onEditorAction(int actionCode)
    {
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The mask keeps only the action code.
        if ((event.getAction() & 0xff) == KeyEvent.ACTION_DOWN)
        {
            int keyCodeInt = event.getKeyCode();

            if (keyCodeInt == KeyEvent.KEYCODE_ENTER)
            {
                int selStart = getSelectionStart();
                int selEnd = getSelectionEnd();
                int sel = Math.max(selStart, selEnd);
                if (insertDeleteListener != null && sel == selStart && sel == getText().length())
                {
                    insertDeleteListener.onInsert(this);
                }

                // Enter is consumed even when no insert is reported, so the key never places a
                // newline.
                return true;
            }
            else if (keyCodeInt == KeyEvent.KEYCODE_DEL || keyCodeInt == KeyEvent.KEYCODE_FORWARD_DEL)
            {
                // Delete keys are consumed only for an empty field with a listener; otherwise
                // normal deletion runs.
                if (insertDeleteListener != null && TextUtils.isEmpty(getText().toString()))
                {
                    insertDeleteListener.onDelete(this);

                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setInsertDeleteListener(InsertDeleteListener insertDeleteListener)
    {
        this.insertDeleteListener = insertDeleteListener;
    }
}
