package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsPodcastProgramListActivityCommon

/**
 * Audio: podcast program list screen for huge screens.
 * See [AbsPodcastProgramListActivityCommon] for more info.
 */
open class PodcastProgramListActivityTablet : AbsPodcastProgramListActivityCommon()
