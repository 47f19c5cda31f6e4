/*
 * Callable that removes one physical shape from the filter. Invoking it passes
 * updateFiltersAndSort a copy of the captured state with that shape subtracted from
 * physicalShapes.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.PhysicalShapeLookupData

internal class RemoveFilterItemAction(
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
    private val state: FilterAndSortState,
    private val physicalShape: PhysicalShapeLookupData
) : () -> Unit {
    override fun invoke() {
        removeFilterItem()
    }

    fun removeFilterItem() {
        updateFiltersAndSort(
            with(state) {
                copy(physicalShapes = physicalShapes - physicalShape)
            }
        )
    }
}
