/*
 * Sends the user once to the system screen that lets this package install unknown apps; when an
 * activity later resumes, it either installs the APK, if the install requirement now holds, or
 * offers a dialog to return to settings. A boolean in the default preferences links the two steps:
 * requestInstallPermission sets it before launching settings, and onActivityResumed acts only
 * while it is set and then clears it.
 */
package app.location.ui

import com.sg.norsalor.R
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.content.edit
import app.location.ui.PermissionRequirement.InstallPackagesRequirement as PackageChecksImpl
import app.ui.helpers.UiHelper
import app.util.EmptyActivityLifecycleCallbacks
import com.sg.norsalor.common.DistributionApplication

object InstallPermissionHelper : EmptyActivityLifecycleCallbacks() {

    /**
     * This flag is read from preferences on every access, so a pending request survives the
     * process dying while settings is open.
     */
    private val isPermissionRequested
        get() = DistributionApplication.getInstance()
            .defaultPreferences.getBoolean("install package permission requested", false)

    private fun setPermissionRequested(isPermissionRequested: Boolean) {
        DistributionApplication.getInstance()
            .defaultPreferences
            .edit {
                putBoolean("install package permission requested", isPermissionRequested)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun requestInstallPermission(activity: Activity) {
        // Two calls before any resume open settings only once.
        if(!isPermissionRequested) {
            setPermissionRequested(true)
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:" + activity.packageName)
            }
            activity.startActivity(intent)
        }
    }

    // On returning from the settings screen, install if the check passes, otherwise offer to open settings again.
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (isPermissionRequested) {
            if (PackageChecksImpl.isSatisfied(activity)) {
                UiHelper.installApk(activity)
            } else {
                UiHelper.showOptionalDialog(
                    activity, R.string.settings_install_permission_required,
                    R.string.install_permission_required_message, R.string.go_to_settings,
                    DialogInterface.OnClickListener { dialog, which ->
                        run {
                            requestInstallPermission(activity)
                            dialog.dismiss()
                        }
                    },
                    R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    }
                );
            }
            // The flag is cleared while the dialog may still be showing, so the next resume does
            // nothing. A later "go to settings" click then finds the flag false, which lets
            // requestInstallPermission set it again and reopen settings.
            setPermissionRequested(false)
        }
    }
}
