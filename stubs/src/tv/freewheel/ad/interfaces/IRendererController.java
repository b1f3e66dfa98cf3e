// Stand-in for the FreeWheel AdManager SDK (not served): the renderer of an ad instance.
package tv.freewheel.ad.interfaces;

public interface IRendererController {
    void processEvent(String eventName);
}
