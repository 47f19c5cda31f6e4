package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.PhysicalShapeLookupData
import app.model4.SupplierData
import app.pricing.SortOrder
import app.pricing.SortType
import java.io.Serializable
import java.util.Date

/**
 * The filter and sort values the product list is queried with (toFilterState gives its FilterConfig).
 * A null favourite/forced flag means that filter is not applied.
 */
data class FilterAndSortState(
    val hasInventory: Boolean,
    val hasGift: Boolean,
    val suppliers: List<SupplierData>,
    val physicalShapes: List<PhysicalShapeLookupData>,
    val expirationDate: Date?,
    val sortOrder: SortOrder,
    val sortType: SortType,
    val favoriteProducts: Boolean?,
    val forcedProducts: Boolean?,
) : Serializable {
    companion object {
        val default = FilterAndSortState(
            hasInventory = false,
            hasGift = false,
            suppliers = emptyList(),
            physicalShapes = emptyList(),
            expirationDate = null,
            sortOrder = SortOrder.Ascending,
            sortType = SortType.SORT_BY_ORDER_DEFAULT,
            favoriteProducts = null,
            forcedProducts = null,
        )
    }
}
