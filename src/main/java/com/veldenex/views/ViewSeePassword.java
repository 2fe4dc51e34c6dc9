package com.veldenex.views;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.underline.booktracker.R;

/**
 * An eye beside the password field: a tap shows the typed password, the next tap hides it again.
 * It works on the field with id password next to it.
 */
public class ViewSeePassword extends ImageView implements View.OnClickListener {
    private boolean shown;

    public ViewSeePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.ic_menu_view);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!(getParent() instanceof View)) {
            return;
        }
        EditText password = ((View) getParent()).findViewById(R.id.password);
        if (password == null) {
            return;
        }
        shown = !shown;
        int selection = password.getSelectionEnd();
        password.setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance());
        if (selection >= 0) {
            password.setSelection(selection);
        }
        setAlpha(shown ? 1f : 0.5f);
    }
}
