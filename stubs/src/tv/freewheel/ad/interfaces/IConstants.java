// Stand-in for the FreeWheel AdManager SDK (not served): the names of events, ad units and data keys, and the enums of the request and state calls.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }

    enum TimePositionClass { PREROLL }

    enum VideoState { PLAYING, PAUSED, STOPPED, COMPLETED }

    enum ActivityState { STARTED, STOPPED, RESUMED, PAUSED }

    String ADUNIT_PREROLL();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_IMPRESSION_END();

    String EVENT_AD_CLICK();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_SLOT_CUSTOM_ID();

    String INFO_KEY_ADINSTANCE();
}
