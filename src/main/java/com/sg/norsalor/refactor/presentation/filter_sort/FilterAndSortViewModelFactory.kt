/*
 * Lets Hilt build FilterSortViewModel with the display mode, current filter state and sort types
 * supplied at runtime, beside its injected services.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import app.pricing.DisplayMode
import app.pricing.SortType
import dagger.assisted.AssistedFactory

@AssistedFactory
interface FilterAndSortViewModelFactory {
    fun create(
        multipleDrataNoItemsType: DisplayMode,
        currentFilterAndSort: FilterAndSortState,
        sortItems: List<SortType>
    ): FilterSortViewModel
}
