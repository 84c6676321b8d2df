package com.ixlarel.backgroundchanger;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and text helpers shared by the screens. Images are read from content Uris, file Uris
 * and bare paths such as Uri.parse("/sdcard/x.jpg").
 */
public class ImageUtils {

    /**
     * Decodes the image with its EXIF rotation applied. When its longest side is over maxSide it
     * is scaled so that the longest side is exactly maxSide; otherwise it keeps its own size.
     * Returns null when the data is not an image.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxSide) throws IOException {
        BitmapFactory.Options bounds = readBounds(uri, context);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // outWidth and outHeight stay unset (-1) when the stream is not an image.
        if (longest <= 0) {
            return null;
        }

        // Power-of-two subsampling first, never below maxSide, then an exact scale.
        int sample = 1;
        // e.g. longest 4000 and maxSide 1080: 4000/2 = 2000 >= 1080 gives 2, 4000/4 = 1000 stops,
        // so 2000 is decoded and then scaled.
        while (maxSide > 0 && longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Mutable so callers can draw on the result.
        options.inMutable = true;
        InputStream in = openStream(uri, context);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
        if (bitmap == null) {
            return null;
        }

        if (longest > maxSide) {
            // The size comes from the stored bounds, not the subsampled decode, so it is exact.
            int w = bounds.outWidth;
            int h = bounds.outHeight;
            if (w >= h) {
                // Math.max keeps very thin images at least one pixel; e.g. 10000x5 gives 1080x1.
                h = Math.max(1, Math.round((float) h * maxSide / w));
                w = maxSide;
            } else {
                w = Math.max(1, Math.round((float) w * maxSide / h));
                h = maxSide;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        // Rotation comes after scaling, so for 90 or 270 width and height swap: 1080x810 is
        // returned as 810x1080. A Uri without a path gives rotation 0.
        int rotation = ExifUtils.getExifRotation(getRealPathFromURI(uri, context));
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Options holding the stored image's outWidth and outHeight (bounds only, nothing decoded);
     * they stay unset when the image cannot be read.
     */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        try {
            return readBounds(uri, context);
        } catch (IOException e) {
            e.printStackTrace();
            return new BitmapFactory.Options();
        }
    }

    private static BitmapFactory.Options readBounds(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; no pixels are decoded.
        options.inJustDecodeBounds = true;
        InputStream in = openStream(uri, context);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return options;
    }

    /**
     * The path of a file Uri or bare path, or the MediaStore DATA column of a content Uri.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        // Bare paths (no scheme) and file Uris both return their path.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // Null when the query gives no cursor or no row.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private static InputStream openStream(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null) {
            // A bare path is opened as a file; file and content Uris go through the content
            // resolver.
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * The original's colours where the mask is opaque and transparent where it is transparent,
     * at the original's size.
     */
    public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint();
        // DST_IN keeps the original only as far as the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * A w x h bitmap tiled with the drawable.
     */
    public static Bitmap getTiledBitmap(Context context, int drawableId, int w, int h) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The tile repeats both ways from the top-left corner.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawRect(0, 0, w, h, paint);
        return result;
    }

    /**
     * Scaled up or down to fit inside w x h, aspect kept.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        float[] dim = getResizeDim(bitmap.getWidth(), bitmap.getHeight(), w, h);
        // Sizes are truncated, not rounded; e.g. 100.9 becomes 100.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) dim[0]), Math.max(1, (int) dim[1]), true);
    }

    /**
     * {width, height} of a w x h picture fitted inside maxW x maxH, aspect kept; e.g. 400x200 in
     * 100x100 gives 100x50.
     */
    public static float[] getResizeDim(int w, int h, int maxW, int maxH) {
        float ratio = Math.min((float) maxW / w, (float) maxH / h);
        return new float[]{w * ratio, h * ratio};
    }

    /**
     * The whole text in the given typeface; the span sets it for measuring and drawing, so layout
     * widths match the drawn font.
     */
    public static SpannableString getSpannableString(Context context, final Typeface typeface, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static int dpToPx(Context context, int dp) {
        // Truncated; e.g. 15 dp at density 2.625 is 39.375, giving 39.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
