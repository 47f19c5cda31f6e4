/*
 * Draws the rounded Material search icon with a null content description, so accessibility
 * services treat it as decorative.
 */
package app.amount.input

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object SearchIcon {

    @Composable
    fun render() {
        Icon(Icons.Rounded.Search, null)
    }
}
