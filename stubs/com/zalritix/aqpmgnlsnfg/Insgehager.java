// Stand-in for the zalritix ads library's in-app interstitial helper: shows nothing.
package com.zalritix.aqpmgnlsnfg;

import android.app.Activity;

public class Insgehager {

    public static void showInsideAd() {
    }

    public static void showInsideAd(Activity activity) {
    }
}
