package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsShowActivityCommon

/**
 * Show screen for huge screens.
 * See [AbsShowActivityCommon] for more info.
 */
open class ShowActivityTablet : AbsShowActivityCommon()
