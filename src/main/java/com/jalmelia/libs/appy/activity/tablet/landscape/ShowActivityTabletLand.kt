package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.tablet.ShowActivityTablet

/**
 * Show screen for huge screens placed on their side (landscape).
 * See [ShowActivityTablet] for more info.
 */
class ShowActivityTabletLand : ShowActivityTablet()
