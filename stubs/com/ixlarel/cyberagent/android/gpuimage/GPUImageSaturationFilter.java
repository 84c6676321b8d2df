// Stand-in for GPUImage's GPUImageSaturationFilter (GL shader): saturation as a CPU ColorMatrix;
// 1.0 leaves colours unchanged, 0.0 gives grey, 2.0 doubles the colourfulness.
package com.ixlarel.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }
}
