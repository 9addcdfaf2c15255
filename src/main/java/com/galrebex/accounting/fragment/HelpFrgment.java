/*
 * Builds one help page entirely in code. getInstance stores the text in the arguments, and
 * onCreateView reads it back into a centred, padded TextView inside a ScrollView, so long entries
 * can scroll.
 */
package com.galrebex.accounting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.BaseActivity;

/**
 * One page of the activation help pager (Act_Activation_Wizard_Menu): a scrollable, centred text
 * taken from the R.array.help entry the pager passes in.
 */
public class HelpFrgment extends Fragment {

    /**
     * Argument key written by getInstance and read by onCreateView; both must use the same string
     * or the page shows no text.
     */
    private static final String KEY_TEXT = "HelpText";

    public static Fragment getInstance(String text) {
        HelpFrgment fragment = new HelpFrgment();
        Bundle args = new Bundle();
        args.putString(KEY_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the empty string when there are no arguments or no text, so setText never
        // gets null.
        String text = "";
        if (getArguments() != null && getArguments().getString(KEY_TEXT) != null)
            text = getArguments().getString(KEY_TEXT);

        float density = getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels by truncation; at density 2.0 this gives 32 px on every side.
        int padding = (int) (16 * density);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvHelp = new TextView(getActivity());
        tvHelp.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvHelp.setPadding(padding, padding, padding, padding);
        tvHelp.setGravity(Gravity.CENTER);
        tvHelp.setTextSize(15);
        tvHelp.setTextColor(Color.DKGRAY);
        tvHelp.setLineSpacing(0, 1.3f);
        // The custom font is used only once BaseActivity has loaded it; otherwise the system
        // typeface stays.
        if (BaseActivity.font_yekan != null)
            tvHelp.setTypeface(BaseActivity.font_yekan);
        tvHelp.setText(text);

        scrollView.addView(tvHelp);
        return scrollView;
    }
}
