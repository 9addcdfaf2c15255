/*
 * Holds two typefaces loaded from fixed asset paths. The Context constructor loads both at once,
 * while the no-argument constructor leaves both fields null.
 */
package group.pals.android.lib.ui.lockpattern.widget.tools;

import android.content.Context;
import android.graphics.Typeface;

public class Font {
    public Typeface font_default_byekan;
    public Typeface font_default_roboto;

    public Font() {
    }

    public Font(Context context) {
        font_default_byekan = Typeface.createFromAsset(context.getAssets(), "fonts/BYEKAN.TTF");
        font_default_roboto = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO-BOLD_0.TTF");
    }
}
