/*
 * Draws a pill-shaped, clickable label with optional icons on either side, and passes its own
 * label text to onClick when tapped. A single Row chains border, clip, background and click
 * handling, then sizing and padding, and finally the caller's modifier. Because the caller's
 * modifier comes last, anything it sets applies inside the padded area rather than around the
 * pill.
 */
package app.amount.input

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun Chip(
    label: String,
    modifier: Modifier = Modifier,
    contentColor: Color = MaterialTheme.colorScheme.onSecondaryContainer,
    containerColor: Color = MaterialTheme.colorScheme.secondaryContainer,
    borderColor: Color = MaterialTheme.colorScheme.onSecondaryContainer,
    textColor: Color = Color.Black,
    onClick: (String) -> Unit = {},
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    // Order matters here: clickable follows clip, so the touch ripple stays inside the pill. The
    // 36dp minimum height and 54dp minimum width are enforced even when the parent offers less
    // space.
    Row(
        modifier = Modifier
            .border(
                border = BorderStroke(1.dp, borderColor),
                shape = RoundedCornerShape(50),
            )
            .clip(shape = RoundedCornerShape(50))
            .background(
                shape = RoundedCornerShape(50),
                color = containerColor
            )
            .clickable { onClick(label) }
            .requiredHeightIn(36.dp)
            .requiredWidthIn(min = 54.dp)
            .wrapContentWidth()
            .padding(
                vertical = 8.dp,
                horizontal = 12.dp
            )
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Icons read LocalContentColor, so they take contentColor. The label below is colored by
        // textColor instead, which defaults to black whatever the theme.
        CompositionLocalProvider(
            LocalContentColor provides contentColor
        ) {
            // A null icon slot adds no child, and spacedBy(8dp) puts space only between children
            // that are actually present.
            leadingIcon?.invoke()
            Text(
                text = label,
                color = textColor,
                style = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center
            )
            trailingIcon?.invoke()
        }
    }
}
