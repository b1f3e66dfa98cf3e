/*
 * Internal navigation callbacks for showing the home, customize and category-details pages, plus a
 * validate action.
 */
package com.torlalia.io.libs.cmp.interfaces

import com.torlalia.io.libs.cmp.objects.Category

internal interface NavigationInterface {
    fun onDisplayHomePage()
    fun onDisplayCustomizePage()
    fun onDisplayCategoryDetailsPage(category: Category)
    fun onValidate()
}
