/*
 * Holds a reassignable, process-wide composable for loading rows in lazy lists, defaulting to a
 * plain circular progress indicator.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

object LoadingItemHolder {
    var loadingItem: @Composable LazyItemScope.() -> Unit = { CircularProgressIndicator() }
}
