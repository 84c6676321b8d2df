// Stand-in for GPUImage's GPUImageFilterGroup (filters rendered one after another on the GPU):
// here the filters' ColorMatrix transforms are concatenated in the order they were added.
package com.ixlarel.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        for (GPUImageFilter filter : filters) {
            // Not clamped between filters, unlike GPU passes.
            matrix.postConcat(filter.getColorMatrix());
        }
        return matrix;
    }
}
