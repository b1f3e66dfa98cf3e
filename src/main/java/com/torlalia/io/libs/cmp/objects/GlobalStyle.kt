/*
 * GlobalStyle is a mutable holder for header, body and footer colors, a status-bar flag, a header
 * image name and styles.
 */
package com.torlalia.io.libs.cmp.objects

class GlobalStyle{
    var headerBackgroundColorHex = ""
    var bodyBackgroundColorHex = ""
    var footerBackgroundColorHex = ""
    var whiteStatusBar = false
    var headerImageName = ""
    var styles = ArrayList<Style>()
}
