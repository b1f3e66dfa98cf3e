package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.tablet.AudioPlayerActivityTablet

/**
 * Audio player screen for tablets in landscape mode.
 * See [AudioPlayerActivityTablet] for more info.
 */
open class AudioPlayerActivityTabletLand : AudioPlayerActivityTablet()
