// Stand-in for the in-app billing helper IabHelper (com.ixlarel.util, the Play billing sample
// helper the app ships). There is no store here, so it answers as for a user who paid nothing:
// setup succeeds, inventories hold no SKU details and no purchase, and every purchase flow ends
// at once in a failure result, owning nothing. Callbacks are delivered synchronously.
//
// TEST-ONLY: markOwned(sku, itemType) and resetOwned() exist for tests alone. markOwned is the
// only way a SKU becomes owned (queries then return it as a purchase); nothing in the app or a
// setting calls it. Tests call resetOwned() after each test.
package com.ixlarel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // sku -> item type ("inapp" or "subs"), set by tests only
    static final Map<String, String> sOwned = new LinkedHashMap<String, String>();

    boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** TEST-ONLY: marks a SKU of the given item type ("inapp" or "subs") as owned. */
    public static void markOwned(String sku, String itemType) {
        synchronized (sOwned) {
            sOwned.put(sku, itemType);
        }
    }

    /** TEST-ONLY: forgets every SKU that markOwned marked. */
    public static void resetOwned() {
        synchronized (sOwned) {
            sOwned.clear();
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // A disposed helper calls nothing back; the sample helper throws IllegalStateException
        // instead, and also on a second setup.
        if (listener != null && !mDisposed)
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        Inventory inv = new Inventory();
        addOwned(inv, "inapp");
        addOwned(inv, "subs");
        // Never throws IabAsyncInProgressException, which the sample throws while another async
        // operation is running.
        if (listener != null && !mDisposed)
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        addOwned(inv, itemType);
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        failPurchase(listener);
    }

    /** No purchase screen is ever started, so no result is ever ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
    }

    void failPurchase(OnIabPurchaseFinishedListener listener) {
        // A disposed helper calls nothing back, where the sample throws IllegalStateException.
        if (listener != null && !mDisposed)
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable: no store in this build."), null);
    }

    static void addOwned(Inventory inv, String itemType) {
        synchronized (sOwned) {
            for (Map.Entry<String, String> e : sOwned.entrySet()) {
                if (e.getValue().equals(itemType))
                    inv.addPurchase(new Purchase(e.getKey(), ""));
            }
        }
    }
}
