package com.ixlarel.scale;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a SubsamplingScaleImageView shows: a bitmap already in memory or an image Uri.
 */
public final class ImageSource {
    final Bitmap bitmap;
    final Uri uri;

    /**
     * Exactly one of bitmap and uri is non-null, because the two factories below are the only way
     * to build one.
     */
    private ImageSource(Bitmap bitmap, Uri uri) {
        this.bitmap = bitmap;
        this.uri = uri;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(bitmap, null);
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(null, uri);
    }
}
