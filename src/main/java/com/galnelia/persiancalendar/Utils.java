package com.galnelia.persiancalendar;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galnelia.tools.Lang;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import java.util.Locale;

/**
 * Text helpers of the month view: digits, titles and weekday initials.
 */
public class Utils {

    private static Utils instance;

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final char[] LATIN_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private static final String[] monthNameEn = {"Farvardin", "Ordibehesht", "Khordad", "Tir",
            "Mordad", "Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand"};

    /**
     * Persian initials, Saturday first. The Persian header is filled right to left, so entry 0
     * sits in the rightmost column.
     */
    public String[] firstCharOfDaysOfWeekName = {"ش", "ی", "د", "س", "چ", "پ", "ج"};

    /*
     * The other languages are filled left to right, and the day cells keep the Persian layout
     * (Saturday in the rightmost column), so these run from Friday to Saturday.
     */
    public String[] firstEnCharOfDaysOfWeekName = {"F", "T", "W", "T", "M", "S", "S"};
    public String[] firstFrCharOfDaysOfWeekName = {"V", "J", "M", "M", "L", "D", "S"};
    public String[] firstGmCharOfDaysOfWeekName = {"F", "D", "M", "D", "M", "S", "S"};
    public String[] firstSpCharOfDaysOfWeekName = {"V", "J", "X", "M", "L", "D", "S"};
    public String[] firstDuCharOfDaysOfWeekName = {"V", "D", "W", "D", "M", "Z", "Z"};

    private Typeface typeface;

    private Utils() {
    }

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * Gives the text view the Persian font of the app (fonts/BYEKAN.TTF in the assets).
     */
    public void prepareTextView(TextView textView) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/BYEKAN.TTF");
        }
        textView.setTypeface(typeface);
    }

    /**
     * True when the device is set to Afghanistan, where the months have their Dari names.
     */
    public boolean isDariVersion(FragmentActivity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        Locale locale = configuration.locale != null ? configuration.locale : Locale.getDefault();
        return "AF".equals(locale.getCountry()) || "prs".equals(locale.getLanguage());
    }

    /**
     * Persian digits for the Persian view, Latin digits for every other language.
     */
    public char[] preferredDigits(FragmentActivity activity, String language) {
        return Lang.Language_Fa.equals(language) ? PERSIAN_DIGITS : LATIN_DIGITS;
    }

    public String formatNumber(int number, char[] digits) {
        String text = String.valueOf(number);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c >= '0' && c <= '9' ? digits[c - '0'] : c);
        }
        return sb.toString();
    }

    /**
     * For example "مهر ۱۴۰۲".
     */
    public String getMonthYearTitle(PersianDate date, char[] digits) {
        return date.getMonthName() + " " + formatNumber(date.getYear(), digits);
    }

    /**
     * For example "Mehr 1402".
     */
    public String getMonthYearTitleEn(PersianDate date, char[] digits) {
        return monthNameEn[date.getMonth() - 1] + " " + formatNumber(date.getYear(), digits);
    }
}
