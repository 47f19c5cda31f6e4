/*
 * Draws the same rounded search icon, also undescribed, as a separate entry that ListStateIcons
 * exposes as searchIconAlt.
 */
package app.amount.input

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object SearchIconAlt {

    @Composable
    fun render() {
        Icon(Icons.Rounded.Search, null)
    }
}
