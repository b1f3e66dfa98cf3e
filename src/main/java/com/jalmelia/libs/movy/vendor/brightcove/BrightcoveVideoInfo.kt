/*
 * Carries a client ID, two policy keys and a video ID; policyKey returns the live key for LIVE
 * streams, the VOD key otherwise.
 */
package com.jalmelia.libs.movy.vendor.brightcove

import com.jalmelia.libs.movy.StreamType

class BrightcoveVideoInfo(
    var clientId: String?,
    var livePlayerPolicyKey: String?,
    var vodPlayerPolicyKey: String?,
    private val streamType: StreamType,
    val videoExtId: String
) {

    val policyKey: String?
        get() = when (streamType) {
            StreamType.LIVE -> livePlayerPolicyKey
            else -> vodPlayerPolicyKey
        }

    fun dump()  {

    }
}
