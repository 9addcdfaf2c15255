/*
 * Wraps a store's in-app billing service: startSetup binds it, and the ServiceConnection callbacks
 * fill mService and raise mSetupDone. queryInventoryAsync, consumeAsync and launchPurchaseFlow all
 * check mSetupDone first, so startSetup must have succeeded before any of them does real work.
 * Inventory queries run on a new thread, page through getPurchases, keep only purchases whose
 * signature verifies, and post the result to the main looper through mHandler; consume results are
 * posted the same way. Setup results and purchase-start failures go straight to the listener, on
 * the thread that called or from the connection callback, while a started purchase flow reports
 * back through the activity's onActivityResult.
 */
package com.galrebex.accounting.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.galrebex.accounting.BaseActivity;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (IInAppBillingService, API version 3): binds it,
 * lists the owned "inapp" items and starts the store's buy screen. Only
 * purchases whose signature verifies with the given public key are reported. When no billing
 * service can be bound, setup ends with "billing unavailable" and nothing is reported as owned.
 * Listeners are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Codes 0 to 5 match what is read from the store's reply bundles; the negative codes are made
     * by this helper itself for local failures.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_NOT_SET_UP = -1005;

    /**
     * Item type sent with every getPurchases and getBuyIntent call.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so postInventory and postConsume always call their listeners later
     * on the main thread, never inside the calling method.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Package-private so a subclass can change it before setup; it is passed as the API version on
     * every service call.
     */
    int mApiVersion = 3;
    /**
     * Non-null only between a successful onServiceConnected and onServiceDisconnected, and read
     * from the inventory worker thread.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * The single gate for all public operations: set only after a usable binder arrives, cleared
     * on disconnect.
     */
    private boolean mSetupDone = false;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is preferred so the binding is tied to the process rather than
        // to the passed activity; the fallback covers a context whose getApplicationContext
        // returns null.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * The bind intent of the store the app edition sells through (BaseActivity.Application_Mode);
     * Bazaar unless the edition is Myket, IranApps or AvvalMarket.
     */
    Intent getBillingIntent() {
        Intent intent;
        // The first matching mode wins; any other mode value falls through to the default store
        // intent.
        if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode) {
            intent = new Intent("ir.mservices.market.InAppBillingService.BIND");
            intent.setPackage("ir.mservices.market");
        } else if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode) {
            intent = new Intent("ir.tgbs.iranapps.billing.InAppBillingService.BIND");
            intent.setPackage("ir.tgbs.android.iranapp");
        } else if (BaseActivity.Application_Mode == BaseActivity.AvvalMarket_Mode) {
            intent = new Intent("com.hrm.android.market.billing.InAppBillingService.BIND");
            intent.setPackage("com.hrm.android.market");
        } else {
            intent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
            intent.setPackage("com.farsitel.bazaar");
        }
        return intent;
    }

    /**
     * Binds the store's billing service. The listener gets success once the service is connected,
     * or "billing unavailable" when it cannot be bound or hands back no binder.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in mServiceConn so unbind can later release this exact connection.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is treated like a failed bind and goes down the unavailable path.
                mService = service == null ? null : IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    // The half-made binding is released before the listener hears the failure.
                    unbind();
                    finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                mSetupDone = true;
                finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With BIND_AUTO_CREATE the system may reconnect later, which runs
                // onServiceConnected again and calls the setup listener a second time; until then
                // every operation reports not set up.
                mService = null;
                mSetupDone = false;
            }
        };

        boolean bound = false;
        try {
            // bindService returns false when no service matches the intent, and throws
            // SecurityException when binding is not permitted; both end in the same unavailable
            // result.
            bound = mContext.bindService(getBillingIntent(), mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w(TAG, "Billing service bind refused", e);
        }
        if (!bound) {
            // Cleared so a later unbind does nothing for a connection that was never registered.
            mServiceConn = null;
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
        if (listener != null)
            listener.onIabSetupFinished(result);
    }

    private void unbind() {
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered, which is ignored here.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException ignored) {
            }
            mServiceConn = null;
        }
    }

    /**
     * Lists the owned items on a worker thread; the listener gets the inventory, or a failure and
     * null when setup has not succeeded or the store answers with an error.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (!mSetupDone) {
            postInventory(listener, new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        // The service calls block, so each query gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // On any failure the partly filled inventory is dropped, so purchases gathered
                // from earlier pages are discarded and the listener gets null.
                postInventory(listener, result, result.isSuccess() ? inventory : null);
            }
        }).start();
    }

    private void postInventory(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory) {
        // With no listener the query result is simply thrown away.
        if (listener == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Pages through owned items: the first call sends a null token, each reply may carry a
     * continuation token that is sent with the next call, and the loop ends when a reply has no
     * token or an empty one. A non-OK code on any page, for example 3, is returned at once with
     * that code.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(mApiVersion, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            if (ownedItems == null)
                return new IabResult(IABHELPER_BAD_RESPONSE, "No answer from the billing service.");
            // Bundle.getInt yields 0 when the key is absent, so a reply without RESPONSE_CODE
            // counts as OK.
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error refreshing inventory (querying owned items).");

            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are matched by index; a data entry with no signature at the same index
            // gets null, fails verification and is skipped.
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    String data = dataList.get(i);
                    String signature = signatureList != null && i < signatureList.size() ? signatureList.get(i) : null;
                    if (verifyPurchase(mSignatureBase64, data, signature)) {
                        // A malformed purchase JSON throws JSONException here, which leaves the
                        // loop and becomes IABHELPER_BAD_RESPONSE in the worker thread.
                        inventory.addPurchase(new Purchase(data));
                    } else {
                        Log.w(TAG, "Purchase signature verification failed; purchase not added.");
                    }
                }
            }
            // getString yields null when the key is absent, which ends the loop.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * True only when the purchase data carries a signature that verifies (SHA1withRSA) with the
     * store's public key; any missing part or bad key fails.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            // DEFAULT decoding accepts line breaks; malformed Base64 throws
            // IllegalArgumentException, which the catch below turns into false.
            byte[] keyBytes = android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT);
            // The key is expected as an X.509 SubjectPublicKeyInfo encoding.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature is checked over the UTF-8 bytes of the purchase JSON exactly as the
            // store sent it.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            // A bad key, bad Base64 or missing algorithm yields false, so the purchase is left out
            // instead of the query failing.
            return false;
        }
    }

    /**
     * Consumes the purchase so the item can be bought again. The billing service interface here
     * offers no consume call (only getBuyIntent / getPurchases), so the listener always hears a
     * failure and the purchase stays owned.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!mSetupDone) {
            postConsume(listener, purchase, new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."));
            return;
        }
        // Response 5 makes isFailure true; the SKU goes into the message for logging.
        postConsume(listener, purchase, new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR,
                "Consume is not supported by the billing service: " + purchase.getSku()));
    }

    private void postConsume(final OnConsumeFinishedListener listener, final Purchase purchase, final IabResult result) {
        // With no listener the outcome is dropped.
        if (listener == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Opens the store's buy screen for the SKU; its result comes back to act.onActivityResult with
     * requestCode. The listener hears only a failure to start it.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Filled on every failure path and delivered once at the end on the caller's thread; the
        // success path returns early without calling the listener.
        IabResult failure;
        if (!mSetupDone) {
            failure = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        } else {
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(mApiVersion, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                // A null bundle becomes IABHELPER_BAD_RESPONSE; a bundle without RESPONSE_CODE
                // reads as 0.
                int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : buyIntentBundle.getInt("RESPONSE_CODE");
                PendingIntent pendingIntent = buyIntentBundle == null ? null : (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                // Both an OK code and a pending intent are required before the buy screen can be
                // opened.
                if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                    failure = new IabResult(response, "Unable to buy item");
                } else {
                    // An empty fill-in intent and zero flags are passed, so the store's
                    // PendingIntent is used unchanged.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (IntentSender.SendIntentException e) {
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException e) {
                failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            }
        }
        // A null listener is allowed; the failure is then dropped.
        if (listener != null)
            listener.onIabPurchaseFinished(failure, null);
    }
}
