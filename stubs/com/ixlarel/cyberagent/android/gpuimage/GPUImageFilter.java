// Stand-in for GPUImage's GPUImageFilter (the GL shader filter base class): here a filter is a
// ColorMatrix applied on the CPU; this base leaves colours unchanged.
package com.ixlarel.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    /** The colour transform of this filter, in ColorMatrix form (0..255 channel values). */
    public ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
