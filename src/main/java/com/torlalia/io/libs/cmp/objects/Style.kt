/*
 * Style is an immutable definition holding a title plus font, colors, corner radius and border
 * width, all stored as strings.
 */
package com.torlalia.io.libs.cmp.objects

class Style(val title: String, val fontFamily: String, val fontSize: String, val textHexColor: String, val backgroundHexColor: String, val borderHexColor: String, val cornerRadius: String, val borderWidth: String) {
}
