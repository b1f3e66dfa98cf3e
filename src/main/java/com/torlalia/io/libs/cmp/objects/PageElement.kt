/*
 * PageElement is a mutable text block holding a title, text, and body, title and subtitle style
 * strings.
 */
package com.torlalia.io.libs.cmp.objects

class PageElement {
    var title = ""
    var text = ""
    var style = ""
    var titleStyle = ""
    var subTitleStyle = ""
}
