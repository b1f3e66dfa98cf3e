/*
 * Supplies the brand's CMP site id to the base consent provider, read from an integer resource on
 * each call.
 */
package com.garberia.appy

import android.content.Context
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsCmpProvider
import com.garberia.R

class CmpProviderImpl(application:AbsApplication) : AbsCmpProvider(application) {
    override fun getBrandCmpSiteId(context: Context): Int {
        return context.resources.getInteger(com.garberia.R.integer.cmp_site_id)
    }

}
