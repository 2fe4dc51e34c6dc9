/*
 * EditText that applies a font asset named in the StyleableIds.AssetFont attributes, reports every
 * selection change to an optional listener, and treats a NullPointerException thrown during
 * long-click handling as a handled long click.
 */
package com.veldenex.views.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.veldenex.MainApplication;

import app.ui.StyleableIds;

/**
 * EditText that loads its font from assets
 */
public class AssetFontEditText extends EditText {

    /**
     * Called after the framework has updated the selection, with the new start and end offsets.
     */
    public interface OnSelectionChangedListener {
        void selectionChanged(int selStart, int selEnd);
    }


    /**
     * Null means no one is notified; only one listener is held, and a later setter call replaces
     * it.
     */
    private OnSelectionChangedListener selectionListener;


    public AssetFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, StyleableIds.AssetFont);
        String fontAssetName = attributeArray.getString(0);
        if (!TextUtils.isEmpty(fontAssetName)) {
            // Edit mode loads the asset directly; otherwise the application supplies the typeface
            if (isInEditMode()) {
                Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontAssetName.toString());
                setTypeface(customFont);
            } else {
                // Requires the application object to be MainApplication, whose helper loads the
                // typeface by asset name.
                Typeface customFont = ((MainApplication) context.getApplicationContext()).getAnalyticsHelper()
                        .loadTypeface(context, fontAssetName.toString());
                setTypeface(customFont);
            }
        }
        // Recycled once the name has been read; the array must not be used afterwards.
        attributeArray.recycle();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.selectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean performLongClick() {
        // Returns true, meaning handled, when the framework's long-click code throws a
        // NullPointerException, so the exception does not propagate to the caller.
        try {
            return super.performLongClick();
        } catch (NullPointerException e) {
            return true;
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Same handling as the no-argument form, for a long click at a touch position.
     */
    @Override
    public boolean performLongClick(float x, float y) {
        try {
            return super.performLongClick(x, y);
        } catch (NullPointerException e) {
            return true;
        }
    }
}
