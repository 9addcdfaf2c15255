package group.pals.android.lib.ui.lockpattern.widget.tools;

import android.content.Context;
import android.graphics.Typeface;

public class Tools {

    public Typeface getFont(Context context, String fontName) {

        // fontName is not read. This always returns the BYEKAN typeface, loading both fonts each
        // call.
        return new Font(context).font_default_byekan;
    }
}
