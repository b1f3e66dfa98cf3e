package com.jalmelia.libs.wavy.controller

/**
 * Marker interface for screens that shouldn't provide mini player behaviour on them.
 */
interface NoMiniPlayerScreen
