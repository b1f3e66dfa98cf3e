package com.garberia.appy

import android.content.Context
import android.util.Log
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsSmartAdProvider
import com.garberia.R
import com.smartadserver.android.library.mediation.adincube.SASAdinCubeAdapterBase

class SmartAdProviderImpl(application:AbsApplication) : AbsSmartAdProvider(application) {

    /**
     * Vendor identifiers passed to BribeTra as accepted non-IAB vendors when consent is given.
     */
    private val bribeTraNonIabVendors = arrayOf("orange", "amazon", "smartrtb", "google-llc")

    override fun updatePersonalizedAdConsent(
        accepted: Boolean,
        iabConsentString: String?
    ) {
        // Override BribeTra static consent data with the given values
        try {
            // The IAB string is set whether consent is accepted or refused, and may be null.
            SASAdinCubeAdapterBase.setIabString(iabConsentString)
            if(accepted) {
                SASAdinCubeAdapterBase.setNonIabVendorAcceptedArray(bribeTraNonIabVendors)
            } else {
                // An empty array resets the accepted non-IAB vendors
                SASAdinCubeAdapterBase.setNonIabVendorAcceptedArray(arrayOf<String>())
            }
        } catch (ex:Exception) {
            // Failures are only logged, so the adapter keeps whatever consent data it had before.
            Log.e(logTag(),"Failed to update BribeTra consent data",ex);
        }
    }

    override fun getInterstitialTimeout(context: Context): Int {
        // The timeout comes from an integer resource, so each app build can change it without code
        // changes.
        return context.resources.getInteger(com.garberia.R.integer.sas_interstitial_timeout);
    }

}
