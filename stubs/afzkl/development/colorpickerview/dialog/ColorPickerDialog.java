// Replacement for the colour picker dialog of afzkl's ColorPickerView library (not on Maven Central),
// with the app's own constructor: an AlertDialog showing a grid of colours, the old and the new colour,
// and OK / cancel buttons drawn with the icons, backgrounds and font the caller gives. OK runs the
// caller's listener (which reads getColor and dismisses); cancel just dismisses.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {
    private static final int[] COLORS = new int[]{
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000};
    private static final int COLUMNS = 5;

    private final float density;
    private final View newColorPanel;
    private final GridLayout grid;
    private int color;
    private boolean alphaSliderVisible;

    /**
     * anchorView and deviceMode are accepted as the app passes them; the dialog is placed like any
     * dialog (the caller sizes it itself on tablets).
     */
    public ColorPickerDialog(Context context, int initialColor, View anchorView, int deviceMode,
                             View.OnClickListener okListener, Typeface font, Drawable okIcon,
                             Drawable cancelIcon, Drawable okBackground, Drawable cancelBackground) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        color = initialColor;
        int gap = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout panels = new LinearLayout(context);
        panels.setOrientation(LinearLayout.HORIZONTAL);
        View oldColorPanel = new View(context);
        oldColorPanel.setBackgroundColor(initialColor);
        newColorPanel = new View(context);
        newColorPanel.setBackgroundColor(initialColor);
        panels.addView(oldColorPanel, new LinearLayout.LayoutParams(0, dp(40), 1));
        panels.addView(newColorPanel, new LinearLayout.LayoutParams(0, dp(40), 1));
        root.addView(panels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        for (int i = 0; i < COLORS.length; i++) {
            final int swatchColor = COLORS[i];
            View swatch = new View(context);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(swatchColor);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(40);
            params.height = dp(40);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            grid.addView(swatch, params);
        }
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridParams.gravity = Gravity.CENTER_HORIZONTAL;
        gridParams.topMargin = gap;
        root.addView(grid, gridParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button okButton = makeButton(context, android.R.string.ok, font, okIcon, okBackground);
        okButton.setOnClickListener(okListener);
        Button cancelButton = makeButton(context, android.R.string.cancel, font, cancelIcon, cancelBackground);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = gap;
        root.addView(buttons, buttonsParams);

        setView(root);
        selectColor(initialColor);
    }

    /**
     * The chosen colour; fully opaque unless the alpha slider is shown.
     */
    public int getColor() {
        return alphaSliderVisible ? color : (color | 0xFF000000);
    }

    /**
     * This dialog has no alpha slider; hiding it means colours are given fully opaque.
     */
    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
    }

    private void selectColor(int newColor) {
        color = newColor;
        newColorPanel.setBackgroundColor(newColor);
        for (int i = 0; i < grid.getChildCount(); i++) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(COLORS[i]);
            boolean selected = (COLORS[i] | 0xFF000000) == (newColor | 0xFF000000);
            swatch.setStroke(selected ? dp(3) : dp(1), selected ? Color.DKGRAY : Color.LTGRAY);
            grid.getChildAt(i).setBackground(swatch);
        }
    }

    private Button makeButton(Context context, int text, Typeface font, Drawable icon, Drawable background) {
        Button button = new Button(context);
        button.setText(text);
        if (font != null)
            button.setTypeface(font);
        if (icon != null)
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        if (background != null)
            button.setBackground(background);
        return button;
    }

    private int dp(int value) {
        return (int) (value * density);
    }
}
