// Stand-in for the Brightcove Player SDK (not served): the rendering part of a video view.
package com.brightcove.player.display;

public class VideoDisplayComponent {
}
