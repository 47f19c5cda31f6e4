/*
 * Callable used as a chip's remove handler. Invoking it passes updateFiltersAndSort a copy of the
 * captured state with this supplier subtracted from suppliers.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.SupplierData

internal class RemoveOptionAction(
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
    private val state: FilterAndSortState,
    private val option: SupplierData
) : () -> Unit {
    override fun invoke() {
        removeOption()
    }

    fun removeOption() {
        updateFiltersAndSort(
            with(state) {
                copy(suppliers = suppliers - option)
            }
        )
    }
}
