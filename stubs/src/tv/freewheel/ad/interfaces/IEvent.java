// Stand-in for the FreeWheel AdManager SDK (not served): an ad context event, its type and data.
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {
    String getType();

    Map<String, Object> getData();
}
