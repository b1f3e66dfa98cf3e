/*
 * Supplies the current program as a single Resource stream by delegating to ProgramRepository,
 * ignoring the bundle and forceNetwork.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.repository.ProgramRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.Program

class LiveVideoPlayerViewModel : AbsResourceViewModel<Program>() {

    override fun loadResourceFromRepo(bundle: Bundle, forceNetwork: Boolean): LiveData<Resource<Program>> {
        return ProgramRepository.loadCurrentProgram()
    }
}
