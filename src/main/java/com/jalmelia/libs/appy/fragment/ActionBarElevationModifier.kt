/*
 * Contract for supplying an action bar elevation value as a Float.
 */
package com.jalmelia.libs.appy.fragment

interface ActionBarElevationModifier {
    fun getElevation(): Float
}
