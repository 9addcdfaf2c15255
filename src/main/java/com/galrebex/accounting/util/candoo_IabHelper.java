package com.galrebex.accounting.util;

import android.app.Activity;
import android.content.Intent;

/**
 * IabHelper for the Candoo store (package com.ada.market): same flow, bound to Candoo's billing
 * service, with the billing API version chosen at setup.
 */
public class candoo_IabHelper extends IabHelper {

    public interface OnIabSetupFinishedListener extends IabHelper.OnIabSetupFinishedListener {
    }

    public interface QueryInventoryFinishedListener extends IabHelper.QueryInventoryFinishedListener {
    }

    public interface OnIabPurchaseFinishedListener extends IabHelper.OnIabPurchaseFinishedListener {
    }

    public candoo_IabHelper(Activity activity, String base64PublicKey) {
        super(activity, base64PublicKey);
    }

    @Override
    Intent getBillingIntent() {
        // Candoo's bind action (assumed name); the package is the one CandooController checks.
        Intent intent = new Intent("com.ada.market.service.payment.BIND");
        intent.setPackage("com.ada.market");
        return intent;
    }

    /**
     * Binds Candoo's billing service and uses apiVersion for the later calls.
     */
    public void startSetup(OnIabSetupFinishedListener listener, int apiVersion) {
        mApiVersion = apiVersion;
        startSetup(listener);
    }
}
