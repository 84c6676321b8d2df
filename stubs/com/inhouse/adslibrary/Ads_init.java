// Stand-in for the in-house ads library's Ads_init (com.inhouse.adslibrary): no interstitial or
// more-apps list ever loads, and showing does nothing.
package com.inhouse.adslibrary;

import android.content.Context;

public class Ads_init {

    public Ads_init(Context context, String packageName, String devName) {
    }

    public void loadInterstitialAds() {
    }

    public static boolean isLoaded() {
        return false;
    }

    public static boolean isMoreAppsLoaded() {
        return false;
    }

    public static void showInterstitialAd(Context context, String packageName, String devName) {
    }
}
