package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsSettingsActivity

/**
 * See [AbsSettingsActivity].
 */
class SettingsActivityTablet : AbsSettingsActivity()
