package com.galrebex.accounting.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.DbExportImport;
import com.galrebex.accounting.R;
import com.galrebex.accounting.fragment.MainFragment;
import com.rey.material.widget.Switch;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J27: the auto-backup switch in Settings sets the alarm whose receiver copies the database. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {

    @After
    public void unlinkAppData() throws IOException {
        Files.deleteIfExists(appDataLink());
    }

    @Test
    public void weeklyAutoBackupAlarmWritesABackupWhenItFires() throws Exception {
        Activity home = AppFlow.startToHome();
        deviceStorage(home);
        MainFragment.btnMenu.performClick();
        AppFlow.idle(1000);
        home.getWindow().getDecorView().findViewById(R.id.btnSetting).performClick();
        AppFlow.idle(1000);
        Activity settings = AppFlow.next(home);

        ((Switch) settings.findViewById(R.id.sw_AutoBack)).setChecked(true);
        AlertDialog schedule = ShadowAlertDialog.getLatestAlertDialog();
        schedule.findViewById(R.id.llrb2).performClick();
        schedule.findViewById(R.id.btnOk).performClick();

        assertEquals(BaseActivity.AutoBack_EveryWeek, BaseActivity.getPrefAutoBackType());
        String weekly = settings.getResources().getStringArray(R.array.TypeBackupAutoSchedule)[1];
        assertEquals(weekly, ((TextView) settings.findViewById(R.id.tv_lablel_autoback)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(BaseActivity.AutoBack_Hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, at.get(Calendar.MINUTE));
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(SilenceAutoBackUpBroadcastReciver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        AppFlow.idle(100);
        String[] backups = backupFolder().list((dir, name) -> name.startsWith(BaseActivity.AutoGalrebexDb));
        assertEquals(1, backups.length);
        assertEquals(home.getDatabasePath("GalrebexDB").length(), new File(backupFolder(), backups[0]).length());
    }

    /**
     * The device's storage as the app sees it: external storage mounted at the folder the app
     * took at its first start (emptied, as on a new device), and /data/data/&lt;pkg&gt;
     * (ANDROID_DATA/data/&lt;pkg&gt; here) being the app's own data folder.
     */
    private static void deviceStorage(Context context) throws Exception {
        File root = backupFolder().getParentFile();
        deleteTree(backupFolder());
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path link = appDataLink();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, context.getDataDir().toPath());
    }

    /** The receiver's backup folder, fixed when the app first used it. */
    private static File backupFolder() throws Exception {
        Field folder = SilenceAutoBackUpBroadcastReciver.class.getDeclaredField("DATABASE_DIRECTORY");
        folder.setAccessible(true);
        return (File) folder.get(null);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    private static Path appDataLink() {
        Path link = DbExportImport.DATA_DIRECTORY_DATABASE.getParentFile().getParentFile().toPath();
        assertFalse("ANDROID_DATA must point into the build dir", link.startsWith("/data"));
        return link;
    }
}
