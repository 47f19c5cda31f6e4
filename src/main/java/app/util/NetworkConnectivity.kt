package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

/**
 * Utility object for checking network connectivity status across all Android API levels.
 * Uses [ConnectivityManager] with version-aware checks (API 23+ uses capabilities,
 * older versions use deprecated activeNetworkInfo).
 *
 * Thread safety: All methods are stateless and thread-safe.
 */
object NetworkConnectivity {

    @RequiresApi(Build.VERSION_CODES.M)
    private fun NetworkCapabilities.hasValidInternetCapability(): Boolean {
        // All three must hold: internet capability, validation by the system, and one of the
        // listed transports.
        return hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                hasAnyTransport(this)
    }

    /**
     * Only Wi-Fi, VPN, cellular and Ethernet count; a network on any other transport is reported
     * as not connected.
     */
    private fun hasAnyTransport(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * Checks whether the device currently has an active network connection
     * with verified internet capability (APIs 23+) or any connectivity (pre-23).
     *
     * @param context The application or activity context.
     * @return `true` if the device can access the internet; `false` otherwise.
     */
    fun isNetworkConnected(context: Context): Boolean {
        // May be null if the service is unavailable; both branches then return false.
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            cm?.activeNetworkInfo?.isConnected == true
        } else {
            // activeNetwork may be null, giving null capabilities and therefore false.
            cm?.getNetworkCapabilities(cm.activeNetwork)?.hasValidInternetCapability() == true
        }
    }
}
