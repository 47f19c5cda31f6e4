/*
 * Draws compact colored badges: rounded 6dp rectangles at least 32dp tall. ChipButton hands its
 * colors, shape and row content to Tag, while BadgeText builds its own row around a single line of
 * text.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.amount.input

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun ChipButton(
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    // Turning off Material's minimum interactive size enforcement for this subtree keeps the chip
    // from being enlarged to the standard touch-target size, so the 32dp minimum below can take
    // effect.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        Tag(
            containerColor = backgroundColor,
            contentColor = contentColor,
            shape = RoundedCornerShape(6.dp),
            modifier = modifier.requiredHeightIn(min = 32.dp),
            content = content
        )
    }
}

@Composable
fun BadgeText(
    text: String,
    backgroundColor: Color,
    contentColor: Color,
    overflow: TextOverflow,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is not applied to this row; the row always gets just the minimum
    // height and the rounded background.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .requiredHeightIn(min = 32.dp)
            .background(backgroundColor, RoundedCornerShape(6.dp))
    ) {
        // The caller's modifier is applied here, with the 8dp horizontal padding added after it.
        // Text is limited to one line, so longer text is cut in the way the overflow argument
        // chooses.
        Text(
            text = text,
            color = contentColor,
            modifier = modifier.padding(horizontal = 8.dp),
            textAlign = TextAlign.Center,
            overflow = overflow,
            maxLines = 1
        )
    }
}
