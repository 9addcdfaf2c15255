/*
 * Covers the app's static screens: the five-page intro pager, the help list with its asset pages,
 * the what's new and about screens reached from Settings, and the sponsor splash. The intro test
 * walks the pager with its forward arrow and checks which page dot has the current color and which
 * of the forward and start controls are visible. The help test checks that row i loads helps/i.htm
 * and that each such asset carries its row's title. The splash test seeds sponsor preferences and
 * shows that the sponsor message and color appear only once the image file exists, then that the
 * screen closes after splash_time_for_sponsor.
 */
package com.galrebex.accounting;

import static com.galrebex.accounting.AppFlow.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Intro pages, help list and pages, what's new and about from Settings, sponsor splash. */
@RunWith(RobolectricTestRunner.class)
public class IntroHelpTest {

    /**
     * The fill color the intro gives to the dot of the current page.
     */
    private static final int CURRENT_DOT = Color.parseColor("#494038");

    @Test
    public void introArrowWalksTheFivePagesAndStartCloses() throws Exception {
        // Nothing in the app starts Act_Intro, so it is opened by its class name.
        Activity intro = Robolectric.buildActivity(Act_Intro.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_Intro.class)).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager_layout);
        View forward = intro.findViewById(R.id.actIntro_ivForward);
        View start = intro.findViewById(R.id.actIntro_tvStart);
        int[] dots = {R.id.actIntro_ivPage1, R.id.actIntro_ivPage2, R.id.actIntro_ivPage3,
                R.id.actIntro_ivPage4, R.id.actIntro_ivPage5};

        // On each page, only that page's dot has the current color; the start control shows only
        // on the last page (index 4) and the forward arrow only before it. The 500 ms idle lets
        // the page change settle.
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int d = 0; d < 5; d++) {
                assertEquals("page " + page + " dot " + d, d == page, dotColor(intro, dots[d]) == CURRENT_DOT);
            }
            assertEquals(page == 4, start.getVisibility() == View.VISIBLE);
            assertEquals(page < 4, forward.getVisibility() == View.VISIBLE);
            if (page < 4) {
                forward.performClick();
                AppFlow.idle(500);
            }
        }
        assertFalse(intro.isFinishing());
        // Start closes the intro, which was still open on its last page.
        start.performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void helpRowOpensItsOwnPageAndEveryRowHasOne() throws Exception {
        Activity list = Robolectric.buildActivity(Act_Help_List.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_Help_List.class)).setup().get();
        ListView rows = list.findViewById(R.id.lstReportsList);
        String[] titles = list.getResources().getStringArray(R.array.HelpList);
        // The list shows one row for each HelpList title.
        assertEquals(titles.length, rows.getAdapter().getCount());

        // Row 3 opens Act_Help_View, whose WebView loads helps/3.htm from the app's assets.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        Activity view = AppFlow.next(list);
        assertEquals(Act_Help_View.class, view.getClass());
        WebView web = view.findViewById(R.id.wvHelpView);
        assertEquals("file:///android_asset/helps/3.htm", shadowOf(web).getLastLoadedUrl());

        // Row i opens helps/i.htm, so each row needs the page that carries its title.
        for (int i = 0; i < titles.length; i++) {
            // Each title is checked against an h1 heading in the page with the same index, so
            // adding a title without a page fails here.
            String page = asset("helps/" + i + ".htm");
            assertTrue("helps/" + i + ".htm", page.contains("<h1>" + titles[i] + "</h1>"));
        }
    }

    @Test
    public void settingsOpensWhatsNewAndAbout() throws Exception {
        Activity settings = openSettings();

        settings.findViewById(R.id.ll_change_version).performClick();
        Activity whatsNew = AppFlow.next(settings);
        assertEquals(Act_What_New.class, whatsNew.getClass());
        // Both texts are str_change_app formatted with a pair of numbers; the test pins the pairs
        // shown by tv_new and tv_new25.
        assertEquals(String.format(whatsNew.getString(R.string.str_change_app), 3.2, 4.4),
                ((TextView) whatsNew.findViewById(R.id.tv_new)).getText().toString());
        assertEquals(String.format(whatsNew.getString(R.string.str_change_app), 8.83, 8.84),
                ((TextView) whatsNew.findViewById(R.id.tv_new25)).getText().toString());
        whatsNew.onBackPressed();
        assertTrue(whatsNew.isFinishing());

        settings.findViewById(R.id.ll_about_app).performClick();
        Activity about = AppFlow.next(settings);
        assertEquals(Act_About.class, about.getClass());
        // The about screen's visible text must include str_about_site.
        assertTrue(AppFlow.screenText(about.getWindow().getDecorView()).contains(about.getString(R.string.str_about_site)));
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void sponsorSplashShowsTheSponsorOnlyWithItsImageAndClosesAfterThreeSeconds() throws Exception {
        // Seeds the image URL, background color and message the splash reads; commit writes them
        // before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SplashUrl", "https://sponsor.example/img/splash.png")
                .putString("SplashColor", "#336699")
                .putString("SponsorDedicatedTo", "Sponsored by Example Bank")
                .commit();

        // The image has not been downloaded yet: the plain splash.
        Activity plain = Robolectric.buildActivity(ActSplashPubilicity.class).setup().get();
        // With no image file on disk yet, the message stays empty.
        assertEquals("", ((TextView) plain.findViewById(R.id.tvMessage)).getText().toString());

        // The image goes under the backup folder's splash subfolder with FILE_NAME_SPLASH_IMAGE
        // plus .png, which is where the splash looks for it.
        File dir = new File(Environment.getExternalStorageDirectory(),
                BaseActivity.GALREBEX_BACKUP + "/" + BaseActivity.GALREBEX_SPLASH_IMAGE);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, BaseActivity.FILE_NAME_SPLASH_IMAGE + ".png"))) {
            // A 4x4 bitmap is enough, since only the file's presence matters here.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity sponsor = Robolectric.buildActivity(ActSplashPubilicity.class).setup().get();
        assertEquals("Sponsored by Example Bank", ((TextView) sponsor.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(Color.parseColor("#336699"),
                ((ColorDrawable) sponsor.findViewById(R.id.rvSplash).getBackground()).getColor());

        // Just short of splash_time_for_sponsor the screen is still open; 200 ms later it has
        // finished.
        AppFlow.idle(Act_Splash_Screen.splash_time_for_sponsor - 100);
        assertFalse(sponsor.isFinishing());
        AppFlow.idle(200);
        assertTrue(sponsor.isFinishing());
    }

    // ---- helpers ----

    private static int dotColor(Activity a, int id) {
        // The dot's drawable is a GradientDrawable whose fill comes back as a ColorStateList, so
        // its default color is compared.
        GradientDrawable dot = (GradientDrawable) ((ImageView) a.findViewById(id)).getDrawable();
        return dot.getColor().getDefaultColor();
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the whole stream a single token, so next returns the full
            // file; an empty asset would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
