/*
 * Draws a 48dp-high rounded, outlined chip row that shows a label or, failing that, a sub-label,
 * followed by a trailing icon button. The selected flag sets the background (the given color,
 * transparent if none, or light gray when unselected) and whether the row body takes taps, while
 * the trailing button responds in every state. A non-empty label turns that button into a red
 * close icon wired to onClose; otherwise it shows the optional icon and calls onSelect.
 */
package app.amount.input

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun chipContent(
    modifier: Modifier = Modifier,
    label: String? = null,
    subLabel: String? = null,
    color: Color? = null,
    icon: (@Composable () -> Unit)? = null,
    selected: Boolean = true,
    onClose: (() -> Unit)? = null,
    onSelect: () -> Unit,
) {
    // Modifier order matters: the border is drawn on the unclipped bounds, then clip keeps the
    // background and click ripple inside the rounded shape, and the last start padding only insets
    // the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(top = 4.dp)
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline,
                RoundedCornerShape(20)
            )
            .clip(RoundedCornerShape(20))
            .background(if (selected) color ?: Color.Transparent else Color.LightGray)
            .then(
                if (selected) {
                    // Only a selected chip gets a body click handler; an unselected one reacts
                    // only through its trailing button.
                    Modifier.clickable { onSelect() }
                } else {
                    Modifier
                }
            ).padding(start = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty (non-null) label falls back to the sub-label in outline color; a null label
        // shows the sub-label smaller with ellipsis, or no text.
        if (label != null) {
            if (label.isNotEmpty()) {
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            } else {
                if (subLabel.isNullOrEmpty()) {
                    // Placeholder when both texts are empty; it has no weight, so the spacer takes
                    // all free width.
                    Text("", maxLines = 1)
                } else {
                    Text(
                        text = subLabel,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.outline,
                        maxLines = 1,
                    )
                }
            }
        } else if (!subLabel.isNullOrEmpty()) {
            Text(
                text = subLabel,
                modifier = Modifier.weight(1f),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.outline,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // A weighted text and this spacer split the width left after the button evenly, e.g. 240dp
        // free gives each 120dp, so long text is cut at half width.
        Spacer(Modifier.weight(1f).width(4.dp))
        // With a label the button clears it; without one it selects the chip
        IconButton(onClick = {
            if (!label.isNullOrEmpty()) {
                // With no onClose supplied, tapping the close icon does nothing.
                onClose?.invoke()
            } else {
                onSelect()
            }
        }) {
            Box(
                modifier = Modifier.padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                if (!label.isNullOrEmpty()) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "",
                        tint = MaterialTheme.colorScheme.error
                    )
                } else {
                    // With neither label nor icon the button shows an empty box but still calls
                    // onSelect.
                    if (icon != null) {
                        icon()
                    }
                }
            }
        }

    }
}
