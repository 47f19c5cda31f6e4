/*
 * Composable lambdas that render the permission UI, each held as a value so it can be passed
 * straight into a content slot. The Surface lambdas only wrap another lambda of this object: the
 * preview wraps the screen content, the list surface wraps the permission list, and the location
 * surface wraps a single location row. Each wrapped lambda is read inside the wrapper's body at
 * composition time, so declaring it further down the object causes no initialisation problem.
 */
package app.location.ui

import com.sg.norsalor.R
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

object LocationComposables {

    /**
     * Reads screenContentLambda only when composed, after the object is fully initialised.
     */
    val screenPreviewLambda: @Composable () -> Unit = {
        Surface(content = screenContentLambda)
    }


    val itemListSurfaceLambda: @Composable () -> Unit =
        { Surface(content = itemListLambda) }

    /**
     * Must run inside a composition, because LocalContext.current supplies the context the helper
     * reads permissions from. The navigator is an empty lambda, so navigation requests from the
     * screen do nothing.
     */
    val itemListLambda: @Composable () -> Unit =
        {
            // The runtime permissions followed by one extra sample entry
            val permissions: List<UiRuntimePermission> =
                RuntimePermissionsHelper.getPermissions(LocalContext.current) + listOf(
                    UiRuntimePermission(
                        permissionRequirement = PermissionRequirement.SinglePermission("Alaki"),
                        icon = ImageVector.vectorResource(R.drawable.outline_person_apron_24),
                        name = "الکی"
                    )
                )
            PermissionRequestScreen(
                permissions = permissions,
                navigator = { }
            )

        }


    val locationSurfaceLambda: @Composable () -> Unit = {
        Surface(content = locationLambda)
    }


    /**
     * Combines the coarse and fine location permissions into one requirement, shown as a single
     * row with one icon and name.
     */
    val locationLambda: @Composable () -> Unit = {
        val requirement = PermissionRequirement.AllOfRequirement(
            permissions = arrayOf(
                PermissionRequirement.SinglePermission(
                    permission = ACCESS_COARSE_LOCATION,
                ),
                PermissionRequirement.SinglePermission(
                    permission = ACCESS_FINE_LOCATION,
                )
            )
        )
        PermissionRow(
            permission = UiRuntimePermission(
                permissionRequirement = requirement,
                icon = Icons.Outlined.LocationOn,
                name = "مکان"
            )
        )
    }

    val screenContentLambda: @Composable () -> Unit = { PermissionScreenContent() }

    /**
     * The label is looked up by raw resource id, pinned in public.xml (string_7f120160), so it
     * keeps its string when the resource table is regenerated.
     */
    val buttonLabelLambda: @Composable RowScope.() -> Unit = { Text(stringResource(2131886432)) }
}
