package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import kotlinx.coroutines.flow.FlowCollector

/**
 * The factor 4 has to match the index / 4 used when scrolling the grid pager.
 */
private class GridIndexCollector<T>(private val onIndex: (Int) -> Unit) : FlowCollector<Int> {
    // Converts a grid page index to the index of its first item
    override suspend fun emit(value: Int) { onIndex(value * 4) }
}
