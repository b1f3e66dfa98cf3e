package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsPodcastChannelListActivityCommon

/**
 * Audio: podcast channel list screen for huge screens.
 * See [AbsPodcastChannelListActivityCommon] for more info.
 */
open class PodcastChannelListActivityTablet : AbsPodcastChannelListActivityCommon()
