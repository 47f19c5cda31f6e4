/*
 * Adapts an item's long-click callback into a Product2 handler that passes along the productData
 * of the item captured at construction.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.model2.Product2

class ItemLongClickHandler(
    private val onLongClick: (Product2?) -> Unit,
    private val item: OfflineCalculationDrataNoItemUIModel
) : (Product2) -> Unit {
    override fun invoke(product: Product2) {
        onLongClick(item.productData)
    }
}
