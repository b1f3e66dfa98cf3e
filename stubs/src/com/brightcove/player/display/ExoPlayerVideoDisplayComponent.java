// Stand-in for the Brightcove Player SDK (not served): the display component that renders through ExoPlayer.
// It hands out the served ExoPlayer 2.19.1 (a SimpleExoPlayer, which carries the volume of the content).
package com.brightcove.player.display;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {
    private final Context context;
    private SimpleExoPlayer exoPlayer;

    public ExoPlayerVideoDisplayComponent(Context context) {
        this.context = context;
    }

    public ExoPlayer getExoPlayer() {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
        }
        return exoPlayer;
    }

    /** Releases the ExoPlayer if one was handed out; the next getExoPlayer builds a new one. */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
