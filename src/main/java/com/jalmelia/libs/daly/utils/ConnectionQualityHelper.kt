/*
 * Sorts the device's active network into one of four string levels. getConnectionQuality first
 * checks connectivity and returns NO_CONNECTION if that check fails. Otherwise, on API 23 and
 * later it reads the active network's NetworkCapabilities, and on older versions it reads the
 * NetworkInfo type and then the TelephonyManager network type. isLowQualityConnection treats any
 * string other than HIGH or MEDIUM as low, so NO_CONNECTION and unknown values count too. No state
 * is kept: each call asks the system services again.
 */
package com.jalmelia.libs.daly.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi

/**
 * Provides helper methods to handle the Android network connection.
 */
object ConnectionQualityHelper : Loggable {

    /**
     * No connection available
     */
    const val NO_CONNECTION = "NO_CONNECTION"

    /**
     * Low quality connection (eg: 2g)
     */
    const val LOW_QUALITY_CONNECTION = "LOW_QUALITY"

    /**
     * Medium quality connection (eg: h+)
     */
    const val MEDIUM_QUALITY_CONNECTION = "MEDIUM_QUALITY"

    /**
     * High quality connection (eg: Wi-Fi)
     */
    const val HIGH_QUALITY_CONNECTION = "HIGH_QUALITY"

    /**
     * Get the current connection quality based on network type.
     *
     * @param context Context to access system service.
     *
     * @return Network quality identifier: possible values are NO_CONNECTION, LOW_QUALITY_CONNECTION,
     * MEDIUM_QUALITY_CONNECTION and HIGH_QUALITY_CONNECTION.
     */
    fun getConnectionQuality(context: Context): String = if (isConnected(context)) {
        // The NetworkCapabilities API used in the newer branch needs API 23, hence this split by
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getNetworkQualityImplSdk23(context)
        } else {
            getNetworkQualityImpl(context)
        }
    } else {
        NO_CONNECTION
    }

    /**
     * Checks if provided network quality is low.
     *
     * @param connectionQuality Network quality identifier returned by [getConnectionQuality].
     *
     * @return Boolean true if network quality is low.
     */
    fun isLowQualityConnection(connectionQuality: String)
            = (connectionQuality != HIGH_QUALITY_CONNECTION) && (connectionQuality != MEDIUM_QUALITY_CONNECTION)

    /**
     * Wi-Fi is always HIGH whatever its bandwidth, and cellular is graded by downstream Kbps. Any
     * other transport, or a missing manager or missing capabilities, gives NO_CONNECTION.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun getNetworkQualityImplSdk23(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)?.run {
            when {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> HIGH_QUALITY_CONNECTION
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    when {
                        // Each limit includes its own value: 386 gives NO_CONNECTION and 387 gives
                        // LOW, 7372 gives LOW and 7373 gives MEDIUM, 57344 gives MEDIUM and 57345
                        // gives HIGH.
                        linkDownstreamBandwidthKbps <= 386 -> NO_CONNECTION
                        linkDownstreamBandwidthKbps <= 7372 -> LOW_QUALITY_CONNECTION
                        linkDownstreamBandwidthKbps <= 57344 -> MEDIUM_QUALITY_CONNECTION
                        else -> HIGH_QUALITY_CONNECTION
                    }
                }
                else -> NO_CONNECTION
            }
        } ?: NO_CONNECTION
    }

    private fun getNetworkQualityImpl(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
        // isWiFi is false when the manager is missing or there is no active network.
        val isWiFi = connectivityManager?.let {
            activeNetwork?.type == ConnectivityManager.TYPE_WIFI
        } ?: false

        var quality = if (isWiFi) HIGH_QUALITY_CONNECTION else NO_CONNECTION

        // The telephony network type is read whenever the active network is not Wi-Fi.
        if (quality == NO_CONNECTION) {
            val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            telManager?.run {
                // Network types not listed below fall to the else branch and keep NO_CONNECTION.
                quality = when (networkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_IDEN -> LOW_QUALITY_CONNECTION

                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_UMTS -> MEDIUM_QUALITY_CONNECTION

                    // LTE is the only cellular type that gives HIGH on this older path.
                    TelephonyManager.NETWORK_TYPE_LTE -> HIGH_QUALITY_CONNECTION

                    else -> quality
                }
            }
        }
        return quality
    }

    /**
     * This is the same version split as getConnectionQuality, so connectivity and quality are
     * judged with the same kind of API.
     */
    private fun isConnected(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isConnectedImplSdk23(context)
        } else {
            isConnectedImpl(context)
        }
    }

    private fun isConnectedImpl(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing manager or no active network counts as not connected.
        return connectivityManager?.activeNetworkInfo?.isConnected ?: false
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun isConnectedImplSdk23(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // On API 23 and later, connected means the active network advertises the internet
        // capability; a null manager or null capabilities gives false.
        return connectivityManager?.let {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.run {
                hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        } ?: false
    }

}
