// Stand-in for the Brightcove Player SDK (not served): the answer of Catalog.findVideoByID.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);
}
