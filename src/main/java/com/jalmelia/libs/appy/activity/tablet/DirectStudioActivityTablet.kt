package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsDirectStudioActivity

/**
 * See [AbsDirectStudioActivity].
 */
class DirectStudioActivityTablet  : AbsDirectStudioActivity()
