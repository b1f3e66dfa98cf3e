package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.tablet.ModalActivityTablet

/**
 * Modal for tablets and landscape orientation.
 * See [ModalActivityTablet] for more info.
 */
class ModalActivityTabletLand : ModalActivityTablet()
