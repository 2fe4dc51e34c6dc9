/*
 * Button that, when built from XML, reads a font asset name from the first StyleableIds.AssetFont
 * attribute and applies the matching typeface; with no name it keeps the default font.
 */
package com.veldenex.views.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.veldenex.MainApplication;

import app.ui.StyleableIds;

/**
 * Button that loads its font from assets
 */
public class AssetFontButton extends Button {

    public AssetFontButton(Context context, AttributeSet attrs) {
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
                // Casting the application context requires the running application to be
                // MainApplication; its helper's loadTypeface supplies the typeface for the asset
                // name.
                Typeface customFont = ((MainApplication) context.getApplicationContext()).getAnalyticsHelper()
                        .loadTypeface(context, fontAssetName.toString());
                setTypeface(customFont);
            }
        }
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        attributeArray.recycle();
    }

}
