package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.common.AbsPodcastItemListActivityCommon

/**
 * See [AbsPodcastItemListActivityCommon].
 */
class PodcastItemListActivityTabletLand : AbsPodcastItemListActivityCommon()
