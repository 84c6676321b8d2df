/*
 * An ImageView whose two constructors both fix the scale type to FIT_CENTER; setImage shows the
 * source's bitmap when one is set and otherwise hands its Uri to setImageURI.
 */
package com.ixlarel.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an ImageSource fitted to the view, centred, aspect kept.
 */
public class SubsamplingScaleImageView extends ImageView {

    public SubsamplingScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(ImageSource source) {
        if (source.bitmap != null)
            setImageBitmap(source.bitmap);
        else
            setImageURI(source.uri);
    }
}
