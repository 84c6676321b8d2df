// Stands in for ExoPlayer's com.google.android.exoplayer2.SimpleExoPlayer (and its Builder): no
// decoding and no playback; it only keeps the play position it was asked to seek to.
package com.google.android.exoplayer2;

import android.content.Context;

public class SimpleExoPlayer {

    private long position;

    public static class Builder {

        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
    }

    public void prepare() {
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
    }

    public void release() {
    }
}
