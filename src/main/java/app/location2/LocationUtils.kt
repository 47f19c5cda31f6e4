/*
 * Checks whether device location services are on and shows a location-settings dialog, keeping its
 * reference in a process-wide object so only one is shown at a time.
 */
package app.location2

import com.sg.norsalor.R
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

object LocationUtils {
    private var gpsPermissionDialog : AlertDialog? = null

    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean {
        val newLocationManager: LocationManager? = ContextCompat.getSystemService(context, LocationManager::class.java)

        return if (newLocationManager != null) LocationManagerCompat.isLocationEnabled(newLocationManager) else false
    }

    @JvmStatic
    fun showGpsDialog(context: Activity) {
        // A null reference counts as not showing, so the first call, or one after the dialog is
        // dismissed, builds a new dialog; while one is visible, further calls do nothing.
        if (!(gpsPermissionDialog?.isShowing ?: false)) {
            gpsPermissionDialog = LocationHelper.showLocationServiceDialog(context, R.string.gps_settings_msg, false)
        }
    }

}
