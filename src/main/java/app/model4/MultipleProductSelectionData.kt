/*
 * Pairs a selected product with its selection parameters as one identifiable item.
 */
package app.model4

import app.model2.Identifiable
import app.model2.SelectedProductData2

data class MultipleProductSelectionData(
    val selectedProductData: SelectedProductData2,
    val productSelectionParams: ProductSelectionParams
) : Identifiable {
    /**
     * Both ids come from the wrapped product data, not from the parameters.
     */
    override fun getFirstId(): Long {
        return selectedProductData.productData.firstId
    }

    override fun getSecondId(): Long {
        return selectedProductData.productData.secondId
    }
}
