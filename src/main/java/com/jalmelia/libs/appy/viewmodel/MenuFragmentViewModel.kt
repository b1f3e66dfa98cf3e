/*
 * Supplies the menu item list as a Resource stream to the base resource view model; neither the
 * bundle nor forceNetwork is used.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.repository.MenuRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.config.MenuItem

class MenuFragmentViewModel : AbsResourceViewModel<List<MenuItem>>() {

    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<List<MenuItem>>> {
        return MenuRepository.loadMenuItems()
    }
}
