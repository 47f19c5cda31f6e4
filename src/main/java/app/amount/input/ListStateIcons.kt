/*
 * Exposes search, clear and progress renderers as composable lambda values that callers can pass
 * as slot parameters, each forwarding to one render object; the progress pair need a LazyItemScope
 * receiver.
 */
package app.amount.input

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ListStateIcons {

    val clearIcon: @Composable () -> Unit = { ClearIcon.render() }
    val searchIcon: @Composable () -> Unit = { SearchIcon.render() }
    val clearIconAlt: @Composable () -> Unit = { ClearIconAlt.render() }
    val searchIconAlt: @Composable () -> Unit = { SearchIconAlt.render() }
    val fullSizeProgress: @Composable LazyItemScope.() -> Unit = { with(FullSizeProgress) { render() } }
    val progressIndicator: @Composable LazyItemScope.() -> Unit = { with(ProgressIndicatorSlot) { render() } }
}
