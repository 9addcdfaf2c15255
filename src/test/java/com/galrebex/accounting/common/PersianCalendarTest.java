/*
 * Drives the Jalali date picker through a cheque edit form under Robolectric. openChequeDatedOn
 * stores a paid cheque for a Gregorian day and opens Act_Add_Check in edit mode. Each test then
 * clicks the form's date button and inspects the dialog found under the "dlgPersian" tag.
 * shownMonth maps the pager's current item to the child fragment whose "offset" argument matches,
 * title reads that page's first child, and day finds a cell by its Persian-digit label. The form
 * button shows Latin digits while the month pages use Persian ones, so expected page strings are
 * built with fa. Every click is followed by AppFlow.idle so posted work settles before the next
 * assertion.
 */
package com.galrebex.accounting.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ULocale;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.Act_Add_Check;
import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Jalali month picker (PersianCalendar dialog + MonthFragment pages) as a form opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersianCalendarTest {

    /**
     * Persian digits in ASCII digit order, so FA[c - '0'] converts a single decimal digit; fa
     * depends on this order.
     */
    private static final char[] FA = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    @Test
    public void chequeDatePickerOpensOnItsJalaliMonthAndReturnsTheTappedDay() throws Exception {
        // 20 March 2024 is 1 Farvardin 1403.
        FragmentActivity form = openChequeDatedOn(2024, Calendar.MARCH, 20);
        Button date = form.findViewById(R.id.btnDatePicker);
        // The form button renders the day, the month name and the year with Latin digits, unlike
        // the picker's pages.
        assertEquals("1 فروردین 1403", date.getText().toString());

        date.performClick();
        // The dialog is shown through a fragment transaction; idling lets it commit before
        // dialog() looks it up by tag.
        AppFlow.idle(500);
        DialogFragment dialog = dialog(form);
        // The header mirrors the starting date: tvDay holds the bare day and tvMonth holds the
        // month name joined to the year with no space between them.
        assertEquals("1", header(dialog, R.id.tvDay));
        assertEquals("فروردین1403", header(dialog, R.id.tvMonth));
        // The pager opens on the cheque's own month, titled with the month name, a space and the
        // year in Persian digits, built here as fa(1403).
        assertEquals("فروردین ۱۴۰۳", title(shownMonth(dialog)));

        // Tapping a cell only moves the selection into the header; the form button keeps its old
        // text until Ok is pressed.
        day(shownMonth(dialog), 15).performClick();
        AppFlow.idle(500);
        assertEquals("15", header(dialog, R.id.tvDay));
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        AppFlow.idle(500);

        assertEquals("15 فروردین 1403", date.getText().toString());
        // Passes if the fragment is detached, its dialog is gone, or the dialog is no longer
        // showing.
        assertFalse(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void cancelGivesBackTheStartingDateAndTodayReturnsToTheCurrentMonth() throws Exception {
        // 10 Esfand 1402 (29 February 2024): the month before the year turns.
        FragmentActivity form = openChequeDatedOn(2024, Calendar.FEBRUARY, 29);
        Button date = form.findViewById(R.id.btnDatePicker);
        // 29 February 2024 stored at noon is shown as day 10 of the last Jalali month of 1402.
        assertEquals("10 اسفند 1402", date.getText().toString());

        date.performClick();
        AppFlow.idle(500);
        DialogFragment dialog = dialog(form);
        assertEquals("اسفند ۱۴۰۲", title(shownMonth(dialog)));

        // Today jumps the pager to the current month whatever the cheque's date, so the expected
        // month is computed from the real clock.
        dialog.getDialog().findViewById(R.id.btnToday).performClick();
        AppFlow.idle(500);
        // ICU's Persian calendar as an independent reference for today's Jalali month.
        android.icu.util.Calendar now = android.icu.util.Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        now.setTimeInMillis(new java.util.Date().getTime());
        View current = shownMonth(dialog);
        // ICU's MONTH is zero-based, which matches the index monthName uses into
        // MonthNameCalendarShamsi; the year is converted with fa to match the page title.
        assertEquals(monthName(form, now.get(android.icu.util.Calendar.MONTH)) + " " + fa(now.get(android.icu.util.Calendar.YEAR)),
                title(current));
        // Today's cell is filled with the picker's colour.
        TextView today = day(current, now.get(android.icu.util.Calendar.DAY_OF_MONTH));
        // Today's background is cast to GradientDrawable and its fill colour compared with the
        // default_galrebex_color resource; another drawable type would fail the cast.
        assertEquals(form.getResources().getColor(R.color.default_galrebex_color),
                ((GradientDrawable) today.getBackground()).getColor().getDefaultColor());

        // Picking day 1 and then Cancel must leave the button at its starting date, so a tapped
        // day is discarded on cancel.
        day(current, 1).performClick();
        AppFlow.idle(500);
        dialog.getDialog().findViewById(R.id.btnCancel).performClick();
        AppFlow.idle(500);
        assertEquals("10 اسفند 1402", date.getText().toString());
    }

    // ---- helpers ----

    /** A paid cheque stored for the given day, opened for editing as the cheque list does. */
    private static FragmentActivity openChequeDatedOn(int year, int month, int day) throws Exception {
        AppFlow.startToHome();
        // The cheque needs an account to draw on; its id is stored as the cheque's source account.
        long acc = AppFlow.addAccount("Mellat current", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
        Calendar due = Calendar.getInstance();
        // clear() drops the current time fields, so the stored date is exactly noon of the given
        // day; month is zero-based, as in Calendar.MARCH.
        due.clear();
        due.set(year, month, day, 12, 0);
        Transaction cheque = new Transaction();
        cheque.setName("100200");
        cheque.setAmount("500000");
        // The date is stored as epoch milliseconds in string form.
        cheque.setDate(String.valueOf(due.getTimeInMillis()));
        cheque.setType(BaseActivity.OUTCOME_TYPE);
        cheque.setTransactionMode(2);
        cheque.setScheduledId(-1);
        cheque.setAccountFrom(acc);
        cheque.setCategoryId(-1);
        cheque.setSubCategoryId(-1);
        cheque.setTransferMode(BaseActivity.CHEQUE_PAY_TO_EXPENSE_TYPE);
        cheque.setNotification(0);
        DbAdapter db = AppFlow.openDb();
        long id = db.AddTransaction(cheque);
        // The row is written and the adapter closed before the form opens, so the form loads the
        // cheque from the database by its id.
        db.close();

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), Act_Add_Check.class);
        edit.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_Edit);
        edit.putExtra(BaseActivity.__Key_Id, id);
        edit.putExtra(BaseActivity.__Key_Type, BaseActivity.CHEQUE_PARDAKHTI_TYPE);
        // Mode_Edit with the stored id and the paid-cheque type opens the form on that cheque;
        // setup() takes the activity through create, start and resume so its views exist.
        FragmentActivity form = Robolectric.buildActivity(Act_Add_Check.class, edit).setup().get();
        AppFlow.idle(500);
        return form;
    }

    private static DialogFragment dialog(FragmentActivity form) {
        Fragment f = form.getSupportFragmentManager().findFragmentByTag("dlgPersian");
        // Fails early if no fragment carries the dialog's tag or its dialog is not showing, so the
        // other helpers can call getDialog() without a null check.
        assertNotNull("the date dialog is not shown", f);
        assertTrue(((DialogFragment) f).getDialog().isShowing());
        return (DialogFragment) f;
    }

    private static String header(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** The month page the pager shows now. */
    private static View shownMonth(DialogFragment dialog) {
        ViewPager pager = dialog.getDialog().findViewById(R.id.pager1);
        // Pager items are centred on 600, so item 600 maps to offset 0 and item 598 to offset -2.
        int offset = pager.getCurrentItem() - 600;
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            // Several pages can hold live views at once, so the match is made on the offset
            // argument rather than on the first fragment with a view.
            if (f.getView() != null && f.getArguments().getInt("offset") == offset) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for offset " + offset);
    }

    private static String title(View month) {
        // The month title is taken to be the first child of the page's root view.
        return ((TextView) ((ViewGroup) month).getChildAt(0)).getText().toString();
    }

    private static TextView day(View month, int day) {
        // Cells are labelled in Persian digits, so day 15 is searched for as fa(15); the first
        // exact text match in depth-first order is returned.
        TextView found = find(month, fa(day));
        assertNotNull("day " + day, found);
        return found;
    }

    private static TextView find(View v, String text) {
        // A matching TextView is returned before any children are examined; null means no view in
        // the subtree has that exact text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String fa(int n) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(n).toCharArray()) {
            // n must be non-negative: each ASCII digit of, say, 1403 maps one by one to its
            // Persian form.
            sb.append(FA[c - '0']);
        }
        return sb.toString();
    }

    private static String monthName(FragmentActivity a, int month0) {
        // month0 is zero-based, so 0 is the first Jalali month; an index past the array's end
        // throws.
        return a.getResources().getStringArray(R.array.MonthNameCalendarShamsi)[month0];
    }
}
