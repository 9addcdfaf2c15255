/*
 * Robolectric tests for the period review, week view, accounts summary and tag report, each
 * starting from a fresh database with a bank account of 1,000,000. Rows are dated from three
 * anchors: todayStart, weekStart, which steps back to Saturday, and jalaliMonthStart, the first
 * day of the current Jalali month through DateConverter, so each row lands in the period a screen
 * shows or just outside it. Tag filters are applied by answering the screen's pending Act_Add_Tag
 * request through chooseTags, after which the same row views are read again for their new sums.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openReport;
import static com.galrebex.accounting.AppFlow.text;
import static com.galrebex.accounting.AppFlow.todayStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.TagTransaction;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reports by period (day cells of the week), the accounts summary and the tag report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private static final long HOUR = 3600_000L;
    /**
     * Used for Saturday + 2 * DAY, which is Monday, and for moving a range start one day ahead.
     */
    private static final long DAY = 24 * HOUR;
    private DbAdapter db;
    private long bankId;

    @Before
    public void openDb() {
        db = AppFlow.openDb();
        bankId = AppFlow.addAccount("Melli", BaseActivity.ACCOUNT_TYPE_BANK, "1000000");
    }

    @After
    public void closeDb() {
        db.close();
    }

    @Test
    public void monthRowSumsThisJalaliMonthOnly() throws Exception {
        // Inside the month: income 500,000 and outcome 120,000 + 30,000 = 150,000; the 999 row one
        // millisecond before monthStart keeps the outcome at 150,000 rather than 150,999.
        long monthStart = jalaliMonthStart();
        addTx(BaseActivity.INCOME_TYPE, "500000", monthStart + 12 * HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "120000", monthStart + 13 * HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "30000", monthStart + 14 * HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "999", monthStart - 1); // last moment of the previous month

        Activity review = openReport(0);

        assertEquals(Act_Report_With_Date_Review.class, review.getClass());
        View month = review.findViewById(R.id.btnThisMonth);
        // startsWith, since the cell may hold more text after the number.
        assertTrue(text(month, R.id.lstReportListMainTablet_tvIncome).startsWith("500,000"));
        assertTrue(text(month, R.id.lstReportListMainTablet_tvOutcome).startsWith("150,000"));
    }

    @Test
    public void weekViewPutsSumsInTheirDayCellsAndPrevWeekIsEmpty() throws Exception {
        long saturday = weekStart();
        // Saturday 10:00 income 500,000; Monday gets 09:00 and 20:00 outcomes that sum to 150,000.
        addTx(BaseActivity.INCOME_TYPE, "500000", saturday + 10 * HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "120000", saturday + 2 * DAY + 9 * HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "30000", saturday + 2 * DAY + 20 * HOUR);

        Activity review = openReport(0);
        review.findViewById(R.id.btnThisWeek).performClick();
        Activity week = AppFlow.next(review);

        assertEquals(Act_Report_With_Date_In_Week_Review.class, week.getClass());
        View saturdayCell = week.findViewById(R.id.btnSaturday);
        View mondayCell = week.findViewById(R.id.btnMonday);
        assertEquals("500,000", text(saturdayCell, R.id.tvIncomeSaturday));
        // Empty cells show "0", not a blank.
        assertEquals("0", text(saturdayCell, R.id.tvExpenseSaturday));
        assertEquals("150,000", text(mondayCell, R.id.tvExpenseMonday));
        assertEquals("0", text(week.findViewById(R.id.btnSunday), R.id.tvExpenseSunday));
        assertEquals("150,000", text(week.getWindow().getDecorView(), R.id.tvSumExpense));

        // The cell views are kept and read again, so the screen rewrites them in place; no rows
        // fall in the previous week, hence zeros.
        week.findViewById(R.id.btnPrev).performClick();
        assertEquals("0", text(saturdayCell, R.id.tvIncomeSaturday));
        assertEquals("0", text(week.getWindow().getDecorView(), R.id.tvSumExpense));
    }

    @Test
    public void periodReportTagAndRangeFiltersAreJoined() throws Exception {
        long today = todayStart();
        // Range and today both show 70,000 + 5,000 = 75,000 until the tag is chosen; only the
        // 70,000 row carries it.
        long tagged = addTx(BaseActivity.OUTCOME_TYPE, "70000", today + HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "5000", today + 2 * HOUR);
        Tag travel = addTag("travel", tagged);

        Activity review = openReport(0);
        View range = review.findViewById(R.id.btnFromDate);
        assertTrue(text(range, R.id.lstReportListMainTablet_tvOutcome).startsWith("75,000"));

        review.findViewById(R.id.btnAddTag).performClick();
        chooseTags(review, travel);
        assertEquals(View.VISIBLE, review.findViewById(R.id.rl_show_tag).getVisibility());
        // With travel chosen the tag bar shows and today drops to the tagged 70,000.
        assertTrue(text(review.findViewById(R.id.btnToday), R.id.lstReportListMainTablet_tvOutcome).startsWith("70,000"));

        // The range's start picked a day later leaves the two rows out.
        range.findViewById(R.id.ll_top_det_right).performClick();
        ((Act_Report_With_Date_Review) review).OnClickPersianCalendar(today + DAY + HOUR);
        assertTrue(text(range, R.id.lstReportListMainTablet_tvOutcome).startsWith("0 "));
    }

    @Test
    public void accountsSummaryShowsEachBalanceAndTheTypeList() throws Exception {
        // The bank's 1,000,000 less the 200,000 outcome gives 800,000 in the banks row.
        addTx(BaseActivity.OUTCOME_TYPE, "200000", todayStart() + HOUR);
        AppFlow.addAccount("Wallet", BaseActivity.ACCOUNT_TYPE_CASH, "50000");
        AppFlow.addAccount("Ali", BaseActivity.ACCOUNT_TYPE_PERSON, "-30000");

        Activity summary = openReport(2);

        assertEquals(Act_Report_Summary_By_Accounts.class, summary.getClass());
        ListView types = summary.findViewById(R.id.lstAccounts);
        // Type rows are read by position: 0 banks, 1 cash, 3 persons; position 2 is not checked
        // here.
        assertTrue(rowText(types, 0).contains("800,000"));
        assertTrue(rowText(types, 1).contains("50,000"));
        assertTrue(rowText(types, 3).contains("-30,000"));

        // Clicking the banks row opens that type's account list, which holds only Melli.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        Activity banks = AppFlow.next(summary);
        ListView accounts = banks.findViewById(R.id.lstAccounts);
        assertEquals(1, accounts.getAdapter().getCount());
        String row = rowText(accounts, 0);
        assertTrue(row, row.contains("Melli") && row.contains("800,000"));
    }

    @Test
    public void loanRowsShowTheirAmount() throws Exception {
        AppFlow.addAccount("Home loan", BaseActivity.ACCOUNT_TYPE_Tashilat, "5000000");

        Activity summary = openReport(2);
        ListView types = summary.findViewById(R.id.lstAccounts);
        // Position 4 of the type list is the loans row.
        types.performItemClick(types.getAdapter().getView(4, null, types), 4, 4);
        Activity loans = AppFlow.next(summary);

        String row = rowText(loans.findViewById(R.id.lstAccounts), 0);
        assertTrue(row, row.contains("Home loan") && row.contains("5,000,000"));
    }

    @Test
    public void tagReportSumsOnlyTaggedRowsAndAllWithoutTags() throws Exception {
        long today = todayStart();
        // Untagged total today: 70,000 + 5,000 + 400 = 75,400; travel tags the 70,000 outcome and
        // 9,000 income, and food tags the 400 row.
        long tagged = addTx(BaseActivity.OUTCOME_TYPE, "70000", today + HOUR);
        addTx(BaseActivity.OUTCOME_TYPE, "5000", today + 2 * HOUR);
        long taggedIncome = addTx(BaseActivity.INCOME_TYPE, "9000", today + 3 * HOUR);
        Tag travel = addTag("travel", tagged, taggedIncome);
        addTag("food", addTx(BaseActivity.OUTCOME_TYPE, "400", today + 4 * HOUR));

        Activity report = openReport(4);
        assertEquals(Act_Report_With_Tag.class, report.getClass());
        View todayRow = report.findViewById(R.id.btnToday);
        assertTrue(text(todayRow, R.id.lstReportListMainTablet_tvOutcome).startsWith("75,400"));

        report.findViewById(R.id.btnAddTag).performClick();
        chooseTags(report, travel);

        assertTrue(text(todayRow, R.id.lstReportListMainTablet_tvOutcome).startsWith("70,000"));
        assertTrue(text(todayRow, R.id.lstReportListMainTablet_tvIncome).startsWith("9,000"));
        // The year row is filtered too, so it also drops to the tagged 70,000.
        assertTrue(text(report.findViewById(R.id.btnThisYear), R.id.lstReportListMainTablet_tvOutcome).startsWith("70,000"));
    }

    // ---- helpers

    /** Answers the tag screen the report started with the given tags chosen. */
    private void chooseTags(Activity report, Tag... tags) {
        // Must follow the click that started the tag screen; otherwise no request is pending here.
        Intent asked = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Act_Add_Tag.class.getName(), asked.getComponent().getClassName());
        Intent answer = new Intent();
        ArrayList<Tag> chosen = new ArrayList<>();
        Collections.addAll(chosen, tags);
        // The report reads the chosen tags under "selectedTags", delivered with RESULT_OK as the
        // tag screen's result.
        answer.putParcelableArrayListExtra("selectedTags", chosen);
        shadowOf(report).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    private static String rowText(ListView list, int position) {
        return AppFlow.screenText(list.getAdapter().getView(position, null, list));
    }

    private long addTx(int type, String amount, long date) {
        Transaction t = new Transaction();
        t.setName("t" + amount);
        t.setType(type);
        t.setAmount(amount);
        t.setDate(String.valueOf(date));
        t.setAccountFrom(bankId);
        t.setScheduledId(-1);
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        return db.AddTransaction(t);
    }

    /**
     * Stores the tag, keeps the returned id as int, then links each given transaction by the tag's
     * string id, "tag-" + title; with no ids an empty list is stored.
     */
    private Tag addTag(String title, long... transactionIds) {
        Tag tag = new Tag();
        tag.setTagId("tag-" + title);
        tag.setTitle(title);
        tag.set_id((int) db.addTag(tag));
        ArrayList<TagTransaction> links = new ArrayList<>();
        for (long id : transactionIds) {
            TagTransaction link = new TagTransaction();
            link.setTagId(tag.getTagId());
            link.setTransactionId(id);
            links.add(link);
        }
        db.addTagTransactions(links);
        return tag;
    }

    /** Saturday 00:00 of this week. */
    private static long weekStart() {
        // Starts at today's midnight and steps back a day at a time, at most six steps; on a
        // Saturday it returns today.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(todayStart());
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
            c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    /** 00:00 of day 1 of this Jalali month. */
    private static long jalaliMonthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(todayStart());
        PersianDate p = DateConverter.civilToPersian(new CivilDate(c));
        // Moves back dayOfMonth - 1 days, e.g. on Jalali day 12 it goes back 11 days to day 1.
        c.add(Calendar.DAY_OF_MONTH, 1 - p.getDayOfMonth());
        return c.getTimeInMillis();
    }
}
