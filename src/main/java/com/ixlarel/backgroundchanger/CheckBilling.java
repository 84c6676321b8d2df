/*
 * Sets up the in-app billing helper and, once setup succeeds, queries the store for one managed
 * product and two subscriptions. The query listener caches price, title and description details in
 * the default SharedPreferences and records which items are owned, including a combined
 * isAdsDisabled flag. onCreate must run before anything else, because it creates both the
 * preferences and the helper that the callbacks use. onDestroy disposes the helper and sets it to
 * null, and both callbacks check for null so they can drop results that arrive late.
 */
package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlarel.util.IabHelper;
import com.ixlarel.util.IabResult;
import com.ixlarel.util.Inventory;
import com.ixlarel.util.Purchase;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBilling {
    /**
     * Default shared preferences, assigned in onCreate. The inventory listener and
     * checkSubsPurchases both write to it, so neither can run before onCreate.
     */
    SharedPreferences preferences;
    /**
     * Set to null by onDestroy. The async callbacks test for null so they do nothing once the
     * helper is gone.
     */
    IabHelper mHelper;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    String payload = "ANY_PAYLOAD_STRING";

    /**
     * These product IDs are used both to build the query lists and to look up details and
     * purchases in the returned Inventory.
     */
    String SKU_REMOVE_ADS = "com.cooooooo.baccccccccccccccc.ppppppp";
    String SKU_PREMIUM_MONTHLY_SUBS = "com.cooooooo.baccccccccccccccc.ppppppp_monthlysubs";
    String SKU_PREMIUM_YEARLY_SUBS = "com.cooooooo.baccccccccccccccc.ppppppp_yearlysubs";

    public void onCreate(Context applicationcontext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationcontext);

        mHelper = new IabHelper(applicationcontext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // When setup fails, no query is made, so the preferences keep whatever values an
                // earlier run stored.
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null) return;
                try {
                    String[] managedSkus = {SKU_REMOVE_ADS};
                    String[] subSkus = {SKU_PREMIUM_MONTHLY_SUBS, SKU_PREMIUM_YEARLY_SUBS};
                    // The true argument asks for SKU details as well as purchases; managed
                    // products and subscriptions go in separate lists. If another async operation
                    // is still running, the helper throws IabAsyncInProgressException, which is
                    // only printed, so this launch writes nothing.
                    mHelper.queryInventoryAsync(true, Arrays.asList(managedSkus), Arrays.asList(subSkus), mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs once the inventory query finishes. It caches product details, then writes the ownership
     * flags in one batch.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null) return;
            if (result.isFailure()) {
                return;
            }

            Log.e("result", "" + result.toString());
            Log.e("inventory", "" + inventory.toString());
            Log.e("inventory detail", "" + inventory.hasDetails(SKU_REMOVE_ADS));
            if (inventory.hasDetails(SKU_REMOVE_ADS)) {
                Log.e("inventory type", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getType());
                Log.e("inventory price", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getPrice());
                Log.e("inventory CurrencyCode", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceCurrencyCode());
                Log.e("inventory Micros", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceAmountMicros());
                Log.e("inventory title", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getTitle());
                Log.e("inventory description", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getDescription());

                // The remove-ads details go under unprefixed keys such as "price". They are
                // written only when the store returned details, so otherwise the old cached values
                // stay.
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("price", inventory.getSkuDetails(SKU_REMOVE_ADS).getPrice());
                editor.putString("currencycode", inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceCurrencyCode());
                editor.putString("title", inventory.getSkuDetails(SKU_REMOVE_ADS).getTitle());
                editor.putString("description", inventory.getSkuDetails(SKU_REMOVE_ADS).getDescription());
                editor.putLong("microprice", inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceAmountMicros());
                editor.commit();
            }
            // The subscription details go under prefixed keys; for example, the monthly price
            // lands in "PMSN_price".
            checkSubsPurchases(inventory, SKU_PREMIUM_MONTHLY_SUBS, "PMSN");
            checkSubsPurchases(inventory, SKU_PREMIUM_YEARLY_SUBS, "PYSN");

            Boolean isPurchased1, isPurchased2, isPurchased3;
            // All three flags start false, so a missing purchase is stored as false and clears any
            // true value left from an earlier run.
            isPurchased1 = isPurchased2 = isPurchased3 = false;

            SharedPreferences.Editor editor = preferences.edit();
            Purchase monthsubpurchase = inventory.getPurchase(SKU_PREMIUM_MONTHLY_SUBS);

            // A purchase counts as owned only when verifyDeveloperPayload returns true for it.
            if (monthsubpurchase != null)
                isPurchased1 = verifyDeveloperPayload(monthsubpurchase);

            editor.putBoolean("isPMSNPurchased", isPurchased1);
            Log.e("isPMSNPurchased", "" + isPurchased1);

            Purchase yearsubpurchase = inventory.getPurchase(SKU_PREMIUM_YEARLY_SUBS);
            if (yearsubpurchase != null)
                isPurchased2 = verifyDeveloperPayload(yearsubpurchase);

            editor.putBoolean("isPYSNPurchased", isPurchased2);

            Log.e("isPYSNPurchased", "" + isPurchased2);

            // The remove-ads purchase has no flag of its own; it only feeds the combined
            // isAdsDisabled value below.
            Purchase removeadspurchase = inventory.getPurchase(SKU_REMOVE_ADS);
            if (removeadspurchase != null) {
                isPurchased3 = verifyDeveloperPayload(removeadspurchase);
                Log.e("isAdsDisabled", "" + isPurchased3);
            }

            // Ads count as disabled if any one of the three items is owned. For example, a yearly
            // subscription alone gives isPurchased2 true, so isAdsDisabled is true.
            if (isPurchased1 || isPurchased2 || isPurchased3 )
                editor.putBoolean("isAdsDisabled", true);
            else
                editor.putBoolean("isAdsDisabled", false);
            // A single synchronous commit stores both subscription flags and isAdsDisabled.
            editor.commit();
        }
    };

    /**
     * Logs one SKU's details and stores them under keys built from prefix plus a suffix, such as
     * prefix + "_title". Nothing is written when the inventory has no details for the SKU.
     */
    public void checkSubsPurchases(Inventory inventory, String sku, String prefix) {
        Log.e(prefix + " detail", "" + inventory.hasDetails(sku));
        if (inventory.hasDetails(sku)) {
            Log.e(prefix + " type", "" + inventory.getSkuDetails(sku).getType());
            Log.e(prefix + " price", "" + inventory.getSkuDetails(sku).getPrice());
            Log.e(prefix + " CurrencyCode", "" + inventory.getSkuDetails(sku).getPriceCurrencyCode());
            Log.e(prefix + " Micros", "" + inventory.getSkuDetails(sku).getPriceAmountMicros());
            Log.e(prefix + " title", "" + inventory.getSkuDetails(sku).getTitle());
            Log.e(prefix + " description", "" + inventory.getSkuDetails(sku).getDescription());
            // This initial value survives only if parsing the SKU JSON throws. optString returns
            // an empty string when the introductoryPrice field is absent, and that empty string is
            // what gets stored.
            String introPrice = "$4.99";
            try {
                introPrice = new JSONObject(inventory.getSkuDetails(sku).getJsonString()).optString("introductoryPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(prefix + " introPrice", introPrice);
            Log.e(prefix + " Detail", "" + inventory.getSkuDetails(sku).toString());

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(prefix + "_price", inventory.getSkuDetails(sku).getPrice());
            editor.putString(prefix + "_introprice", introPrice);
            editor.putString(prefix + "_currencycode", inventory.getSkuDetails(sku).getPriceCurrencyCode());
            editor.putString(prefix + "_title", inventory.getSkuDetails(sku).getTitle());
            editor.putString(prefix + "_description", inventory.getSkuDetails(sku).getDescription());
            editor.putLong(prefix + "_microprice", inventory.getSkuDetails(sku).getPriceAmountMicros());
            editor.commit();
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Disposes the helper and clears the reference so that pending billing callbacks return early.
     */
    public void onDestroy() {
        try {
            if (mHelper != null) {
                try {
                    mHelper.dispose();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                // The helper is set to null even when dispose threw because an async operation was
                // in progress.
                mHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
