/*
 * Draws the same rounded clear icon, also undescribed, as a separate entry that ListStateIcons
 * exposes as clearIconAlt.
 */
package app.amount.input

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ClearIconAlt {

    @Composable
    fun render() {
        Icon(Icons.Rounded.Clear, null)
    }
}
