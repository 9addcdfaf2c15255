/*
 * Robolectric tests that set an app lock (PIN, pattern, or fingerprint with a backup PIN) through
 * the Settings lock chooser, then relaunch and check that the splash asks for the same lock and
 * opens Act_Main once it is met. Activities are moved by hand. nextFor checks the class of the
 * activity the caller started for a result and builds it through AppFlow.next. giveResult sends a
 * finished activity's result back to its caller, so each test has to follow the app's own order of
 * screens. The lock choice survives the restart in BaseActivity's preferences. The last test
 * checks that backing out of the lock closes the app and leaves exactly one database backup.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrebex.accounting.FingerPrint.FingerPasswordActivity;
import com.rey.material.widget.Switch;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The lock chosen in Settings is asked for by the splash on the next start. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void pinSetInSettingsRefusesAWrongPinAndOpensHomeWithTheRightOne() throws Exception {
        Activity settings = openSettings();
        // Picking the password row must start PasswordActivity for a result; nextFor asserts this
        // and returns the built activity.
        Activity pin = chooseLock(settings, R.id.ll_rb_password, PasswordActivity.class);
        // typeNewPin enters the digits twice, each time followed by btnDot, as entry and
        // confirmation. It then asserts that the activity has finished.
        typeNewPin(pin, "1234");
        giveResult(settings, pin);
        // The lock type and PIN are read back through BaseActivity's preference getters, so the
        // choice is stored before any restart.
        assertEquals(BaseActivity.TYPE_PASSWORD, BaseActivity.getPerfLockType());
        assertEquals("1234", BaseActivity.getPrefPassword());

        Activity splash = restart();
        Activity ask = nextFor(splash, PasswordActivity.class);
        // A wrong PIN leaves the lock screen open, which the next assertion checks.
        type(ask, "9999");
        assertFalse(ask.isFinishing());
        // The test waits 1500 ms through AppFlow.idle before the second try.
        AppFlow.idle(1500);
        type(ask, "1234");
        assertTrue(ask.isFinishing());
        giveResult(splash, ask);
        // The splash's next started activity is Act_Main only after it received the lock's result.
        assertEquals(Act_Main.class, AppFlow.next(splash).getClass());
    }

    @Test
    public void patternSetInSettingsIsComparedAtTheSplash() throws Exception {
        Activity settings = openSettings();
        Activity create = chooseLock(settings, R.id.ll_rb_pattern, LockPatternActivity.class);
        // Dots 1, 4, 7 go down the left column and 8 is the bottom middle. The first stroke alone
        // does not finish, because creating a pattern asks for it a second time.
        draw(create, 1, 4, 7, 8);
        assertFalse(create.isFinishing());
        draw(create, 1, 4, 7, 8);
        giveResult(settings, create);
        // the backup PIN for a forgotten pattern comes next
        Activity backupPin = nextFor(settings, PasswordActivity.class);
        typeNewPin(backupPin, "4321");
        giveResult(settings, backupPin);
        assertEquals(BaseActivity.TYPE_PATTERN, BaseActivity.getPerfLockType());
        // The stored value is the dot numbers in stroke order, so 1-4-7-8 is kept as "1478".
        assertEquals("1478", BaseActivity.getPrefPatternValue());

        Activity splash = restart();
        Activity compare = nextFor(splash, LockPatternActivity.class);
        // Stroke 1-2-3-6 differs from the stored "1478", so the compare screen stays open.
        draw(compare, 1, 2, 3, 6);
        assertFalse(compare.isFinishing());
        AppFlow.idle(1500);
        draw(compare, 1, 4, 7, 8);
        giveResult(splash, compare);
        assertEquals(Act_Main.class, AppFlow.next(splash).getClass());
    }

    @Test
    public void fingerprintSetInSettingsOpensHomeWhenTheFingerIsRecognised() throws Exception {
        FingerprintManager sensor = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        // The shadow is set before Settings opens, so the lock screens see a sensor with one
        // enrolled finger.
        ShadowFingerprintManager device = Shadow.extract(sensor);
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        Activity settings = openSettings();
        Activity backupPin = chooseLock(settings, R.id.ll_rb_fingerprint_password, FingerPasswordActivity.class);
        typeNewPin(backupPin, "2468");
        giveResult(settings, backupPin);
        assertEquals(BaseActivity.TYPE_FINGERPRINT, BaseActivity.getPerfLockType());

        Activity splash = restart();
        Activity ask = nextFor(splash, FingerPasswordActivity.class);
        // The shadow reports success to whatever authentication FingerPasswordActivity started,
        // and this finishes it.
        device.authenticationSucceeds();
        giveResult(splash, ask);
        assertEquals(Act_Main.class, AppFlow.next(splash).getClass());
    }

    @Test
    public void leavingTheLockBacksUpTheDatabaseAndClosesTheApp() throws Exception {
        Activity home = AppFlow.startToHome();
        // The lock is written straight into the preferences after home was reached, without going
        // through Settings.
        BaseActivity.setPrefLockType(BaseActivity.TYPE_PASSWORD);
        BaseActivity.setPrefPassword("1234");

        Activity splash = restart();
        Activity ask = nextFor(splash, PasswordActivity.class);
        // Backing out of the lock screen finishes it with whatever result it sets for that case.
        ask.onBackPressed();
        giveResult(splash, ask);

        assertTrue(splash.isFinishing());
        // Nothing was started after the splash, so Act_Main was never reached.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Only files whose names begin with the GalrebexDb prefix count as backups.
        String[] backups = DbExportImport.DATABASE_DIRECTORY.list((dir, name) -> name.startsWith(BaseActivity.GalrebexDb));
        assertEquals(1, backups.length);
        // The backup has the same byte length as the live "GalrebexDB" database file.
        assertEquals(home.getDatabasePath("GalrebexDB").length(),
                new File(DbExportImport.DATABASE_DIRECTORY, backups[0]).length());
    }

    // ---- helpers ----

    /** Turns the lock switch on and picks a row of the lock chooser. */
    private static Activity chooseLock(Activity settings, int row, Class<?> expected) throws Exception {
        Switch sw = (Switch) settings.findViewById(R.id.sw_security);
        // toggle flips the checked state and performClick fires the click listener. The chooser
        // dialog then shows after the idle and is read as the latest alert dialog.
        sw.toggle();
        sw.performClick();
        AppFlow.idle(500);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.findViewById(row).performClick();
        return nextFor(settings, expected);
    }

    /** The launcher again, as after closing the app: the edition is known, so the splash follows. */
    private static Activity restart() throws Exception {
        Activity choose = AppFlow.launch();
        Activity splash = AppFlow.next(choose);
        assertEquals(Act_Splash_Screen.class, splash.getClass());
        return splash;
    }

    private static Activity nextFor(Activity from, Class<?> expected) throws Exception {
        // The intent is only peeked, not taken, so AppFlow.next can still start it. This fails if
        // the activity started no activity for a result.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppFlow.next(from);
    }

    /** Hands the finished activity's result back to the one that asked for it. */
    private static void giveResult(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // receiveResult matches this request intent to the request code the caller used, so it
        // must be the finished activity's own intent.
        Intent request = finished.getIntent();
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        AppFlow.idle(1000);
    }

    private static void typeNewPin(Activity pin, String digits) {
        type(pin, digits);
        pin.findViewById(R.id.btnDot).performClick();
        type(pin, digits);
        pin.findViewById(R.id.btnDot).performClick();
        assertTrue(pin.isFinishing());
    }

    /**
     * Indexed by digit value: '7' - '0' = 7 selects btnSeven. Only the characters 0 to 9 map to a
     * key.
     */
    private static final int[] KEYS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};

    private static void type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            pin.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** One stroke over the given dots (1 to 9, row by row) of the 3x3 grid. */
    private static void draw(Activity lock, int... dots) {
        View grid = findGrid(lock.getWindow().getDecorView());
        // Example: a 300x400 grid gives cell = 100, left = 0 and top = (400 - 300) / 2 = 50, so
        // the 3x3 square is centred.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float left = (grid.getWidth() - cell * 3) / 2f;
        float top = (grid.getHeight() - cell * 3) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot 8 gives column (8 - 1) % 3 = 1 and row (8 - 1) / 3 = 2. With a cell of 100 this
            // is x = 150 and y = top + 250, the centre of that cell.
            float x = left + ((dots[i] - 1) % 3) * cell + cell / 2f;
            float y = top + ((dots[i] - 1) / 3) * cell + cell / 2f;
            // The first dot presses down and later dots move. The last dot also lifts at the same
            // point. Every event uses the same timestamp t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == dots.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static View findGrid(View v) {
        // The match is on the class-name suffix, searched depth first. The first match wins, and
        // null comes back when the subtree has none.
        if (v.getClass().getName().endsWith("PatternView")) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findGrid(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
