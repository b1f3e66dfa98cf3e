package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.common.AbsPodcastProgramListActivityCommon

/**
 * Audio: podcast program list screen for huge screens placed on their side (landscape).
 * See [AbsPodcastProgramListActivityCommon] for more info.
 */
class PodcastProgramListActivityTabletLand : AbsPodcastProgramListActivityCommon()
