/*
 * Robolectric tests for the gallery and share screens, driven against files written to DCIM/Switch
 * Background on emulated external storage. Each test writes images with chosen last-modified
 * times, starts an activity through start(), which runs setup and drains the main looper, then
 * clicks views and checks adapters, started intents, files and preferences. Work that finishes
 * later, such as thumbnail loading, the share chooser or the watermark save, is awaited by loops
 * that sleep 20 ms, idle the looper and recheck, up to a fixed count.
 */
package com.ixlarel.backgroundchanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareGalleryTest {
    private File dir;

    @Before
    public void setUp() {
        // Sets the storage state to mounted before the folder is made, so any code that checks the
        // state before touching the public directory sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tests expect this folder to be the one the gallery lists and the share screen writes
        // into, so every test file goes here.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Switch Background");
        dir.mkdirs();
    }

    /**
     * The format follows the name: a name ending in "png" gives PNG, anything else JPEG at quality
     * 100. The last-modified time is set after closing, so the test fixes the list order: b.jpg at
     * 2000000 is expected before a.jpg at 1000000.
     */
    private File write(String name, Bitmap bmp, long time) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        f.setLastModified(time);
        return f;
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A JPEG's blue, not the grey placeholder. */
    private static boolean isBlue(int px) {
        // Thresholds rather than equality, because JPEG is lossy and may shift pure blue (red 0,
        // blue 255) by a few units.
        return Color.blue(px) > 200 && Color.red(px) < 50;
    }

    private static void idle() {
        // Runs every task posted to the main looper so far; without it, posted work such as list
        // refreshes would not have run when the asserts look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, after which idle()
        // runs anything those steps posted.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private static Intent shareIntent(File f) {
        return new Intent().putExtra("path", f.getAbsolutePath());
    }

    @Test
    public void galleryListsOpensAndDeletes() throws Exception {
        // Nothing has been written yet, so both the image and cutout lists must show their empty
        // messages.
        GalleryActivity empty = start(GalleryActivity.class, new Intent());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_image).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_cutout).getVisibility());

        File older = write("a.jpg", filled(20, 20, Color.RED), 1000000L);
        File newer = write("b.jpg", filled(20, 20, Color.BLUE), 2000000L);
        File cut = write("c.png", filled(20, 20, Color.GREEN), 3000000L);
        GalleryActivity g = start(GalleryActivity.class, new Intent());
        assertEquals(View.GONE, g.findViewById(R.id.txt_no_image).getVisibility());
        GridView grid = (GridView) g.findViewById(R.id.gallery_grid);
        GridView cutGrid = (GridView) g.findViewById(R.id.cutout_grid);
        // The asserts expect .jpg files in the image grid, newest first, and the .png in the
        // cutout grid.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), ((Uri) grid.getAdapter().getItem(0)).getPath());
        assertEquals(older.getAbsolutePath(), ((Uri) grid.getAdapter().getItem(1)).getPath());
        assertEquals(1, cutGrid.getAdapter().getCount());
        assertEquals(cut.getAbsolutePath(), ((Uri) cutGrid.getAdapter().getItem(0)).getPath());
        // A child count equal to the item count shows the grid was laid out, not just given an
        // adapter.
        assertEquals(2, grid.getChildCount());
        ImageView cell = (ImageView) grid.getChildAt(0);
        assertEquals(cell.getWidth(), cell.getHeight());
        Bitmap shown = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        // The thumbnail arrives later, so the cell is redrawn into the bitmap and sampled at (5,5)
        // up to 250 times, 20 ms apart (about 5 s), until it shows the blue of b.jpg.
        for (int i = 0; i < 250 && !isBlue(shown.getPixel(5, 5)); i++) {
            Thread.sleep(20);
            idle();
            cell.draw(new Canvas(shown));
        }
        assertTrue(isBlue(shown.getPixel(5, 5)));

        // Tapping the first, newest cell must open the share screen for that file with shareOnly
        // set.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), open.getStringExtra("path"));
        assertTrue(open.getBooleanExtra("shareOnly", false));

        // Long press opens a dialog whose delete button opens a second dialog; getLatestDialog is
        // read after each click so the confirm goes to the newest one.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Lets the removal's posted refresh run before the counts are checked.
        idle();
        assertFalse(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, grid.getChildCount());
        assertEquals(older.getAbsolutePath(), ((Uri) grid.getAdapter().getItem(0)).getPath());

        // The tab switch swaps the two grids' visibility; the idle then lets the cutout grid lay
        // out its one cell.
        g.findViewById(R.id.tab_myCutouts).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.myCutoutGrid).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.myImageGrid).getVisibility());
        idle();
        assertEquals(1, cutGrid.getChildCount());
    }

    @Test
    public void shareFeedbackAndMore() throws Exception {
        File f = write("s.jpg", filled(30, 30, Color.BLUE), 1000000L);
        ShareActivity s = start(ShareActivity.class, shareIntent(f));
        ShadowActivity sh = shadowOf(s);

        s.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // The chooser is polled up to 100 times, 20 ms apart, since it may be started only after
        // later work.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            idle();
            chooser = sh.getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be a content Uri; it is read back through the content resolver
        // and compared byte for byte with the file.
        assertEquals("content", stream.getScheme());
        InputStream in = s.getContentResolver().openInputStream(stream);
        // The buffer is 10 bytes longer than the file, so a stream longer than the file would show
        // up as extra bytes; the loop stops at end of stream or when the buffer is full.
        byte[] got = new byte[(int) f.length() + 10];
        int n = 0;
        for (int r; (r = in.read(got, n, got.length - n)) > 0; ) n += r;
        in.close();
        assertArrayEquals(Files.readAllBytes(f.toPath()), java.util.Arrays.copyOf(got, n));

        s.findViewById(R.id.btn_more).performClick();
        Intent store = sh.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        // The feedback panel shows at first; choosing good, then its tab, sends an ACTION_SENDTO
        // and must store feedBack=true, which hides the panel on the next share screen.
        assertEquals(View.VISIBLE, s.findViewById(R.id.lay_helpFeedback).getVisibility());
        s.findViewById(R.id.lay_good).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.lay_UseGood).getVisibility());
        s.findViewById(R.id.lay_TabGood).performClick();
        assertEquals(Intent.ACTION_SENDTO, sh.getNextStartedActivity().getAction());
        assertTrue(s.getSharedPreferences("SimpleBackgroundChangerPrefs", 0).getBoolean("feedBack", false));
        ShareActivity again = start(ShareActivity.class, shareIntent(f));
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
    }

    /** Remove watermark, PremiumActivity answers RESULT_OK, the file is rewritten as a PNG; returns it. */
    private Bitmap removeWatermark(Intent intent, File f) throws Exception {
        ShareActivity s = start(ShareActivity.class, intent);
        s.findViewById(R.id.removewatermark).performClick();
        // Remove watermark must start PremiumActivity for a result; the RESULT_OK handed back is
        // what lets the save run.
        ShadowActivity.IntentForResult premium = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        shadowOf(s).receiveResult(premium.intent, Activity.RESULT_OK, null);
        // The dismiss listener toasts the path once the save thread is done.
        for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(f.getAbsolutePath()); i++) {
            Thread.sleep(20);
            idle();
        }
        // A PNG file starts with 0x89 'P' 'N' 'G', so byte 1 is 'P' only once the JPEG (which
        // starts FF D8) has been rewritten as PNG.
        assertEquals('P', Files.readAllBytes(f.toPath())[1]);
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    @Test
    public void removeWatermarkRewritesFile() throws Exception {
        // Cutout path: the original masked by FeatherActivity.bitmap over white, no watermark.
        File orig = write("orig.png", filled(40, 40, Color.BLUE), 1000L);
        // Left half black and right half transparent: the expected output keeps the original's
        // blue where the mask is set and shows white elsewhere, and the red corner painted at x
        // 0-9, y 30-39 must be gone.
        Bitmap cutout = filled(40, 40, Color.TRANSPARENT);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 20; x++) cutout.setPixel(x, y, Color.BLACK);
        FeatherActivity.bitmap = cutout;
        EraserActivity.selectedImageUri = Uri.fromFile(orig);
        FeatherActivity.dimension = 40;
        Bitmap marked = filled(40, 40, Color.BLUE);
        for (int y = 30; y < 40; y++) for (int x = 0; x < 10; x++) marked.setPixel(x, y, Color.RED);
        File f = write("w.jpg", marked, 2000L);
        Bitmap out = removeWatermark(shareIntent(f), f);
        assertEquals(40, out.getWidth());
        assertEquals(Color.BLUE, out.getPixel(5, 35));
        assertEquals(Color.WHITE, out.getPixel(35, 35));

        // Add-background path: AddBackgroundActivity.resultBitmap as it is.
        AddBackgroundActivity.resultBitmap = filled(30, 20, Color.GREEN);
        // With fromAddBackground the saved image must be resultBitmap as it is, 30x20 green, not
        // the marked file.
        File g = write("g.jpg", marked, 3000L);
        out = removeWatermark(shareIntent(g).putExtra("fromAddBackground", true), g);
        assertEquals(30, out.getWidth());
        assertEquals(20, out.getHeight());
        assertEquals(Color.GREEN, out.getPixel(2, 18));

        // A file whose preview could not be decoded is rewritten all the same.
        File bad = new File(dir, "bad.jpg");
        // resultBitmap from the step above is still set, so even this undecodable file must come
        // back 30 wide.
        Files.write(bad.toPath(), "not an image".getBytes());
        assertEquals(30, removeWatermark(shareIntent(bad).putExtra("fromAddBackground", true), bad).getWidth());
    }
}
