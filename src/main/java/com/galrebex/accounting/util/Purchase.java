/*
 * Parses one store purchase JSON string at construction, keeping the raw text, order id and
 * product id; IabHelper builds one for each verified entry and Inventory files it under getSku.
 */
package com.galrebex.accounting.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported by the store: its JSON (INAPP_PURCHASE_DATA_LIST entry) and signature.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mOriginalJson;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString yields an empty string when a key is missing.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
