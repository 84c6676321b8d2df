package com.ixlarel.backgroundchanger;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays one video file in a PlayerView. reset() frees the player but keeps its position, so the
 * next init() resumes where it was.
 */
public class PlayerManager {

    private SimpleExoPlayer player;
    private long contentPosition;

    /**
     * The context is not kept; init takes its own.
     */
    public PlayerManager(Context context) {
    }

    public void init(Context context, PlayerView playerView, String path) {
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(path));
        // Seeking before prepare makes a player rebuilt after reset start at the saved position. A
        // first init starts at 0.
        player.seekTo(contentPosition);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void reset() {
        if (player != null) {
            contentPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    /**
     * Unlike reset, this does not save the position, so a later init resumes from the last reset,
     * or from 0.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The play position in ms; once the player is freed, the position it was reset at. */
    public long getCurrentPositions() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return contentPosition;
    }
}
