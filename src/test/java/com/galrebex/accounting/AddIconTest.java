/*
 * Covers choosing an account icon. openIcons runs to the home, opens the add-account form, taps
 * its icon and builds Act_Add_Icon from the request the form started. It keeps the form and that
 * request in fields, so tests can pass the icon screen's result back to the form. One test picks a
 * bank logo from the grid on the first page. The other picks a gallery picture, crops it in
 * CropImage and gets a file path back. Each then saves the account and reads it back by name to
 * check getTypeIcon and getIcon.
 */
package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.storage.DbAdapter;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The icon of an account, chosen on Act_Add_Icon from the account form. */
@RunWith(RobolectricTestRunner.class)
public class AddIconTest {

    /** The account form the home's add button opens, and its icon screen's request. */
    private Activity form;
    /**
     * The request the form started for the icon screen, set by openIcons and used to route the
     * icon result back to the form.
     */
    private IntentForResult openedIcons;

    @Test
    public void bankLogoChosenForANewAccountIsStored() throws Exception {
        Activity icons = openIcons();

        // Menu item 0 confirms the choice; with no icon picked it only shows MSG_SelectIcon and
        // keeps the screen open.
        shadowOf(icons).clickMenuItem(0);
        assertEquals(icons.getString(R.string.MSG_SelectIcon), ShadowToast.getTextOfLatestToast());
        assertFalse(icons.isFinishing());

        GridView banks = (GridView) AppFlow.find(currentPage(icons), GridView.class);
        // Grid position 2 is picked, and the stored icon is the string "2" with ICON_TYPE_BANK.
        banks.performItemClick(banks.getChildAt(2), 2, 2);
        shadowOf(icons).clickMenuItem(0);
        assertTrue(icons.isFinishing());
        // The icon screen's result must reach the form before save, or the form saves without the
        // chosen icon.
        shadowOf(form).receiveResult(openedIcons.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

        ((EditText) form.findViewById(R.id.txtName)).setText("Saderat salary");
        form.findViewById(R.id.btn_Save).performClick();
        Account saved = account("Saderat salary");
        assertEquals(BaseActivity.ICON_TYPE_BANK, saved.getTypeIcon());
        assertEquals("2", saved.getIcon());
    }

    @Test
    public void ownPictureIsCroppedAndItsPathStored() throws Exception {
        Activity icons = openIcons();

        ((ViewPager) icons.findViewById(R.id.pager)).setCurrentItem(2);
        AppFlow.idle(500);
        // The gallery button is found by its visible text.
        AppFlow.clickText(currentPage(icons), "انتخاب از گالری");
        IntentForResult gallery = shadowOf(icons).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answers the gallery pick with a file URI to a generated PNG, after which the icon screen
        // starts the cropper.
        shadowOf(icons).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        IntentForResult crop = shadowOf(icons).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // Tapping OK in the cropper produces the result that is then handed back to the icon
        // screen.
        AppFlow.clickText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        shadowOf(icons).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(icons).clickMenuItem(0);
        shadowOf(form).receiveResult(openedIcons.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

        ((EditText) form.findViewById(R.id.txtName)).setText("Cash box");
        form.findViewById(R.id.btn_Save).performClick();
        Account saved = account("Cash box");
        assertEquals(BaseActivity.ICON_TYPE_IMAGE, saved.getTypeIcon());
        // For an own picture the stored icon is a file path ending in TEMP_PHOTO_FILE_NAME, and
        // that file must hold data.
        assertTrue(saved.getIcon(), saved.getIcon().endsWith(Act_Add_Icon.TEMP_PHOTO_FILE_NAME));
        assertTrue(new File(saved.getIcon()).length() > 0);
    }

    /** First run to the home, its add button, then the form's icon button: the icon screen. */
    private Activity openIcons() throws Exception {
        IntentForResult openedForm = AppFlow.openAddAccountForm(AppFlow.startToHome());
        // Kept in a field so each test can later deliver results to it and tap its save button.
        form = Robolectric.buildActivity(Act_Add_Account.class, openedForm.intent).setup().get();
        form.findViewById(R.id.imgIcon).performClick();
        openedIcons = shadowOf(form).getNextStartedActivityForResult();
        Activity icons = Robolectric.buildActivity(Act_Add_Icon.class, openedIcons.intent).setup().get();
        AppFlow.idle(500);
        return icons;
    }

    private static Account account(String name) {
        DbAdapter db = AppFlow.openDb();
        List<Account> all = db.GetAllAccounts();
        db.close();
        // Linear search by exact name; an AssertionError names the missing account.
        for (Account a : all) {
            if (name.equals(a.getName()))
                return a;
        }
        throw new AssertionError("no account " + name);
    }

    /** A small picture file, as the gallery would hand one over. */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // A 120 by 90 bitmap in one opaque colour; PNG ignores the quality argument of 100.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2196F3);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The page the pager shows now. */
    private static View currentPage(Activity icons) {
        ViewPager pager = icons.findViewById(R.id.pager);
        // Relies on the adapter's getItem returning the fragment already shown, since that
        // fragment's view is searched.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
