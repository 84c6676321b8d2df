package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The frame pager of the capture dialog. While a page slides, the pages fade by the fade factor
 * times the share of a page width they are away from rest. It also takes several page change
 * listeners, which this ViewPager's single setOnPageChangeListener does not.
 */
public class DetailViewPager1 extends ViewPager {

    private boolean animationEnabled = true;
    /**
     * Fading needs both this and animationEnabled; it is off by default.
     */
    private boolean fadeEnabled = false;
    /**
     * With 0.5, a page a full width away is drawn at half alpha.
     */
    private float fadeFactor = 0.5f;
    private ArrayList<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    public DetailViewPager1(Context context) {
        super(context);
    }

    public DetailViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEnabled(boolean enable) {
        animationEnabled = enable;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setFadeFactor(float fadeFactor) {
        this.fadeFactor = fadeFactor;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // The dispatcher is installed once, on the first add; any later setOnPageChangeListener
        // would replace it and cut off all added listeners.
        if (listeners.isEmpty()) {
            setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Listeners are called in the order they were added.
                    for (OnPageChangeListener l : listeners) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    for (OnPageChangeListener l : listeners) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    for (OnPageChangeListener l : listeners) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }
        listeners.add(listener);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        int width = getWidth();
        // A zero width before layout would divide by zero below.
        if (!animationEnabled || !fadeEnabled || width == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decor views such as a tab strip never fade.
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            // How many page widths the child is away from the visible spot, at most one.
            float away = Math.min(1f, Math.abs(child.getLeft() - getScrollX()) / (float) width);
            // e.g. fade factor 0.5 and half a page away gives alpha 0.75.
            child.setAlpha(1f - fadeFactor * away);
        }
    }
}
