/*
 * Uses the base libs provider unchanged, bound to the given application.
 */
package com.garberia.appy

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsLibsProvider

class LibsProviderImpl(application:AbsApplication) : AbsLibsProvider(application)
