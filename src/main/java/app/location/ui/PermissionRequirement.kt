/*
 * Puts every permission requirement behind one isSatisfied check: a single manifest permission, an
 * all-of group of them, or the ability to install packages. isGranted and hasPermissions just call
 * isSatisfied.
 */
package app.location.ui

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

interface PermissionRequirement {
    fun isSatisfied(context: Context): Boolean

    fun isGranted(context: Context): Boolean = isSatisfied(context)

    fun hasPermissions(context: Context): Boolean = isSatisfied(context)

    data class SinglePermission(
        val manifestName: String,
        val isNeeded: Boolean = true
    ) : PermissionRequirement {

        override fun isSatisfied(context: Context): Boolean {
            // Short-circuits, so checkSelfPermission runs only when the permission is needed.
            return !isNeeded || ContextCompat.checkSelfPermission(context, manifestName) == PackageManager.PERMISSION_GRANTED
        }
    }

    class AllOfRequirement(vararg val permissions: SinglePermission) : PermissionRequirement {
        override fun isSatisfied(context: Context): Boolean {
            // An empty group counts as met, since all is true when there are no elements.
            return permissions.all { it.isSatisfied(context) }
        }
    }

    object InstallPackagesRequirement : PermissionRequirement {
        override fun isSatisfied(context: Context): Boolean {
            if (isAtLeastO()) {
                return context.packageManager.canRequestPackageInstalls()
            }
            // Before O there is no per-app install setting to query, so the requirement is treated
            // as met.
            return true
        }
    }
}
