// Stand-in for Play Billing's Purchase (com.android.billingclient.api): a store purchase read from
// its JSON description (orderId, productId). The billing stand-in never completes a purchase, so
// only a test makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }
}
