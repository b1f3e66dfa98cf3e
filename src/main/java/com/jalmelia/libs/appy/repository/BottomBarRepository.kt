/*
 * Supplies bottom bar menu items from remote config after passing them through the
 * FeatureDecisions menu item filter, either wrapped by ResourceCall as LiveData or directly as a
 * plain list.
 */
package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.features.FeatureDecisions
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.config.MenuItem

object BottomBarRepository {

    fun loadBottomBarItems(): LiveData<Resource<List<MenuItem>>> {
        return object : ResourceCall<List<MenuItem>>() {
            override fun callImpl(): List<MenuItem> {
                return FeatureDecisions.applyMenuItemsFeatureFilter(RemoteConfigValuesHelper.getBottomBarItems())
            }
        }.call()
    }

    /**
     * Computes the same filtered list as loadBottomBarItems, but on the calling thread and with no
     * Resource wrapping.
     */
    fun getBottomBarItems(): List<MenuItem> {
        return FeatureDecisions.applyMenuItemsFeatureFilter(RemoteConfigValuesHelper.getBottomBarItems())
    }
}
