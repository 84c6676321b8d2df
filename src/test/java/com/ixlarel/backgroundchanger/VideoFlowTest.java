/*
 * Robolectric tests for the video flow: listing videos, opening one, fetching frames around the
 * play position and handing the chosen frame on to cropping and erasing. video() writes a real
 * 12-frame H.264 clip with jcodec whose frame i is the solid colour colorOf(i), so each fetched
 * frame can be told apart by its centre pixel. Background work is awaited by loops of step(),
 * which idles the main looper then sleeps 20 ms, up to a fixed count. The play position comes from
 * the player the activity puts in its PlayerView, and the fields framePositions, imagearray,
 * positions, frameRate and total_duration are read or set directly.
 */
package com.ixlarel.backgroundchanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    // Frame i (64x48, 10 fps) is solid colorOf(i), channels 0, 127 or 254 (H.264 shifts them a
    // little). At 10 fps the dialog's step is 100 ms, one frame.
    private static int colorOf(int i) {
        // Each channel is 0, 127 or 254, so indexes below 27 give distinct colours; for example
        // i=5 gives rgb(0, 127, 254) and i=10 gives rgb(127, 0, 127).
        return Color.rgb(i / 9 * 127, i / 3 % 3 * 127, i % 3 * 127);
    }

    private static File video(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileChannelWrapper ch = NIOUtils.writableChannel(f);
        // 10 fps puts frame i at i*100 ms, so the 12 frames cover 0 to 1100 ms.
        SequenceEncoder enc = SequenceEncoder.createWithFps(ch, Rational.R(10, 1));
        for (int i = 0; i < 12; i++) {
            Picture p = Picture.create(64, 48, ColorSpace.RGB);
            byte[] d = p.getPlaneData(0);
            // The plane holds interleaved R, G, B samples, each written as the channel value minus
            // 128.
            for (int k = 0; k < d.length; k += 3) {
                d[k] = (byte) (Color.red(colorOf(i)) - 128);
                d[k + 1] = (byte) (Color.green(colorOf(i)) - 128);
                d[k + 2] = (byte) (Color.blue(colorOf(i)) - 128);
            }
            enc.encodeNativeFrame(p);
        }
        enc.finish();
        ch.close();
        return f;
    }

    private static void assertColor(int expected, Bitmap b) {
        // Only the centre pixel is checked, with up to 39 per channel of slack for the codec's
        // shifts; the hex value is the failure message.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(expected)) < 40
                && Math.abs(Color.green(c) - Color.green(expected)) < 40
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 40);
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static ExtractBGFromVideo open(File f) {
        return Robolectric.buildActivity(ExtractBGFromVideo.class,
                new Intent().putExtra("path", f.getPath())).setup().get();
    }

    /** The save folder replaced by a link to nowhere: it does not exist and cannot be made. */
    private static void blockSaveFolder() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Switch Background");
        // Deletes the folder tree in reverse path order so children go before their parents, then
        // puts a symbolic link to the missing "gone" in its place so it cannot be created.
        Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        Files.createSymbolicLink(dir.toPath(), new File(dir.getParent(), "gone").toPath());
    }

    /** Get Frame, then the frames dialog once the frames are fetched. */
    private static Dialog frames(Activity a) throws InterruptedException {
        // The dialog seen before the click is remembered so a stale one is not returned; the loop
        // waits up to 300 steps for a newer dialog holding btn_get.
        Dialog before = ShadowDialog.getLatestDialog(), d = null;
        a.findViewById(R.id.btn_frame).performClick();
        for (int i = 0; i < 300 && (d == null || d == before || d.findViewById(R.id.btn_get) == null); i++) {
            step();
            d = ShadowDialog.getLatestDialog();
        }
        return d;
    }

    private static SimpleExoPlayer player(Activity a) {
        return ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void listShowsOnlyVideosWithATrackAndOpensTheTappedOne() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // The media store assigns the DATA path; the clip is then written at that path so the row
        // points to a real file.
        Uri row = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        Cursor c = cr.query(row, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        c.moveToFirst();
        String path = video(new File(c.getString(0))).getPath();
        c.close();

        // In the media store, but the retriever reports no video track.
        GetAllVideos none = Robolectric.buildActivity(GetAllVideos.class).setup().get();
        GridView grid = (GridView) none.findViewById(R.id.gallery_grid);
        // Waits until the scan has hidden the grid, as the retriever has no video-track entry yet.
        for (int i = 0; i < 200 && grid.getVisibility() == View.VISIBLE; i++) step();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_no_video).getVisibility());

        // Only after this entry does the retriever report a video track for the path, so the
        // second list must show the clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        GetAllVideos list = Robolectric.buildActivity(GetAllVideos.class).setup().get();
        grid = (GridView) list.findViewById(R.id.gallery_grid);
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) step();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.txt_no_video).getVisibility());

        // getView builds a cell for position 0, since performItemClick needs a view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ExtractBGFromVideo.class.getName(), open.getComponent().getClassName());
        assertEquals(path, open.getStringExtra("path"));

        // Destroyed while its scan runs: the scan's end leaves the gone screen alone.
        List<Runnable> scans = new ArrayList<>();
        // The scan is collected instead of run, the activity is taken to destroyed, and only then
        // is the scan run; the test passes if its end throws nothing.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Robolectric.buildActivity(GetAllVideos.class).setup().pause().stop().destroy();
        assertEquals(1, scans.size());
        scans.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getFrameShowsFramesAroundThePositionAndHandsTheChosenOneOn() throws Exception {
        ExtractBGFromVideo a = open(video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4")));
        // From 500 ms at 10 fps the positions run five steps of 100 ms each side, 0 to 1000, so 11
        // frames and a pager centred on index 5.
        player(a).seekTo(500);
        Dialog d = frames(a);
        assertEquals(Arrays.asList(0L, 100L, 200L, 300L, 400L, 500L, 600L, 700L, 800L, 900L, 1000L), a.framePositions);
        for (int i = 0; i <= 10; i++) {
            // Frame i sits at i*100 ms, so image i must carry colorOf(i).
            assertColor(colorOf(i), a.imagearray.get(i));
        }
        assertEquals(11, ((ViewGroup) d.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(5, ((ViewPager) d.findViewById(R.id.pager_item)).getCurrentItem());

        // Get must save the centred frame at 500 ms (colour 5) as .temp/Photo_temp.jpg and open
        // CropActivity on that file.
        d.findViewById(R.id.btn_get).performClick();
        for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) step();
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Switch Background/.temp/Photo_temp.jpg");
        assertEquals(out.getPath(), crop.getData().getPath());
        Bitmap frame = BitmapFactory.decodeFile(out.getPath());
        assertEquals(64, frame.getWidth());
        assertEquals(48, frame.getHeight());
        assertColor(colorOf(5), frame);

        Uri cropped = Uri.fromFile(out);
        // A RESULT_OK from cropping must start EraserActivity with the cropped Uri as data.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        Intent erase = shadowOf(a).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), erase.getComponent().getClassName());
        assertEquals(cropped, erase.getData());

        // No folder can be made for the frame: the message shows and crop does not open.
        blockSaveFolder();
        frames(a).findViewById(R.id.btn_get).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) step();
        assertEquals(a.getString(R.string.directory_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void positionsStepTenFramesAndStayInsideTheClip() throws Exception {
        ExtractBGFromVideo a = open(video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4")));
        // 30 fps steps 300 ms: -200 before the start and 2200 past the end are dropped.
        a.frameRate = "30";
        a.total_duration = "2000";
        player(a).seekTo(1000);
        // onPreExecute is called directly, so positions are computed without running the fetch.
        // From 1000 the five steps each side give -500 to 2500; only 100 to 1900 lie within 0 to
        // 2000, seven positions.
        a.new GetFrames().onPreExecute();
        assertEquals(Arrays.asList(100L, 400L, 700L, 1000L, 1300L, 1600L, 1900L), a.positions);
        // 25 fps steps 250 ms; from 0 nothing comes before, and 750 is past 600.
        a.frameRate = "25";
        a.total_duration = "600";
        player(a).seekTo(0);
        // From 0 at 250 ms steps the candidates run -1250 to 1250, and only 0, 250 and 500 fall
        // within 0 to 600.
        a.new GetFrames().onPreExecute();
        assertEquals(Arrays.asList(0L, 250L, 500L), a.positions);
        // No frame rate in the metadata: capturing says there is no frame.
        a.frameRate = null;
        a.findViewById(R.id.btn_frame).performClick();
        assertEquals(a.getString(R.string.no_frame), ShadowToast.getTextOfLatestToast());
    }
}
