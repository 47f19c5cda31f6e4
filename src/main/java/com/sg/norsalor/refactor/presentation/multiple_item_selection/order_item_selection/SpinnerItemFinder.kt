/*
 * Picks the first invoice item that matches the selected product's inventory or tracking factor,
 * passes that item (or null) to setSelectedItem with false, and returns it.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.inventory.InvoiceContext
import app.model2.OrderInventoryAndForcedPlanData
import app.model4.ProductSelectionParams

internal suspend fun spinnerItemFinder(invoiceContext: InvoiceContext,
        params: ProductSelectionParams): OrderInventoryAndForcedPlanData? {
    var orderInventoryAndForcedPlanData: OrderInventoryAndForcedPlanData? = null
    val pid = params.selectedProductInventoryAndForcedPlanItem?.productInventoryData?.id
    for (element in invoiceContext.items) {
        val inventory = element.productInventoryData
        // match by inventory id, or by tracking factor when no inventory is selected
        val ok = (pid?.let { inventory.id == pid }) ?: run {
            inventory.id == null && inventory.detail != null &&
                    inventory.detail!!.id == params.selectedTrackingFactor?.id
        }
        if (ok) {
            orderInventoryAndForcedPlanData = element
            break
        }
    }
    invoiceContext.setSelectedItem(orderInventoryAndForcedPlanData, false)
    return orderInventoryAndForcedPlanData
}
