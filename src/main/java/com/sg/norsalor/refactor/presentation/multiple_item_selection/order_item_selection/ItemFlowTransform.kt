/*
 * Forwards every value of the view model's paging flow, built for the given request, into the
 * collector, and suspends until that flow completes.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import products.filter.ProductsRequestData

internal suspend fun itemFlowTransform(presenter: MultipleItemSelectionViewModel,
        collector: FlowCollector<Any?>,
        it: ProductsRequestData) {
    return collector.emitAll(presenter.buildPagingFlow(it))
}
