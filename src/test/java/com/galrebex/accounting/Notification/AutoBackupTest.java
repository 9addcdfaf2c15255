/*
 * Drives the auto-backup feature end to end: from the home screen into Settings, it turns the
 * switch on, picks the second schedule option and confirms. It then checks the stored preference,
 * the label and the repeating alarm that was scheduled. It fires that alarm and checks the backup
 * file it produces. Finally it turns the switch off and checks that both the preference and the
 * alarm are cleared.
 */
package com.galrebex.accounting.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.galrebex.accounting.AppFlow;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.rey.material.widget.Switch;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The auto-backup switch in Settings sets the alarm whose receiver copies the database. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {

    @Test
    public void weeklyAutoBackupAlarmWritesABackupWhenItFires() throws Exception {
        Activity home = AppFlow.startToHome();
        Activity settings = AppFlow.openFromMenu(home, R.id.btnSetting);

        ((Switch) settings.findViewById(R.id.sw_AutoBack)).setChecked(true);
        AlertDialog schedule = ShadowAlertDialog.getLatestAlertDialog();
        // The second radio row is the weekly choice, which is why index 1 of the schedule array is
        // the expected label below.
        schedule.findViewById(R.id.llrb2).performClick();
        schedule.findViewById(R.id.btnOk).performClick();

        assertEquals(BaseActivity.AutoBack_EveryWeek, BaseActivity.getPrefAutoBackType());
        String weekly = settings.getResources().getStringArray(R.array.TypeBackupAutoSchedule)[1];
        assertEquals(weekly, ((TextView) settings.findViewById(R.id.tv_lablel_autoback)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(BaseActivity.AutoBack_Hour, at.get(Calendar.HOUR_OF_DAY));
        // The trigger time must be a Friday at AutoBack_Hour and one minute past.
        assertEquals(1, at.get(Calendar.MINUTE));
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(SilenceAutoBackUpBroadcastReciver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm sends its pending broadcast, which reaches the receiver checked just
        // above.
        alarms.fireAlarm(alarm);
        AppFlow.idle(100);
        // Only files whose names start with AutoGalrebexDb count, so other files in the folder
        // don't affect the count of exactly one.
        String[] backups = backupFolder().list((dir, name) -> name.startsWith(BaseActivity.AutoGalrebexDb));
        assertEquals(1, backups.length);
        // The copy must have the same byte length as the "GalrebexDB" database file.
        assertEquals(home.getDatabasePath("GalrebexDB").length(), new File(backupFolder(), backups[0]).length());

        ((Switch) settings.findViewById(R.id.sw_AutoBack)).setChecked(false);
        // -1 is the preference value expected once the switch is off.
        assertEquals(-1, BaseActivity.getPrefAutoBackType());
        assertEquals(null, alarms.peekNextScheduledAlarm());
    }

    /** The receiver's backup folder, fixed when the app first used it. */
    private static File backupFolder() throws Exception {
        // The field is private and static, so it is read by reflection with a null receiver.
        Field folder = SilenceAutoBackUpBroadcastReciver.class.getDeclaredField("DATABASE_DIRECTORY");
        folder.setAccessible(true);
        return (File) folder.get(null);
    }
}
