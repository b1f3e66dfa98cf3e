// Stand-in for the ZentaTix privacy SDK (com.zentatix.lib.privacy, not served): the consent callbacks
// that TCPrivacy sends to the object registered with TCPrivacy.registerCallback.
package com.zentatix.lib.privacy;

import java.util.Map;

public interface TCPrivacyCallbacks {
    /** The consent stored on the device, as "PRIVACY_CAT_<purpose>" / "PRIVACY_VEN_<vendor>" keys with "1" or "0". */
    void consentUpdated(Map<String, String> consent);

    /** The stored consent was given for an older privacy template or is too old, and has been dropped. */
    void consentOutdated();

    /** A newly saved consent changed the value of a purpose the user had already answered. */
    void consentCategoryChanged();
}
