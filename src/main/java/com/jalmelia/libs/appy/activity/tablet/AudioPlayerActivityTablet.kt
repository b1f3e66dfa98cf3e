package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsAudioPlayerActivityCommon

/**
 * Audio player screen for huge tablets.
 * See [AbsAudioPlayerActivityCommon] for more info.
 */
open class AudioPlayerActivityTablet : AbsAudioPlayerActivityCommon()
