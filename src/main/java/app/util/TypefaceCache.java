/*
 * Loads each font asset once and keeps the Typeface in a map keyed by asset path, so later calls
 * for the same path reuse it.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * A very simple {@link Typeface} cache to minimize file access.
 */
public class TypefaceCache
{
    Map<String, Typeface> typefaces = new HashMap<>();

    public Typeface loadTypeface(Context context, String fontAsset)
    {
        AssetManager assetManager = context.getAssets();
        Typeface typeface = typefaces.get(fontAsset);
        // A failed load caches nothing and returns null, so the next call tries the asset again.
        if (typeface == null)
        {
            try
            {
                typeface = Typeface.createFromAsset(assetManager, fontAsset);
                typefaces.put(fontAsset, typeface);
            }
            catch (Throwable t)
            {
            }
        }
        return typeface;
    }
}
