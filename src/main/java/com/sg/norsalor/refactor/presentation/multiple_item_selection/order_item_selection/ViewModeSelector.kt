/*
 * Shows a segmented row of view-mode buttons built from mode and icon pairs, and reports the
 * tapped mode to onChange. The highlighted entry is the first pair whose mode equals currentMode,
 * so this class only displays the mode it is given. For the highlight to move, the caller must
 * supply the new mode after onChange.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import app.amount.input.SegmentedButtonRow
import app.product.expiry.ItemSelectionViewMode

internal class ViewModeSelector(
    private val list: List<Pair<ItemSelectionViewMode, ImageVector>>,
    private val onChange: (ItemSelectionViewMode) -> Unit,
    private val currentMode: ItemSelectionViewMode,
) {
    private fun selectViewMode(
        changeViewMode: (ItemSelectionViewMode) -> Unit,
        pair: Pair<ItemSelectionViewMode, ImageVector>) {
        val (mode, _) = pair
        changeViewMode(mode)
    }

    @Composable
    fun content() {
        // If no pair matches currentMode, the first pair is highlighted. An empty list makes
        // first() throw NoSuchElementException.
        val selected = list.firstOrNull { it.first == currentMode }
            ?: list.first()

        val onMainSelected: (Pair<ItemSelectionViewMode, ImageVector>) -> Unit = { pair ->
            selectViewMode(onChange, pair)
        }


        val primaryColors = ButtonDefaults.buttonColors()
        val outlineColors = ButtonDefaults.outlinedButtonColors()

        SegmentedButtonRow(
            values = list,
            value = selected,
            button = ModeToggleContentFactory::invoke,
            onValueChanged = onMainSelected,
            selectedColors = primaryColors,
            unselectedColors = outlineColors
        )
    }
}
