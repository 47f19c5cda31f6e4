package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model2.Product2

/**
 * Represents a single row in a lazy list.
 *
 * @property items List of items to display.
 * @property orderUiState State of the order.
 * @property onItemClick Callback for item click.
 * @property onItemLongClick Callback for item long click.
 * @property onItemDelete Callback for item delete.
 */
class LazyItemRow(
    private val items: List<OfflineCalculationDrataNoItemUIModel>,
    private val orderUiState: OrderUiState,
    private val onItemClick: (Product2?) -> Unit,
    private val onItemLongClick: (Product2?) -> Unit,
    private val onItemDelete: (Product2?) -> Unit
) {
    /**
     * Draws the row in the [LazyItemScope].
     *
     * @param scope of the row.
     * @param index of the row.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The row reads from items, so index must be valid for that list.
        val item = items[index]
        // Each handler is built fresh on every composition, and each binds this item so the
        // callbacks get its productData.
        drawItemRow(
            orderUiState = orderUiState,
            item = item,
            onClick = ItemClickHandler(onItemClick, item),
            onLongClick = ItemLongClickHandler(onItemLongClick, item),
            onDelete = ItemDeleteHandler(onItemDelete, item),
            modifier = Modifier.fillMaxWidth()
        )
        // The divider is skipped only after the last index of orderUiState.items, not of items.
        // The two lists must line up for separators to end correctly. For example, with 5 entries,
        // rows 0 to 3 get a divider and row 4 does not.
        if (index != orderUiState.items.lastIndex) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
            )
        }
    }
}
