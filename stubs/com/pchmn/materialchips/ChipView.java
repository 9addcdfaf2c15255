// Replacement for material-chips' ChipView: a rounded chip with a label (id R.id.label) and an
// optional delete button (id R.id.delete_button), built in code; the ids are the app's, as the callers
// look the parts up with findViewById.
package com.pchmn.materialchips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrebex.accounting.R;

public class ChipView extends RelativeLayout {
    private final LinearLayout content;
    private final TextView label;
    private final ImageButton deleteButton;
    private String labelText;

    public ChipView(Context context) {
        this(context, null);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (32 * density);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(height / 2f);
        content.setBackground(background);
        content.setPadding((int) (12 * density), 0, (int) (4 * density), 0);

        label = new TextView(context);
        label.setId(R.id.label);
        label.setTextColor(Color.parseColor("#DE000000"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setSingleLine(true);
        content.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        deleteButton = new ImageButton(context);
        deleteButton.setId(R.id.delete_button);
        deleteButton.setBackgroundColor(Color.TRANSPARENT);
        deleteButton.setPadding(0, 0, 0, 0);
        deleteButton.setVisibility(GONE);
        int buttonSize = (int) (24 * density);
        content.addView(deleteButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
    }

    public String getLabel() {
        return labelText;
    }

    public void setLabel(String text) {
        labelText = text;
        label.setText(text);
    }

    public void setDeletable(boolean deletable) {
        deleteButton.setVisibility(deletable ? VISIBLE : GONE);
    }

    public void setDeleteIcon(Drawable icon) {
        deleteButton.setImageDrawable(icon);
    }

    public void setOnChipClicked(OnClickListener listener) {
        content.setOnClickListener(listener);
    }

    public void setOnDeleteClicked(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }
}
