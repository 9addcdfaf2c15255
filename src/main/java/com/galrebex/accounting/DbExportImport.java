/*
 * Copies the app's SQLite database file between its private databases folder and backup folders on
 * external storage. It also manages image and spreadsheet files under the backup folder, and
 * writes accounts with their transactions into an Excel workbook. All paths are built once from
 * the external storage root into static File constants. Database export, restore and each delete
 * first check through SdIsPresent that external storage is mounted. Backup and restore both go
 * through copyFile, and saveExcelFile builds one sheet per account in memory, resolving category
 * names through the given DbAdapter, before writing the workbook in one step.
 */
package com.galrebex.accounting;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.galrebex.accounting.common.ExportExcelPDF;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

public class DbExportImport {

    public static final String TAG = DbExportImport.class.getName();

    public static final String PACKAGE_NAME = "com.galrebex.accounting";
    public static final String DATABASE_NAME = "GalrebexDB";
    public static final String DATABASE_TABLE = "entryTable";
    public static final String ACCOUNT_IMAGE = "AccImage";
    public static final String TEMP_IMAGE = "TEMP_IMAGES";
    public static final String TRANSACTION_IMAGE = "IMAGES";
    public static final String EXCEL = "Excel";

    /**
     * Root backup folder on external storage; plain database backups are written directly in it,
     * and the Excel, AccImage and TEMP_IMAGES subfolders used below hang off it.
     */
    public final static File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(),BaseActivity.GALREBEX_BACKUP);
    /**
     * A SaleMali subfolder of the root backup folder, used instead of the root when the Bayegani
     * method or flag is chosen, so those backups are kept apart from the plain ones.
     */
    public final static File DATABASE_DIRECTORY_BAYEGANI = new File(Environment.getExternalStorageDirectory()+"/"+BaseActivity.GALREBEX_BACKUP+"/SaleMali");
    public final static File TRANS_DIRECTORY = new File(Environment.getExternalStorageDirectory()+"/"+ BaseActivity.GALREBEX_BACKUP +"/"+BaseActivity.TRANSACTION_DIRECTIRTY);
    public final static File TEMP_DIRECTORY = new File(Environment.getExternalStorageDirectory()+"/"+ BaseActivity.GALREBEX_BACKUP +"/"+BaseActivity.TEMP_DIRECTIRTY);
    /**
     * Live database file inside the app's private data folder; both export methods read it and
     * restoreDb overwrites it.
     */
    public final static File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory()+"/data/" + PACKAGE_NAME + "/databases/"+ DATABASE_NAME);



    /**
     * Writes a copy of the live database into the root backup folder under fileName. Returns false
     * if storage is not mounted or the copy throws.
     */
    public static boolean exportDb(String fileName) {
        if(!SdIsPresent()) {
            return false;
        }

        File dbFile = DATA_DIRECTORY_DATABASE;
        File exportDir = DATABASE_DIRECTORY;
        File file = new File(exportDir, fileName);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        try {
            // createNewFile leaves an existing file in place; the copy then truncates and
            // overwrites it, because FileOutputStream opens without append.
            file.createNewFile();
            copyFile(dbFile, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Same steps as exportDb, but the copy lands in the SaleMali folder.
     */
    public static boolean exportBayeganiDb(String fileName) {
        if(!SdIsPresent()) {
            return false;
        }

        File dbFile = DATA_DIRECTORY_DATABASE;
        File exportDir = DATABASE_DIRECTORY_BAYEGANI;
        File file = new File(exportDir, fileName);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        try {
            file.createNewFile();
            copyFile(dbFile, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Copies a named backup over the live database file, with isBayegani selecting the folder the
     * name is looked up in. Returns false without touching the database when storage is unmounted
     * or the backup file is missing.
     */
    protected static boolean restoreDb(String fileName,boolean isBayegani) {

        if(!SdIsPresent()) {
            return false;
        }
        File dbFile ;
        if (isBayegani)
            dbFile = new File(DATABASE_DIRECTORY_BAYEGANI,fileName);
        else
            dbFile = new File(DATABASE_DIRECTORY,fileName);

        File exportFile = DATA_DIRECTORY_DATABASE;
        if (!dbFile.exists()) {
            Log.d(TAG, "File does not exist");
            return false;
        }

        try {
            exportFile.createNewFile();
            copyFile(dbFile, exportFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Deletes a named backup; the File for the root folder is built first and replaced by the
     * SaleMali one when isBayegani is set.
     */
    protected static boolean deleteBackupDb(String fileName,boolean isBayegani) {

        if(!SdIsPresent()) {
            return false;
        }
        File dbFile = new File(DATABASE_DIRECTORY,fileName);
        if(isBayegani)
            dbFile = new File(DATABASE_DIRECTORY_BAYEGANI,fileName);
        if (!dbFile.exists()) {
            Log.d(TAG, "File does not exist");
            return false;
        }

        try {
            dbFile.delete();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Deletes a workbook from the Excel subfolder that saveExcelFile writes into; returns false
     * when storage is unmounted or the file is absent.
     */
    protected static boolean deleteExcel(String fileName) {

        if(!SdIsPresent()) {
            return false;
        }
        File file = new File(DATABASE_DIRECTORY+"/"+EXCEL+"/"+fileName);
        if (!file.exists()) {
            Log.d(TAG, "File does not exist");
            return false;
        }

        try {
            file.delete();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Copies every byte of sourceFile into targetFile with a single transferTo from position 0 for
     * the source's full size. Both channels are closed in finally, even when the transfer throws.
     */
    private static void copyFile(File sourceFile, File targetFile) throws IOException {
        FileInputStream inStream = new FileInputStream(sourceFile);
        FileChannel source = inStream.getChannel();
        FileChannel destination = null;
        try {
            FileOutputStream outStream = new FileOutputStream(targetFile);
            destination = outStream.getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Returns a sheet name POI accepts that no sheet in the workbook already uses.
     * createSafeSheetName replaces characters Excel forbids and cuts the name to 31 characters. On
     * a clash, suffixes " (2)", " (3)" and so on are tried, with the base trimmed so name plus
     * suffix stay within 31. Example: with "Cash" taken the result is "Cash (2)"; a clashing
     * 31-character name becomes its first 27 characters plus " (2)".
     */
    private static String uniqueSheetName(Workbook workbook, String name) {
        String safe = WorkbookUtil.createSafeSheetName(name);
        String candidate = safe;
        for (int n = 2; workbook.getSheetIndex(candidate) != -1; n++) {
            String suffix = " (" + n + ")";
            candidate = safe.substring(0, Math.min(safe.length(), 31 - suffix.length())) + suffix;
        }
        return candidate;
    }

    /**
     * Moves a picture from the temporary folder into the transactions folder by renaming it,
     * creating both folders first. Returns false if the source is missing, the target name already
     * exists, or the rename fails, so nothing is overwritten.
     */
    public static boolean saveTransactionPic(String fileName)
    {
        if(!TEMP_DIRECTORY.exists())
            TEMP_DIRECTORY.mkdirs();
        if(!TRANS_DIRECTORY.exists())
            TRANS_DIRECTORY.mkdirs();


        File current = new File(TEMP_DIRECTORY, "/"+fileName);
        File afterwards = new File(TRANS_DIRECTORY, "/"+fileName);
        boolean ok = current.exists() && !afterwards.exists() && current.renameTo(afterwards);
        return ok;
    }

    /**
     * True only when external storage is mounted with read and write access.
     */
    public static boolean SdIsPresent() {

        String ext = Environment.getExternalStorageState();
        return ext.equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * Creates an empty file named fileName in the AccImage folder and returns it for the caller to
     * write into. An existing file is returned as is. If creation throws, the trace is printed and
     * the File is still returned, since it is assigned before createNewFile runs.
     */
    public static File CreateFileImage(String fileName){

        String path = (DATABASE_DIRECTORY + "/" + ACCOUNT_IMAGE);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File mediaFile = null;
        try {
            mediaFile = new File(file, fileName);
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaFile;
    }

    /**
     * Same as CreateFileImage, but in the TEMP_IMAGES folder under the backup root.
     */
    public static File CreateTransFileImage(String fileName){

        String path = (DATABASE_DIRECTORY + "/" + TEMP_IMAGE);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File mediaFile = null;
        try {
            mediaFile = new File(file, fileName);
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaFile;
    }



    /**
     * Builds one sheet per entry of lstAccounts, named after its account, and writes the workbook
     * to fileName in the Excel subfolder, returning "true" or "false" as text. Row 0 is the
     * header, rows 1 to n hold the n transactions, row n+1 holds the two total labels and row n+2
     * their values, both in columns 7 and 8. Example: an account with 3 transactions gets labels
     * in row 4 and sums in row 5.
     */
    public static String saveExcelFile(Context context, DbAdapter db, String fileName, List<ExportExcelPDF> lstAccounts) {
        Workbook workbook = new HSSFWorkbook();
        Sheet[] sheet=new Sheet[lstAccounts.size()];

        for (int i=0;i<lstAccounts.size();i++)
        {
            // Sheet names cannot contain "/", so it is stripped; uniqueSheetName then makes the
            // name one that POI accepts and that no earlier sheet holds.
            sheet[i] = workbook.createSheet(uniqueSheetName(workbook, lstAccounts.get(i).getAccount().getName().replace("/", "")));

            // The three styles are created inside the loop, so each sheet gets its own copies;
            // they differ only in fill colour.
            CellStyle cellStyleHeader = workbook.createCellStyle();
            cellStyleHeader.setFillForegroundColor((short) 50);
            cellStyleHeader.setFillPattern((short) 1);

            CellStyle cellStyleAmount0 = workbook.createCellStyle();
            cellStyleAmount0.setFillForegroundColor((short) 10);
            cellStyleAmount0.setFillPattern((short) 1);

            CellStyle cellStyleAmount1 = workbook.createCellStyle();
            cellStyleAmount1.setFillForegroundColor((short) 17);
            cellStyleAmount1.setFillPattern((short) 1);

            Row rowHeader = sheet[i].createRow(0);
            // The total rows are created before the transaction rows but sit below them, since
            // transaction rows only reach index n, so the loop never replaces them.
            Row rowTotal_Amount1 = sheet[i].createRow(lstAccounts.get(i).getLstTran().size()+1);
            Row rowTotal_Amount0 = sheet[i].createRow(lstAccounts.get(i).getLstTran().size()+2);

            Cell cellDate = rowHeader.createCell(0);
            cellDate.setCellValue("تاریخ");
            cellDate.setCellStyle(cellStyleHeader);
            Cell cellTitle = rowHeader.createCell(1);
            cellTitle.setCellValue("عنوان");
            cellTitle.setCellStyle(cellStyleHeader);
            Cell cellAmount = rowHeader.createCell(2);
            cellAmount.setCellValue("مبلغ");
            cellAmount.setCellStyle(cellStyleHeader);
            Cell cellSubject = rowHeader.createCell(3);
            cellSubject.setCellValue("موضوع");
            cellSubject.setCellStyle(cellStyleHeader);
            Cell cellDesc= rowHeader.createCell(4);
            cellDesc.setCellValue("توضیحات");
            cellDesc.setCellStyle(cellStyleHeader);
            Cell cellType= rowHeader.createCell(5);
            cellType.setCellValue("نوع تراکنش");
            cellType.setCellStyle(cellStyleHeader);
            Cell cellSettelment= rowHeader.createCell(6);
            cellSettelment.setCellValue("تسویه");
            cellSettelment.setCellStyle(cellStyleHeader);

            Cell cellTotalAmount1 = rowTotal_Amount1.createCell(7);
            cellTotalAmount1.setCellValue("\u062c\u0645\u0639 \u062f\u0631\u0622\u0645\u062f");
            cellTotalAmount1.setCellStyle(cellStyleAmount1);
            Cell cellTotalAmount0 = rowTotal_Amount1.createCell(8);
            cellTotalAmount0.setCellValue("\u062c\u0645\u0639 \u0647\u0632\u06cc\u0646\u0647");
            cellTotalAmount0.setCellStyle(cellStyleAmount0);

            // POI column widths are in 1/256ths of a character, so 7500 is about 29 characters and
            // 3750 about 15.
            sheet[i].setColumnWidth(0,7500);
            sheet[i].setColumnWidth(1,7500);
            sheet[i].setColumnWidth(2,7500);
            sheet[i].setColumnWidth(3,7500);
            sheet[i].setColumnWidth(4,7500);
            sheet[i].setColumnWidth(5,3750);
            sheet[i].setColumnWidth(6,3750);
            sheet[i].setColumnWidth(7,3750);
            sheet[i].setColumnWidth(8,3750);

            for(int x=0;x<lstAccounts.get(i).getLstTran().size();x++){
                Row row = sheet[i].createRow(x+1);

                // The stored date is read as epoch milliseconds, converted through CivilDate to a
                // Persian date and written as year/month/day without zero padding.
                Date date=new Date();
                date.setTime(Long.valueOf(lstAccounts.get(i).getLstTran().get(x).getDate()));

                Calendar calendar= Calendar.getInstance();
                calendar.setTime(date);
                CivilDate civilDate=new CivilDate();
                civilDate.setCalendar(calendar);
                PersianDate persianDate= DateConverter.civilToPersian(civilDate);

                Cell txtDate = row.createCell(0);
                txtDate.setCellValue(persianDate.getYear()+"/"+persianDate.getMonth()+"/"+persianDate.getDayOfMonth());
                Cell txtTitle = row.createCell(1);
                txtTitle.setCellValue(lstAccounts.get(i).getLstTran().get(x).getName());
                Cell txtAmount = row.createCell(2);
                // Amounts are written as text with US grouping commas, e.g. 1234567 becomes
                // "1,234,567", so the cell is not numeric.
                txtAmount.setCellValue(String.format(Locale.US,"%,d",Long.valueOf(lstAccounts.get(i).getLstTran().get(x).getAmount())));
                Cell txtSubject = row.createCell(3);
                // A lookup is skipped when the id is -1. With both ids set the text is "category >
                // subcategory"; with only a subcategory it starts with " > ".
                String sub="";
                if (lstAccounts.get(i).getLstTran().get(x).getCategoryId() != -1)
                    sub= db.GetCategory(lstAccounts.get(i).getLstTran().get(x).getCategoryId()).getName();
                if (lstAccounts.get(i).getLstTran().get(x).getSubCategoryId() != -1)
                    sub += " > " +  db.GetSubCategory(lstAccounts.get(i).getLstTran().get(x).getSubCategoryId()).getName();
                txtSubject.setCellValue(sub);
                Cell txtDesc = row.createCell(4);
                txtDesc.setCellValue(lstAccounts.get(i).getLstTran().get(x).getDescription());
                Cell txtType = row.createCell(5);
                // Type and settlement values index string-array resources, so each must lie within
                // that array's length.
                txtType.setCellValue(context.getResources().getStringArray(R.array.TransactionTypes)[lstAccounts.get(i).getLstTran().get(x).getType()].toString());
                Cell txtSettelment= row.createCell(6);
                txtSettelment.setCellValue(context.getResources().getStringArray(R.array.SettlementTypes)[lstAccounts.get(i).getLstTran().get(x).getSettlement()].toString());
            }

            Cell cellTotalAmount1Val = rowTotal_Amount0.createCell(7);
            // Type 1 total: adds only type 1 transactions whose scheduledId is exactly -1.
            long calcTotalAmount1 = 0;
            for (Transaction transaction : lstAccounts.get(i).getLstTran()) {
                if (transaction.getType() == 1 && transaction.getScheduledId() == -1)
                    calcTotalAmount1 += Long.valueOf(transaction.getAmount());
            }
            cellTotalAmount1Val.setCellValue(String.format(Locale.US,"%,d",calcTotalAmount1));

            Cell cellTotalAmount0Val = rowTotal_Amount0.createCell(8);
            // Type 0 total: adds type 0 transactions whose scheduledId is anything other than -2.
            long calcTotalAmount0 = 0;
            for (Transaction transaction : lstAccounts.get(i).getLstTran()) {
                if (transaction.getType() == 0 && transaction.getScheduledId() != -2)
                    calcTotalAmount0 += Long.valueOf(transaction.getAmount());
            }
            cellTotalAmount0Val.setCellValue(String.format(Locale.US,"%,d",calcTotalAmount0));
        }

        // The mkdirs result is not checked; a failure surfaces as an exception from
        // FileOutputStream, and the method then returns "false".
        File exportDir = new File(DATABASE_DIRECTORY + "/"+EXCEL);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File file = new File(exportDir, fileName);
        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(file);

            workbook.write(out);
            Log.w("FileUtils", "Writing file" + file);
            success = true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            // Errors on close are ignored, so success reflects only whether write completed.
            try {
                if (null != out)
                    out.close();
            } catch (Exception ex) {
            }
        }
        return String.valueOf(success);
    }
}
