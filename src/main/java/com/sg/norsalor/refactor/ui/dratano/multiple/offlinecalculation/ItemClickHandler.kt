/*
 * Adapts an item's click callback into a Product2 handler that passes along the productData of the
 * captured item.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.model2.Product2

class ItemClickHandler(
    private val onClick: (Product2?) -> Unit,
    private val item: OfflineCalculationDrataNoItemUIModel
) : (Product2) -> Unit {
    override fun invoke(product: Product2) {
        onClick(item.productData)
    }
}
