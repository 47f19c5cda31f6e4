/*
 * Draws one removable chip for the supplier at a given index inside a lazy list item. Removing the
 * chip runs a RemoveOptionAction that drops that supplier from the state captured here. The index
 * must lie within the list's bounds, or suppliers[index] throws.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model4.SupplierData

internal class LazyFilterItemContent(
    private val suppliers: List<SupplierData>,
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
    private val state: FilterAndSortState
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        with(object {
            @Composable
            fun LazyItemScope.Content(suppliers: List<SupplierData>, updateFiltersAndSort: (FilterAndSortState) -> Unit, index: Int, state: FilterAndSortState) {
                showRemovableChip(
                    text = with(suppliers[index]) {
                        // A null fullName falls back to a fixed string literal, so the chip label
                        // is never null.
                        fullName ?: "\u0628\u06cc\u200c\u0646\u0627\u0645"
                    },
                    onRemove = RemoveOptionAction(
                        updateFiltersAndSort = updateFiltersAndSort,
                        option = with(suppliers[index]) { this },
                        state = state
                    )
                )
            }
        }) {
            Content(
                suppliers = suppliers,
                updateFiltersAndSort = updateFiltersAndSort,
                index = index,
                state = state
            )
        }
    }
}
