/*
 * RemovableChip and SelectableChip render a shared Chip with fixed colours. RemovableChip uses
 * primary border and text and adds a close icon, and its chip click calls onCategorySelected with
 * the label. SelectableChip uses a neutral white style and passes onSelect straight through as
 * Chip's onClick.
 */
package app.amount.input

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RemovableChip(
    label: String,
    onCategorySelected: (String) -> Unit,
    onDeselect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Chip(
        label = label,
        modifier = modifier,
        borderColor = MaterialTheme.colorScheme.primary,
        containerColor = Color(0xFFF4F7FB),
        textColor = MaterialTheme.colorScheme.primary,
        onClick = { onCategorySelected(label) }
    ) {
        // The 16 dp icon has its own clickable, so tapping it calls onDeselect(label) through a
        // path separate from the chip's onClick.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Close Icon",
            modifier = Modifier
                .size(16.dp)
                .clickable(onClick = {
                    onDeselect(label)
                })
        )
    }
}
@Composable
fun SelectableChip(
    label: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Chip(
        label = label,
        modifier = modifier,
        onClick = onSelect,
        containerColor = Color.White,
        textColor = Color(0xFF151515),
        borderColor = Color(0xFF919191),
    )
}
