package com.ixlarel.backgroundchanger;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that moves its view with one finger and scales it with two; when rotation is
 * enabled the two fingers also turn it. Finger positions are taken in the parent's coordinates,
 * so the view's own movement does not feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private boolean isRotateEnabled = false;

    /**
     * Number of fingers the previous event was measured with. A move is applied only when the
     * current count matches it.
     */
    private int pointers = 0;
    private float prevX, prevY, prevSpan, prevAngle;

    public MultiTouchListener enableRotation(boolean enable) {
        isRotateEnabled = enable;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Positions of the fingers still down, mapped through the view's transform into the
        // parent; a finger being lifted is left out.
        int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
        float[] pts = new float[4];
        int count = 0;
        // At most two fingers count; a third finger is ignored.
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i == lifted)
                continue;
            pts[count * 2] = event.getX(i);
            pts[count * 2 + 1] = event.getY(i);
            count++;
        }
        // The view's matrix holds its scale, rotation and translation but not its layout offset,
        // so left and top are added afterwards.
        view.getMatrix().mapPoints(pts);
        for (int i = 0; i < 2; i++) {
            pts[i * 2] += view.getLeft();
            pts[i * 2 + 1] += view.getTop();
        }

        float x = pts[0], y = pts[1];
        float span = 0, angle = 0;
        if (count == 2) {
            x = (pts[0] + pts[2]) / 2f;
            y = (pts[1] + pts[3]) / 2f;
            // Example: fingers at (0,0) and (30,40) give the centre (15,20), a span of 50 and an
            // angle of about 53.13 degrees.
            span = (float) Math.hypot(pts[2] - pts[0], pts[3] - pts[1]);
            angle = (float) Math.toDegrees(Math.atan2(pts[3] - pts[1], pts[2] - pts[0]));
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Skipped when the finger count differs from the last event, since x and y would
                // then be a different centre.
                if (count != pointers)
                    break;
                view.setTranslationX(view.getTranslationX() + x - prevX);
                view.setTranslationY(view.getTranslationY() + y - prevY);
                if (count == 2) {
                    // A zero span, with both fingers on one spot, would make the factor zero or
                    // infinite, so scaling is skipped.
                    if (prevSpan > 0 && span > 0) {
                        float factor = span / prevSpan;
                        view.setScaleX(view.getScaleX() * factor);
                        view.setScaleY(view.getScaleY() * factor);
                    }
                    if (isRotateEnabled)
                        view.setRotation(view.getRotation() + angle - prevAngle);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Final lift: there is nothing to re-base, and the next gesture starts again at
                // ACTION_DOWN.
                pointers = 0;
                return true;
        }
        // Every event re-bases the gesture, so adding or lifting a finger causes no jump.
        pointers = count;
        prevX = x;
        prevY = y;
        prevSpan = span;
        prevAngle = angle;
        return true;
    }
}
