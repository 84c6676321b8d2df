// Stand-in for the zalritix ads library's rewarded-video helper: shows nothing.
package com.zalritix.aqpmgnlsnfg;

import android.app.Activity;

public class Videheager {

    public static void show() {
    }

    public static void show(Activity activity) {
    }
}
