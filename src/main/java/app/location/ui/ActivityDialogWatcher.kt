/*
 * On each activity start except the splash permissions screen, closes any earlier
 * forced-permissions dialog and shows a new one for the permissions still missing. The map screen
 * is not asked about location, and the dialog reference lives in the companion object.
 */
package app.location.ui

import android.app.Activity
import android.app.AlertDialog
import app.util.EmptyActivityLifecycleCallbacks
import com.sg.norsalor.map.mapir.MapIrBasicMapActivity
import com.sg.norsalor.ui.splash.SplashPermissionsActivity

class ActivityDialogWatcher : EmptyActivityLifecycleCallbacks() {
    companion object {
        private fun UIRuntimePermission.isLocationItem(): Boolean {
            return permission == AppPermissions.LOCATION_PERMISSIONS
        }

        /**
         * Being in the companion object, this one reference is shared by every activity, so a
         * start on one screen can close the dialog left open on another.
         */
        private var currentDialog: AlertDialog? = null
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        if (activity is SplashPermissionsActivity) {
            return
        }
        val helper = RuntimePermissionsHelper
        val missings = with(helper) { activity.getMissingPermissions() }
            .toMutableList()
            .apply {
                // The map screen handles location permissions on its own
                if (activity is MapIrBasicMapActivity) {
                    // AllOfRequirement is not a data class and does not override equals, so this
                    // matches only items holding the very LOCATION_PERMISSIONS object.
                    removeAll { it.isLocationItem() }
                }
            }

        // Closing first keeps at most one dialog open.
        currentDialog?.dismiss()
        currentDialog = null

        // When nothing is missing the old dialog stays dismissed and the field stays empty.
        if (missings.isNotEmpty()) {
            currentDialog = with(helper) { activity.showForcedPermissionsDialog(missings) }
        }
    }

}
