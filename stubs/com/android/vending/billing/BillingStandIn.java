// Stands in for the Play Store's billing service: it can take no payment, so nothing is owned
// unless a test calls markOwned; product details name each product asked about.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private final ArrayList<String> owned = new ArrayList<>();

    /** For tests only: the product counts as bought from now on. */
    public synchronized void markOwned(String sku) {
        if (!owned.contains(sku)) owned.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) details.add(json(sku, type));
        }
        Bundle reply = reply(0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    /** No payment can be taken, so there is never a BUY_INTENT. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        return reply(owned.contains(sku) ? ITEM_ALREADY_OWNED : BILLING_UNAVAILABLE);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String sku : owned) {
                items.add(sku);
                data.add(json(sku, type));
            }
        }
        Bundle reply = reply(0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return reply;
    }

    private static Bundle reply(int code) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", code);
        return reply;
    }

    private static String json(String sku, String type) {
        return "{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + "}";
    }
}
