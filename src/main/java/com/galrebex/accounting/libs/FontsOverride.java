package com.galrebex.accounting.libs;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (e.g. "DEFAULT") with a font from the assets'
 * fonts folder, so views without their own typeface use it.
 */
public class FontsOverride {

    /**
     * fontAssetName is a file name inside assets/fonts, e.g. "BYEKAN.TTF". Any failure (missing
     * asset, field not found or not writable) leaves the default face as it was.
     */
    public static void setDefaultFont(Activity context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontAssetName);
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (Throwable e) {
            Log.e("FontsOverride", "Could not replace " + staticTypefaceFieldName + ": " + e);
        }
    }
}
