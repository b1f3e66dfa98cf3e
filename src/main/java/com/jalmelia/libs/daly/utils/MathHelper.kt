/*
 * Float helpers: equality within 1E-4 (so 0.10001f equals 0.1f), and clamping of a value between
 * two bounds.
 */
package com.jalmelia.libs.daly.utils

internal object MathHelper {

    const val epsilon: Float = 1E-4f

    /**
     * To solve floating precision problems.
     */
    fun floatEquals(f1: Float, f2: Float) = Math.abs(f1 - f2) < epsilon

    fun clamp(value: Float, max: Float, min: Float) = Math.max(Math.min(value, min), max)

}
