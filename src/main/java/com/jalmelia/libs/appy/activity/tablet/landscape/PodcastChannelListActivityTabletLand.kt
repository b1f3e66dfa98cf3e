package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.common.AbsPodcastChannelListActivityCommon

/**
 * Audio: podcast channel list screen for huge screens placed on their side (landscape).
 * See [AbsPodcastChannelListActivityCommon] for more info.
 */
class PodcastChannelListActivityTabletLand : AbsPodcastChannelListActivityCommon()
