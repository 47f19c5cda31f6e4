/*
 * Maps the screen's filter-and-sort state to a FilterConfig, reducing selected suppliers and
 * shapes to ids; a null id throws NullPointerException.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import products.filter.FilterConfig

fun FilterAndSortState.toFilterState(): FilterConfig {
    return FilterConfig(
        hasInventory = hasInventory,
        hasGift = hasGift,
        supplierIds = suppliers.map { it.id!! },
        physicalShapeIds = physicalShapes.map { it.id!! },
        expirationDate = expirationDate,
        sortOrder = sortOrder,
        sortType = sortType,
        favoriteProducts = favoriteProducts,
        forcedProducts = forcedProducts
    )
}
