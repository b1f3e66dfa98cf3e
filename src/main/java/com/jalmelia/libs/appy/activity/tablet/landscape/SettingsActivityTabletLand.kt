package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.common.AbsSettingsActivity

/**
 * See [AbsSettingsActivity].
 */
class SettingsActivityTabletLand : AbsSettingsActivity()
