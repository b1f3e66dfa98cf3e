/*
 * Lets an article screen ask its host to restyle the toolbar.
 */
package com.jalmelia.libs.appy.fragment.host

import com.jalmelia.libs.appy.helper.AppActionBarHelper

interface ArticleFragmentHost {

    fun updateToolbarStyle(toolbarType: AppActionBarHelper.ToolbarType)
}
