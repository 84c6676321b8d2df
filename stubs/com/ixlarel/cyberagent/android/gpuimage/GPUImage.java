// Stand-in for GPUImage's GPUImage (renders a bitmap through GL shader filters): the filter's
// ColorMatrix is applied on the CPU by drawing the bitmap through a ColorMatrixColorFilter.
package com.ixlarel.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * No OpenGL ES 2.0 check, so this never throws, unlike the library.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** There is no GL surface to redraw; the filter is applied when a bitmap is asked for. */
    public void requestRender() {
    }

    /** A new bitmap: the given one drawn through the filter. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
