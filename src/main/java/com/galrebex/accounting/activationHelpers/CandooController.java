/*
 * Wraps candoo_IabHelper for one activity. configureCandoo must run first, because it creates the
 * helper that startBuyPremiumVersion uses. After setup, it always queries the inventory, using
 * either the caller's listener or the default one, which records whether the premium item is
 * owned. A finished purchase sets the same premium flag and keeps the purchase JSON in a public
 * field.
 */
package com.galrebex.accounting.activationHelpers;

import android.app.Activity;
import android.util.Log;

import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.util.IabResult;
import com.galrebex.accounting.util.Inventory;
import com.galrebex.accounting.util.Purchase;
import com.galrebex.accounting.util.candoo_IabHelper;

public class CandooController {

    static final String Candoo_TAG = "Candoo_TAG";
    // SKUs for our products: the premiums
    static final String Candoo_SKU_PREMIUM = ActivationHelper.candoo_sku_premium;

    public String  purchase_original_json;
    Activity context;

    candoo_IabHelper mHelper;

    public boolean Candoo_mIsPremium = false;
    public boolean Candoo_setup_successful = false;

    /**
     * Request code handed to launchPurchaseFlow with each premium purchase.
     */
    public final static int Candoo_RC_REQUEST = 51433;

    public CandooController(Activity activity)
    {
        context = activity;
    }

    public void configureCandoo(final candoo_IabHelper.QueryInventoryFinishedListener qListener)
    {
        // If the store app is absent, no helper is created and no listener is ever called, so
        // mHelper stays null.
        if(!Utils.appInstalledOrNot(context, "com.ada.market")) {
            Candoo_setup_successful = false;
            return;
        }

        String base64EncodedPublicKey = ActivationHelper.ckey();
        mHelper = new candoo_IabHelper(context, base64EncodedPublicKey);

        Log.d(Candoo_TAG, "Starting setup.");
        mHelper.startSetup(new candoo_IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(Candoo_TAG, "Setup finished.");

                // Candoo_setup_successful is the only record of setup success, because the
                // inventory query below is issued in both cases.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(Candoo_TAG, "Problem setting up In-app Billing: " + result);
                }
                else
                    Candoo_setup_successful = true;


                // A null qListener selects the controller's own listener, which only updates
                // Candoo_mIsPremium and logs.
                if(qListener != null)
                    mHelper.queryInventoryAsync(qListener);
                else
                    mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        },1);
    }

    /**
     * Needs mHelper to have been created by configureCandoo. The result arrives in
     * mPurchaseFinishedListener.
     */
    public void startBuyPremiumVersion()
    {
        mHelper.launchPurchaseFlow(
                context, Candoo_SKU_PREMIUM, Candoo_RC_REQUEST, mPurchaseFinishedListener, "payload-string");
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    candoo_IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new candoo_IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(Candoo_TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.d(Candoo_TAG, "Failed to query inventory: " + result);
                return;
            } else {
                Log.d(Candoo_TAG, "Query inventory was successful.");

                // Recomputed on each successful query, so a later query can also clear a flag set
                // by an earlier purchase.
                Candoo_mIsPremium = inventory.hasPurchase(Candoo_SKU_PREMIUM);
                if (Candoo_mIsPremium) {
                    inventory.getPurchase(Candoo_SKU_PREMIUM).getOriginalJson();
                }

                Log.d(Candoo_TAG, "User is " + (Candoo_mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
                Log.d(Candoo_TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Callback for when a purchase is finished
    candoo_IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new candoo_IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


            if (result.isFailure())
            {
                Log.d(Candoo_TAG, "Error purchasing: " + result);
                return;
            }

            // Only the premium SKU updates state; a successful purchase of any other SKU is
            // ignored.
            if (purchase.getSku().equals(Candoo_SKU_PREMIUM)) {
                purchase_original_json = purchase.getOriginalJson();
                Candoo_mIsPremium = true;
            }

        }
    };
}
