/*
 * Forwards each Int emitted by the collected flow, unchanged, to the onIndex callback.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import kotlinx.coroutines.flow.FlowCollector

private class ListIndexCollector<T>(private val onIndex: (Int) -> Unit) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onIndex(value)
    }
}
