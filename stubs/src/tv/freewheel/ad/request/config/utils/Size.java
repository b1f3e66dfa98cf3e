// Stand-in for the FreeWheel AdManager SDK (not served): the player size of an ad request.
package tv.freewheel.ad.request.config.utils;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
