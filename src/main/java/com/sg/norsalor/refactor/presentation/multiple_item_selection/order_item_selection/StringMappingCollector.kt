package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.format.normalizeDigits
import kotlinx.coroutines.flow.FlowCollector

// Casts each value to String and forwards it through normalizeDigits.
class StringMappingCollector<T>(private val collector: FlowCollector<String>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A null value or a non-String value throws ClassCastException here and ends the
        // collection.
        collector.emit((value as String).normalizeDigits())
    }
}
