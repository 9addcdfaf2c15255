package group.pals.android.lib.ui.lockpattern.widget.tools;

import android.content.Context;
import android.graphics.Typeface;

public class Tools {

    public Typeface getFont(Context context, String fontName) {

        // A ROBOTO name gives the Roboto typeface; any other gives BYEKAN. Both fonts load each call.
        Font font = new Font(context);
        return fontName.toUpperCase().startsWith("ROBOTO") ? font.font_default_roboto : font.font_default_byekan;
    }
}
