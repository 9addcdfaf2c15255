/*
 * Writes a multi-page A4 PDF report of transactions, grouped by account, into a "Pdf" folder under
 * the app's backup directory on external storage. CreatePdf opens the database and the output
 * file, then calls CreateTable once for each entry in the account list. CreateTable splits that
 * account's transactions into pages of CountRowTable rows. Each page gets a title block from
 * addTitlePage, a logo from addImage, a seven-column table and a "page n of m" footer. The
 * PdfWriter stored by CreatePdf is shared with CreateTable, which needs it to draw footers, so
 * CreateTable works only when called from CreatePdf. Static helpers check whether storage is
 * mounted and delete a generated report.
 */
package com.galrebex.accounting.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PDF {
    public static final String FileNamePDF = "Pdf";
    /**
     * Built once when the class loads, from the external storage root plus the backup folder name,
     * so later changes to storage state do not change it.
     */
    public static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP);
    /**
     * Report folder. deletePDF rebuilds the same path by string concatenation, so both must keep
     * the same folder name.
     */
    public static File DIRECTORY_PDF = new File(DATABASE_DIRECTORY + "/" + FileNamePDF);
    private Context mContext;
    private DbAdapter dba;
    /**
     * One entry per account. Each entry supplies the account (name, opening amount) and its
     * transaction list. Each entry is rendered as its own run of pages.
     */
    private List<ExportExcelPDF> AccArray;
    private String fileName;
    // number row in every table
    private int CountRowTable = 22;
    private int txtSize_small = 9;
    private int txtSize = 12;
    private int txtTitleSize = 14;
    /**
     * Set by CreatePdf before any table is built; CreateTable reads its direct content to place
     * the footer.
     */
    private PdfWriter writer;
    /**
     * Epoch milliseconds of the report range, shown only in the title block and not used to filter
     * the transactions.
     */
    private long startDate;
    private long endDate;

    /**
     * Only stores references. The database is opened and closed by CreatePdf, not here.
     */
    public PDF(Context context, DbAdapter database, String pdfName,
               List<ExportExcelPDF> arr, long startDate, long endDate) {
        dba = database;
        fileName = pdfName;
        this.AccArray = arr;
        mContext = context;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Returns true only if every account was rendered and the document closed without an
     * exception. Any failure (folder not created, file not writable, bad resource index, DB error)
     * is caught, the document and stream are closed if possible, the DB is closed, and false is
     * returned.
     */
    public boolean CreatePdf() {
        Document document = null;
        FileOutputStream fos = null;
        try {
            // The database must be open before CreateTable runs, because each data row looks up
            // category and subcategory names through dba.
            dba.open();
            document = new Document(PageSize.A4);
            if (!DIRECTORY_PDF.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, the
                // FileOutputStream below throws and the method returns false.
                DIRECTORY_PDF.mkdirs();
            }
            File file = new File(DIRECTORY_PDF, fileName);

            fos = new FileOutputStream(file);
            // The writer must be obtained before document.open() so that iText routes the page
            // output to fos.
            writer = PdfWriter.getInstance(document, fos);
            document.open();
            for (int i = 0; i < AccArray.size(); i++) {
                // Accounts are rendered in list order; each one ends with a newPage, so a new
                // account always starts on a fresh page.
                CreateTable(document, i);
            }
            // Closing the document flushes the PDF through the writer; the DB is closed only after
            // all lookups are done.
            document.close();
            dba.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (document != null && document.isOpen()) {
                try {
                    document.close();
                } catch (Exception ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            dba.close();
            return false;
        }
        return true;
    }

    /**
     * Renders one account as CountMainIndex pages. On each page it adds the title block, the logo,
     * a header row and up to CountRowTable data rows, then the table, then a footer. The row
     * cursor index is declared with the page counter and is never reset, so each page resumes
     * where the last one stopped. Throws DocumentException to CreatePdf, which turns it into a
     * false result.
     */
    private void CreateTable(Document document, int AccIndex)
            throws DocumentException {
        // create table columns ,column size =7
        PdfPTable table = new PdfPTable(7);
        table.setWidthPercentage(100);
        // Relative widths of the seven columns, left to right. The header cells and the data cells
        // below must be added in the same order so each value lands under its label.
        float[] columnWidths = new float[]{1.1f, 3.2f, 1.5f, 3.2f, 1.9f, 1.6f, 1.5f};
        table.setWidths(columnWidths);

        // Despite its name, this is the number of transactions for the account, and it bounds the
        // row loop.
        int TransactionId = AccArray.get(AccIndex).getLstTran().size();

        // Worked example: 45 transactions give 3 pages of up to 22 rows. An account with no
        // transactions still gets one page holding only the header row.
        int CountMainIndex = getCountIndexArray(TransactionId);

        // one iteration per page; the page counter is advanced before the footer is written
        for (int indexArray = 0, index = 0; indexArray < CountMainIndex; ) {

            addTitlePage(document, AccIndex);
            addImage(document);

            // create cell for every title ,then add it to table

            BaseColor onCellColor = new BaseColor(250, 254, 185);

            // First header cell. The seven header cells appear in the same order as the data cells
            // added per row below.
            Phrase p15 = new Phrase();
            PersianTextPdf.addText("\u062a\u0633\u0648\u06cc\u0647", p15, txtSize,
                    BaseColor.BLACK);
            PdfPCell c0 = new PdfPCell(p15);
            c0.setHorizontalAlignment(Element.ALIGN_CENTER);
            c0.setVerticalAlignment(Element.ALIGN_CENTER);
            c0.setBackgroundColor(onCellColor);
            c0.setFixedHeight(25);
            table.addCell(c0);


            Phrase p11 = new Phrase();
            PersianTextPdf.addText("\u062a\u0648\u0636\u06cc\u062d\u0627\u062a", p11, txtSize,
                    BaseColor.BLACK);
            PdfPCell c1 = new PdfPCell(p11);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(onCellColor);
            c1.setFixedHeight(30);
            table.addCell(c1);


            Phrase p14 = new Phrase();
            PersianTextPdf.addText("\u0646\u0648\u0639 \u062a\u0631\u0627\u06a9\u0646\u0634", p14, txtSize,
                    BaseColor.BLACK);
            PdfPCell c5 = new PdfPCell(p14);
            c5.setHorizontalAlignment(Element.ALIGN_CENTER);
            c5.setVerticalAlignment(Element.ALIGN_CENTER);
            c5.setBackgroundColor(onCellColor);
            c5.setFixedHeight(30);
            table.addCell(c5);

            Phrase p12 = new Phrase();
            PersianTextPdf.addText("\u0645\u0648\u0636\u0648\u0639", p12, txtSize,
                    BaseColor.BLACK);
            PdfPCell c2 = new PdfPCell(p12);
            c2.setHorizontalAlignment(Element.ALIGN_CENTER);
            c2.setVerticalAlignment(Element.ALIGN_CENTER);
            c2.setBackgroundColor(onCellColor);
            c2.setFixedHeight(30);
            table.addCell(c2);

            Phrase p13 = new Phrase();
            PersianTextPdf.addText("\u0645\u0628\u0644\u063a", p13, txtSize,
                    BaseColor.BLACK);
            PdfPCell c3 = new PdfPCell(p13);
            c3.setHorizontalAlignment(Element.ALIGN_CENTER);
            c3.setVerticalAlignment(Element.ALIGN_CENTER);
            c3.setBackgroundColor(onCellColor);
            c3.setFixedHeight(30);
            table.addCell(c3);

            Phrase p10 = new Phrase();
            PersianTextPdf.addText("\u0639\u0646\u0648\u0627\u0646", p10, txtSize,
                    BaseColor.BLACK);
            PdfPCell c4 = new PdfPCell(p10);
            c4.setHorizontalAlignment(Element.ALIGN_CENTER);
            c4.setVerticalAlignment(Element.ALIGN_CENTER);
            c4.setBackgroundColor(onCellColor);
            c4.setFixedHeight(30);
            table.addCell(c4);

            Phrase p19 = new Phrase();
            PersianTextPdf.addText("\u062a\u0627\u0631\u06cc\u062e", p19, txtSize,
                    BaseColor.BLACK);
            PdfPCell c12 = new PdfPCell(p19);
            c12.setHorizontalAlignment(Element.ALIGN_CENTER);
            c12.setVerticalAlignment(Element.ALIGN_CENTER);
            c12.setBackgroundColor(onCellColor);
            c12.setFixedHeight(30);
            table.addCell(c12);

            // declare that this is table title(on every page)

            table.setHeaderRows(1);

            // create cell for every data row in table , then add it
            // to table
            for (; index < TransactionId && index < (indexArray + 1) * CountRowTable; index++) {

                Phrase p17 = new Phrase();
                // The settlement value is used directly as an index into the SettlementTypes
                // string array, so it must lie within that array's bounds. Otherwise the exception
                // aborts the whole report and CreatePdf returns false.
                PersianTextPdf.addText(mContext.getResources().getStringArray(R.array.SettlementTypes)[AccArray.get(AccIndex)
                        .getLstTran().get(index).getSettlement()].toString(), p17, txtSize_small,
                        BaseColor.BLACK);
                PdfPCell c51 = new PdfPCell(p17);
                c51.setHorizontalAlignment(Element.ALIGN_CENTER);
                c51.setVerticalAlignment(Element.ALIGN_CENTER);
                c51.setFixedHeight(25);
                table.addCell(c51);


                Phrase p11z = new Phrase();
                // Plus signs become commas, and newlines, asterisks and parentheses become spaces,
                // so the description fits on one line of the fixed-height cell. It is drawn at
                // size 8, smaller than the other data cells.
                PersianTextPdf.addText(AccArray.get(AccIndex).getLstTran().get(index).getDescription().replace("+", ",").replace("\n", " ").replace("*", " ").replace(")", " ").replace("(", " "), p11z, 8,
                        BaseColor.BLACK);
                PdfPCell c11 = new PdfPCell(p11z);
                c11.setHorizontalAlignment(Element.ALIGN_CENTER);
                c11.setVerticalAlignment(Element.ALIGN_CENTER);
                c11.setFixedHeight(25);
                table.addCell(c11);

                Phrase p16 = new Phrase();
                // Same indexing rule as the settlement cell: the type value must be a valid index
                // into the TransactionTypes array.
                PersianTextPdf.addText(mContext.getResources().getStringArray(R.array.TransactionTypes)[AccArray.get(AccIndex)
                        .getLstTran().get(index).getType()].toString(), p16, txtSize_small,
                        BaseColor.BLACK);
                PdfPCell c55 = new PdfPCell(p16);
                c55.setHorizontalAlignment(Element.ALIGN_CENTER);
                c55.setVerticalAlignment(Element.ALIGN_CENTER);
                c55.setFixedHeight(25);
                table.addCell(c55);


                String categoryName = "";

                Phrase p12z = new Phrase();

                // An id of -1 or -2, or one with no matching category row, gets a fixed
                // placeholder label. The next condition is the exact complement, so exactly one of
                // the two assignments runs.
                if ((AccArray.get(AccIndex).getLstTran().get(index).getCategoryId() == -1) || (AccArray.get(AccIndex).getLstTran().get(index).getCategoryId() == -2) || !dba.isCategoryExist(AccArray.get(AccIndex).getLstTran().get(index).getCategoryId()))
                    categoryName += " \u0628\u062f\u0648\u0646 \u0645\u0648\u0636\u0648\u0639 ";
                if ((AccArray.get(AccIndex).getLstTran().get(index).getCategoryId() != -1) && (AccArray.get(AccIndex).getLstTran().get(index).getCategoryId() != -2) && dba.isCategoryExist(AccArray.get(AccIndex).getLstTran().get(index).getCategoryId()))
                    categoryName = dba.GetCategory(AccArray.get(AccIndex).getLstTran().get(index).getCategoryId()).getName();

                // A subcategory is appended after " < " only when its id is neither -1 nor -2 and
                // exists in the database. For example, a category named Food with subcategory
                // Bread shows as "Food < Bread".
                if ((AccArray.get(AccIndex).getLstTran().get(index).getSubCategoryId() != -1) && (AccArray.get(AccIndex).getLstTran().get(index).getSubCategoryId() != -2) && dba.isSubCategoryExist(AccArray.get(AccIndex).getLstTran().get(index).getSubCategoryId()))
                    categoryName += " < " + dba.GetSubCategory(AccArray.get(AccIndex).getLstTran().get(index).getSubCategoryId()).getName();

                Log.e("tag2", AccArray.get(AccIndex).getLstTran().get(index).getId() + "");
                PersianTextPdf.addText(categoryName, p12z, txtSize_small,
                        BaseColor.BLACK);
                PdfPCell c12z = new PdfPCell(p12z);
                c12z.setHorizontalAlignment(Element.ALIGN_CENTER);
                c12z.setVerticalAlignment(Element.ALIGN_CENTER);
                c12z.setFixedHeight(25);
                table.addCell(c12z);


                // The amount is converted to text first because GetMoneyFormat takes a string.
                String formatedAmount = ServiceTools.GetMoneyFormat(String.valueOf(AccArray.get(AccIndex)
                        .getLstTran().get(index).getAmount()));
                Phrase p13a = new Phrase();
                PersianTextPdf.addText(formatedAmount, p13a, txtSize_small,
                        BaseColor.BLACK);
                PdfPCell c13a = new PdfPCell(p13a);
                c13a.setHorizontalAlignment(Element.ALIGN_CENTER);
                c13a.setVerticalAlignment(Element.ALIGN_CENTER);
                c13a.setFixedHeight(25);
                table.addCell(c13a);

                Phrase p13b = new Phrase();
                // The name passes through escape_string, so punctuation such as dashes, dots,
                // commas and parentheses is removed before display.
                PersianTextPdf.addText(String.valueOf(escape_string(AccArray.get(AccIndex)
                        .getLstTran().get(index).getName())), p13b, txtSize_small,
                        BaseColor.BLACK);
                PdfPCell c13 = new PdfPCell(p13b);
                c13.setHorizontalAlignment(Element.ALIGN_CENTER);
                c13.setVerticalAlignment(Element.ALIGN_CENTER);
                c13.setFixedHeight(25);
                table.addCell(c13);


                Date checkDate = new Date();
                // The stored date is read as epoch milliseconds, converted through the
                // default-zone Calendar and CivilDate into a Persian date, and printed as
                // year/month/day without zero padding.
                checkDate.setTime(Long.valueOf(AccArray.get(AccIndex)
                        .getLstTran().get(index).getDate()));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(checkDate);
                CivilDate value = new CivilDate();
                value.setCalendar(calendar);
                PersianDate todayPersian = DateConverter
                        .civilToPersian(value);
                String targetDate = todayPersian.getYear() + "/"
                        + todayPersian.getMonth() + "/"
                        + todayPersian.getDayOfMonth();


                Phrase p12d = new Phrase();
                PersianTextPdf.addText(targetDate, p12d, txtSize_small,
                        BaseColor.BLACK);
                PdfPCell c12d = new PdfPCell(p12d);
                c12d.setHorizontalAlignment(Element.ALIGN_CENTER);
                c12d.setVerticalAlignment(Element.ALIGN_CENTER);
                c12d.setFixedHeight(25);
                table.addCell(c12d);

            }

            // Adds the filled table to the current page, after the title block and logo added at
            // the top of this iteration.
            document.add(table);

            // A new table is built so the next page starts with no rows instead of carrying over
            // the ones already added.
            table = new PdfPTable(7);
            table.setWidthPercentage(100);
            columnWidths = new float[]{1.1f, 3.2f, 1.5f, 3.2f, 1.9f, 1.6f, 1.5f};
            table.setWidths(columnWidths);

            Phrase p1g = new Phrase();
            indexArray++;
            // Page numbers restart for each account because CountMainIndex is per account. For 45
            // transactions the footers read 1, 2 and 3 of 3.
            PersianTextPdf.addText("  \u0635\u0641\u062d\u0647   " + indexArray + "  \u0627\u0632  " + CountMainIndex,
                    p1g, txtSize_small, BaseColor.BLACK);

            // Drawn at absolute coordinates x=300, y=20 on the current page's direct content,
            // which is near the bottom centre of an A4 page (595 points wide). It must run before
            // newPage so it lands on the page it numbers.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, p1g, 300f, 20f, 0);

            // Forces the next page, or the next account, onto a fresh sheet even when the table
            // did not fill this one.
            document.newPage();

        }

        Log.d("pdf", "pdf compelete");
    }

    /**
     * Each blank line is a nested paragraph holding one space; used to separate the title
     * sections.
     */
    private void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Builds the right-aligned title block: account name, date range, opening and current balance,
     * and income and expense totals. Any exception inside is swallowed, so the page is still
     * produced but without this block. For example, a transaction amount that Long.parseLong
     * cannot read causes this.
     */
    private void addTitlePage(Document document, int accIndex)
            throws DocumentException {
        try {

            Paragraph accNameSection = new Paragraph();
            Paragraph dateSection = new Paragraph();
            Paragraph sumSection = new Paragraph();
            Paragraph sumIncomeExpense = new Paragraph();
            Paragraph financialYearSection = new Paragraph();
            Paragraph companyNamSection = new Paragraph();
            Paragraph UserSection = new Paragraph();

            String accName = mContext.getString(R.string.str_transaction) + " :  " + "\""
                    + escape_string(AccArray.get(accIndex).getAccount().getName()) + "\"";
            // Label prefix for the current account balance shown in GS.
            String CompanyName = mContext.getString(R.string.str_remain_account) + " :  ";


            String GS = "";
            // A negative balance has its minus sign removed before formatting, and the minus is
            // placed after the label. For -1500 the text becomes the label, then "-", then the
            // formatted 1500 and the currency unit.
            if (dba.GetSumFromAccount(AccArray.get(accIndex).getAccount()) >= 0) {
                String formatedAmount = ServiceTools.GetMoneyFormat(String.valueOf(dba
                        .GetSumFromAccount(AccArray.get(accIndex).getAccount())));

                String formatedCurrent = CompanyName
                        + formatedAmount + " "
                        + BaseActivity.CurencyUnit + "        ";
                GS = formatedCurrent;
            } else {
                String formatedAmount = ServiceTools
                        .GetMoneyFormat(
                                String.valueOf(
                                        dba.GetSumFromAccount(AccArray.get(accIndex)
                                                .getAccount())).replace("-",
                                        ""))
                        + " " + BaseActivity.CurencyUnit;
                String formatedCurrent = CompanyName
                        + "-"
                        + formatedAmount + "        ";
                GS = formatedCurrent;
            }

            // Totals use only this account's listed transactions, while the balance above comes
            // from the database.
            long incomeSum = 0, expenseSum = 0;
            for (
                    Transaction transaction :
                    AccArray.get(accIndex).getLstTran()) {
                // Income counts only transactions whose type equals both INCOME_TYPE and 1 and
                // whose scheduled id is -1. Expense counts only non-income transactions with type
                // 0 and a scheduled id other than -2. Any other type or scheduled id is left out
                // of both totals.
                if (transaction.getType() == BaseActivity.INCOME_TYPE) {
                    if ((transaction.getType() == 1)
                            && (transaction.getScheduledId() == -1)) {
                        incomeSum += Long.parseLong(transaction.getAmount());
                    }
                } else {
                    if (transaction.getType() == 0
                            && transaction.getScheduledId() != -2) {
                        expenseSum += Long.parseLong(transaction.getAmount());
                    }
                }
            }

            String formatedIncomeSum = ServiceTools.GetMoneyFormat(String.valueOf(incomeSum));
            String formatedExpenseSum = ServiceTools.GetMoneyFormat(String.valueOf(expenseSum));

            String SumIncome = " \u062c\u0645\u0639 \u062f\u0631\u0622\u0645\u062f :  " + formatedIncomeSum + " " + BaseActivity.CurencyUnit + "        ";
            String SumExpense = "\u062c\u0645\u0639 \u0647\u0632\u06cc\u0646\u0647 :  " + formatedExpenseSum + " " + BaseActivity.CurencyUnit + "        ";

            // The start and end of the range are converted the same way as row dates: epoch
            // milliseconds, then Calendar, then CivilDate, then Persian year/month/day.
            Date checkDateStartPdf = new Date();
            checkDateStartPdf.setTime(startDate);

            Calendar calendarStartPdf = Calendar.getInstance();
            calendarStartPdf.setTime(checkDateStartPdf);
            CivilDate valueStartPdf = new CivilDate();
            valueStartPdf.setCalendar(calendarStartPdf);
            PersianDate todayPersianStartPdf = DateConverter
                    .civilToPersian(valueStartPdf);
            String targetDateStartPdf = todayPersianStartPdf.getYear() + "/"
                    + todayPersianStartPdf.getMonth() + "/"
                    + todayPersianStartPdf.getDayOfMonth();

            Date checkDatEndPdf = new Date();
            checkDatEndPdf.setTime(endDate);

            Calendar calendarEndPdf = Calendar.getInstance();
            calendarEndPdf.setTime(checkDatEndPdf);
            CivilDate valueEndPdf = new CivilDate();
            valueEndPdf.setCalendar(calendarEndPdf);
            PersianDate todayPersianEndPdf = DateConverter
                    .civilToPersian(valueEndPdf);
            String targetDateEndPdf = todayPersianEndPdf.getYear() + "/"
                    + todayPersianEndPdf.getMonth() + "/"
                    + todayPersianEndPdf.getDayOfMonth();

            String strDateTitlePdf = " \u0627\u0632 \u062a\u0627\u0631\u06cc\u062e " + targetDateStartPdf + " \u062a\u0627 \u062a\u0627\u0631\u06cc\u062e " + targetDateEndPdf;
            String txtOpeningBalance = mContext.getString(R.string.str_first_value) + " :  " + ServiceTools.GetMoneyFormat(String.valueOf(AccArray.get(accIndex).getAccount().getOpeningAmount())) + " " + BaseActivity.CurencyUnit + "        ";

            // Income and expense go into the same paragraph, each followed by padding spaces, so
            // they appear side by side on one line.
            PersianTextPdf.addText(SumIncome, sumIncomeExpense, txtTitleSize, BaseColor.BLACK);
            PersianTextPdf.addText(SumExpense, sumIncomeExpense, txtTitleSize, BaseColor.BLACK);
            PersianTextPdf.addText(accName, accNameSection, txtSize, BaseColor.BLACK);
            PersianTextPdf.addText(strDateTitlePdf, dateSection, txtSize, BaseColor.BLACK);
            // The opening balance and the current balance GS likewise share one paragraph.
            PersianTextPdf.addText(txtOpeningBalance, sumSection, txtTitleSize, BaseColor.BLACK);
            PersianTextPdf.addText(GS, sumSection, txtTitleSize, BaseColor.BLACK);

            // Order of the block: account name, date range, balances, totals, each followed by one
            // blank line.
            UserSection.add(accNameSection);
            addEmptyLine(UserSection, 1);
            UserSection.add(dateSection);
            addEmptyLine(UserSection, 1);
            UserSection.add(sumSection);
            addEmptyLine(UserSection, 1);
            UserSection.add(sumIncomeExpense);
            addEmptyLine(UserSection, 1);

            accNameSection.setAlignment(Element.ALIGN_RIGHT);
            dateSection.setAlignment(Element.ALIGN_RIGHT);
            sumSection.setAlignment(Element.ALIGN_RIGHT);
            sumIncomeExpense.setAlignment(Element.ALIGN_RIGHT);
            financialYearSection.setAlignment(Element.ALIGN_RIGHT);
            companyNamSection.setAlignment(Element.ALIGN_RIGHT);
            UserSection.setAlignment(Element.ALIGN_RIGHT);
            // Added before the logo and the table, so it heads every page of the account.
            document.add(UserSection);
        } catch (Exception e) {

        }
    }

    /**
     * Converts epoch milliseconds to a Persian date using the default time zone, the same steps
     * used inline for row and range dates.
     */
    private PersianDate getPersianDate(long startDate) {
        Date checkDate = new Date();
        checkDate.setTime(startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(checkDate);
        CivilDate value = new CivilDate();
        value.setCalendar(calendar);
        PersianDate todayPersian = DateConverter
                .civilToPersian(value);
        return todayPersian;
    }

    // add image to left side of every page
    private void addImage(Document document) throws DocumentException {
        try {
            // Any failure here (missing asset, decode failure, iText error) is only logged, and
            // the page is built without the logo.
            InputStream ims = mContext.getAssets().open("logo/img_watermark_galrebex_wallet.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(ims);
            ims.close();

            // add watermark to page
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // The decoded bitmap is re-encoded as PNG bytes because iText's Image is built from
            // encoded image data, not from an Android Bitmap.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] byteArray = byteStream.toByteArray();


            com.itextpdf.text.Image watermark;
            watermark = Image.getInstance(byteArray);
            // Absolute position in points from the bottom-left corner, which places the image near
            // the top-left of an A4 page.
            watermark.setAbsolutePosition(25, 750);

            document.add(watermark);
        } catch (Exception ex) {
            Log.e("Exception ", ex.getMessage());
        }
    }

    // calculate number of page needed to create table
    private int getCountIndexArray(int indexCount) {
        // Ceiling division with a floor of one: 22 rows give 1 page, 23 give 2 and 0 give 1, so an
        // empty account still gets a page with its header.
        return Math.max(1, (indexCount + CountRowTable - 1) / CountRowTable);
    }

    // remove special characters from string
    private String escape_string(String str) {
        // The regex class drops each of - + . ^ : , ( ) wherever it occurs. For example, "A-B (1)"
        // becomes "AB 1". A null input would throw, since replaceAll is called on it directly.
        return str.replaceAll("[-+.^:,()]", "");
    }

    // is sd card present
    public static boolean SdIsPresent() {
        // True only for the fully mounted state; read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    // delete a pdf file
    public static boolean deletePDF(String fileName) {
        // Returns false without touching the file system when storage is not mounted.
        if (!SdIsPresent()) {
            return false;
        }

        // Rebuilds the same folder as DIRECTORY_PDF and looks for fileName inside it.
        File file = new File(DATABASE_DIRECTORY + "/"
                + FileNamePDF + "/" + fileName);

        if (!file.exists()) {
            Log.d(FileNamePDF, "File does not exist");
            return false;
        }

        // A delete that returns false or throws both give false, so true means the file was
        // removed.
        try {
            if (!file.delete()) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
