/*
 * Builds export rows in memory: each Export tap opens the database, reads every transaction of
 * account 18 and turns each into six text cells, namely Persian calendar date, amount with
 * thousands separators, "Category > SubCategory", description, transaction type label and
 * settlement label. The rows collect in a list created in onCreate and shared with the click
 * listener. Device mode and the portrait lock are set from resource flags before the layout is
 * loaded.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Act_Data_Export_Import extends Activity {
    private int ModeDevice;
    private int ModeTablet;
    Button btnExport;
    CheckBox chbTransactionsTable;
    String FileName = "galrebex_exported_data.xls";
    /**
     * Built at field initialisation with this activity; it is opened and closed within each click.
     */
    DbAdapter dba = new DbAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and small tablets are locked to portrait, except on Android 8.0 (API 26).
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = BaseActivity.SMALL_TABLET;
            } else {
                ModeTablet = BaseActivity.LARGE_TABLET;
            }

        }

        setContentView(R.layout.data_export_import);
        // init must follow setContentView, since it looks views up in the inflated layout.
        init();
        // Declared outside the listener and cleared at the start of each click.
        List<String[]> Data = new ArrayList<String[]>();
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps repeated taps from accumulating duplicate rows.
                Data.clear();
                dba.open();
                //Get Account From id 18;
                dba.GetAccount(18);

                List<Transaction> lst;
                lst = new ArrayList<Transaction>();
                // Replaces the empty list created just above.
                lst = dba.GetAllTransactionsFromAccount(18);
                for (int i = 0; i < lst.size(); i++) {
                    String[] TempCellsArray = new String[6];
                    Date sDate = new Date();
                    // The stored date is read as milliseconds since the epoch, then goes through a
                    // Calendar into a CivilDate and is converted to the Persian calendar; month
                    // and day are written without zero padding.
                    sDate.setTime(Long.valueOf((lst.get(i)).getDate()));
                    Calendar tc = Calendar.getInstance();
                    tc.setTime(sDate);
                    CivilDate cd = new CivilDate();
                    cd.setCalendar(tc);
                    PersianDate p = DateConverter.civilToPersian(cd);
                    TempCellsArray[0] = p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth(); // Date
                    // Locale.US groups with commas, so 1500000 becomes "1,500,000" regardless of
                    // the device locale.
                    TempCellsArray[1] = String.format(Locale.US, "%,d", Long.valueOf(lst.get(i).getAmount())); //Amount

                    String strCat = "";
                    // An id of -1 means none; with only a subcategory the cell starts with the
                    // separator, e.g. " > Taxi".
                    if ((lst.get(i)).getCategoryId() != -1)
                        strCat = dba.GetCategory((lst.get(i)).getCategoryId()).getName();

                    if ((lst.get(i)).getSubCategoryId() != -1)
                        strCat = strCat + " > " + dba.GetSubCategory((lst.get(i)).getSubCategoryId()).getName();

                    TempCellsArray[2] = strCat; //Category > SubCategory
                    TempCellsArray[3] = (lst.get(i)).getDescription();
                    // The transaction's type and settlement values are used directly as indices
                    // into the string-array resources.
                    TempCellsArray[4] = getResources().getStringArray(R.array.TransactionTypes)[(lst.get(i)).getType()].toString();
                    TempCellsArray[5] = getResources().getStringArray(R.array.SettlementTypes)[(lst.get(i)).getSettlement()].toString();

                    Data.add(TempCellsArray);
                }

                dba.close();

            }
        });

    }

    /**
     * Looks up the export button and the transactions-table checkbox from the current layout.
     */
    public void init() {
        btnExport = (Button) findViewById(R.id.btnExport);
        chbTransactionsTable = (CheckBox) findViewById(R.id.chbTransactionsTable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act__data__export__import, menu);
        return true;
    }
}
