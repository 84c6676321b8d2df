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
 * Buys and restores the one-time remove-ads product for PremiumActivity. As in CheckBilling, owning
 * it has no flag of its own: a purchase or restore sets isAdsDisabled, then tells the
 * BillingUpdateInterface.
 */
public class MyBilling {
    Activity activity;
    BillingUpdateInterface billingUpdateInterface;

    IabHelper mHelper;
    SharedPreferences preferences;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    String payload = "ANY_PAYLOAD_STRING";

    String SKU_REMOVE_ADS = "com.cooooooo.baccccccccccccccc.ppppppp";

    // Apart from the subscriptions' 10213 and 10214.
    static final int RC_REQUEST = 10001;

    public MyBilling(Activity activity, BillingUpdateInterface billingUpdateInterface) {
        this.activity = activity;
        this.billingUpdateInterface = billingUpdateInterface;
    }

    public void onCreate() {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e("MyBilling", "setup failed: " + result);
                }
            }
        });
    }

    public void purchaseRemoveAds() {
        if (mHelper == null) return;
        try {
            mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.e("MyBilling", "purchase failed: " + result);
                return;
            }
            if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
                setPurchased();
                billingUpdateInterface.onUpdateBilling("MyBilling");
            }
        }
    };

    public void restorePurchase() {
        if (mHelper == null) return;
        try {
            mHelper.queryInventoryAsync(false, null, null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) return;
            if (inventory.getPurchase(SKU_REMOVE_ADS) != null) {
                setPurchased();
                billingUpdateInterface.onUpdateBilling("MyBillingRestored");
            }
        }
    };

    void setPurchased() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAdsDisabled", true);
        editor.commit();
    }

    /**
     * Hands a result of RC_REQUEST to the billing helper; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_REQUEST || mHelper == null) return;
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mHelper = null;
        }
    }
}
