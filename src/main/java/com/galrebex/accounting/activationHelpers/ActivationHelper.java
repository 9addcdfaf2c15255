/*
 * Works out whether the app is activated through a third-party store and, if not, fetches an
 * activation code for it. Both the activation code and the store's raw purchase JSON are kept
 * under the same preference key, BaseActivity.__Key_ThisActivationCode.
 * getGCodeForThirdPartyStores first checks that key, then asks findOrderId for an order id. When
 * there is no order id yet, findOrderId starts an asynchronous inventory query with the billing
 * helper for the current Application_Mode. If the premium item is owned, the purchase JSON is
 * stored and getGCodeForThirdPartyStores is called again, so the web request is sent on that
 * second pass.
 */
package com.galrebex.accounting.activationHelpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.common.AMJSON;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.util.IabHelper;
import com.galrebex.accounting.util.IabResult;
import com.galrebex.accounting.util.Inventory;
import com.galrebex.accounting.util.candoo_IabHelper;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.webService.RunInternetService;

import org.json.JSONObject;

public class ActivationHelper {

    /**
     * Product id looked up in the inventory for the four store modes handled in step 1 of
     * findOrderId.
     */
    public static String sku_premium = "premium";
    /**
     * Product id checked in Cando_Mode, both here and by CandooController.
     */
    public static String candoo_sku_premium = "premium_wallet";
    public static String smart_sku_premium = "smartwallet_package1";

    /**
     * Static so the billing helper stays referenced after findOrderId returns, while its
     * asynchronous setup and inventory callbacks are still pending; each step-1 call replaces it.
     */
    private static IabHelper mHelper;

    /**
     * Returns true only when a stored code of 6 to 49 characters already exists; every other path
     * returns false, including the one that sends a request. A successful response stores the code
     * for a later call. For example, a stored "ABC12345" (8 chars) returns true at once. An empty
     * value, or one of 50 chars or more, falls through to findOrderId, which tries to parse it as
     * JSON.
     */
    public static boolean getGCodeForThirdPartyStores(final Activity activity) {
        SharedPreferences _sharePref = PreferenceManager.getDefaultSharedPreferences(activity);
        String thisActivationCode = _sharePref.getString(BaseActivity.__Key_ThisActivationCode, "");

        if (thisActivationCode != null && thisActivationCode.length() > 5 && thisActivationCode.length() < 50) {
            return true;
        }

        // The sentinel means an asynchronous store query was started, and that query calls this
        // method again once it has stored a purchase; sending a request now would carry no order
        // id.
        String OrderID = findOrderId(activity);
        if (OrderID.equals("handleByFindOrderId")) {
            return false;
        }

        String url = BaseActivity.SOAP_ADDRESS;
        String soapMethod = "getProviderGCode";

        // If findOrderId found neither stored JSON nor a matching store, OrderID is "" and is
        // still sent in the request.
        JSONObject json = AMJSON.dic("orderId", OrderID, "deviceId", Services.getDeviceID(activity), "market", BaseActivity.Application_Mode);

        RequestSender.ResponseReceiver responseReceiver = new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(Object dataObject, StringBuffer response, StringBuffer errorMsg) {
                // A null response, the literal "invalid", a false "result" or a missing GCode all
                // leave the stored value unchanged.
                if (response == null)
                    return;

                if (response.toString().equals("invalid"))
                    return;

                AMJSON amJSON = new AMJSON(response.toString());
                if (amJSON.key("result").booleanValue()) {
                    String GCode = amJSON.key("data").key("GCode").stringValue();
                    if (GCode == null)
                        return;

                    SharedPreferences _sharePref = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor prefEditor = _sharePref.edit();
                    // Overwrites the purchase JSON with the short code, so the length check at the
                    // top of this method passes on later calls.
                    prefEditor.putString(BaseActivity.__Key_ThisActivationCode, GCode).commit();

                    // Only an Act_Main host is told to reload its activation info; other
                    // activities just get the stored code.
                    boolean isAct_Main = Act_Main.class.isInstance(activity);
                    if (isAct_Main) {
                        ((Act_Main) activity).getActivationInfo();
                    }
                }
            }
        };

