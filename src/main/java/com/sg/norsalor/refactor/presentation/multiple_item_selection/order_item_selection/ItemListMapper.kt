/*
 * Turns selection params plus already-selected products into selection items by delegating to the
 * view model.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.model2.SelectedProductData2
import app.model4.MultipleProductSelectionData
import app.model4.ProductSelectionParams

/**
 * The result is exactly what mapToSelectionItems returns.
 */
internal suspend fun itemListMapper(presenter: MultipleItemSelectionViewModel,
        params: List<ProductSelectionParams>,
        selectedProducts: List<SelectedProductData2>): List<MultipleProductSelectionData> =
    presenter.mapToSelectionItems(params, selectedProducts)
