/*
 * Drives AddBackgroundActivity end to end under Robolectric. It seeds the DCIM "Switch Background"
 * folder with two cutout PNGs, swaps the shown cutout, then picks and brightens a background. It
 * adds, edits and deletes text boxes, saves, and checks the JPG handed to ShareActivity pixel by
 * pixel. The steps must keep their order, since each builds on the canvas state left by the one
 * before.
 */
package com.ixlarel.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddBackgroundTest {

    /**
     * Writes a 100x100 PNG filled with bg, with a 40x40 square of the square colour over x and y
     * 30..69, so the centre pixel (50,50) has the square's colour; the file is returned so callers
     * can chain setLastModified.
     */
    private static File png(File file, int bg, int square) throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(bg);
        for (int x = 30; x < 70; x++)
            for (int y = 30; y < 70; y++)
                b.setPixel(x, y, square);
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Runs the tasks already queued on the main looper, which is where the activity's posted UI
     * work completes in these tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void composesNewestCutoutBackgroundAndTextIntoSavedJpg() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Switch Background");
        dir.mkdirs();
        // Timestamps 1000000 and 2000000 ms make Photo_2, with the green square, the newer file.
        png(new File(dir, "Photo_1.png"), Color.TRANSPARENT, Color.YELLOW).setLastModified(1000000L);
        png(new File(dir, "Photo_2.png"), Color.TRANSPARENT, Color.GREEN).setLastModified(2000000L);

        Activity a = Robolectric.buildActivity(AddBackgroundActivity.class, new Intent()).setup().get();
        idle();
        // the newest cutout is on the canvas
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.cutout_img)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // the row of cutouts (newest first) swaps in the older one
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.cutout_list)).getChildAt(0)).getChildAt(0);
        // The row sits two levels inside cutout_list with one entry per PNG, newest first, so
        // index 1 is the yellow cutout that the later pixel check expects.
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).performClick();

        // background photo picked, then brightened
        a.findViewById(R.id.btn_pick_bg).performClick();
        // The pick is started for a result, so the test answers it itself with a solid
        // rgb(30,60,160) PNG written to the cache directory.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File bgFile = png(new File(a.getCacheDir(), "bg.png"), Color.rgb(30, 60, 160), Color.rgb(30, 60, 160));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bgFile)));
        FilterImageview bg = (FilterImageview) a.findViewById(R.id.bg_img);
        SeekBar brightness = (SeekBar) a.findViewById(R.id.seek_brightness);
        // Calling onStopTrackingTouch by hand plays the end of a drag, the event this test relies
        // on to start the brightness pass.
        brightness.setProgress(brightness.getMax());
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // The brightened bitmap arrives later, so this polls up to 100 times, 50 ms apart (about 5
        // s), until the shown bitmap is no longer the original object; sleep gives the worker time
        // and idle delivers what it posted.
        for (int i = 0; i < 100 && ((BitmapDrawable) bg.getDrawable()).getBitmap() == bg.getOrgBit(); i++) {
            Thread.sleep(50);
            idle();
        }

        // red text in the second font of the first font page
        ((EditText) a.findViewById(R.id.edit_txt)).setText("AB");
        GridView colors = (GridView) a.findViewById(R.id.color_grid);
        // Item 2 of the colour grid gives the red that the final pixel count looks for; item 1 of
        // the font grid must map to font2.ttf.
        colors.performItemClick(null, 2, 0);
        ((GridView) a.findViewById(R.id.grid)).performItemClick(null, 1, 0);
        a.findViewById(R.id.btn_add_txt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AutofitTextRel text = (AutofitTextRel) ((RelativeLayout) a.findViewById(R.id.txt_rel)).getChildAt(0);
        assertEquals("font2.ttf", text.getTextInfo().getFONT_NAME());
        // A box opened with its edit handle, then deleted: the next add makes a new box.
        RelativeLayout boxes = (RelativeLayout) a.findViewById(R.id.txt_rel);
        ((EditText) a.findViewById(R.id.edit_txt)).setText("CD");
        a.findViewById(R.id.btn_add_txt).performClick();
        AutofitTextRel gone = (AutofitTextRel) boxes.getChildAt(1);
        // Turned by 90 degrees, a sideways drag on the resize handle runs along the box's height.
        gone.setRotation(90);
        idle();
        int height = gone.getHeight();
        View resize = gone.getChildAt(6);
        // Child 6 is the resize handle; with the box turned 90 degrees, a 50 px move along x must
        // shrink its layout height by 100, twice the drag.
        resize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        resize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 100, 0));
        assertEquals(height - 100, gone.getLayoutParams().height);
        // Child 4 opens the box for editing and child 3 deletes it; after one second of looper
        // time only the AB box is left.
        gone.getChildAt(4).performClick();
        gone.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, boxes.getChildCount());
        ((EditText) a.findViewById(R.id.edit_txt)).setText("EF");
        a.findViewById(R.id.btn_add_txt).performClick();
        // Two children mean EF made a fresh box rather than rewriting the deleted one; it is
        // removed again so only the red AB text reaches the saved image.
        assertEquals(2, boxes.getChildCount());
        assertEquals("EF", ((AutofitTextRel) boxes.getChildAt(1)).getText());
        boxes.removeViewAt(1);

        a.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("fromAddBackground", false));
        Bitmap jpg = BitmapFactory.decodeFile(share.getStringExtra("path"));
        int w = jpg.getWidth(), h = jpg.getHeight();
        assertEquals(w, h);
        assertEquals(w, AddBackgroundActivity.resultBitmap.getWidth());

        // (8, h-8) lies near the bottom-left corner; starting from red 30 and blue 160,
        // brightening must lift red above 90 while blue stays more than 60 higher.
        int back = jpg.getPixel(8, h - 8);
        assertTrue("brightened background " + Integer.toHexString(back), Color.red(back) > 90 && Color.blue(back) > Color.red(back) + 60);
        // At two thirds across and down, the cutout must be yellow (high red and green, low blue),
        // which shows that the row click replaced the green one.
        int cut = jpg.getPixel(w * 2 / 3, h * 2 / 3);
        assertTrue("cutout " + Integer.toHexString(cut), Color.red(cut) > 200 && Color.green(cut) > 200 && Color.blue(cut) < 80);
        // Counts strongly red pixels in the top-left quarter; requiring more than 30 leaves room
        // for JPEG blur.
        int red = 0;
        for (int x = 0; x < w / 2; x++)
            for (int y = 0; y < h / 2; y++) {
                int p = jpg.getPixel(x, y);
                if (Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80) red++;
            }
        assertTrue("red text pixels " + red, red > 30);
        // watermark in the bottom-right corner of the JPG only
        assertTrue(Color.red(jpg.getPixel(w - 2, h - 2)) > Color.red(AddBackgroundActivity.resultBitmap.getPixel(w - 2, h - 2)) + 40);
    }
}
