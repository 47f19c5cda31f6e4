/*
 * Draws an invisible, zero-size box that can hold focus, so the caller's FocusRequester has a
 * target to move focus onto without anything showing on screen.
 */
package app.icons

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

@Composable
fun FocusableBox(focusRequester: FocusRequester) {
    Box(
        modifier = Modifier
            .size(0.dp)
            .focusRequester(focusRequester)
            .focusable()
    )
}
