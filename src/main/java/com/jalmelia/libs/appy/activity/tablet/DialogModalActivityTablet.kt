package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsDialogModalActivityCommon

/**
 * Modal for huge screens.
 * See [AbsDialogModalActivityCommon] for more info.
 */
open class DialogModalActivityTablet : AbsDialogModalActivityCommon()
