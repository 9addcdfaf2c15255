/*
 * Exercises Act_Add_Backup, reached from the backup list in the home menu after openExport seeds
 * two accounts and three dated rows. Each test presses Save and then calls waitForResult. That
 * helper polls the screen's StateAsyncExport flag while draining the main looper, because the
 * export runs on a worker thread. The test then reads the written file from the Excel or Pdf
 * folder under DATABASE_DIRECTORY, using the name prefilled in txtFileName, with POI for .xls
 * files and the lowagie reader for PDF. The backup list is kept in a static field so the PDF test
 * can return to it, and validation errors are read from the latest toast.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Excel and PDF exports started from the backup list. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Milliseconds in one day, 86,400,000, used to date the seeded rows.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void excelHasASheetPerAccountWithItsRows() throws Exception {
        Activity export = openExport();
        // The prefilled file name is read before saving, since it decides the path of the written
        // file.
        String name = ((EditText) export.findViewById(R.id.txtFileName)).getText().toString();

        export.findViewById(R.id.btn_Save).performClick();
        waitForResult(export);
        File xls = new File(DbExportImport.DATABASE_DIRECTORY, "Excel/" + name + ".xls");

        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            // One sheet for each of the two seeded accounts.
            assertEquals(2, book.getNumberOfSheets());
            HSSFSheet bank = book.getSheet("Bank");
            // Row 0 holds the headers, and rows follow date order: Salary (three days back) comes
            // before Rent (two days back). Column 1 holds the title and column 2 the amount with
            // thousands separators, so 9000000 becomes "9,000,000".
            assertEquals("Salary", bank.getRow(1).getCell(1).getStringCellValue());
            assertEquals("9,000,000", bank.getRow(1).getCell(2).getStringCellValue());
            assertEquals("Rent", bank.getRow(2).getCell(1).getStringCellValue());
            assertEquals("500,000", bank.getRow(2).getCell(2).getStringCellValue());
            // the totals under the rows: income, expense
            assertEquals("جمع درآمد", bank.getRow(3).getCell(7).getStringCellValue());
            assertEquals("جمع هزینه", bank.getRow(3).getCell(8).getStringCellValue());
            // The totals sit in columns 7 and 8 of the row just below their labels.
            assertEquals("9,000,000", bank.getRow(4).getCell(7).getStringCellValue());
            assertEquals("500,000", bank.getRow(4).getCell(8).getStringCellValue());
            HSSFSheet cash = book.getSheet("Cash");
            assertEquals("Bread", cash.getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void excelKeepsAccountsWhoseNamesMatchOnceTheSlashIsStripped() throws Exception {
        // These two accounts come on top of the two that openExport adds, so the workbook has to
        // hold four sheets even though "A/B" without its slash reads "AB".
        long slashed = AppFlow.addAccount("A/B", BaseActivity.ACCOUNT_TYPE_CASH, "0");
        long plain = AppFlow.addAccount("AB", BaseActivity.ACCOUNT_TYPE_CASH, "0");
        AppFlow.addTransaction(slashed, "Tea", "1000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis() - DAY);
        AppFlow.addTransaction(plain, "Milk", "2000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis() - DAY);
        Activity export = openExport();
        String name = ((EditText) export.findViewById(R.id.txtFileName)).getText().toString();

        export.findViewById(R.id.btn_Save).performClick();
        waitForResult(export);
        File xls = new File(DbExportImport.DATABASE_DIRECTORY, "Excel/" + name + ".xls");

        assertTrue(xls.exists());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            assertEquals(4, book.getNumberOfSheets());
        }
    }

    @Test
    public void pdfHasTheRowsAndTheListShowsIt() throws Exception {
        Activity export = openExport();
        // The file type chooser's third option, llrb3, switches the export to PDF and renames the
        // file with the GalrebexPDF prefix.
        export.findViewById(R.id.llTypeFile).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        types.findViewById(R.id.llrb3).performClick();
        types.findViewById(R.id.btnOk).performClick();
        String name = ((EditText) export.findViewById(R.id.txtFileName)).getText().toString();
        assertTrue(name, name.startsWith(BaseActivity.GalrebexPDF));

        export.findViewById(R.id.btn_Save).performClick();
        // The path is fixed before waiting, from the name read after the type switch.
        File pdf = new File(DbExportImport.DATABASE_DIRECTORY, "Pdf/" + name + ".pdf");
        waitForResult(export);

        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers its pages from 1, so the loop runs from 1 up to the page count
        // inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        reader.close();
        // Every seeded title and its grouped amount must appear somewhere in the extracted text.
        for (String row : new String[]{"Salary", "9,000,000", "Rent", "500,000", "Bread", "20,000"}) {
            assertTrue(row + " in\n" + text, text.indexOf(row) >= 0);
        }

        // back in the list, the PDF is there and opens from its own folder
        Act_ListBackUp.RefreshView();
        AppFlow.idle(100);
        ListView rows = (ListView) backupList.findViewById(R.id.lstShowBackup);
        assertEquals(name + ".pdf", rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(0);
        // Opening the selected entry starts a viewer intent with the PDF type and the file's path
        // in the Pdf folder.
        backupList.findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(backupList).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertEquals(pdf.getPath(), open.getData().getPath());
    }

    @Test
    public void excelOfOneAccountFromTheHomeStopsAtTheWallForAFreeUser() throws Exception {
        Activity home = AppFlow.startToHome();
        // On the home screen the export button does not export; the test expects it to start
        // Act_Activation_Wizard with type 4.
        home.getWindow().getDecorView().findViewById(R.id.btnExport).performClick();
        Intent wizard = shadowOf(home).getNextStartedActivity();
        assertEquals(Act_Activation_Wizard.class.getName(), wizard.getComponent().getClassName());
        assertEquals(4, wizard.getIntExtra(BaseActivity.__Key_Type, 0));
    }

    @Test
    public void exportErrorsAreReported() throws Exception {
        Activity export = openExport();
        EditText fileName = (EditText) export.findViewById(R.id.txtFileName);

        fileName.setText("");
        // An empty name stops the save at once with MSG_FillField, so no wait is needed here.
        export.findViewById(R.id.btn_Save).performClick();
        assertEquals(export.getString(R.string.MSG_FillField), ShadowToast.getTextOfLatestToast());

        // no account chosen
        fileName.setText("none");
        export.findViewById(R.id.llTypeAccount).performClick();
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) accounts.findViewById(R.id.lstAccount);
        AppFlow.idle(100);
        // Clicking the first two rows leaves no account chosen, as the MSG_Dont_Select toast that
        // follows shows.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        accounts.findViewById(R.id.btnOk).performClick();
        export.findViewById(R.id.btn_Save).performClick();
        waitForResult(export);
        assertEquals(export.getString(R.string.MSG_Dont_Select), ShadowToast.getTextOfLatestToast());

        // a start after the end
        export.findViewById(R.id.llDateFrom).performClick();
        ((Act_Add_Backup) export).OnClickPersianCalendar(System.currentTimeMillis() + 10 * DAY);
        export.findViewById(R.id.btn_Save).performClick();
        assertEquals(export.getString(R.string.MSG_Error_Date), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static Activity backupList;

    /** Two accounts with rows, then home, menu, backup list, export. */
    private static Activity openExport() throws Exception {
        // Both accounts use the cash type; only their names set them apart.
        long bank = AppFlow.addAccount("Bank", BaseActivity.ACCOUNT_TYPE_CASH, "0");
        long cash = AppFlow.addAccount("Cash", BaseActivity.ACCOUNT_TYPE_CASH, "0");
        long now = System.currentTimeMillis();
        // The offsets of three, two and one day give the rows a fixed date order for the sheet and
        // PDF checks.
        AppFlow.addTransaction(bank, "Salary", "9000000", BaseActivity.INCOME_TYPE, now - 3 * DAY);
        AppFlow.addTransaction(bank, "Rent", "500000", BaseActivity.OUTCOME_TYPE, now - 2 * DAY);
        AppFlow.addTransaction(cash, "Bread", "20000", BaseActivity.OUTCOME_TYPE, now - DAY);

        // Kept in a static field so the PDF test can refresh and tap this list after the export.
        backupList = AppFlow.openFromMenu(AppFlow.startToHome(), R.id.btnManageBackup);
        backupList.findViewById(R.id.btn_Export).performClick();
        return AppFlow.next(backupList);
    }

    /** Lets the export's worker thread finish and its result (an alert or a toast) reach the screen. */
    private static void waitForResult(Activity export) throws InterruptedException {
        // Toasts are cleared so that the latest toast afterwards comes only from this export.
        ShadowToast.reset();
        Act_Add_Backup screen = (Act_Add_Backup) export;
        BooleanSupplier done = () -> !screen.StateAsyncExport;
        // Up to 500 rounds of a 20 ms sleep plus a looper drain, about ten seconds, before giving
        // up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the worker is still marked busy after the loop.
        assertTrue("export still running", done.getAsBoolean());
    }
}
