/*
 * Holds the app's permission requirements as shared constants: single manifest permissions and
 * all-of groups built from them. JvmField makes each one a plain static field for Java callers.
 */
package app.location.ui

import android.Manifest
import android.annotation.SuppressLint
import kotlin.jvm.JvmField

object AppPermissions {
    @JvmField
    val CAMERA = PermissionRequirement.SinglePermission(
        manifestName = Manifest.permission.CAMERA
    )

    /**
     * Below S, isNeeded is false, so this requirement counts as met without any runtime check;
     * InlinedApi is suppressed because the constant is still referenced on older API levels.
     */
    @SuppressLint("InlinedApi")
    @JvmField
    val BLUETOOTH_CONNECT = PermissionRequirement.SinglePermission(
        Manifest.permission.BLUETOOTH_CONNECT,
        isNeeded = isAtLeastS()
    )

    @SuppressLint("InlinedApi")
    @JvmField
    val BLUETOOTH_SCAN = PermissionRequirement.SinglePermission(
        Manifest.permission.BLUETOOTH_SCAN,
        isNeeded = isAtLeastS()
    )

    /**
     * Met only when both Bluetooth permissions are; on devices below S this holds without any
     * check.
     */
    @JvmField
    val BLUETOOTH_PERMISSIONS =
        PermissionRequirement.AllOfRequirement(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)

    @JvmField
    val COARSE_LOCATION = PermissionRequirement.SinglePermission(
        manifestName = Manifest.permission.ACCESS_COARSE_LOCATION
    )

    @JvmField
    val FINE_LOCATION = PermissionRequirement.SinglePermission(
        manifestName = Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * ActivityDialogWatcher compares items to this exact instance to find location requests.
     */
    @JvmField
    val LOCATION_PERMISSIONS = PermissionRequirement.AllOfRequirement(COARSE_LOCATION, FINE_LOCATION)

    @JvmField
    val READ_STORAGE = PermissionRequirement.SinglePermission(
        manifestName = Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @JvmField
    val WRITE_STORAGE = PermissionRequirement.SinglePermission(
        manifestName = Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Both storage permissions must be granted, and neither is skipped by API level.
     */
    @JvmField
    val STORAGE_PERMISSIONS = PermissionRequirement.AllOfRequirement(READ_STORAGE, WRITE_STORAGE)
}
