/*
 * Keeps a FrameLayout square by using the width measure spec for both dimensions when measuring.
 */
package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A square FrameLayout whose height follows its width.
 */

public class CustomSquareFrameLayout extends FrameLayout {

    public CustomSquareFrameLayout(Context context) {
        super(context);
    }

    public CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
                                 int oldHeight) {
        // The width is also passed as the new height, so size-change handling sees a square.
        super.onSizeChanged(width, width, oldWidth, oldHeight);
    }
}
