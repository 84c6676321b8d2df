package com.ixlarel.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop rectangle over it and the outside dimmed. The
 * rectangle starts as the whole image; a finger inside it moves it, a finger on an edge or corner
 * resizes it. The rectangle is kept in the coordinates of the bitmap that was set.
 */
public class CropImageView extends View {
    /**
     * Edge flags combine by OR, so a corner is for example LEFT | TOP = 3. MOVE is never combined
     * with an edge.
     */
    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    /**
     * Kept in bitmap pixels, never view pixels. toView maps it for drawing and for touch tests.
     */
    private final RectF cropRect = new RectF();
    private boolean fixedAspectRatio = false;
    private float aspectRatio = 1f;

    private int touchMode = NONE;
    private float lastX, lastY;

    private Paint bitmapPaint, dimPaint, borderPaint, handlePaint;
    private float touchRadius, minSide, handleSize;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Touch reach, smallest crop side and handle radius are given in dp, so they keep the same
        // physical size at any screen density.
        touchRadius = 24 * density;
        minSide = 40 * density;
        handleSize = 6 * density;
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        dimPaint = new Paint();
        // Black at alpha 150 of 255, about 59 percent, laid over the image outside the crop.
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * When fixed, resizing keeps the rectangle's current width to height ratio.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        // Before any bitmap is set the height is 0, so the last ratio is kept instead of dividing
        // by zero.
        if (cropRect.height() > 0)
            aspectRatio = cropRect.width() / cropRect.height();
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // A new bitmap resets the crop to the whole image and the ratio to the image's own ratio.
        cropRect.set(0, 0, bm.getWidth(), bm.getHeight());
        aspectRatio = cropRect.width() / cropRect.height();
        invalidate();
    }

    /**
     * The crop rectangle in the coordinates of the bitmap that was set.
     */
    public RectF getActualCropRect() {
        return new RectF(cropRect);
    }

    /** Width of the bitmap that was set. */
    public int getBitmapWidth() {
        // Needs a bitmap to have been set first.
        return bitmap.getWidth();
    }

    /** Height of the bitmap that was set. */
    public int getBitmapHeight() {
        return bitmap.getHeight();
    }

    /** View pixels per bitmap pixel when the bitmap is fitted to the view. */
    private float getScale() {
        // Example: a 1000x500 bitmap in a 500x500 view gives min(0.5, 1) = 0.5.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    /** Bitmap rectangle mapped to view coordinates, centred. */
    private RectF toView(RectF r) {
        float scale = getScale();
        // Centres the fitted image. With the example above, offX = 0 and offY = (500 - 250) / 2 =
        // 125.
        float offX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float offY = (getHeight() - bitmap.getHeight() * scale) / 2f;
        return new RectF(offX + r.left * scale, offY + r.top * scale,
                offX + r.right * scale, offY + r.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before a bitmap is set or before layout there is nothing to draw, and the scale would be
        // 0.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        RectF image = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF crop = toView(cropRect);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);

        // Four bands dim the image outside the crop: one above, one below, then the left and right
        // sides between the crop's top and bottom. No area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);

        canvas.drawRect(crop, borderPaint);
        canvas.drawCircle(crop.left, crop.top, handleSize, handlePaint);
        canvas.drawCircle(crop.right, crop.top, handleSize, handlePaint);
        canvas.drawCircle(crop.left, crop.bottom, handleSize, handlePaint);
        canvas.drawCircle(crop.right, crop.bottom, handleSize, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled())
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = getTouchMode(x, y);
                lastX = x;
                lastY = y;
                // Returning false on a miss means this view receives no further events of the
                // gesture.
                if (touchMode == NONE)
                    return false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == NONE)
                    return false;
                float scale = getScale();
                // Dividing by the scale turns the finger's movement in view pixels into bitmap
                // pixels, the units cropRect is kept in.
                onDrag((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
        }
        return false;
    }

    /** Edges within reach of the finger (a corner is two edges), else MOVE inside, else NONE. */
    private int getTouchMode(float x, float y) {
        RectF crop = toView(cropRect);
        int mode = NONE;
        boolean inY = y > crop.top - touchRadius && y < crop.bottom + touchRadius;
        boolean inX = x > crop.left - touchRadius && x < crop.right + touchRadius;
        // LEFT wins over RIGHT, and TOP over BOTTOM, when a small rectangle puts both edges within
        // reach.
        if (inY && Math.abs(x - crop.left) <= touchRadius)
            mode |= LEFT;
        else if (inY && Math.abs(x - crop.right) <= touchRadius)
            mode |= RIGHT;
        if (inX && Math.abs(y - crop.top) <= touchRadius)
            mode |= TOP;
        else if (inX && Math.abs(y - crop.bottom) <= touchRadius)
            mode |= BOTTOM;
        // MOVE applies only when no edge is within reach, so edges take priority near the border.
        if (mode == NONE && crop.contains(x, y))
            mode = MOVE;
        return mode;
    }

    /** Applies a finger movement given in bitmap pixels, keeping the rectangle inside the image. */
    private void onDrag(float dx, float dy) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Smallest side in bitmap pixels, capped by the bitmap so that a tiny image still fits.
        // Example: 40 dp at density 2 is 80 view px, which at scale 0.5 is 160 bitmap px.
        float min = Math.min(minSide / getScale(), Math.min(bw, bh));

        if (touchMode == MOVE) {
            // The move is clamped rather than refused, so the rectangle slides along any edge it
            // hits.
            dx = Math.max(-cropRect.left, Math.min(dx, bw - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, bh - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }

        RectF r = new RectF(cropRect);
        // Each held edge moves but stays inside the image and at least min away from its opposite
        // edge.
        if ((touchMode & LEFT) != 0)
            r.left = Math.max(0, Math.min(r.left + dx, r.right - min));
        if ((touchMode & RIGHT) != 0)
            r.right = Math.min(bw, Math.max(r.right + dx, r.left + min));
        if ((touchMode & TOP) != 0)
            r.top = Math.max(0, Math.min(r.top + dy, r.bottom - min));
        if ((touchMode & BOTTOM) != 0)
            r.bottom = Math.min(bh, Math.max(r.bottom + dy, r.top + min));

        if (fixedAspectRatio) {
            // The height follows the width (or the width the height when only a top or bottom
            // edge is held); a move that would leave the image is refused.
            if ((touchMode & (LEFT | RIGHT)) != 0) {
                float h = r.width() / aspectRatio;
                if ((touchMode & TOP) != 0)
                    r.top = r.bottom - h;
                else
                    r.bottom = r.top + h;
            } else {
                float w = r.height() * aspectRatio;
                r.right = r.left + w;
            }
            if (r.left < 0 || r.top < 0 || r.right > bw || r.bottom > bh)
                return;
        }
        // The change is applied only here, so a refused aspect-ratio move leaves the old rectangle
        // untouched.
        cropRect.set(r);
    }
}
