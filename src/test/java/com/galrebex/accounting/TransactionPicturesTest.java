/*
 * Checks two picture paths. A picture file named in a transaction's StrValue1 and written under
 * DbExportImport.TRANS_DIRECTORY must show in the grid screen and in the full-width pager, and be
 * shared as an image. A photo taken from the outcome form lands in TEMP_DIRECTORY and is moved
 * into TRANS_DIRECTORY when the form is saved. Pictures are small JPEGs written by writePicture,
 * and each screen is reached by taking the activity the previous one started.
 */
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
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.fragment.TransactionListFragment;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The pictures of a transaction, in the grid and in the full-width viewer, and sharing one. */
@RunWith(RobolectricTestRunner.class)
public class TransactionPicturesTest {

    @Test
    public void pictureOfATransactionShowsInTheGridAndTheFullViewAndIsSharedAsAnImage() throws Exception {
        // Sets up the device storage the picture directories use, before any file is written.
        AppFlow.deviceStorage();
        long account = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        addRow(account, "bakery receipt", "IMG_1001.jpg");
        // The file is written under the same name the row stores in StrValue1.
        writePicture(new File(DbExportImport.TRANS_DIRECTORY, "IMG_1001.jpg"));
        Activity list = AppFlow.openTransactions("Melli savings");

        ListView rows = TransactionListFragment.lstTransactions;
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        AppFlow.tapRowAction(list.getString(R.string.sm_transactions_gallery));
        Activity grid = AppFlow.next(list);
        assertEquals(Act_TransactionPictures.class, grid.getClass());
        GridView cells = grid.findViewById(R.id.transaction_picture_grid);
        // One transaction with one picture gives one grid cell, whose image view holds a decoded
        // drawable.
        assertEquals(1, cells.getAdapter().getCount());
        assertNotNull(((ImageView) cells.getChildAt(0).findViewById(R.id.trans_img)).getDrawable());

        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Activity full = AppFlow.next(grid);
        assertEquals(Act_transaction_fullwidth_picture.class, full.getClass());
        ViewPager pager = full.findViewById(R.id.vp);
        assertEquals(1, pager.getAdapter().getCount());
        // The pager's only page holds the picture, and the screen shows the file name and the
        // transaction's name.
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.img_pic)).getDrawable());
        String screen = AppFlow.screenText(full.getWindow().getDecorView());
        assertTrue(screen, screen.contains("IMG_1001.jpg"));
        assertTrue(screen, screen.contains("bakery receipt"));

        // Menu item 0 shares the picture through a chooser that carries the send intent in
        // EXTRA_INTENT.
        shadowOf(full).clickMenuItem(0);
        Intent chooser = shadowOf(full).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's own provider authority, ending in the file
        // name.
        assertEquals("com.galrebex.accounting.provider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith("/IMG_1001.jpg"));
    }

    @Test
    public void photoTakenOnTheFormIsMovedIntoTheTransactionPicturesOnSave() throws Exception {
        long account = AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "100000");
        AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, "-8815114");
        // Camera permission is granted up front so the take-picture choice can start the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity form = AppFlow.outcomeForm("Melli savings");

        // The details section is opened first to reach the picture row.
        form.findViewById(R.id.ll_showDetails).performClick();
        form.findViewById(R.id.transaction_ll_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_dialog_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told where to write through EXTRA_OUTPUT; the test reads that path and
        // stands in for the camera by writing the file itself.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(DbExportImport.TEMP_DIRECTORY, shot.getParentFile());
        writePicture(shot);
        // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("12000");
        form.findViewById(R.id.btn_Save).performClick();

        DbAdapter db = AppFlow.openDb();
        // The account's only transaction is the one just saved.
        Transaction saved = db.GetAllTransactionsFromAccount(account).get(0);
        db.close();
        // Saving stores the file name in StrValue1, puts a non-empty copy into TRANS_DIRECTORY and
        // removes the temp file.
        assertEquals(shot.getName(), saved.getStrValue1());
        assertTrue(new File(DbExportImport.TRANS_DIRECTORY, shot.getName()).length() > 0);
        assertTrue(!shot.exists());
    }

    // ---- helpers ----

    private static long addRow(long account, String name, String picture) {
        Transaction t = AppFlow.transaction(account, name, "45000", BaseActivity.OUTCOME_TYPE, System.currentTimeMillis());
        t.setStrValue1(picture);
        DbAdapter db = AppFlow.openDb();
        long id = db.AddTransaction(t);
        db.close();
        return id;
    }

    private static void writePicture(File file) throws Exception {
        // Creates the parent directory if needed; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        // A solid 64 by 48 image compressed as JPEG at quality 90 gives a small real file that
        // decoders can read.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4CAF50);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
