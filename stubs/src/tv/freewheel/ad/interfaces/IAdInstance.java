// Stand-in for the FreeWheel AdManager SDK (not served): an ad shown in a slot (this stand-in serves none).
package tv.freewheel.ad.interfaces;

public interface IAdInstance {
    IRendererController getRendererController();
}
