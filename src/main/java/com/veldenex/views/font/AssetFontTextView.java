/*
 * TextView that, when inflated with attributes, applies the font asset named in the first
 * StyleableIds.AssetFont attribute; long clicks that throw a NullPointerException inside the
 * framework are reported as handled.
 */
package com.veldenex.views.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldenex.MainApplication;

import app.ui.StyleableIds;

/**
 * AssetFontTextView - load the font from assets
 */
public class AssetFontTextView extends TextView {

    public AssetFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    /**
     * An empty or missing name leaves the default typeface; outside edit mode the application,
     * which must be MainApplication, loads the typeface, and the attribute array is recycled
     * afterwards.
     */
    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, StyleableIds.AssetFont);
        String fontAssetName = attributeArray.getString(0);
        if (!TextUtils.isEmpty(fontAssetName)) {
            // Edit mode loads the asset directly; otherwise the application supplies the typeface
            if (isInEditMode()) {
                Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontAssetName.toString());
                setTypeface(customFont);
            } else {
                Typeface customFont = ((MainApplication) context.getApplicationContext()).getAnalyticsHelper()
                        .loadTypeface(context, fontAssetName.toString());
                setTypeface(customFont);
            }
        }
        attributeArray.recycle();
    }

    @Override
    public boolean performLongClick() {
        // A NullPointerException from the framework's long-click handling makes this return true
        // instead of propagating.
        try {
            return super.performLongClick();
        } catch (NullPointerException e) {
            return true;
        }
    }

    /**
     * Code-only constructor: there are no attributes, so no custom font is applied.
     */
    public AssetFontTextView(Context context) {
        super(context);
    }

    /**
     * Takes a default style attribute, then applies the font like the two-argument constructor.
     */
    public AssetFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    @Override
    public boolean performLongClick(float x, float y) {
        try {
            // Same handling as the no-argument form, for a long click at a touch position.
            return super.performLongClick(x, y);
        } catch (NullPointerException e) {
            return true;
        }
    }
}
