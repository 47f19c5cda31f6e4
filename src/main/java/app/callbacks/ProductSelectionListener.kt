/*
 * Declares the callbacks an implementer receives as products in a selection are clicked, asked for
 * details, marked favorite, changed in unit or inventory, given benefits, removed or cleared. Most
 * carry either the Product2 concerned or the ProductSelectionParams of the affected selection,
 * some with the new unit, inventory data or checked state.
 */
package app.callbacks

import app.model2.OrderInventoryAndForcedPlanData
import app.model2.Product2
import app.model2.ProductUnit
import app.model4.MultipleProductSelectionData
import app.model4.PlanBenefit
import app.model4.ProductSelectionParams

interface ProductSelectionListener {
    fun onSelectionParamsChanged(productSelectionParams: ProductSelectionParams)
    fun updateFavorite(productData: Product2, newFavoriteValue: Boolean)
    fun setMultipleSelection(multipleProductSelectionData: MultipleProductSelectionData, isChecked: Boolean)
    fun onProductClicked(productData: Product2)
    fun onProductDetails(productData: Product2)
    fun onUnitChanged(productSelectionParams: ProductSelectionParams, productUnitData: ProductUnit)
    fun onMultipleSelectionChanged(multipleProductSelectionData: MultipleProductSelectionData)
    fun onProductIdSelected(productId: Long)
    fun onInventoryChanged(
        productSelectionParams: ProductSelectionParams,
        inventoryAndForcedPlanData: OrderInventoryAndForcedPlanData
    )
    /**
     * Accepts zero or more PlanBenefit values in one call.
     */
    fun onPolicyApplied(productData: Product2, vararg interpretablePolicyType: PlanBenefit)
    fun onProductRemoved(productData: Product2)
    fun onSelectionCleared(productSelectionParams: ProductSelectionParams)
}
