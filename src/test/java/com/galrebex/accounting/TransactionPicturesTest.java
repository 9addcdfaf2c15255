package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J9: the pictures of a transaction, in the grid and in the full-width viewer, and sharing one. */
@RunWith(RobolectricTestRunner.class)
public class TransactionPicturesTest {

    @Test
    public void pictureOfATransactionShowsInTheGridAndTheFullViewAndIsSharedAsAnImage() throws Exception {
        mountStorage();
        long account = addAccount("Melli savings");
        addRow(account, "bakery receipt", "IMG_1001.jpg");
        writePicture(new File(DbExportImport.TRANS_DIRECTORY, "IMG_1001.jpg"));
        Activity list = openList("Melli savings");

        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        tapAction(list.getString(R.string.sm_transactions_gallery));
        Activity grid = AppFlow.next(list);
        assertEquals(Act_TransactionPictures.class, grid.getClass());
        GridView cells = grid.findViewById(R.id.transaction_picture_grid);
        assertEquals(1, cells.getAdapter().getCount());
        assertNotNull(((ImageView) cells.getChildAt(0).findViewById(R.id.trans_img)).getDrawable());

        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Activity full = AppFlow.next(grid);
        assertEquals(Act_transaction_fullwidth_picture.class, full.getClass());
        ViewPager pager = full.findViewById(R.id.vp);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.img_pic)).getDrawable());
        String screen = AppFlow.screenText(full.getWindow().getDecorView());
        assertTrue(screen, screen.contains("IMG_1001.jpg"));
        assertTrue(screen, screen.contains("bakery receipt"));

        shadowOf(full).clickMenuItem(0);
        Intent chooser = shadowOf(full).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galrebex.accounting.provider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith("/IMG_1001.jpg"));
    }

    @Test
    public void photoTakenOnTheFormIsMovedIntoTheTransactionPicturesOnSave() throws Exception {
        mountStorage();
        long account = addAccount("Melli savings");
        addCategory("Food");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = AppFlow.startToHome();
        selectAccount(home, "Melli savings");
        home.findViewById(R.id.btnOutCome).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(Act_Add_Transaction.class, open.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Act_CategoryPicker.class, pick.intent).setup().get();
        ExpandableListView categories = picker.findViewById(R.id.lstCategoriesExpand);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        form.findViewById(R.id.ll_showDetails).performClick();
        form.findViewById(R.id.transaction_ll_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_dialog_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(DbExportImport.TEMP_DIRECTORY, shot.getParentFile());
        writePicture(shot);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("12000");
        form.findViewById(R.id.btn_Save).performClick();

        DbAdapter db = db();
        Transaction saved = db.GetAllTransactionsFromAccount(account).get(0);
        db.close();
        assertEquals(shot.getName(), saved.getStrValue1());
        assertTrue(new File(DbExportImport.TRANS_DIRECTORY, shot.getName()).length() > 0);
        assertTrue(!shot.exists());
    }

    // ---- helpers ----

    /**
     * A mounted card whose root holds the app's folders. DbExportImport fixes its folders once per
     * process, while Robolectric gives each test a new storage root, so that root is set back.
     */
    private static void mountStorage() {
        File root = DbExportImport.DATABASE_DIRECTORY.getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void addCategory(String name) {
        DbAdapter db = db();
        Category c = new Category();
        c.setName(name);
        c.setType(BaseActivity.OUTCOME_TYPE);
        c.setColor("-8815114");
        db.AddCategory(c);
        db.close();
    }

    private static void selectAccount(Activity home, String account) {
        ListView accounts = (ListView) findShownWithText(home.getWindow().getDecorView(), ListView.class, account);
        assertNotNull("no account list shows " + account, accounts);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (AppFlow.screenText(accounts.getChildAt(i)).contains(account)) {
                accounts.performItemClick(accounts.getChildAt(i), i, accounts.getItemIdAtPosition(i));
                return;
            }
        }
    }

    private static DbAdapter db() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static long addAccount(String name) {
        DbAdapter db = db();
        Account a = new Account();
        a.setName(name);
        a.setType(BaseActivity.ACCOUNT_TYPE_BANK);
        a.setOpeningAmount("100000");
        long id = db.AddAccount(a, BaseActivity.Mode_New);
        db.close();
        return id;
    }

    private static long addRow(long account, String name, String picture) {
        DbAdapter db = db();
        Transaction t = new Transaction();
        t.setName(name);
        t.setAmount("45000");
        t.setType(BaseActivity.OUTCOME_TYPE);
        t.setAccountFrom(account);
        t.setAccountTo(-1);
        t.setScheduledId(-1);
        t.setCategoryId(-1);
        t.setSubCategoryId(-1);
        t.setDate(String.valueOf(System.currentTimeMillis()));
        t.setStrValue1(picture);
        long id = db.AddTransaction(t);
        db.close();
        return id;
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4CAF50);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Home, tap the account, then its transactions button. */
    private static Activity openList(String account) throws Exception {
        Activity home = AppFlow.startToHome();
        selectAccount(home, account);
        home.findViewById(R.id.btnTransactionsList).performClick();
        Activity list = AppFlow.next(home);
        assertEquals(Act_Transactions.class, list.getClass());
        return list;
    }

    private static void tapAction(String title) {
        ViewGroup actions = TransactionListFragment.mDrawerLeft;
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (AppFlow.screenText(actions.getChildAt(i)).contains(title)) {
                actions.getChildAt(i).performClick();
                AppFlow.idle(500);
                return;
            }
        }
        throw new AssertionError("no action " + title + " in " + AppFlow.screenText(actions));
    }

    private static View findShownWithText(View v, Class<?> cls, String text) {
        if (cls.isInstance(v) && v.isShown() && AppFlow.screenText(v).contains(text))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShownWithText(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
