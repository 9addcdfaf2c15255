/*
 * Drives the tag screen that the transaction form opens for a result, and checks what lands in the
 * database. Each test first stores an account and an outcome category through outcomeForm and
 * opens a new outcome form. The tag screen is then built by hand from the intent the form queued,
 * and its result is fed back to the form when the flow needs it. Tags and their links are read
 * back through a DbAdapter from AppFlow.openDb.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.TagTransaction;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tags made and chosen in Act_Add_Tag from the transaction form. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    @Test
    public void tagMadeInTheTagScreenIsLinkedToTheSavedEntry() throws Exception {
        Activity form = outcomeForm();
        form.findViewById(R.id.btnAddTag).performClick();
        // The form starts Act_Add_Tag for a result, so its intent is taken from the for-result
        // queue and the activity is built from it.
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        Activity tags = Robolectric.buildActivity(Act_Add_Tag.class, open.intent).setup().get();
        addTag(tags, "travel");
        // Tapping the chip selects the new tag, so Save returns it to the form.
        tapChip(tags.findViewById(R.id.tag_layout), "travel");
        tags.findViewById(R.id.btn_Save).performClick();
        // Robolectric does not pass results between activities built by hand, so the tag screen's
        // result code and intent are handed back to the form here.
        shadowOf(form).receiveResult(open.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertTrue(AppFlow.screenText(form.findViewById(R.id.tag_layout)).contains("travel"));

        ((EditText) form.findViewById(R.id.txtAmount)).setText("7000");
        // Only an amount is filled in; the form must finish and store the outcome with its tag
        // link.
        form.findViewById(R.id.btn_Save).performClick();

        assertTrue(form.isFinishing());
        DbAdapter db = openDb();
        // The just-saved outcome is the latest one, and its id keys the tag links.
        long id = db.getLastTransaction(BaseActivity.OUTCOME_TYPE, 1, -1, 1).getId();
        List<Tag> linked = db.getTagsWithTransactionId(id);
        db.close();
        // Exactly one link, to the tag made above.
        assertEquals(1, linked.size());
        assertEquals("travel", linked.get(0).getTitle());
    }

    @Test
    public void aSecondTagWithTheSameNameIsRefused() throws Exception {
        Activity form = outcomeForm();
        form.findViewById(R.id.btnAddTag).performClick();
        Activity tags = Robolectric.buildActivity(Act_Add_Tag.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        addTag(tags, "travel");
        // The second add with the same name is refused with a toast, and the name dialog stays
        // open.
        addTag(tags, "travel");

        assertEquals(tags.getString(R.string.there_is_tag_with_this_name), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        DbAdapter db = openDb();
        // Only the first travel tag was stored.
        assertEquals(1, db.getTags().size());
        db.close();
    }

    @Test
    public void deletingATagInUseAsksAgainThenDropsTheTagAndItsLinks() throws Exception {
        DbAdapter db = openDb();
        Tag tag = new Tag();
        tag.setTitle("rent");
        // The tag id is a string key; the link below refers to the tag by this key, not by a
        // numeric id.
        tag.setTagId("tag-rent");
        db.addTag(tag);
        TagTransaction link = new TagTransaction();
        link.setTagId("tag-rent");
        // No transaction 99 is stored; the link row alone makes the tag one in use.
        link.setTransactionId(99);
        db.addTagTransactions(Collections.singletonList(link));
        db.close();
        Activity form = outcomeForm();
        form.findViewById(R.id.btnAddTag).performClick();
        Activity tags = Robolectric.buildActivity(Act_Add_Tag.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();

        // Delete mode is switched on from the options menu before the chip is tapped.
        shadowOf(tags).clickMenuItem(R.id.actionDelete);
        tapChip(tags.findViewById(R.id.tag_layout), "rent");
        // OK on the first dialog leads to a second dialog asking for confirmation, checked by its
        // message below.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppFlow.screenText(confirm.getWindow().getDecorView())
                .contains(tags.getString(R.string.DeleteConfirmMessage)));
        confirm.findViewById(R.id.btnOk).performClick();

        db = openDb();
        assertEquals(0, db.getTags().size());
        // Deleting the tag also removed its links to transactions.
        assertEquals(0, db.getTagTransactionsWithTagId("tag-rent").size());
        db.close();
    }

    /** An account and a category, then a new outcome on the account with the category picked. */
    private static Activity outcomeForm() throws Exception {
        AppFlow.addAccount("Melli savings", BaseActivity.ACCOUNT_TYPE_BANK, "250000");
        // String.valueOf(0xffff0000) stores the color as the signed int text -65536.
        AppFlow.addCategory("Food", BaseActivity.OUTCOME_TYPE, String.valueOf(0xffff0000));
        return AppFlow.outcomeForm("Melli savings");
    }

    /** The add button in the action bar, the name, then OK. */
    private static void addTag(Activity tags, String name) {
        // imgAdd sits in the action bar, outside the content view, so it is looked up from the
        // decor view.
        tags.getWindow().getDecorView().findViewById(R.id.imgAdd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtTagLable)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Clicks the parent of the first label whose text contains name, so a name that is part of a
     * longer label also matches; fails if no label matches.
     */
    private static void tapChip(View group, String name) {
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) {
            View label = g.getChildAt(i).findViewById(R.id.label);
            if (AppFlow.screenText(label).contains(name)) {
                ((View) label.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + name);
    }
}
