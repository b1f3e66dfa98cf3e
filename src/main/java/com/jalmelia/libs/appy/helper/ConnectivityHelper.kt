/*
 * Reports whether the device has an active network and sorts it as "WIFI", "CELLULAR" or
 * "UNKNOWN". Each public method picks a NetworkCapabilities path on API 23 and up, or a
 * NetworkInfo path below it. Every path falls back to false or "UNKNOWN" when the connectivity
 * service, the active network or its details are null.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

object ConnectivityHelper {

    private const val CONNECTION_UNKNOWN  = "UNKNOWN"
    private const val CONNECTION_WIFI     = "WIFI"
    private const val CONNECTION_CELLULAR = "CELLULAR"

    fun isConnected(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isConnectedImplSdk23(context)
        } else {
            isConnectedImpl(context)
        }

    fun getNetworkClass(context: Context): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getNetworkClassImplSdk23(context)
        } else {
            getNetworkClassImpl(context)
        }

    private fun isConnectedImpl(context: Context): Boolean {
        // Below API 23 the answer comes from the connected state of the active NetworkInfo.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected ?: false
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun isConnectedImplSdk23(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
        // Connected here means the active network declares the internet capability; unlike the
        // older path, no connected state is read.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getNetworkClassImplSdk23(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork)

        if (capabilities != null) {
            // Wi-Fi is checked before cellular, so a network with both transports gives "WIFI";
            // other transports, such as Ethernet, give "UNKNOWN".
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return CONNECTION_WIFI
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return CONNECTION_CELLULAR
            }
        }

        return CONNECTION_UNKNOWN
    }

    private fun getNetworkClassImpl(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = cm?.activeNetworkInfo ?: return CONNECTION_UNKNOWN
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> CONNECTION_WIFI
            // WiMAX and the mobile sub-types (DUN, HIPRI, MMS, SUPL) all count as cellular.
            ConnectivityManager.TYPE_MOBILE,
            ConnectivityManager.TYPE_WIMAX,
            ConnectivityManager.TYPE_MOBILE_DUN,
            ConnectivityManager.TYPE_MOBILE_HIPRI,
            ConnectivityManager.TYPE_MOBILE_MMS,
            ConnectivityManager.TYPE_MOBILE_SUPL -> CONNECTION_CELLULAR
            else -> CONNECTION_UNKNOWN
        }
    }
}
