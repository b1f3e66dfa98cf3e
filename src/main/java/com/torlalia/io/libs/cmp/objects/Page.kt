/*
 * Page is an immutable pairing of a title with its ordered page elements.
 */
package com.torlalia.io.libs.cmp.objects

class Page(val title: String, val elements: ArrayList<PageElement>) {
}
