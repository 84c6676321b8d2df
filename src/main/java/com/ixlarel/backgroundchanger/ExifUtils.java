/*
 * Turns an image file's EXIF orientation tag into a rotation in degrees, which ImageUtils applies
 * after decoding.
 */
package com.ixlarel.backgroundchanger;

import android.media.ExifInterface;

public class ExifUtils {

    /**
     * 0, 90, 180 or 270 from the file's EXIF orientation; 0 when the file has none or cannot be
     * read.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped or transposed orientations also give 0.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
