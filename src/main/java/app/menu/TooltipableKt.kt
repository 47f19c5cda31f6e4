/*
 * Wraps content in a Material3 plain tooltip. OptionalTooltip shows the tooltip only when text is
 * non-null, and otherwise renders the content alone. Tooltipable requires the text and places
 * OptionalTooltip inside a Box that carries the caller's modifier.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.menu

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDirection

@Composable
@Deprecated(
    """
نسبت به Constraintهای بیرونی خوب رفتار نمی‌کنه.    
    بعد از مهاجرت به، اگر Box یا Row بیرونیش صرفا برای سایزدهی به این ویجت تعریف شده، حذف بشه
    """,
    replaceWith = ReplaceWith("Tooltipable(tooltipText, content)")
)
/**
 * This function is deprecated in favor of Tooltipable. When text is null, the elvis branch calls
 * content() directly, so no tooltip state is remembered.
 */
fun OptionalTooltip(
    text: String?,
    enableUserInput: Boolean = true,
    content: @Composable () -> Unit
) {
    // Without tooltip text, the content is shown on its own.
    text?.let {
        val tooltipState = rememberTooltipState()
        // Setting focusable to false keeps the tooltip from taking focus. enableUserInput is
        // passed through so callers can turn off the user gestures that show the tooltip.
        TooltipBox(
            positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
            tooltip = {
                PlainTooltip {
                    // The tooltip keeps the inherited text style but always lays out right to
                    // left.
                    Text(text = it, style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl))
                }
            },
            state = tooltipState,
            focusable = false,
            enableUserInput = enableUserInput,
            content = content
        )
    } ?: content()
}

@Composable
fun Tooltipable(
    tooltipText: String, modifier: Modifier = Modifier,
    enableUserInput: Boolean = true, content: @Composable () -> Unit
) {
    // The Box is what gives the modifier something to apply to, since OptionalTooltip accepts no
    // modifier of its own.
    Box(modifier = modifier) {
        OptionalTooltip(tooltipText, enableUserInput, content)
    }
}
