// Stand-in for the in-house ads library's MoreAppAd: a view holding the header TextView
// `otherapps`; the list of other apps never loads.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {

    public TextView otherapps;

    public MoreAppAd(Context context) {
        super(context);
        init(context);
    }

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        otherapps = new TextView(context);
        addView(otherapps);
    }

    public void load(String devName) {
    }

    public void requestandload(String packageName, String devName) {
    }

    public void settextcolor(int color) {
    }

    public void settypeface(Typeface typeface, int style) {
    }
}
