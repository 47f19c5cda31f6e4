/*
 * Draws the rounded Material clear icon with a null content description, so accessibility services
 * treat it as decorative.
 */
package app.amount.input

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ClearIcon {

    @Composable
    fun render() {
        Icon(Icons.Rounded.Clear, null)
    }
}
