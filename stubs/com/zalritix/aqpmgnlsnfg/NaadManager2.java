// Stand-in for the zalritix ads library's native-ad manager: puts nothing in the placeholder.
package com.zalritix.aqpmgnlsnfg;

import android.app.Activity;
import android.widget.FrameLayout;

public class NaadManager2 {

    public static void show(Activity activity, FrameLayout placeholder) {
    }
}
