// Stand-in for the FreeWheel AdManager SDK (not served): a listener of ad context events.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