        RunInternetService mService = new RunInternetService();
        mService.Do(activity, "", url, soapMethod, json, responseReceiver, null, 12000);
        return false;
    }

    /**
     * Returns the "orderId" field when the stored value parses as JSON. Otherwise, when the
     * matching store app is installed for the current mode or the mode is Cando_Mode, it starts an
     * asynchronous query and returns the sentinel "handleByFindOrderId". In any remaining case it
     * returns "". It never returns null, because null and non-JSON values are folded into "".
     */
    public static String findOrderId(final Activity activity) {
        SharedPreferences _sharePref = PreferenceManager.getDefaultSharedPreferences(activity);
        String orderId = _sharePref.getString(BaseActivity.__Key_ThisActivationCode, "");
        AMJSON amJSON = new AMJSON(orderId);
        if (amJSON.getJsonObject() != null) {
            orderId = amJSON.key("orderId").stringValue();
        } else {
            orderId = "";
        }
        if (orderId == null)
            orderId = "";

        // Only an empty order id triggers a store lookup; an id already present in the stored JSON
        // is returned as is.
        if (orderId.equals("")) {
            //step 1 :
            if ((Utils.appInstalledOrNot(activity, "com.farsitel.bazaar") && BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode) ||
                    (Utils.appInstalledOrNot(activity, "ir.mservices.market") && BaseActivity.Application_Mode == BaseActivity.Myket_Mode) ||
                    (Utils.appInstalledOrNot(activity, "ir.tgbs.android.iranapp") && BaseActivity.Application_Mode == BaseActivity.IranApps_Mode) ||
                    (Utils.appInstalledOrNot(activity, "com.hrm.android.market") && BaseActivity.Application_Mode == BaseActivity.AvvalMarket_Mode)) {


                // The outer condition guarantees that the mode is one of these four, so exactly
                // one key is picked and the empty default is not used.
                String ThisMarketPublicKey = "";
                if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode) {
                    ThisMarketPublicKey = ActivationHelper.bkey();
                }

                if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode) {
                    ThisMarketPublicKey = ActivationHelper.mkey();
                }

                if (BaseActivity.Application_Mode == BaseActivity.AvvalMarket_Mode) {
                    ThisMarketPublicKey = ActivationHelper.akey();
                }

                if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode) {
                    ThisMarketPublicKey = ActivationHelper.iranappskey();
                }

                mHelper = new IabHelper(activity, ThisMarketPublicKey);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        // When setup fails, nothing more happens: no callback reaches
                        // getGCodeForThirdPartyStores and nothing is stored.
                        if (result.isSuccess()) {
                            IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (!result.isFailure()) {
                                        if (inventory.hasPurchase(sku_premium)) {
                                            String purchase_original_json = inventory.getPurchase(sku_premium).getOriginalJson();
                                            SharedPreferences _sharePref_ = PreferenceManager.getDefaultSharedPreferences(activity);
                                            SharedPreferences.Editor prefEditor_ = _sharePref_.edit();
                                            // Stores the raw purchase JSON, so the re-entrant call
                                            // below makes findOrderId read "orderId" from it
                                            // instead of querying the store again.
                                            prefEditor_.putString(BaseActivity.__Key_ThisActivationCode, purchase_original_json).commit();
                                            ActivationHelper.getGCodeForThirdPartyStores(activity);
                                        }
                                    }


                                }
                            };
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }

                    }
                });

                return "handleByFindOrderId";
            }

            //step 2 cando
            if (BaseActivity.Application_Mode == BaseActivity.Cando_Mode) {
                // A fresh controller is made on each call; its inventory result goes to the
                // listener below instead of its own default listener.
                CandooController _candoo = new CandooController(activity);

                _candoo.configureCandoo(new candoo_IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            return;
                        }
                        if (inventory.hasPurchase(candoo_sku_premium)) {
                            String purchase_original_json = inventory.getPurchase(candoo_sku_premium).getOriginalJson();
                            SharedPreferences _sharePref_ = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor prefEditor_ = _sharePref_.edit();
                            prefEditor_.putString(BaseActivity.__Key_ThisActivationCode, purchase_original_json).commit();
                            ActivationHelper.getGCodeForThirdPartyStores(activity);
                        }
                    }
                });

                // Returned even when the store app is missing and configureCandoo returns without
                // ever calling the listener.
                return "handleByFindOrderId";
            }


        }

        // Reached with the parsed order id, or with "" when no branch above applied.
        return orderId;
    }

    /**
     * Base64 public key that CandooController passes to candoo_IabHelper.
     */
    public static String ckey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCC3hfXAyBj1bnrlNilrtdW4U1qkI8FP27usDKinH9w/XQddtbyn/yY+Qpgi9rZqGEiy8g7jqZr6YZAM3hJCB4V6dvZPwdHmF2AgtbQJQGYbk4lfhfzQl+UGUtsRJtiaPoJZ7ZTYFlqlAz0tRR83w5y0NdkHyqnaJYyOBvI9jgmXwIDAQAB";
    }

    public static String smSign() {
        return "YOUR_SM_SIGN";
    }


    /**
     * The akey, mkey, bkey and iranappskey strings are the per-mode public keys chosen in
     * findOrderId for IabHelper.
     */
    public static String akey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlUVEUfHmw49n/sfDBsnp 8Wzpt4NFOMiBT9iA1B3i6/IW1KaTTAqyRDaswFTw4Ns6scPhY9Qvu+nIWMm4dnzV SYeUFTrjg1yrGIcTUVJtqh3JQ1Hl6HCjuIzuuGWgfUsO4g3oRQRhUgJsrEv5LDrt eahd3HUGTk05MtSoAeUH4OgHgsh7bXH3VpNOaVuC7nGrYc6RJdnruUkC7QW/YVzy NDy+L7hOyZpj+CbH/GOPtbNaBbfbTq6tGeRQ1ULh3XNyJUatUVx4b2JF/Sdolyzi clmRgozhCGpmqtAEjnXB45v7XL1as/bXwSsrtj/IKirw1OxcHWe+EGMFW9SS0n/W 1QIDAQAB";
    }

    public static String mkey() {
        return "MIGeMA0GCSqGSIb3DQEBAQUAA4GMADCBiAKBgL17npOO5LcLc4XQedKI7mAx+SDvTf1Xq6DfzXLJK4eJo/W6HWV5L3ZXs0/dT3kep/hSQ/HgJe1tup51ZCrRuwUkcr7KGFnTHqS0pTPeg1o5EBmOiFa+6ZZLtwP4uBhxKFs6b73gT5F0R/Te4nR80rO/17E1/+uZIq9gL4XNJ2uZAgMBAAE=";
    }

    public static String bkey() {
        return "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwCYhDhiDQqG2KKz+ouZL8rzdodKo4TCSqVRzTsLBY71HtB06ES2uRbQsjumKwWdQgfYwdn179mhDKtEmL+G48J58FiP/7WdewrPIlOlIGbd+Oofn6JG5OKSF8C8mxSKLsbPbqckxXnK2Zip7TFtl9yrKEOLI/d04Qzn0+q/TF3GA5KuZx26EGaaUJNmMgSupltpLiz9QdLwI8JRq4cPksVgyGyaXhNJ1b9kksA2a+MCAwEAAQ==";
    }

    public static String iranappskey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGarv17H2iWK9TLsjM6fxM5SasXZjcM1/TvXoj4zRUO4fBkKfMtrMdko6Mp5A93nOQ0Epu0uYhs0+l78vNjTRlx1qMXbRtF6ZlUkzVO+mZPSve9WjSZ96n8gdmpeM2AlER7UItd1GqFx4nZr3ARW0rh4zSbMX7NK2UBVtYmBYKMQIDAQAB";
    }
}
