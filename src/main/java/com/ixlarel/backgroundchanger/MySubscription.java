/*
 * Wraps one IabHelper for a single SKU. onCreate must run first, since purchaseRemoveAds,
 * restorePurchase and onActivityResult all return early while mHelper is null. A purchase goes
 * through the billing screen and comes back only when the activity forwards its result to
 * onActivityResult; a restore queries the items already owned. Both paths end in setPurchased and
 * a callback to the BillingUpdateInterface, each with its own tag. onDestroy disposes the helper
 * and nulls it, which also makes late callbacks drop out.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlarel.util.IabHelper;
import com.ixlarel.util.IabResult;
import com.ixlarel.util.Inventory;
import com.ixlarel.util.Purchase;

/**
 * Buys and restores one subscription SKU for PremiumActivity. A purchase or restore of the SKU
 * sets its preference flag and isAdsDisabled, then tells the BillingUpdateInterface.
 */
public class MySubscription {
    Activity activity;
    BillingUpdateInterface billingUpdateInterface;
    String sku;
    String prefKey;
    int requestCode;

    IabHelper mHelper;
    SharedPreferences preferences;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    String payload = "ANY_PAYLOAD_STRING";

    /**
     * requestCode keeps this helper's results apart from the activity's other requests; prefKey
     * names the flag setPurchased writes.
     */
    public MySubscription(Activity activity, BillingUpdateInterface billingUpdateInterface, String sku, String prefKey, int requestCode) {
        this.activity = activity;
        this.billingUpdateInterface = billingUpdateInterface;
        this.sku = sku;
        this.prefKey = prefKey;
        this.requestCode = requestCode;
    }

    public void onCreate() {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged, and mHelper stays set.
                if (!result.isSuccess()) {
                    Log.e("MySubscription", "setup failed: " + result);
                }
            }
        });
    }

    public void purchaseRemoveAds() {
        if (mHelper == null) return;
        try {
            // IabAsyncInProgressException means another billing operation is still running; the
            // exception is printed and no purchase starts.
            mHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.e("MySubscription", "purchase failed: " + result);
                return;
            }
            // Only a purchase of this helper's own SKU sets the flags and reports back.
            if (purchase.getSku().equals(sku)) {
                setPurchased();
                billingUpdateInterface.onUpdateBilling("MyBilling");
            }
        }
    };

    public void restorePurchase() {
        if (mHelper == null) return;
        try {
            // false skips fetching SKU details; only the owned purchases are needed to find this
            // SKU.
            mHelper.queryInventoryAsync(false, null, null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) return;
            if (inventory.getPurchase(sku) != null) {
                setPurchased();
                billingUpdateInterface.onUpdateBilling("MyBillingRestored");
            }
        }
    };

    /**
     * commit writes synchronously; for MyBilling prefKey is isAdsDisabled itself, so both puts
     * write the same key.
     */
    void setPurchased() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(prefKey, true);
        editor.putBoolean("isAdsDisabled", true);
        editor.commit();
    }

    /**
     * Hands a result of this helper's own request code to the billing helper; others are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || mHelper == null) return;
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            // Nulling the helper is what makes every other method and both listeners return early
            // after destroy.
            mHelper = null;
        }
    }
}
