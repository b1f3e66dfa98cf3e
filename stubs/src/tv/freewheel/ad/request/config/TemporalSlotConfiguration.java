// Stand-in for the FreeWheel AdManager SDK (not served): a temporal slot (e.g. a preroll) asked for in an ad request.
package tv.freewheel.ad.request.config;

public class TemporalSlotConfiguration {
    public final String customId;
    public final String adUnit;
    public final double timePosition;

    public TemporalSlotConfiguration(String customId, String adUnit, double timePosition) {
        this.customId = customId;
        this.adUnit = adUnit;
        this.timePosition = timePosition;
    }
}
