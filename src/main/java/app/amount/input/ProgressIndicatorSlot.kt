/*
 * Shows an indeterminate circular progress indicator at its default size, and can only be called
 * within a lazy-list item.
 */
package app.amount.input

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

object ProgressIndicatorSlot {

    @Composable
    fun LazyItemScope.render() {
        CircularProgressIndicator()
    }
}
