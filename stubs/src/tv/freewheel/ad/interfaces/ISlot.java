// Stand-in for the FreeWheel AdManager SDK (not served): an ad slot (this stand-in serves none).
package tv.freewheel.ad.interfaces;

public interface ISlot {
    void play();

    void stop();

    void pause();

    void resume();

    double getPlayheadTime();

    double getTotalDuration();
}
