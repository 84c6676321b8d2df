package com.ixlarel.backgroundchanger;

import android.app.Activity;

/**
 * Restores the one-time remove-ads product for PremiumActivity, the way MySubscription
 * does a subscription. As in CheckBilling, owning it has no flag of its own: a
 * restore sets isAdsDisabled, then tells the BillingUpdateInterface.
 */
public class MyBilling extends MySubscription {

    static final String SKU_REMOVE_ADS = "com.cooooooo.baccccccccccccccc.ppppppp";

    // Apart from the subscriptions' 10213 and 10214.
    static final int RC_REQUEST = 10001;

    /**
     * The preference key is isAdsDisabled itself, so setPurchased writes that one flag twice.
     */
    public MyBilling(Activity activity, BillingUpdateInterface billingUpdateInterface) {
        super(activity, billingUpdateInterface, SKU_REMOVE_ADS, "isAdsDisabled", RC_REQUEST);
    }
}
