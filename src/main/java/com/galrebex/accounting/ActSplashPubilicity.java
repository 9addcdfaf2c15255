/*
 * Shows a splash screen that may carry sponsor branding, then closes itself after
 * Act_Splash_Screen.splash_time_for_sponsor milliseconds. When ServiceTools.CheckPublicity is
 * true, it loads a stored image from external storage. In that case it also applies an optional
 * background colour and dedication text from preferences.
 */
package com.galrebex.accounting;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrebex.accounting.common.ServiceTools;

import java.io.File;

public class ActSplashPubilicity extends BaseActivity {

    private final Handler mHandler = new Handler();
    private int ModeDevice;
    private int ModeTablet;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Check for Tablet OR Portrait */
        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        /* End Check */

        setContentView(R.layout.splash_screen);
        getSupportActionBar().hide();

        ImageView imageView = findViewById(R.id.imgSplash);
        RelativeLayout relativeLayout = findViewById(R.id.rvSplash);
        TextView dedicated_to_tx = findViewById(R.id.tvMessage);

        if (dedicated_to_tx != null) {
            dedicated_to_tx.setTypeface(font_yekan);
        }

        if (ServiceTools.CheckPublicity(getApplicationContext())) {
            String imageUrl = BaseActivity.getPrefSplashUrl(getApplicationContext());
            // The extension is the text after the last dot, lowercased, so ".../promo.PNG" gives
            // "png"; with no dot, lastIndexOf returns -1 and the whole URL is used.
            String format = imageUrl.substring(imageUrl.lastIndexOf(".") + 1).toLowerCase();
            String rootSdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            // This gives, for example, <external
            // root>/GALREBEX_BACKUP/GALREBEX_SPLASH_IMAGE/FILE_NAME_SPLASH_IMAGE.png.
            String path = rootSdCard + "/" + BaseActivity.GALREBEX_BACKUP + "/"
                    + BaseActivity.GALREBEX_SPLASH_IMAGE;
            File dir = new File(path);
            String fileName = BaseActivity.FILE_NAME_SPLASH_IMAGE + "." + format;
            File file = new File(dir, fileName);
            imageView.setImageBitmap(ServiceTools.getBitmap(getApplicationContext(), file.getAbsolutePath()));

            // An empty preference keeps the layout colour; otherwise Color.parseColor throws
            // IllegalArgumentException on a colour string it cannot parse.
            if (!BaseActivity.getPrefSplashColor().equals("")) {
                relativeLayout.setBackgroundColor(Color.parseColor(BaseActivity.getPrefSplashColor()));
            }

            // A non-empty dedication replaces the text and switches the font from font_yekan to
            // font_roya_bold.
            if (!BaseActivity.getPrefSponsorDedicatedTo().equals("")) {
                dedicated_to_tx.setText(BaseActivity.getPrefSponsorDedicatedTo());
                dedicated_to_tx.setTypeface(font_roya_bold);
            }
        }

        mHandler.postDelayed(mPendingLauncherRunnable, Act_Splash_Screen.splash_time_for_sponsor);

    }

    /**
     * Closes the splash with no enter animation and a fade-out exit.
     */
    private final Runnable mPendingLauncherRunnable = new Runnable() {
        public void run() {

            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };

}
