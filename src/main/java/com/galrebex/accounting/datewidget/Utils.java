/*
 * Groups independent static helpers for preference storage, external-storage files, a background
 * color flash, bank icon lookup, input validation, hashing and parsing, installed-package and
 * first-run checks, and image download. They share no fields. The only shared state is on-device
 * preferences: key/value strings go to a private file named after the package, and the last seen
 * version code goes to the default preferences. Each helper takes a Context or plain values and
 * keeps nothing between calls.
 */
package com.galrebex.accounting.datewidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.galrebex.accounting.R;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Utils {
    public static final String PERSIAN_TYPEFACE = "fonts/BNAZANIN.TTF";
    public static final String NUMERIC_TYPEFACE = "fonts/BYEKAN.TTF";
    public static final String ENGLISH_TYPEFACE = "fonts/irsans.ttf";
    /**
     * Key in the default preferences under which checkAppStart stores the current version code;
     * while it is absent, no version has been recorded yet.
     */
    private static final String LAST_APP_VERSION = "last_app_version";

    public static void setKeyInSharedPreferences(Context context, String key, String value) {
        // Uses a private preferences file named after the package, which is separate from the
        // default preferences used by checkAppStart; commit writes synchronously, and its boolean
        // result is ignored.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getKeyFromSharedPreferences(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (prefs == null)
            return "";

        // A missing key and a stored empty string both come back as an empty string, so callers
        // cannot tell them apart.
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        } else {
            return "";
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension; in that case the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String readFileFromSDCard(String fileName) {
        StringBuilder stringBuilder;
        // fileName is resolved relative to the external storage root.
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard, fileName);
        stringBuilder = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                // A newline is appended after every line, including the last. A file holding lines
                // a and b therefore returns a, newline, b, newline, whether or not the file ended
                // with a newline.
                stringBuilder.append('\n');
            }
            br.close();
        } catch (IOException e) {
            return "";
        }
        return stringBuilder.toString();
    }

    public static void deleteFileFromSDCard(String fileName) {
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard, fileName);

        // A missing file is a no-op, and whether the delete succeeded is not reported.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void startAnimationChangeColor(final View view, int startColor, int endColor) {
        final Drawable originalBackground = view.getBackground();

        // animEnd runs the reverse sweep from endColor back to startColor and is started only from
        // the forward animation's end callback.
        final ObjectAnimator animEnd = ObjectAnimator.ofInt(view, "backgroundColor", endColor, startColor);

        final ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", startColor, endColor);
        // Each half lasts 600 ms, so the full flash takes about 1200 ms.
        animator.setDuration(600);
        animEnd.setDuration(600);
        // ArgbEvaluator interpolates each color channel separately; plain ofInt stepping would
        // pass through the raw integer values and show unrelated colors in between.
        animator.setEvaluator(new ArgbEvaluator());
        animEnd.setEvaluator(new ArgbEvaluator());
        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                // Starting the reverse sweep here, instead of together with the forward one, makes
                // the two sweeps run back to back.
                animEnd.start();
            }
        });
        animEnd.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // Animating backgroundColor replaces the background with a plain color, so after
                // the reverse sweep the original drawable is restored. A view that had no
                // background keeps the start color.
                if (originalBackground != null) {
                    view.setBackgroundDrawable(originalBackground);
                }
            }
        });
        animator.start();
    }

    public static int getBankIcon(Context context, String bankName) {
        // Empty input is rejected first because every string contains the empty string, so it
        // would otherwise match the first bank.
        if (bankName == null || bankName.equals(""))
            return R.drawable.bank;
        // Each branch asks whether the localized bank string contains bankName, so a partial name
        // also matches. When bankName appears in several bank strings, the first branch in this
        // order wins.
        if (context.getString(R.string.bank_ansar).contains(bankName))
            return R.drawable.bank_ansaar;
        else if (context.getString(R.string.bank_gardeshgari).contains(bankName))
            return R.drawable.bank_gardeshgari;
        else if (context.getString(R.string.bank_day).contains(bankName))
            return R.drawable.bank_dey;
        else if (context.getString(R.string.bank_gharzolhasane_meh).contains(bankName))
            return R.drawable.bank_mehreghtesad;
        else if (context.getString(R.string.bank_ghavamin).contains(bankName))
            return R.drawable.bank_qavamin;
        else if (context.getString(R.string.bank_hekmat).contains(bankName))
            return R.drawable.bank_hekmatiranian;
        else if (context.getString(R.string.bank_iranzamin).contains(bankName))
            return R.drawable.bank_iranzamin;
        else if (context.getString(R.string.bank_karafarin).contains(bankName))
            return R.drawable.bank_karafarin;
        else if (context.getString(R.string.bank_keshavarzi).contains(bankName))
            return R.drawable.bank_keshavarzi;
        else if (context.getString(R.string.bank_khavarmiyaneh).contains(bankName))
            return R.drawable.bank_khavarmianeh;
        else if (context.getString(R.string.bank_maskan).contains(bankName))
            return R.drawable.bank_maskan;
        else if (context.getString(R.string.bank_melat).contains(bankName))
            return R.drawable.bank_mellat;
        else if (context.getString(R.string.bank_meli).contains(bankName))
            return R.drawable.bank_melli;
        else if (context.getString(R.string.bank_parsiyan).contains(bankName))
            return R.drawable.bank_parsian;
        else if (context.getString(R.string.bank_pasargad).contains(bankName))
            return R.drawable.bank_pasargad;
        else if (context.getString(R.string.bank_keshavarzi).contains(bankName))
            return R.drawable.bank_keshavarzi;
        else if (context.getString(R.string.bank_refah).contains(bankName))
            return R.drawable.bank_refah;
        else if (context.getString(R.string.bank_saderat).contains(bankName))
            return R.drawable.bank_saderat;
        else if (context.getString(R.string.bank_saman).contains(bankName))
            return R.drawable.bank_saman;
        else if (context.getString(R.string.bank_sanat_madan).contains(bankName))
            return R.drawable.bank_sanaatomadan;
        else if (context.getString(R.string.bank_shahr).contains(bankName))
            return R.drawable.bank_shahr;
        else if (context.getString(R.string.bank_tejarat).contains(bankName))
            return R.drawable.bank_tejarat;
        else if (context.getString(R.string.bank_tose_saderat).contains(bankName))
            return R.drawable.bank_toseesaderat;
        else if (context.getString(R.string.bank_tosee_tavon).contains(bankName))
            return R.drawable.bank_tosee;
        else if (context.getString(R.string.bank_noor).contains(bankName))
            return R.drawable.bank_noor;
        else if (context.getString(R.string.bank_kosar).contains(bankName))
            return R.drawable.bank_kosar;
        else if (context.getString(R.string.bank_melal).contains(bankName))
            return R.drawable.bank_melal;
        else if (context.getString(R.string.bank_ayandeh).contains(bankName))
            return R.drawable.bank_ayandeh;
        else
            return R.drawable.bank;
    }

    public static void initBankIcon(Context context, ImageView imgBank, String bankName) {

        // This uses the same guard and the same first-match order as getBankIcon, but sets the
        // chosen drawable on imgBank directly instead of returning its id.
        if (bankName == null || bankName.equals("")) {
            imgBank.setImageResource(R.drawable.bank);
            return;
        }
        if (context.getString(R.string.bank_ansar).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_ansaar);
        else if (context.getString(R.string.bank_gardeshgari).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_gardeshgari);
        else if (context.getString(R.string.bank_day).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_dey);
        else if (context.getString(R.string.bank_gharzolhasane_meh).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_mehreghtesad);
        else if (context.getString(R.string.bank_ghavamin).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_qavamin);
        else if (context.getString(R.string.bank_hekmat).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_hekmatiranian);
        else if (context.getString(R.string.bank_iranzamin).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_iranzamin);
        else if (context.getString(R.string.bank_karafarin).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_karafarin);
        else if (context.getString(R.string.bank_keshavarzi).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_keshavarzi);
        else if (context.getString(R.string.bank_khavarmiyaneh).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_khavarmianeh);
        else if (context.getString(R.string.bank_maskan).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_maskan);
        else if (context.getString(R.string.bank_melat).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_mellat);
        else if (context.getString(R.string.bank_meli).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_melli);
        else if (context.getString(R.string.bank_parsiyan).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_parsian);
        else if (context.getString(R.string.bank_pasargad).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_pasargad);
        else if (context.getString(R.string.bank_keshavarzi).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_keshavarzi);
        else if (context.getString(R.string.bank_refah).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_refah);
        else if (context.getString(R.string.bank_saderat).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_saderat);
        else if (context.getString(R.string.bank_saman).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_saman);
        else if (context.getString(R.string.bank_sanat_madan).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_sanaatomadan);
        else if (context.getString(R.string.bank_shahr).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_shahr);
        else if (context.getString(R.string.bank_tejarat).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_tejarat);
        else if (context.getString(R.string.bank_tose_saderat).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_toseesaderat);
        else if (context.getString(R.string.bank_tosee_tavon).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_tosee);
        else if (context.getString(R.string.bank_noor).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_noor);
        else if (context.getString(R.string.bank_kosar).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_kosar);
        else if (context.getString(R.string.bank_melal).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_melal);
        else if (context.getString(R.string.bank_ayandeh).contains(bankName))
            imgBank.setImageResource(R.drawable.bank_ayandeh);
        else
            imgBank.setImageResource(R.drawable.bank);

    }

    /**
     * userName must be non-null, because equals is called on it before any other check.
     */
    public static boolean isValidationUserName(String userName, boolean email, boolean mobile) {
        if (userName.equals(""))
            return false;
        // A valid email address wins whenever email is allowed; otherwise the mobile rule is
        // tried.
        if (email && Patterns.EMAIL_ADDRESS.matcher(userName).matches())
            return true;
        else {
            // A mobile name must be exactly 11 characters and start with 09, and parseLong then
            // rejects any non-digit, so 09 followed by nine characters including a letter returns
            // false. When neither rule applies, the result is true only if both flags are false
            // and the name is longer than 3 characters. For example, abcd passes with both flags
            // false, but fails if either flag is set.
            if (mobile && userName.length() == 11 && userName.startsWith("09")) {
                try {
                    Long.parseLong(userName);
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            } else return !mobile && !email && userName.length() > 3;
        }
    }

    public static String currectFarsiText(String txt) {
        // Null input yields an empty string rather than null.
        if (txt == null)
            return "";
        String MeesagePart1 = txt.replace('?', '?');
        String MeesagePart = MeesagePart1.replace('?', '?');

        String messageEnd = MeesagePart.replace('?', '?');
        return messageEnd;
    }

    public static final String md5(final String s) {
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into its unsigned value, so byte -1
                // becomes 255, which is ff in hex. A value below 16, such as 10, gives a, which
                // the loop pads to 0a. Every result is therefore 32 hex characters for the 16-byte
                // digest.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when an exception is caught, for example when s is null and
        // getBytes throws.
        return null;
    }

    public static int toInt(String numberStr) {
        try {
            // Any failure, including null, non-digit or out-of-range input, returns 0, so a real 0
            // and a failure look the same. For example, 12a gives 0, and 2147483648 also gives 0
            // because it overflows int.
            return Integer.parseInt(numberStr);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // uri is looked up as a package name, and only NameNotFoundException is taken to mean
            // not installed.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static AppStart checkAppStart(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        AppStart appStart = AppStart.NORMAL;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // -1 marks that no version has been stored, which the overload maps to FIRST_TIME.
            int lastVersionCode = sharedPreferences.getInt(LAST_APP_VERSION, -1);
            int currentVersionCode = pInfo.versionCode;
            appStart = checkAppStart(currentVersionCode, lastVersionCode);
            // The current version is stored only after the comparison, so the next call with the
            // same version returns NORMAL. If the package lookup fails, nothing is stored and
            // NORMAL is returned.
            sharedPreferences.edit().putInt(LAST_APP_VERSION, currentVersionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appStart;
    }

    public static AppStart checkAppStart(int currentVersionCode, int lastVersionCode) {
        // Example: stored 5 and current 6 gives FIRST_TIME_VERSION. Stored 6 and current 6 gives
        // NORMAL, and so does a downgrade such as stored 7 and current 6.
        if (lastVersionCode == -1) {
            return AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            return AppStart.FIRST_TIME_VERSION;
        } else if (lastVersionCode > currentVersionCode) {
            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }
    }

    public static Bitmap DownloadImage(String URL) {
        try {
            // The request runs on the calling thread, which blocks until the body has been read
            // and decoded.
            HttpURLConnection httpConn = (HttpURLConnection) new URL(URL).openConnection();
            try {
                httpConn.setDoInput(true);
                httpConn.connect();
                InputStream in = httpConn.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, so a null result can
                    // mean either a failed request or an undecodable body.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // The nested finally blocks close the stream before disconnecting, even when
                    // decoding throws.
                    in.close();
                }
            } finally {
                httpConn.disconnect();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Result of checkAppStart: no stored version, a version higher than the stored one, or any
     * other case.
     */
    public enum AppStart {
        FIRST_TIME, FIRST_TIME_VERSION, NORMAL
    }
}
