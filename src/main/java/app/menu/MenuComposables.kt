/*
 * Provides one reusable composable lambda that draws the vertical "more" icon.
 */
package app.menu

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object MenuComposables {

    /**
     * The theme color is read when the lambda runs, so the tint follows whichever theme encloses
     * the caller.
     */
    val content = @Composable {
       Icon(Icons.Default.MoreVert, "More", tint = MaterialTheme.colorScheme.primary)
    }
}
