package app.amount.input

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A reusable row with three slots: Left (start), Middle (center), Right (end).
 *
 * Distribution rules:
 * - Left and Right each take an equal share of the available width using
 *   `Modifier.weight(1f)`.
 * - Middle normally uses wrap content. If `weighted = true`, the Middle takes
 *   an equal share as well.
 *
 * This component uses BoxScope receivers for slots so you can apply alignment
 * inside each provided composable if needed.
 *
 * @param weighted When true, Middle will also take an equal share like the sides.
 * @param itemMaxWidth Optional max width per item.
 * @param spacing Space between neighbouring slots.
 */
@Composable
fun ThreeSlotRow(
    weighted: Boolean,
    startItem: @Composable BoxScope.() -> Unit,
    middleItem: @Composable BoxScope.() -> Unit,
    endItem: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
    itemMaxWidth: Dp = Dp.Unspecified,
    spacing: Dp = 8.dp,
) {
    // Arrangement.Center only has an effect when no slot carries a weight, because weighted
    // children take all leftover width.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both modifiers are kept across recompositions; the item modifier is rebuilt when itemMaxWidth changes
        val itemModifier = remember(itemMaxWidth) { Modifier.widthIn(max = itemMaxWidth) }
        // weight is only available in RowScope, so this modifier has to be built inside the Row.
        val weightModifier = remember { Modifier.weight(1f) }

        // Left slot
        Box(
            modifier = weightModifier,
            contentAlignment = Alignment.CenterStart
        ) {
            // The outer Box holds the slot's width share and alignment, while this inner Box caps
            // the content at itemMaxWidth inside that share.
            Box(modifier = itemModifier) {
                startItem()
            }
        }

        // Fixed spacers are taken off first, then the remainder is split by weight. For example,
        // 300dp wide with an 8dp spacing and a 60dp middle gives each side (300-16-60)/2 = 112dp.
        Spacer(Modifier.width(spacing))

        // Middle slot
        Box(
            modifier = Modifier.then(if (weighted) weightModifier else Modifier),
            contentAlignment = Alignment.Center
        ) {
            Box(modifier = itemModifier) {
                middleItem()
            }
        }

        Spacer(Modifier.width(spacing))

        // Right slot
        Box(
            modifier = weightModifier,
            contentAlignment = Alignment.CenterEnd
        ) {
            Box(modifier = itemModifier) {
                endItem()
            }
        }
    }
}
