/*
 * Shows an indeterminate circular progress indicator stretched to fill its lazy-list item; as a
 * LazyItemScope extension it runs only inside one.
 */
package app.amount.input

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object FullSizeProgress {

    @Composable
    fun LazyItemScope.render() {
        CircularProgressIndicator(modifier = Modifier.fillMaxSize())
    }
}
