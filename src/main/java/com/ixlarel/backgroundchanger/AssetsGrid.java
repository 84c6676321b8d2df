/*
 * Backs a grid with the given list of font asset names, reusing recycled TextViews and styling
 * only new ones; the position doubles as the item id.
 */
package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter of the font pages: each font asset name is shown in its own typeface.
 */
public class AssetsGrid extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> fontNames;

    public AssetsGrid(Context c, ArrayList<String> fontNames) {
        mContext = c;
        this.fontNames = fontNames;
    }

    public int getCount() {
        return fontNames.size();
    }

    public Object getItem(int position) {
        return fontNames.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Only new cells get gravity, padding and colour; recycled ones already have them, so each
        // bind resets just text and typeface.
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(8, 16, 8, 16);
            textView.setTextColor(Color.BLACK);
        } else {
            textView = (TextView) convertView;
        }
        String name = fontNames.get(position);
        textView.setText(name);
        // The name must be an asset path; a missing asset makes createFromAsset throw.
        textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), name));
        return textView;
    }
}
