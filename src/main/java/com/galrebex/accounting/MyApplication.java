/*
 * Application subclass that sets up process-wide services once at startup: it registers an SMS
 * broadcast receiver, initialises the theme manager, the image loader and a shared font, and
 * records the API level in BaseActivity. A Google Analytics tracker is created lazily and shared
 * by handled-exception reporting and by the default uncaught-exception handler. That handler first
 * appends a crash record to a log file on external storage through write_data, then passes the
 * crash on to the analytics reporter. arrayActivity starts out as an empty list.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SmsReceiver;
import com.rey.material.app.ThemeManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    /**
     * Null until the first call to getDefaultTracker, which creates it; later calls reuse it.
     */
    private Tracker mTracker;
    SmsReceiver smsRecieverInstance;
    public static final String FONT_IRANYekan = "fonts/BYEKAN.TTF";

    /**
     * Loaded from FONT_IRANYekan in onCreate, so it is null until the application has been
     * created.
     */
    public static Typeface fontIRANYEKAN;
    public List<Activity> arrayActivity;

    /**
     * Synchronized so that two threads calling at once cannot each build a tracker; the first call
     * creates it from the global_tracker XML configuration and later calls return the same
     * instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // The receiver is registered for the SMS_RECEIVED broadcast for the life of the process;
        // this class never unregisters it.
        smsRecieverInstance = new SmsReceiver();
        IntentFilter filter =
                new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsRecieverInstance, filter);
        arrayActivity = new ArrayList<Activity>();
        ThemeManager.init(this, 1, 0, null);
        BaseActivity.CurrentApiVersion = android.os.Build.VERSION.SDK_INT;
        // LifeCycle is only initialised when ServiceTools.getApiIceCream reports the required API
        // level.
        if (ServiceTools.getApiIceCream()) {
            LifeCycle.init(this);
        }
        // The new handler wraps the previous default handler: ExceptionReporter sends the crash to
        // the tracker and then chains to it, so the extra logging does not swallow the crash.
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionReporter(
                        getDefaultTracker(),
                        Thread.getDefaultUncaughtExceptionHandler(),
                        this) {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        // Runs before super so the file record is written before the chained
                        // handler ends the process.
                        write_data(throwable);
                        super.uncaughtException(thread, throwable);
                    }

                });

        fontIRANYEKAN = Typeface.createFromAsset(this.getAssets(), FONT_IRANYekan);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

    }

    /**
     * Sends a non-fatal exception hit prefixed with "handled exception : ", so caught errors show
     * up in analytics separately from crashes.
     */
    public void reportCatchException(String ExceptionMsg) {
        getDefaultTracker().send(
                new HitBuilders.ExceptionBuilder()
                        .setDescription("handled exception : " + ExceptionMsg)
                        .setFatal(false)
                        .build()
        );
    }

    /**
     * Appends one crash record to GalrebexLog.txt at the root of external storage: a header with
     * the Persian date, the Gregorian time, the store mode and the app version, then a dashed
     * separator, then the stack trace. Any failure, such as storage being unavailable, is printed
     * and ignored so the crash handler can continue.
     */
    public void write_data(Throwable throwable) {
        final StringBuffer logInfo = new StringBuffer();
        try {

            Calendar cl = Calendar.getInstance();
            CivilDate civilDate = new CivilDate(cl);
            PersianDate persianDate = DateConverter.civilToPersian(civilDate);
            // The Persian year, month and day are joined with dashes and are not zero-padded;
            // Calendar's full Date string follows them.
            String date = persianDate.getYear() + "-" + persianDate.getMonth() + "-" + persianDate.getDayOfMonth() + "-" + cl.getTime().toString();
            // Stays empty when Application_Mode matches none of the five known modes.
            String galrebexType = "";
            if (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode)
                galrebexType = "Galrebex_Mode";
            else if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode)
                galrebexType = "Bazaar_Mode";
            else if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode)
                galrebexType = " Myket_Mode";
            else if (BaseActivity.Application_Mode == BaseActivity.Cando_Mode)
                galrebexType = "Cando_Mode";
            else if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode)
                galrebexType = "IranApps_Mode";
            final String descSourceApp = String.format(getString(R.string.str_desc_source_app_eng), galrebexType);
            final String descActiveAppVersion = String.format(getString(R.string.str_desc_active_app_version), ServiceTools.getVersioName(this));
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/GalrebexLog.txt";
            File file = new File(filePath);
            // file.length() returns 0 when the file does not exist yet, so the first record starts
            // at offset 0, and opening it in "rw" mode creates the file.
            long currentFileLength = file.length();

            RandomAccessFile raf = new RandomAccessFile(new File(filePath), "rw");
            // Seeking to the old length makes each write append after earlier records instead of
            // overwriting them.
            raf.seek(currentFileLength);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n @@@@@@@@@@@@@@ ").append(date).append("\n")
                    .append(descSourceApp).append("\n").append(descActiveAppVersion);
            raf.write(stringBuilder.toString().getBytes());
            // The offset grows by the byte count just written, and the file pointer already sits
            // there, so these seeks keep the pointer and the counter in step.
            currentFileLength += stringBuilder.toString().getBytes().length;
            raf.seek(currentFileLength);
            raf.write("\n----------------------------------\n".getBytes());
            currentFileLength += "\n----------------------------------\n".getBytes().length;
            raf.seek(currentFileLength);

            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            // writeUTF writes a two-byte length followed by modified UTF-8, and throws
            // UTFDataFormatException when the encoded trace is longer than 65535 bytes; the catch
            // below handles that.
            raf.writeUTF(stringWriter.toString());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * attachBaseContext runs before onCreate, so MultiDex is installed before any class from a
     * secondary dex is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
