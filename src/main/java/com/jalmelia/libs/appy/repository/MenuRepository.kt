/*
 * Loads menu items from remote config, passes them through the FeatureDecisions menu item filter,
 * and returns the result wrapped by ResourceCall as LiveData, like BottomBarRepository's loader.
 */
package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.config.MenuItem

object MenuRepository {

    fun loadMenuItems(): LiveData<Resource<List<MenuItem>>> {
        return object : ResourceCall<List<MenuItem>>() {
            override fun callImpl(): List<MenuItem> {
                return FeatureDecisions.applyMenuItemsFeatureFilter(RemoteConfigValuesHelper.getMenuItems())
            }
        }.call()
    }
}
