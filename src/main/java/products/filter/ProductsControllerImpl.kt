package products.filter

import android.app.Activity
import android.content.Intent
import app.data.ProductRepository
import app.model2.Assignment
import app.model2.Category3
import app.model2.DrataNoItem
import app.model2.SelectedProductData2
import app.model4.ProductSelectionParams
import app.sales.result.Resource2
import app.service.PriceListService
import com.sg.norsalor.cl.http.rest.RestServiceController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import javax.inject.Inject

/**
 * The product selection's controller over ProductDao: a page of the sales office's products (the order query's
 * sort, LIMIT/OFFSET), one selection entry per listed product (key = product id), the document's items.
 */
class ProductsControllerImpl @Inject constructor(
    private val productDao: ProductRepository,
    private val recommendationBiz: PriceListService,
) : ProductsController {
    private var items: List<DrataNoItem> = emptyList()
    private val selections = MutableStateFlow<List<ProductSelectionParams>>(emptyList())

    // No category source is named for the list: the chips row stays empty
    override suspend fun loadProducts(requestData: ProductsRequestData): List<Category3> = emptyList()

    override suspend fun loadSelectedProducts(requestData: ProductsRequestData): List<List<SelectedProductData2>> {
        val words = requestData.filterText?.split(" ")?.toTypedArray()
        // the page of products (those with no stock too) in the request's sort and filter, each read as a product
        val products = productDao.searchProductsPaged(words, requestData.tags, requestData.offset, requestData.limit.toString(),
            false, true, requestData.storeId, requestData.plantId, requestData.filterConfig.sortType,
            requestData.filterConfig.sortOrder, null, false, null, null, null, null,
            requestData.policyInterpretationFilterData, requestData.filterConfig).map { productDao.loadStockLight(it.id, false) }
        val selected = selections.value.filter { it.isSelected }.map { it.productId }
        val shown = if (requestData.onlySelectedItem) products.filter { it.id in selected } else products
        val known = selections.value.map { it.uniqueId }.toSet()
        val added = shown.filter { it.id.toString() !in known }.map { product ->
            ProductSelectionParams(productId = product.id!!, productName = product.name, uniqueId = product.id.toString(),
                selectedProductUnit = null, quantity = null, fee = null, selectedTrackingFactor = null, strategy = null)
        }
        if (added.isNotEmpty()) selections.update { it + added }
        return shown.map { product ->
            listOf(SelectedProductData2(respitePolicyInterpretationCount = 0, isForcedProduct = false,
                productData = product, forcedPlanData = null, paramsKey = product.id.toString(), color = null))
        }
    }

    override fun updateItems(items: List<DrataNoItem>) {
        this.items = items
    }

    override fun getProducts(): List<DrataNoItem> = items

    override fun getSelectedProducts(): List<ProductSelectionParams> = selections.value.filter { it.isSelected }

    override fun observeInventory(activity: Activity, onInventoryUpdate: (Resource2<Boolean>) -> Unit) {
        val intent = Intent()
        intent.putExtra("SHOW_PROGRESS_DIALOG", true)
        val controller = RestServiceController.getInstance()
        controller.setCallback { result ->
            controller.setCallback(null)
            onInventoryUpdate(if (result.getIntExtra("EXTRA_RESULT_CODE", 2) == 1) Resource2.Success(true)
                else Resource2.Failure(Exception(result.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE"))))
        }
        controller.sendRequest(activity, "RECEIVE_PRODUCTS_INVENTORY", intent, null)
    }

    override suspend fun loadAssignment(customerId: Long): Assignment? = recommendationBiz.findCustomerRecommendation(customerId)

    override fun selectProduct(selectedProductParams: ProductSelectionParams) {
        selections.update { list ->
            list.map { if (it.uniqueId == selectedProductParams.uniqueId) selectedProductParams else it }
        }
    }

    override fun getSelectedProductsFlow(): Flow<List<ProductSelectionParams>?> = selections
}
