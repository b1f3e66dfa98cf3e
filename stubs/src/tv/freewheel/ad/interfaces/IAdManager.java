// Stand-in for the FreeWheel AdManager SDK (not served): the ad manager, which makes ad contexts for a network.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
