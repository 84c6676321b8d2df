package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits its box. The size given with setTextSize is the
 * largest it uses; it never goes below the minimum (pixels) set with setMinTextSize.
 */
public class AutoResizeTextView extends TextView {
    private float maxTextSize;
    /**
     * Minimum size in pixels, 20 unless set.
     */
    private float minTextSize = 20;
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from XML or the default becomes the largest size used.
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        needsResize = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize is in pixels whatever unit was given, so the maximum is always kept in
        // pixels.
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            needsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            // The space inside the compound paddings, where the text is laid out.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
    }

    /**
     * Largest size between the minimum and the maximum whose wrapped text fits width x height,
     * found by halving the range.
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // On a zero size or empty text nothing is measured and needsResize stays true, so the next
        // layout tries again.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0)
            return;
        needsResize = false;
        // Measuring works on a copy so the view's own paint keeps its size.
        TextPaint paint = new TextPaint(getPaint());
        // When the maximum is below the minimum, the maximum wins: the range collapses and the
        // text stays at the maximum.
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        if (!fits(text, paint, high, width, height)) {
            // Stops within half a pixel; e.g. a 20..60 range needs 7 halvings.
            while (high - low > 0.5f) {
                float mid = (low + high) / 2f;
                if (fits(text, paint, mid, width, height))
                    low = mid;
                else
                    high = mid;
            }
            // low is the largest size found to fit, or the minimum when none fits, in which case
            // the text can overflow.
            high = low;
        }
        if (getTextSize() != high)
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getHeight() > height)
            return false;
        // A word wider than the box would be split across lines, so it does not fit either.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width)
                return false;
        }
        return true;
    }
}
