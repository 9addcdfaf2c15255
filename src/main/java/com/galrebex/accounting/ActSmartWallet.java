/*
 * Hosts a web wallet in a WebView and connects it to the device. At start it asks for SMS
 * permissions, then loads either a default page or an http/https address passed in the
 * "smsUrlAddress" extra. The page's geolocation and file-chooser requests are answered through
 * runtime permission prompts and a content picker. The page callbacks are parked in fields
 * (fileUploadCallback, geoCallback, geoOrigin) between the request and the matching permission or
 * activity result. In Bazaar_Mode it binds a billing service; Buy_From_Bazar launches a purchase
 * whose result leads to an inventory query, consumption of the premium item, a server payment
 * record and the subscription result page.
 */
package com.galrebex.accounting;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.FirebaseApp;
import com.galrebex.accounting.activationHelpers.ActivationHelper;
import com.galrebex.accounting.common.CustomWebViewClient;
import com.galrebex.accounting.util.IabHelper;
import com.galrebex.accounting.util.IabResult;
import com.galrebex.accounting.util.Inventory;
import com.galrebex.accounting.util.Purchase;
import com.galrebex.accounting.webService.api.ApiService;
import com.galrebex.accounting.webService.api.BankApiClient;
import com.galrebex.accounting.webService.model.ModelResultResponse;
import com.galrebex.accounting.webService.model.PaymentModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActSmartWallet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_smart_wallet);
        // initView must run first: both setWebView and setSmsWebView dereference the webView field
        // it assigns.
        initView();
        // The binding is made only in Bazaar_Mode; mService is filled asynchronously in
        // onServiceConnected and reset to null on disconnect, so it can be null at any time.
        if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode) {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                }
            };

            Intent serviceIntent = new Intent(
                    "ir.cafebazaar.pardakht.InAppBillingService.BIND");
            // Setting the package makes the intent explicit, so only that package's service can
            // answer the bind.
            serviceIntent.setPackage("com.farsitel.bazaar");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }

        FirebaseApp.initializeApp(this);
        checkSmsPermission();

        //read intent
        String smsUrlAddress = getIntent().getStringExtra("smsUrlAddress");
        // The extra is used only when present, non-empty and http/https; for example "tel:123" or
        // a missing extra falls back to the default page in setWebView.
        if(smsUrlAddress != null && !smsUrlAddress.isEmpty() && isWebUrl(smsUrlAddress)){
            setSmsWebView(smsUrlAddress);
        }else{
            setWebView();
        }
    }

    private boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"));
    }

    private void checkSmsPermission(){
        // -1 is PackageManager.PERMISSION_DENIED; the prompt is shown when either SMS permission
        // is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == -1 ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == -1) {
            CheckPermisions();
        }
    }

    public interface onPurchaseSuccessFull {
        void onSuccess(boolean success);
    }

    /**
     * Both codes are 1002, and onActivityResult tests the picker result against
     * FILE_MANAGER_PERMISSION, so the two values must stay equal.
     */
    private int FILE_MANAGER_REQUEST = 1002;
    private int FILE_MANAGER_PERMISSION = 1002;
    private int Location_PERMISSION = 2001;
    /**
     * True for three seconds after a back press at the root of the history; it is passed by value
     * to CustomWebViewClient, so later changes here are not seen by that client.
     */
    private boolean exit = false;
    /**
     * Holds the page's file-chooser callback until the picker result arrives; it is cleared after
     * being answered once.
     */
    private ValueCallback<Uri[]> fileUploadCallback = null;
    /**
     * Kept so that onRequestPermissionsResult can answer the page's location prompt after the user
     * decides.
     */
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigin = "";
    /**
     * Request code 1 matches no branch in onRequestPermissionsResult, so the outcome of this
     * prompt only reaches super.
     */
    public void CheckPermisions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        }, 1);
    }

    private void setWebView() {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Clearing with true also removes disk cache files, so the default page is fetched again
        // on each creation.
        webView.clearCache(true);
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());

        webView.loadUrl("https://wallet.example/");
        webView.setWebViewClient(new CustomWebViewClient(this, exit));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                geoCallback = callback;
                geoOrigin = origin;

                // If either location permission is missing, both are requested and the answer to
                // the page is deferred to onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == -1 ||
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == -1) {
                    String[] permissions = new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    };
                    ActivityCompat.requestPermissions(ActSmartWallet.this, permissions, Location_PERMISSION);
                } else {
                    // Allow is true and retain is false, so WebView asks again for this origin
                    // next time.
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileUploadCallback = filePathCallback;

                // Without storage permission the picker is opened later, from
                // onRequestPermissionsResult; with it, the picker opens now for any MIME type.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ActSmartWallet.this, permissions, FILE_MANAGER_PERMISSION);
                } else {
                    Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    getContentIntent.setType("*/*");
                    startActivityForResult(getContentIntent, FILE_MANAGER_REQUEST);
                }
                // Returning true tells WebView that this code owns filePathCallback and will call
                // it later.
                return true;
            }
        });
    }

    /**
     * Static, so it is shared by every instance; it is replaced on each Buy_From_Bazar call and on
     * each purchase result, and every listener returns early while it is null.
     */
    private static IabHelper mHelper;
    private Uri[] uris = new Uri[0];

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches the picker result (1002). A success with data yields a one-element array; a
        // cancel or empty result passes null, which WebView takes as a cancelled choice.
        if (requestCode == FILE_MANAGER_PERMISSION) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                uris = getUris(data);
                fileUploadCallback.onReceiveValue(uris);
            } else {
                fileUploadCallback.onReceiveValue(null);
            }
            fileUploadCallback = null;
        } else if (requestCode == bazaar_buy_request_code) {

            if (data != null && resultCode == Activity.RESULT_OK) {
                String base64EncodedPublicKey = ActivationHelper.bkey();
                mHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {

                        if (!result.isSuccess())

                            return;

                        if (mHelper == null)
                            return;
                        mHelper.queryInventoryAsync(MgotInventoryListener);
                    }
                });
            }
        }
    }

    /**
     * Value 1001, distinct from the 1002 picker code; Buy_From_Bazar passes it to
     * launchPurchaseFlow so that the result returns to the branch above.
     */
    private int bazaar_buy_request_code = 1001;

    /**
     * The failure check comes before purchase is read. Only the premium SKU records the payment
     * and opens the result page.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            if (mHelper == null)
                return;

            if (result.isFailure())
                return;

            if (purchase.getSku().equals(ActivationHelper.smart_sku_premium)) {
                SaveBazarPayment();
                webView.loadUrl("https://wallet.example/subscription/result/1");
            }
        }
    };

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * If the inventory holds a premium purchase, it is consumed asynchronously and the result goes
     * to mConsumeFinishedListener; if there is none, nothing more happens.
     */
    IabHelper.QueryInventoryFinishedListener MgotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null)
                return;

            if (result.isFailure())
                return;

            String sku = ActivationHelper.smart_sku_premium;
            Purchase gasPurchase = inventory.getPurchase(sku);

            if (gasPurchase != null) {
                mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
            }

        }
    };

    /**
     * On a successful consume of the premium SKU, this repeats the purchase listener's steps: it
     * records the payment and loads the result page.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (mHelper == null)
                return;

            if (result.isFailure())
                return;


            if (purchase.getSku().equals(ActivationHelper.smart_sku_premium)) {
                SaveBazarPayment();
                webView.loadUrl("https://wallet.example/subscription/result/1");
            }
        }
    };

    /**
     * Uses the activity as context, because launchPurchaseFlow needs an Activity. The purchase
     * starts only after setup succeeds, with request code 1001 and an empty payload string.
     */
    public void Buy_From_Bazar() {
        String base64EncodedPublicKey = ActivationHelper.bkey();
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess())
                    return;

                if (mHelper == null)
                    return;

                mHelper.launchPurchaseFlow(ActSmartWallet.this, ActivationHelper.smart_sku_premium, bazaar_buy_request_code, mPurchaseFinishedListener, "");

            }
        });
    }

    /**
     * Only intent.getData() is read, so the result holds at most one URI.
     */
    private Uri[] getUris(Intent intent) {
        Uri[] result;
        Uri data = intent.getData();
        result = new Uri[]{data};
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. At the root, the first press shows a toast and sets
        // exit, and a second press within 3000 ms closes the activity; after that window the
        // Runnable resets exit.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (exit) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, getApplicationContext().getString(R.string.OnlineExitQuestion), Toast.LENGTH_SHORT).show();
                exit = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3000);
            }
        }
    }

    /**
     * The userId is read from "userData", defaulting to "0". Long.parseLong throws if a
     * non-numeric string is stored. The call is queued and false is returned at once, before any
     * reply; only a network failure shows a toast.
     */
    private boolean SaveBazarPayment() {
        final SharedPreferences sharedPrefUser = getSharedPreferences("userData", MODE_PRIVATE);
        String UserId = sharedPrefUser.getString("userId", "0");

        PaymentModel paymentModel = new PaymentModel();
        // The same GUID string is sent on every call.
        paymentModel.setGUID("ffe3f30f-7e85-4a2f-a284-b8fcc0dd9936");
        paymentModel.setUserId(Long.parseLong(UserId));

        BankApiClient.getApiClient().create(ApiService.class)
                .saveBazarPayment(paymentModel) //prepare call
                .enqueue(new Callback<ModelResultResponse>() {
                    @Override
                    public void onResponse(Call<ModelResultResponse> call, Response<ModelResultResponse> response) {
                        response.isSuccessful();
                    }

                    @Override
                    public void onFailure(Call<ModelResultResponse> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), R.string.get_data_faild, Toast.LENGTH_SHORT).show();
                    }
                });

        return false;
    }

    /**
     * The chrome client is the same as in setWebView. Unlike setWebView, this does not enable the
     * database or clear the cache, and it sets content and file access and the CustomWebViewClient
     * after loadUrl.
     */
    private void setSmsWebView(String smsUrlAddress){
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());

        webView.loadUrl(smsUrlAddress);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                geoCallback = callback;
                geoOrigin = origin;

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == -1 ||
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == -1) {
                    String[] permissions = new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    };
                    ActivityCompat.requestPermissions(ActSmartWallet.this, permissions, Location_PERMISSION);
                } else {
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileUploadCallback = filePathCallback;

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ActSmartWallet.this, permissions, FILE_MANAGER_PERMISSION);
                } else {
                    Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    getContentIntent.setType("*/*");
                    startActivityForResult(getContentIntent, FILE_MANAGER_REQUEST);
                }
                return true;
            }
        });

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new CustomWebViewClient(this, exit));

    }

    private void initView() {
        webView = findViewById(R.id.webView);
    }

    /**
     * Returns true if at least one entry is granted, so a coarse-only grant still allows location;
     * an empty array gives false.
     */
    private boolean anyGranted(int[] grantResult) {
        for (int result : grantResult) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        if (requestCode == FILE_MANAGER_PERMISSION) {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType("image/*");

            startActivityForResult(getContentIntent, FILE_MANAGER_REQUEST);
        } else if (requestCode == Location_PERMISSION) {
            // geoCallback was stored by the prompt handler; the origin gets access if either
            // location permission was granted, and the decision is not retained.
            geoCallback.invoke(geoOrigin, anyGranted(grantResult), false);
        }

        super.onRequestPermissionsResult(requestCode, permission, grantResult);
    }

    /**
     * Assigned in initView; it is public, so other classes can reach the page.
     */
    public WebView webView;
}
