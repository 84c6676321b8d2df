/*
 * Runs the photo path under Robolectric: cropping, erasing, then saving in FeatherActivity. It
 * checks the files written under DCIM/Switch Background and the statics EraserActivity leaves
 * behind. picture makes a quadrant test image, touch and click play user input, and the await
 * helpers poll the main looper while the screens' background work finishes. The save tests call
 * erased() before building FeatherActivity with an empty intent.
 */
package com.ixlarel.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {
    /**
     * Quadrant colours in index order, column i % 2 and row i / 2, so index 0 is top-left and 3 is
     * bottom-right; picture draws from this table and the PNG test samples against it.
     */
    static final int[] QUAD = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Before
    public void mount() {
        // curBgType is static and the eraser test cycles it, so it is set back to 1 before every
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EraserActivity.curBgType = 1;
    }

    /** An opaque w x h PNG, as a photo is, of four quadrants: red, green above, blue, yellow below. */
    static Uri picture(int w, int h) throws Exception {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // With no alpha channel, any transparency in later results comes from erasing, not from
        // the source.
        bm.setHasAlpha(false);
        Canvas c = new Canvas(bm);
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(QUAD[i]);
            // Rectangle for index i; for example, i = 3 in a 300x200 picture gives left 150, top
            // 100, right 300, bottom 200.
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quad.png");
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(f);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time 0, event time now, meta state 0; the event goes through the view's normal
        // dispatch.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Idles the main looper until the activity started a next one (the save threads post it). */
    static Intent awaitStarted(Activity a) throws Exception {
        // Up to 200 rounds, 20 ms apart (about 4 s), before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    static EraserActivity erased(Uri uri) {
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class,
                new Intent().setData(uri)).setup().get();
        View img = eraser.findViewById(R.id.main_img);
        // With a zero width the touch below would land at 0,0 instead of the image centre.
        assertTrue(img.getWidth() > 0);
        // A down and an up at the same centre point erase one spot there.
        touch(img, MotionEvent.ACTION_DOWN, img.getWidth() / 2f, img.getHeight() / 2f);
        touch(img, MotionEvent.ACTION_UP, img.getWidth() / 2f, img.getHeight() / 2f);
        return eraser;
    }

    static int backdrop(Activity a, int id) {
        // Pixel (0,0) of the backdrop drawable is the colour the erased spot is compared with on
        // screen.
        return BitmapFactory.decodeResource(a.getResources(), id).getPixel(0, 0);
    }

    /** The window's pixel at the middle of the eraser's image, where erased() rubbed. */
    static int spotOnScreen(EraserActivity eraser) {
        View root = eraser.getWindow().getDecorView(), img = eraser.findViewById(R.id.main_img);
        // Draws the whole decor view into an offscreen bitmap, then offsets the image's centre by
        // its window position to read the composited pixel.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        img.getLocationInWindow(at);
        return shot.getPixel(at[0] + img.getWidth() / 2, at[1] + img.getHeight() / 2);
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Idles the main looper until the save thread has dismissed the dialog and its listener ran. */
    static void awaitDismissed(Dialog progress) throws Exception {
        // Polls up to 500 times, 20 ms apart (about 10 s); the extra idle afterwards runs the
        // dismiss listener queued by the dismissal.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    /** Save, then PNG or JPG, then max resolution; returns the started intent. */
    static Intent save(FeatherActivity feather, int formatId) throws Exception {
        feather.findViewById(R.id.save_image_btn).performClick();
        // The first dialog takes the format button; in the second dialog, btn_add_bg is the
        // resolution choice.
        click(ShadowDialog.getLatestDialog(), formatId);
        click(ShadowDialog.getLatestDialog(), R.id.btn_add_bg);
        return awaitStarted(feather);
    }

    @Test
    public void cropDraggedOntoAQuadrantSavesItAndReturnsItsUri() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().setData(picture(300, 200))).setup().get();
        View view = crop.findViewById(R.id.cropimage);
        assertTrue(view.getWidth() > 0);
        // The bitmap is scaled by the smaller fit ratio and centred, so left/top is its top-left
        // corner on screen; for example, a 600x600 view gives scale min(2, 3) = 2, left 0 and top
        // 100.
        float scale = Math.min((float) view.getWidth() / crop.bm.getWidth(),
                (float) view.getHeight() / crop.bm.getHeight());
        float left = (view.getWidth() - crop.bm.getWidth() * scale) / 2;
        float top = (view.getHeight() - crop.bm.getHeight() * scale) / 2;
        // The top-left corner is dragged to the middle, leaving the bottom-right (yellow) quadrant.
        touch(view, MotionEvent.ACTION_DOWN, left, top);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);

        crop.findViewById(R.id.btn_done).performClick();
        // The done path finishes later, so up to 200 rounds wait for the activity to be finishing.
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Switch Background/.temp/croped_image.png");
        Bitmap result = BitmapFactory.decodeFile(out.getPath());
        // The yellow quarter of 300x200 is 150x100; 3 px of slack allows for rounding when screen
        // points map back to bitmap pixels.
        assertEquals(150, result.getWidth(), 3);
        assertEquals(100, result.getHeight(), 3);
        // Corners inset 3 px must both be yellow, so no other quadrant is in the crop.
        assertEquals(Color.YELLOW, result.getPixel(3, 3));
        assertEquals(Color.YELLOW, result.getPixel(result.getWidth() - 3, result.getHeight() - 3));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(crop).getResultIntent().getData());

        // A file that is no image: the error dialog's OK closes the screen.
        File text = new File(out.getParent(), "notes.png");
        // Text bytes under a .png name: decoding fails and an error dialog opens.
        new FileOutputStream(text).write("not an image".getBytes());
        crop = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(text))).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.ok_btn);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void touchErasesASpotBackdropStepsAndDoneOpensFeather() throws Exception {
        Uri uri = picture(240, 160);
        EraserActivity eraser = erased(uri);
        // The eraser exposes its working bitmap, source Uri and original size as statics.
        Bitmap bm = EraserActivity.bitmap;
        assertEquals(uri, EraserActivity.selectedImageUri);
        assertEquals(bm.getWidth(), EraserActivity.orgBitWidth);
        assertEquals(bm.getHeight(), EraserActivity.orgBitHeight);
        // The rubbed centre is fully transparent while the corners keep their quadrant colours.
        assertEquals(0, Color.alpha(bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2)));
        assertEquals(Color.RED, bm.getPixel(2, 2));
        assertEquals(Color.YELLOW, bm.getPixel(bm.getWidth() - 3, bm.getHeight() - 3));
        // The erased spot shows the current backdrop on screen.
        assertEquals(backdrop(eraser, R.drawable.tbg), spotOnScreen(eraser));

        eraser.findViewById(R.id.btn_bg).performClick();
        // Each btn_bg click advances the static type; starting from 1, six clicks in all bring it
        // back to 1.
        assertEquals(2, EraserActivity.curBgType);
        assertEquals(backdrop(eraser, R.drawable.tbg1), spotOnScreen(eraser));
        for (int i = 0; i < 5; i++) eraser.findViewById(R.id.btn_bg).performClick();
        assertEquals(1, EraserActivity.curBgType);

        eraser.findViewById(R.id.btn_done).performClick();
        assertEquals(FeatherActivity.class.getName(),
                shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pngSavesCutoutAtSourceSizeAndJpgWatermarkOnlyWhileAdsOn() throws Exception {
        erased(picture(240, 160));
        // The controller is kept so the activity can be driven through destroy at the end.
        ActivityController<FeatherActivity> controller = Robolectric.buildActivity(FeatherActivity.class).setup();
        FeatherActivity feather = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = save(feather, R.id.btn_save_png);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("path");
        assertTrue(path.endsWith(".png"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Switch Background").getPath(), new File(path).getParent());
        Bitmap png = BitmapFactory.decodeFile(path);
        // The PNG keeps the 240x160 source size, the transparent centre and the quadrant corners.
        assertEquals(240, png.getWidth());
        assertEquals(160, png.getHeight());
        assertEquals(0, Color.alpha(png.getPixel(120, 80)));
        // i % 2 * 230 + 5 gives x 5 or 235, and i / 2 * 150 + 5 gives y 5 or 155, which is 5 px
        // inside each quadrant's outer corner.
        for (int i = 0; i < 4; i++)
            assertEquals(QUAD[i], png.getPixel(i % 2 * 230 + 5, i / 2 * 150 + 5));

        Bitmap withAds = BitmapFactory.decodeFile(save(feather, R.id.btn_save_jpg).getStringExtra("path"));
        // Setting isAdsDisabled between two otherwise identical JPG saves isolates the watermark.
        PreferenceManager.getDefaultSharedPreferences(feather).edit().putBoolean("isAdsDisabled", true).commit();
        Bitmap noAds = BitmapFactory.decodeFile(save(feather, R.id.btn_save_jpg).getStringExtra("path"));
        // Differences lie only in the logo's box at the bottom-right corner (JPEG blocks of 16 px).
        int lw = Math.min(feather.logo_ll.getWidth(), 240), lh = feather.logo_ll.getHeight() * lw / feather.logo_ll.getWidth();
        // lw is the logo width capped at the 240 px image and lh its height scaled by the same
        // ratio; lh must be positive for the box check to mean anything.
        assertTrue(lh > 0);
        int diffs = 0;
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 240; x++)
                if (withAds.getPixel(x, y) != noAds.getPixel(x, y)) {
                    diffs++;
                    // Every difference must lie in the 16 px blocks that touch the logo box; for
                    // example, lw 100 and lh 40 give x >= 140 / 16 * 16 = 128 and y >= 120 / 16 *
                    // 16 = 112.
                    assertTrue(x + "," + y, x >= (240 - lw) / 16 * 16 && y >= (160 - lh) / 16 * 16);
                }
        // More than a quarter of the logo's area must differ, so the watermark is actually drawn.
        assertTrue(diffs > lw * lh / 4);

        // Back to the eraser: its cutout must survive FeatherActivity's end.
        feather.findViewById(R.id.btn_back).performClick();
        assertTrue(feather.isFinishing());
        // Driving the activity through destroy must not recycle the static cutout that belongs to
        // the eraser.
        controller.pause().stop().destroy();
        assertFalse(EraserActivity.bitmap.isRecycled());
    }

    @Test
    public void savesThatCannotWriteEnd() throws Exception {
        erased(picture(240, 160));
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A plain file named Switch Background takes the folder's path, so no save can write
        // inside it.
        assertTrue(new File(dcim, "Switch Background").createNewFile());

        // Every write fails: the add-background retries at smaller sizes end, and nothing opens.
        feather.findViewById(R.id.save_image_btn).performClick();
        // Here btn_add_bg is the first dialog's add-background choice; the progress dialog must
        // close with no screen started.
        click(ShadowDialog.getLatestDialog(), R.id.btn_add_bg);
        awaitDismissed(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(feather).getNextStartedActivity());
        // A JPG at normal resolution retries the same way, then shows the resolution error.
        feather.findViewById(R.id.save_image_btn).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_save_jpg);
        // In the second dialog, btn_save_jpg is the normal resolution choice.
        click(ShadowDialog.getLatestDialog(), R.id.btn_save_jpg);
        awaitDismissed(ShadowDialog.getLatestDialog());
        assertEquals(feather.getString(R.string.rsolution_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
