/*
 * Pairs a permission requirement with its display icon and title.
 */
package app.location.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class UIRuntimePermission(
    val permission: PermissionRequirement,
    val icon: ImageVector,
    val title: String
)
