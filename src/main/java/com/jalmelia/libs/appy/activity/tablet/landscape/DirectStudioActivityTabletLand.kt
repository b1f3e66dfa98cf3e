package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.common.AbsDirectStudioActivity

/**
 * See [AbsDirectStudioActivity].
 */
class DirectStudioActivityTabletLand : AbsDirectStudioActivity()
