/*
 * Adapts an untyped flow to Flow<String> by collecting it through StringMappingCollector, so a
 * null or non-String value makes the cast throw.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
// from Flow<Any?> to Flow<String>
class StringMappingFlow(private val flow: Flow<Any?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(StringMappingCollector<Any?>(collector))
    }
}
