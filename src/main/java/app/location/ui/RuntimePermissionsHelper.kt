/*
 * Builds the app's fixed list of runtime permission requirements, each with an icon and a title,
 * and filters it down to the ones not yet granted. It can show a dialog that lists the missing
 * titles and opens the system settings page for this app. It also flattens requirements into
 * manifest permission names for a request. All functions are extensions, so callers must have this
 * object's members in scope.
 */
package app.location.ui

import com.sg.norsalor.R
import app.ui.helpers.UiHelper
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

object RuntimePermissionsHelper {

    /**
     * A new list is built on each call, and icons are resolved against the current theme. List
     * order sets the order of titles in the dialog and the order of the getMissingPermissions
     * result.
     */
    fun Context.runtimeUIPermissions(): List<UIRuntimePermission> {
        return listOf(
            UIRuntimePermission(
                AppPermissions.BLUETOOTH_PERMISSIONS,
                ImageVector.vectorResource(theme, resources, R.drawable.ic_bluetooth_black_24dp),
                getString(R.string.app_location_ui_bluetooth_is_required)
            ),
            UIRuntimePermission(
                AppPermissions.LOCATION_PERMISSIONS,
                ImageVector.vectorResource(theme, resources, R.drawable.ic_location_permission),
                getString(
                    R.string.app_location_ui_location_permission_is_required
                )
            ),
            UIRuntimePermission(
                AppPermissions.STORAGE_PERMISSIONS,
                ImageVector.vectorResource(theme, resources, R.drawable.ic_baseline_storage_24),
                getString(
                    R.string.app_location_ui_storage_permission_is_required
                )
            ),
            UIRuntimePermission(
                AppPermissions.CAMERA,
                ImageVector.vectorResource(theme, resources, R.drawable.ic_camera_permission),
                getString(
                    R.string.app_location_ui_camera_permission_is_required
                )
            )
        )
    }

    fun Activity.showForcedPermissionsDialog(
        permissions: Collection<UIRuntimePermission>,
    ): AlertDialog {
        // The helper's result is forced non-null with !!, so a null return throws
        // NullPointerException. The dialog is already showing when it is returned, so the caller
        // can dismiss it. The message is the alert text followed by one title per line.
        return UiHelper.createAlertDialog(
            this,
            R.string.app_location_ui_permissions_is_required,
            getString(R.string.app_location_ui_alert_message) + "\n" +
                permissions.joinToString("\n") { it.title },
            { _, _ ->
                val intent = Intent()
                // The positive action opens this app's detail page in system settings, where the
                // user can grant permissions that can no longer be requested in-app. The second
                // handler is null.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package" scheme with this app's own packageName targets its settings entry.
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            },
            null
        )!!.apply { show() }
    }

    /**
     * Input order is kept, and duplicates are not removed. For example, [AllOf(a, b), Single(a)]
     * gives [a, b, a].
     */
    fun List<PermissionRequirement>.toPermissionNames(): Array<String> {
        val out = mutableListOf<String>()
        for (p in this) {
            when (p) {
                is PermissionRequirement.AllOfRequirement -> {
                    out.addAll(p.permissions.map { sp -> sp.manifestName })
                }

                is PermissionRequirement.SinglePermission -> {
                    out.add(p.manifestName)
                }

                // Any list containing this requirement throws as a whole, because it has no
                // runtime permission name.
                PermissionRequirement.InstallPackagesRequirement -> {
                    throw IllegalStateException("Bad design. InstallPackage is not a typical runtime permission")
                }
            }
        }
        return out.toTypedArray()
    }

    /**
     * An empty result means every requirement's isSatisfied check passed for this context.
     */
    fun Context.getMissingPermissions(): List<UIRuntimePermission> {
        return runtimeUIPermissions().filter { req -> !req.permission.isSatisfied(this) }
    }

}
