// Stands in for wseemann.media.FFmpegMediaMetadataRetriever (the FFmpeg-based retriever library):
// the metadata and frames of MP4/H.264 files, read with jcodec. null where nothing can be read.
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_FRAMERATE = "framerate";
    public static final String METADATA_KEY_DURATION = "duration";
    public static final int OPTION_CLOSEST = 3;

    private File file;
    private double seconds;
    private final HashMap<String, String> metadata = new HashMap<String, String>();

    /** Reads the video track's metadata; a file that cannot be read throws IllegalArgumentException. */
    public void setDataSource(String path) {
        // Only an MP4 with a video track can be read by this stub; any other file, audio-only ones
        // included, ends in IllegalArgumentException, while the FFmpeg library opens any format
        // FFmpeg can read.
        file = new File(path);
        metadata.clear();
        FileChannelWrapper ch = null;
        try {
            ch = NIOUtils.readableChannel(file);
            DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(ch).getVideoTrack().getMeta();
            Size size = meta.getVideoCodecMeta().getSize();
            seconds = meta.getTotalDuration();
            metadata.put(METADATA_KEY_VIDEO_WIDTH, String.valueOf(size.getWidth()));
            metadata.put(METADATA_KEY_VIDEO_HEIGHT, String.valueOf(size.getHeight()));
            metadata.put(METADATA_KEY_FRAMERATE, String.valueOf((float) (meta.getTotalFrames() / seconds)));
            metadata.put(METADATA_KEY_DURATION, String.valueOf(Math.round(seconds * 1000)));
            String rotate = "0";
            if (meta.getOrientation() == DemuxerTrackMeta.Orientation.D_90) {
                rotate = "90";
            } else if (meta.getOrientation() == DemuxerTrackMeta.Orientation.D_180) {
                rotate = "180";
            } else if (meta.getOrientation() == DemuxerTrackMeta.Orientation.D_270) {
                rotate = "270";
            }
            metadata.put("rotate", rotate);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            NIOUtils.closeQuietly(ch);
        }
    }

    public String extractMetadata(String key) {
        return metadata.get(key);
    }

    /** Drops the file and its metadata. */
    public void release() {
        file = null;
        metadata.clear();
    }

    /** The frame shown at timeUs (microseconds); null past the end or when it cannot be read. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (timeUs / 1000000.0 >= seconds) {
            return null;
        }
        FileChannelWrapper ch = null;
        try {
            ch = NIOUtils.readableChannel(file);
            // The option argument is ignored in this stub, which always seeks to the exact time,
            // whereas the library honours it, for example by returning the nearest sync frame for
            // OPTION_CLOSEST_SYNC.
            Picture pic = FrameGrab.createFrameGrab(ch).seekToSecondPrecise(timeUs / 1000000.0).getNativeFrame();
            if (pic == null) {
                return null;
            }
            Picture rgb = pic;
            if (pic.getColor() != ColorSpace.RGB) {
                rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
                ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
            }
            int w = pic.getCroppedWidth();
            int h = pic.getCroppedHeight();
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = 3 * ((y + pic.getStartY()) * rgb.getWidth() + x + pic.getStartX());
                    pixels[y * w + x] = 0xFF000000 | ((data[i] + 128) << 16)
                            | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        } finally {
            NIOUtils.closeQuietly(ch);
        }
    }

    /** The frame at timeUs scaled to width x height, or null. */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        if (frame == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }
}
