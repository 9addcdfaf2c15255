/*
 * Builds one intro page in code from the page number in the arguments. The number indexes three
 * parallel tables: the two icons, the caption and the background colour. Fixed view ids and a root
 * tag let the pager's transformer find and move the views. A missing or out-of-range number falls
 * back to the first page.
 */
package com.galrebex.accounting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.util.Keys;

/**
 * One of the five intro pages of Act_Intro. The page number arrives under Keys.PageNumber. The
 * root carries the tag "Number1".."Number5" and holds the two icons and the text that the pager's
 * DepthPageTransformer moves (fragmentIntro_ivIcon1, fragmentIntro_ivIcon2, fragmentIntro_ivText).
 */
public class IntroFragment extends Fragment {

    /**
     * One row per page, left icon first and right icon second; row i pairs with TEXTS[i] and
     * COLORS[i], so the three tables must keep the same length.
     */
    private static final int[][] ICONS = {
            {R.drawable.bank, R.drawable.money},
            {R.drawable.img_transaction_sign_income, R.drawable.img_transaction_sign_expense},
            {R.drawable.img_report_chart, R.drawable.ic_reportlist_subject},
            {R.drawable.img_transaction_icon_cheque, R.drawable.img_transaction_icon_installment},
            {R.drawable.ic_backup, R.drawable.ic_act_after_sign}
    };

    private static final String[] TEXTS = {
            "حساب\u200cهای بانکی، نقدی و اشخاص را در یک جا داشته باشید",
            "دریافت\u200cها و پرداخت\u200cهای روزانه را با دسته\u200cبندی ثبت کنید",
            "با گزارش\u200cها و نمودارها ببینید پولتان کجا خرج می\u200cشود",
            "چک\u200cها، اقساط و بودجه\u200cها را به موقع یادآوری کنید",
            "از اطلاعات خود پشتیبان بگیرید و برنامه را با رمز ببندید"
    };

    /**
     * Each entry goes through Color.parseColor, so it must remain a valid #rrggbb string.
     */
    private static final String[] COLORS = {"#f6efe8", "#eef4ef", "#eef1f6", "#f6f1e6", "#f3eef5"};

    public IntroFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page = 0;
        if (getArguments() != null)
            page = getArguments().getInt(Keys.PageNumber.name(), 0);
        // The bounds are checked against TEXTS only, so ICONS and COLORS need at least as many
        // rows; a page number of 7 or -1 both show page 0.
        if (page < 0 || page >= TEXTS.length)
            page = 0;

        float density = getResources().getDisplayMetrics().density;
        // 96 dp icons and 24 dp margins; at density 2.0 that is 192 px and 48 px.
        int iconSize = (int) (96 * density);
        int margin = (int) (24 * density);

        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.parseColor(COLORS[page]));
        // The transformer reads this tag on every page; page 3 is the one whose icon is scaled.
        root.setTag("Number" + (page + 1));

        ImageView ivIcon1 = new ImageView(getActivity());
        ivIcon1.setId(R.id.fragmentIntro_ivIcon1);
        ivIcon1.setImageResource(ICONS[page][0]);
        RelativeLayout.LayoutParams lpIcon1 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // Both icons hang from the top of the page. The left one sits 3 margins down and the right
        // one 5 margins down (144 px and 240 px at density 2.0), which staggers them.
        lpIcon1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpIcon1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpIcon1.setMargins(margin, margin * 3, margin, margin);
        root.addView(ivIcon1, lpIcon1);

        ImageView ivIcon2 = new ImageView(getActivity());
        ivIcon2.setId(R.id.fragmentIntro_ivIcon2);
        ivIcon2.setImageResource(ICONS[page][1]);
        RelativeLayout.LayoutParams lpIcon2 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lpIcon2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpIcon2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpIcon2.setMargins(margin, margin * 5, margin, margin);
        root.addView(ivIcon2, lpIcon2);

        TextView ivText = new TextView(getActivity());
        ivText.setId(R.id.fragmentIntro_ivText);
        ivText.setText(TEXTS[page]);
        ivText.setTextSize(18);
        // Caption colour is fixed and does not follow the page background.
        ivText.setTextColor(Color.parseColor("#494038"));
        ivText.setGravity(Gravity.CENTER);
        if (BaseActivity.font_yekan != null)
            ivText.setTypeface(BaseActivity.font_yekan);
        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpText.addRule(RelativeLayout.CENTER_VERTICAL);
        lpText.setMargins(margin, margin * 4, margin, margin);
        root.addView(ivText, lpText);

        return root;
    }
}
