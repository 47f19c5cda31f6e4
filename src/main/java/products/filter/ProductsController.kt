/*
 * Contract for product data: loading categories and pages of selected products from a
 * ProductsRequestData, holding an item list and a product selection, and reporting inventory
 * changes through a callback. The selection can be read directly or observed as a Flow.
 */
package products.filter

import android.app.Activity
import app.model2.Assignment
import app.model2.Category3
import app.model2.DrataNoItem
import app.model2.SelectedProductData2
import app.model4.ProductSelectionParams
import app.sales.result.Resource2
import kotlinx.coroutines.flow.Flow

interface ProductsController {
    suspend fun loadProducts(requestData: ProductsRequestData): List<Category3>
    /**
     * ProductsPagingSource calls this once per page with offset and limit already set, and each
     * inner list becomes one page item.
     */
    suspend fun loadSelectedProducts(requestData: ProductsRequestData): List<List<SelectedProductData2>>
    fun updateItems(items: List<DrataNoItem>)
    fun getProducts(): List<DrataNoItem>?
    fun getSelectedProducts(): List<ProductSelectionParams>
    fun observeInventory(activity: Activity, onInventoryUpdate: (Resource2<Boolean>) -> Unit)
    suspend fun loadAssignment(customerId: Long): Assignment?
    fun selectProduct(selectedProductParams: ProductSelectionParams)
    fun getSelectedProductsFlow(): Flow<List<ProductSelectionParams>?>
}
