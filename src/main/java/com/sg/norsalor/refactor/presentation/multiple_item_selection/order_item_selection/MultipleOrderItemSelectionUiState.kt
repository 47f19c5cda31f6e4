/*
 * Holds the state of a screen for picking several order items, with a default for every field so
 * an empty constructor gives a usable start state. selectionHashCode reduces the sort/filter
 * values, tag ids and only-selected flag to one Int.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.model2.CustomerGroup
import app.model2.Category3
import app.pricing.SortType
import app.product.expiry.ItemSelectionViewMode
import com.google.common.base.Objects
import com.sg.norsalor.refactor.presentation.filter_sort.FilterAndSortState
import products.filter.ProductsRequestData
import java.util.Date

data class MultipleOrderItemSelectionUiState(
    val productRequestData: ProductsRequestData = ProductsRequestData.getDefault(),
    val showFilterBadge: Boolean = false,
    val allCategories: List<Category3> = listOf(),
    val filteredCategories: List<Category3> = listOf(),
    val sortItems: List<SortType> = listOf(),
    val currentSortAndFilterValues: FilterAndSortState = FilterAndSortState.default,
    val viewMode: ItemSelectionViewMode = ItemSelectionViewMode.LIST_MODE,
    val recommendationDate: Date? = null,
    val confirmIsEnabled: Boolean = false,
    val currencyPrecision: Int = 0
) {
    /** Hash of the sort/filter state, the selected tag ids and the only-selected flag. */
    fun selectionHashCode(): Int {
        // A null tag list gives null ids rather than an empty list. Only ids are hashed, so tags
        // with equal ids hash alike.
        val ids = productRequestData.tags?.map { it.id }
        // Guava's Objects.hashCode accepts null entries and is order-sensitive. Fields such as
        // viewMode or the category lists never change the result.
        return Objects.hashCode(currentSortAndFilterValues, ids,
            productRequestData.onlySelectedItem
        )
    }
}
