/*
 * Lets the user pick between an online wallet and an offline accounting flow, stores that pick
 * under "appType" in shared preferences, and on later launches forwards straight to the stored
 * flow. onCreate loads the shared fonts and database adapter, starts a background refresh of bank
 * SMS data when a network is available, and classifies the device as phone or tablet to decide on
 * a portrait lock. It then calls checkVersionType, which either forwards or shows the agreement
 * dialog, and attaches the two click handlers. The bank refresh runs from AsyncGetBank to
 * GetBanksRequest, which queues a Retrofit call; its response is mapped by getBanks and each bank
 * is inserted or updated in the database by its id.
 */
package com.galrebex.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.galrebex.accounting.common.BankInfo;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.FontsOverride;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.webService.api.ApiService;
import com.galrebex.accounting.webService.api.BankApiClient;
import com.galrebex.accounting.webService.model.ModelBankData;
import com.galrebex.accounting.webService.model.ModelResultResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
برای اینکه کاربر نوع  اکانتینگ خود را بتواند
انتخاب کند،اینن کلاس ایجاد شده است
کاربر میتواند آفلاین و یا اونلاین را انتخاب کند
 */
public class ActChooseVersionType extends AppCompatActivity {

    private Context mActivity;
    private ImageView imgOnlineWallet;
    private ImageView imgOfflineWallet;
    /**
     * Overwritten in onCreate with BaseActivity.MODE_PHONE or MODE_TABLET;
     * DialogShowSmartcubeAgreement reads it to choose the dialog width.
     */
    private static int ModeDevice = 1;
    /**
     * Set in onCreate only on tablets, to SMALL_TABLET or LARGE_TABLET.
     */
    private static int ModeTablet = 0;
    public static DbAdapter dba;
    public static Typeface font_yekan;
    public static Typeface font_sans;
    public static Typeface font_nazanin;
    public static Typeface font_roya_bold;
    public static Typeface default_form_font;
    /**
     * Reassigned from the same "appType" file by every method that reads or writes preferences.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_version_type);
        // openDatabase shows its toasts through BaseActivity.mactivity, so this assignment must
        // come before any call to it.
        BaseActivity.mactivity = this;
        dba = new DbAdapter(this);
        FontsOverride.setDefaultFont(this, "DEFAULT", "BYEKAN.TTF");
        font_yekan = Typeface.createFromAsset(getAssets(), "fonts/BYEKAN.TTF");
        font_sans = Typeface.createFromAsset(getAssets(), "fonts/irsans.ttf");
        font_nazanin = Typeface.createFromAsset(getAssets(), "fonts/BNAZANIN.TTF");
        font_roya_bold = Typeface.createFromAsset(getAssets(), "fonts/BROYABD_0.TTF");
        default_form_font = Typeface.createFromAsset(getAssets(), "fonts/BYEKAN.TTF");
        // Started before routing, so the refresh is queued even when checkVersionType forwards to
        // another screen at once.
        getSmsBankInfo();
        initView();
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                //فقط در اندروید 8 باید روی اتوجت گردان باشد
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Phones get the portrait lock on every version except Android 8.
            ModeDevice = BaseActivity.MODE_PHONE;
        } else {
            ModeDevice = BaseActivity.MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    //فقط در اندروید 8 باید روی اتوجت گردان باشد
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = BaseActivity.SMALL_TABLET;
            } else
                ModeTablet = BaseActivity.LARGE_TABLET;
        }
        // Routing runs before the listeners are attached, but the listeners are attached in either
        // case.
        checkVersionType();
        goToOnlineWallet();
        goToOfflineWallet();
    }

    private void initView() {
        imgOnlineWallet = findViewById(R.id.imgOnlineWallet);
        imgOfflineWallet = findViewById(R.id.imgOfflineWallet);
    }

    /**
     * Shows the dialog only once per install: the flag is saved before the dialog appears, so it
     * is not shown again even if the button is never tapped.
     */
    private void showDialogBatterySaver() {
        sharedPreferences = getSharedPreferences("appType", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("isDialogShowed", false)) {
            changeShowDialogStatus();
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setMessage("برای کارکرد بهتر اپلیکیشن لطفا مراحل زیر را انجام دهید." + "\nروی دکمه بزن بریم کلیک کنید سپس گزینه صرفه جویی در باتری(Battery Saver) سپس گزینه اول را انتخاب کنید.")
                    .setPositiveButton("بزن بریم", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String packageName = getPackageName();
                            // Opens this app's system details page, where battery settings can be
                            // changed.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + packageName));
                            startActivity(intent);
                        }
                    }).setCancelable(false).show();
        }
    }

    private void changeShowDialogStatus() {
        sharedPreferences = getSharedPreferences("appType", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDialogShowed", true);
        editor.apply();
    }

    /**
     * Reuses the shared agreement layout with the toggle, its label and the cancel button hidden,
     * so only OK or Back closes it, and a touch outside does not.
     */
    public void DialogShowSmartcubeAgreement() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_agreement, null);
        LinearLayout llDialogMain = view.findViewById(R.id.llDialogMain);
        LinearLayout llMain = view.findViewById(R.id.llMain);
        LinearLayout llBottom = view.findViewById(R.id.llBottom);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvTxtAgreement = view.findViewById(R.id.tvTxtAgreement);
        TextView tvAgreement = view.findViewById(R.id.tvAgreement);
        tvAgreement.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        llBottom.setBackground(getResources().getDrawable(R.drawable.shape_bottom));
        ImageButton btnOk = view.findViewById(R.id.btnOk);
        ImageButton btnCancel = view.findViewById(R.id.btnCancel);
        ToggleButton toogleAgreement = view.findViewById(R.id.toogleAgreement);
        tvTitle.setText(getApplicationContext().getString(R.string.str_smartcube_agreement_title));
        tvAgreement.setText(getApplicationContext().getString(R.string.str_smartcube_agreement));
        llMain.setGravity(Gravity.CENTER);
        toogleAgreement.setVisibility(View.GONE);
        tvTxtAgreement.setVisibility(View.GONE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertDialog));
        builder.setView(view);
        final AlertDialog dialogShowAgreement = builder.create();
        dialogShowAgreement.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogShowAgreement.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogShowAgreement.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Tablets get a width from BaseActivity.getWidth_Dialog; phones keep the default dialog
        // width.
        if (ModeDevice == BaseActivity.MODE_TABLET) {
            int w = BaseActivity.getWidth_Dialog(this);
            dialogShowAgreement.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogShowAgreement.setCanceledOnTouchOutside(false);
        dialogShowAgreement.setCancelable(true);
        btnCancel.setVisibility(View.GONE);
        llMain.setGravity(Gravity.CENTER);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowAgreement.dismiss();
            }
        });
        dialogShowAgreement.show();
    }

    /**
     * Choosing online sets the read-SMS key to "1" if it is still empty, saves a database backup,
     * stores "online" and opens ActSmartWallet.
     */
    private void goToOnlineWallet() {
        imgOnlineWallet.setOnClickListener(view -> {
            String key = "";
            key = Utils.getKeyFromSharedPreferences(this, BaseActivity.__Key_ReadSmsBank);
            // A key that already has a value is left as it is.
            if (key.equals(""))
                Utils.setKeyInSharedPreferences(this, BaseActivity.__Key_ReadSmsBank, "1");
            Date date = new Date();
            CivilDate civil = new CivilDate(date.getTime());
            PersianDate persianDate = DateConverter.civilToPersian(civil);
            // The parts are not zero-padded and the time uses the device clock; for example, month
            // 5, day 7 at 9:03:45 gives "..._5-7_9-3-45.db", with the Persian year in front.
            DbExportImport.exportDb("Safe_Backup_" + persianDate.getYear() + "-" + persianDate.getMonth() + "-" + persianDate.getDayOfMonth() + "_" +
                    date.getHours() + "-" + date.getMinutes() + "-" + date.getSeconds() + ".db");
            // Stored before the next screen starts, so the next launch of this activity forwards
            // without asking.
            changeVersionType("online");
            Intent intent = new Intent(this, ActSmartWallet.class);
            startActivity(intent);
        });
    }

    private void goToOfflineWallet() {
        imgOfflineWallet.setOnClickListener(view -> {
            // Only the choice is stored here; no backup or SMS key change is made on the offline
            // path.
            changeVersionType("offline");
            Intent intent = new Intent(this, Act_Splash_Screen.class);
            startActivity(intent);
        });
    }

    /**
     * An unset preference reads as an empty string and leads to the agreement dialog; "online" and
     * "offline" each start their own activity, which onPause then follows with finish.
     */
    private void checkVersionType() {
        sharedPreferences = getSharedPreferences("appType", Context.MODE_PRIVATE);
        String appType = sharedPreferences.getString("appType", "");
        if (Objects.equals(appType, "online")) {
            Intent intent = new Intent(this, ActSmartWallet.class);
            startActivity(intent);
        } else if (Objects.equals(appType, "offline")) {
            Intent intent = new Intent(this, Act_Splash_Screen.class);
            startActivity(intent);
        } else
            DialogShowSmartcubeAgreement();
    }

    private void getSmsBankInfo() {
        // With no connection nothing is fetched and the stored bank data stays as it is.
        if (ServiceTools.isOnline(this)) {
            AsyncGetBank asyncGetBank = new AsyncGetBank();
            ServiceTools.executeAsyncTask(asyncGetBank, new String[]{});
        }
    }

    public class AsyncGetBank extends AsyncTask<String, String, Boolean> {
        final AlertDialog[] dialogProgress = new AlertDialog[1];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The task uses its own DbAdapter, separate from the static dba.
            DbAdapter db = new DbAdapter(ActChooseVersionType.this);
            Boolean isSucceed = false;
            String lastUpdatedStr = Utils.getKeyFromSharedPreferences(ActChooseVersionType.this, "BankSmsLastUpdate");
            long lastUpdated = 0L;
            // A null or empty stored value gives 0; any other value must be a decimal number of
            // milliseconds, or parseLong throws.
            if (lastUpdatedStr != null && !lastUpdatedStr.equals(""))
                lastUpdated = Long.parseLong(lastUpdatedStr);
            isSucceed = GetBanksRequest(lastUpdated, db);
            return isSucceed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

    }

    /**
     * enqueue returns at once and the callbacks run later, so the value returned here is produced
     * before any response arrives.
     */
    private boolean GetBanksRequest(long LastUpdated, DbAdapter db) {
        ApiService apiService = BankApiClient.getApiClient().create(ApiService.class);
        Call<ModelResultResponse> call = apiService.getWalletBanks();
        call.enqueue(new Callback<ModelResultResponse>() {
            @Override
            public void onResponse(Call<ModelResultResponse> call, Response<ModelResultResponse> response) {
                if (response.isSuccessful()) {
                    // Assumes a successful response has a body with a non-null bank list.
                    if (response.body().getBanks().size() > 0) {
                        ArrayList<BankInfo> banks = getBanks(response.body().getBanks(), ActChooseVersionType.this);
                        if (banks.size() > 0) {
                            db.open();
                            // Upsert by bank id: a bank that is not yet stored is added, and an
                            // existing row with the same id is updated.
                            for (BankInfo bank : banks) {
                                BankInfo dbBank = db.getBankInfoWithId(bank.getBankId());
                                if (dbBank == null) {
                                    db.AddSmsBankInfo(bank);
                                } else {
                                    db.UpdateSmsBankInfo(bank);
                                }
                            }
                            db.close();
                        }
                    }
                }
            }

            // On a failed call the stored banks are left unchanged.
            @Override
            public void onFailure(Call<ModelResultResponse> call, Throwable t) {

            }
        });

        return false;
    }

    /**
     * Copies each server bank into a BankInfo, with parser1 as the type pattern and parser2 as the
     * price pattern.
     */
    public ArrayList<BankInfo> getBanks(ArrayList<ModelBankData> bankData, Context context) {
        ArrayList<BankInfo> banks = new ArrayList<>();
        try {
            for (ModelBankData bankdata : bankData) {
                BankInfo bank = new BankInfo();
                bank.setBankId(bankdata.getId());
                bank.setName(bankdata.getName());
                bank.setPhoneNumber(bankdata.getNumber());
                bank.setTypeRegularExpression(bankdata.getParser1());
                bank.setPriceRegularExpression(bankdata.getParser2());
                bank.setStatus(bankdata.getStatus());
                banks.add(bank);
            }
            // The timestamp is written only when at least one bank was mapped, so an empty list
            // keeps the previous value.
            if (banks.size() > 0)
                Utils.setKeyInSharedPreferences(this, "BankSmsLastUpdate", "" + Calendar.getInstance().getTimeInMillis());
        } catch (Exception ex) {
        }
        // An exception part-way stops the loop, and the banks mapped so far are still returned.
        return banks;
    }

    private static void openDatabase(DbAdapter dba) {
        try {

            dba.open();
        } catch (Exception ex) {
            // Errors whose message mentions "lock" show a fixed text; any other error shows its
            // own message in lower case.
            if (ex.getMessage().toLowerCase().contains("lock")) {
                Toast.makeText(BaseActivity.mactivity, "lock error!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BaseActivity.mactivity, ex.getMessage().toLowerCase(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps this chooser off the back stack once another screen opens, so
        // Back does not return to it.
        finish();
    }

    private void changeVersionType(String type) {
        sharedPreferences = getSharedPreferences("appType", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These are the values checkVersionType compares against: "online" or "offline".
        editor.putString("appType", type);
        editor.apply();
    }
}
