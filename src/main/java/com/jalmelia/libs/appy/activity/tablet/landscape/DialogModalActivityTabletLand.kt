package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.tablet.DialogModalActivityTablet

/**
 * Modal for tablets and landscape orientation.
 * See [DialogModalActivityTablet] for more info.
 */
class DialogModalActivityTabletLand : DialogModalActivityTablet()
