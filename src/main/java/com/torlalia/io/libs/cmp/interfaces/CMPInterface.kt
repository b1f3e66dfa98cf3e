/*
 * Host callbacks reporting whether initialization succeeded and when consent is outdated.
 */
package com.torlalia.io.libs.cmp.interfaces

interface CMPInterface {
    fun onInitFinished(succeed: Boolean)
    fun onConsentOutdated()
}
