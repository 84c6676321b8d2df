/*
 * Builds contrast, brightness and saturation filters at neutral values and sets them from slider
 * percentages. FilterAdjuster wraps one filter and picks the setter by its runtime class.
 */
package com.ixlarel.backgroundchanger;

import android.content.Context;

import com.ixlarel.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import com.ixlarel.cyberagent.android.gpuimage.GPUImageContrastFilter;
import com.ixlarel.cyberagent.android.gpuimage.GPUImageFilter;
import com.ixlarel.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Makes the colour filters FilterImageview chains and maps its 0..100 adjustments onto them.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        CONTRAST, BRIGHTNESS, SATURATION
    }

    /** A filter of the given type at its neutral value. */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                // Contrast and saturation at 1 and brightness at 0 leave the colours unchanged.
                return new GPUImageContrastFilter(1.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            default:
                throw new IllegalStateException("No filter of type " + type);
        }
    }

    /**
     * Maps a 0..100 adjustment onto the filter's range: contrast 0..2, brightness -1..1,
     * saturation 0..2; 50 is each one's neutral value.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // A filter of any other class is left unchanged.
            if (filter instanceof GPUImageContrastFilter)
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            else if (filter instanceof GPUImageBrightnessFilter)
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            else if (filter instanceof GPUImageSaturationFilter)
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
        }

        private float range(int percentage, float start, float end) {
            // Linear map with no clamping: brightness 75 gives 2 * 75 / 100 - 1 = 0.5, contrast 25
            // gives 0.5, and contrast 150 would give 3.
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
