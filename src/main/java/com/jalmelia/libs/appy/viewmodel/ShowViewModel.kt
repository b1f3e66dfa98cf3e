/*
 * Supplies one Show resource: the int under "show_id" in the bundle selects what ShowRepository
 * loads, and forceNetwork is ignored.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.ShowRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Show

class ShowViewModel : AbsResourceViewModel<Show>() {

    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<Show>> {
        // getInt yields 0 when the key is absent, so a missing id reaches the repository as 0.
        val idShow = bundle.getInt("show_id")
        return ShowRepository.loadShow(idShow)
    }
}
