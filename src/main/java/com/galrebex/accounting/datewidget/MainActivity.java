/*
 * Opens the Persian date picker from a button, seeding it with today or with the last picked date,
 * and shows the returned year, month and day in a text view. The picked values stay in fields
 * between clicks, and a zero in any of them means no date has been picked yet.
 */
package com.galrebex.accounting.datewidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import java.util.Calendar;

public class MainActivity extends Activity {
    /**
     * All three stay 0 until onActivityResult fills them; the click handler uses this to tell
     * whether a date was picked.
     */
    private int year, month, monthDay;
    private TextView tvSelected;
    PersianDate persianDate;
    CivilDate civilDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Button btnStart = (Button) findViewById(R.id.btnStart);

        // civilDate starts as today, and persianDate is derived from it, so that it already exists
        // when a picked date is written into it.
        civilDate = new CivilDate(Calendar.getInstance());// instansiate than
        // can be used for
        // export value
        persianDate = DateConverter.civilToPersian(civilDate);

        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent;
                // All three must be nonzero. The picked Persian date is then written into
                // persianDate and passed to persianToCivil with civilDate. Otherwise civilDate is
                // reset to the current date.
                if (year != 0 && month != 0 && monthDay != 0) {
                    persianDate.setYear(year);
                    persianDate.setMonth(month);
                    persianDate.setDayOfMonth(monthDay);
                    DateConverter.persianToCivil(persianDate, civilDate);
                } else {
                    civilDate = new CivilDate(Calendar.getInstance());
                }

                // The picker receives civilDate's calendar and is started with request code 0; its
                // reply comes back through onActivityResult.
                intent = DateWidget.newInstance(MainActivity.this, civilDate.getCalendar());

                startActivityForResult(intent, 0);
            }
        });
        tvSelected = (TextView) findViewById(R.id.tvSelectedDate);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked, so any non-null data is read. Bundle.getInt
        // yields 0 for a missing key, which keeps the click handler on its today branch.
        if (data != null) {
            Bundle bundle = data.getExtras();
            year = bundle.getInt("Year");
            month = bundle.getInt("Month");
            monthDay = bundle.getInt("MonthDay");
            String str = "Your Selected Date is: Year : " + year + ", Month :" + month + ", Day : " + monthDay;
            tvSelected.setText(str);
            System.out.println("Year :" + year + ", Month" + month + ", Day" + monthDay);
        }
    }

}
