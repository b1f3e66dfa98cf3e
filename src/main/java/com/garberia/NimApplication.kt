/*
 * Supplies the base application with one configuration provider and four library providers, each
 * built once while the application object is constructed. The overriding getters hand back those
 * stored instances, so every caller shares the same provider objects and whatever state they keep.
 */
package com.garberia

import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsCmpProvider
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.application.AbsLibsProvider
import com.jalmelia.libs.appy.application.AbsSmartAdProvider
import com.garberia.appy.AdjustProviderImpl
import com.garberia.appy.CmpProviderImpl
import com.garberia.appy.ConfigProviderImpl
import com.garberia.appy.LibsProviderImpl
import com.garberia.appy.SmartAdProviderImpl

/**
 * Custom application class that provides the configuration and 3rd-party library providers.
 */
class NimApplication : AbsApplication() {

    /**
     * Declared first, so it is initialized before the providers below are constructed with a
     * reference to this application.
     */
    private val _confProvider: AbsConfigProvider = ConfigProviderImpl()
    override val configProvider: AbsConfigProvider get() {
        return _confProvider
    }

    /**
     * Each provider receives the application itself, which the Adjust provider later uses to read
     * libsProvider and configProvider.
     */
    private val _adjustProvider: AbsAdjustProvider = AdjustProviderImpl(this)
    private val _cmpProvider: AbsCmpProvider = CmpProviderImpl(this)
    private val _smartAdProvider:AbsSmartAdProvider = SmartAdProviderImpl(this)
    private val _libsProvider:AbsLibsProvider = LibsProviderImpl(this)

    override val adjustProvider: AbsAdjustProvider get() {
        return _adjustProvider
    }

    override val cmpProvider: AbsCmpProvider get() {
        return _cmpProvider
    }

    override val smartAdProvider: AbsSmartAdProvider get() {
        return _smartAdProvider;
    }

    override val libsProvider: AbsLibsProvider get() {
        return _libsProvider
    }
}
