/*
 * Checks two image rules under Robolectric. ImageUtils.getResampleImageBitmap must honour an EXIF
 * rotation and shrink an image only when its longest side exceeds maxSide. FilterImageview must
 * leave pixels unchanged at its default settings and change them after a brightness setting. The
 * helper filtered waits for the view's asynchronous result, pixels flattens a bitmap, and the
 * colour asserts leave slack for JPEG loss.
 */
package com.ixlarel.backgroundchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    @Test
    public void exifRotatedJpegIsDecodedUprightAndScaledToMaxSide() throws Exception {
        // 400x200 JPEG, left half red, right half blue, stored with "rotate 90" in its EXIF.
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        canvas.drawColor(Color.BLUE);
        // The first fill made everything blue; clipping to the left 200x200 before the second fill
        // paints red only on the left half.
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rotated.jpg");
        FileOutputStream out = new FileOutputStream(file);
        src.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        // The stored pixels stay landscape; only the orientation tag says to turn them 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ExifUtils.getExifRotation(file.getPath()));

        // Over maxSide: upright (portrait, red on top) with the longest side exactly 100.
        Bitmap small = ImageUtils.getResampleImageBitmap(Uri.fromFile(file), RuntimeEnvironment.getApplication(), 100);
        // Turned upright the image is 200x400; scaling its 400 side down to 100 divides both sides
        // by 4, giving 50x100, with the former left (red) half now on top.
        assertEquals(50, small.getWidth());
        assertEquals(100, small.getHeight());
        assertRed(small.getPixel(25, 20));
        assertBlue(small.getPixel(25, 80));

        // Under maxSide, read from a bare path as the video and share screens pass it: own size.
        Bitmap full = ImageUtils.getResampleImageBitmap(Uri.parse(file.getPath()), RuntimeEnvironment.getApplication(), 1000);
        assertEquals(200, full.getWidth());
        assertEquals(400, full.getHeight());
        assertRed(full.getPixel(100, 50));
        assertBlue(full.getPixel(100, 350));
    }

    @Test
    public void filterDefaultsKeepPixelsAndBrightnessChangesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap src = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        // One row of four pixels: reddish, greenish, blue and gray, none at 255 in red or blue, so
        // every pixel can still rise in both.
        src.setPixels(new int[]{Color.rgb(200, 30, 30), Color.rgb(30, 160, 60), Color.rgb(20, 40, 220), Color.GRAY}, 0, 4, 0, 0, 4, 1);
        int[] before = pixels(src);

        FilterImageview view = new FilterImageview(activity);
        view.setOrgBit(src);
        int[] neutral = pixels(filtered(view));
        assertArrayEquals(before, neutral);

        view.setBrSeekVal(50); // passed to the adjuster as 75: brightness +0.5
        int[] brighter = pixels(filtered(view));
        assertFalse(java.util.Arrays.equals(before, brighter));
        for (int i = 0; i < before.length; i++)
            assertTrue(Color.red(brighter[i]) > Color.red(before[i]) && Color.blue(brighter[i]) > Color.blue(before[i]));
    }

    /**
     * Captures the shown bitmap before starting the filter, then polls up to 200 times, 10 ms
     * apart, idling the main looper until a different bitmap object is displayed; capturing first
     * keeps the original from being taken for the result.
     */
    private static Bitmap filtered(FilterImageview view) throws InterruptedException {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        view.applyFilters();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap now = ((BitmapDrawable) view.getDrawable()).getBitmap();
            if (now != shown)
                return now;
            Thread.sleep(10);
        }
        throw new AssertionError("filtered bitmap never shown");
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // The stride equals the width, so pixel (x, y) lands at index y * width + x.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static void assertRed(int c) {
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.blue(c) < 60);
    }

    private static void assertBlue(int c) {
        assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.red(c) < 60);
    }
}
