// Stands in for ExoPlayer's com.google.android.exoplayer2.ui.PlayerView: a plain FrameLayout that
// holds the player it is given; nothing is decoded or drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /**
     * The return type is SimpleExoPlayer, where the library's returns Player.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
