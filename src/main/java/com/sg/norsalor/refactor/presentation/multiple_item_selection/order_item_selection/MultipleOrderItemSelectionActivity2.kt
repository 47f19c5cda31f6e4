package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.paging.compose.collectAsLazyPagingItems
import app.callbacks.ProductSelectionListener
import app.location.ui.AppTheme
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.Product2
import app.model2.ProductUnit
import app.model4.MultipleProductSelectionData
import app.model4.PlanBenefit
import app.model4.ProductSelectionParams
import app.model2.OrderData
import app.norrilia.ItemCache
import app.pricing.DisplayMode
import com.sg.norsalor.refactor.presentation.filter_sort.FilterAndSortState
import com.sg.norsalor.refactor.presentation.filter_sort.ProductFilterAndSortActivity
import com.sg.norsalor.ui.base.BaseActivity
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Selects several products for an order (MultipleItemSelectionScreen over MultipleItemSelectionViewModel). It is
 * opened as the editor opens its item selection (the order in EXTRA_CURRENT_SALES_DOC_ITEMS) and answers the same
 * way: the selected lines in ItemCache, RESULT_OK. The product rows (OrderItemSelectionList) report to it as their
 * ProductSelectionListener: each callback goes to the view model's action of the same argument types.
 */
@AndroidEntryPoint(BaseActivity::class)
class MultipleOrderItemSelectionActivity2 : Hilt_MultipleOrderItemSelectionActivity2(), ProductSelectionListener {

    val viewModel: MultipleItemSelectionViewModel by viewModels()

    private val filterAndSort = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            viewModel.applyFilterSortValues(
                data.getSerializableExtra(ProductFilterAndSortActivity.EXTRA_FILTER_AND_SORT) as FilterAndSortState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val order = intent.getSerializableExtra(MultipleDrataNoItemSelectionActivity.EXTRA_CURRENT_SALES_DOC_ITEMS) as OrderData
        viewModel.initialize(order, DisplayMode.Unlimited, order.id)
        setContent {
            AppTheme.ThemedContent {
                MultipleItemSelectionScreen.displayContent(viewModel, ::confirm,
                    viewModel.getPagingFlow().collectAsLazyPagingItems(), ::launchFilterAndSortActivity)
            }
        }
    }

    private fun launchFilterAndSortActivity() {
        val state = viewModel.getUiState().value
        filterAndSort.launch(ProductFilterAndSortActivity.createIntent(this,
            state.productRequestData.catalogType, state.sortItems, state.currentSortAndFilterValues))
    }

    private fun confirm(shown: List<MultipleProductItemSelectionUiModel>) {
        val items = viewModel.getDrataNoItems()
        for (item in items) {
            val error = viewModel.validateItem(shown, item)
            if (error != null) {
                Toast.makeText(this, error.resolve(this), Toast.LENGTH_LONG).show()
                return
            }
        }
        ItemCache.getItems()!!.addAll(items)
        setResult(RESULT_OK, Intent())
        finish()
    }

    // a stepper's step down / up and a typed amount (the view model's decrement, increment and selection by quantity)
    override fun onSelectionParamsChanged(productSelectionParams: ProductSelectionParams) =
        viewModel.decrementQuantity(productSelectionParams)

    override fun onMultipleSelectionChanged(multipleProductSelectionData: MultipleProductSelectionData) =
        viewModel.incrementQuantity(multipleProductSelectionData)

    override fun onSelectionCleared(productSelectionParams: ProductSelectionParams) =
        viewModel.toggleSelection(productSelectionParams)

    override fun updateFavorite(productData: Product2, newFavoriteValue: Boolean) =
        viewModel.updateProductData(productData, newFavoriteValue)

    override fun setMultipleSelection(multipleProductSelectionData: MultipleProductSelectionData, isChecked: Boolean) =
        viewModel.setItemChecked(multipleProductSelectionData, isChecked)

    override fun onUnitChanged(productSelectionParams: ProductSelectionParams, productUnitData: ProductUnit) =
        viewModel.updateProductUnit(productSelectionParams, productUnitData)

    override fun onInventoryChanged(productSelectionParams: ProductSelectionParams,
                                    inventoryAndForcedPlanData: OrderInventoryAndForcedPlanData) =
        viewModel.updateInventoryPlan(productSelectionParams, inventoryAndForcedPlanData)

    // the product's details, price information and policies: the first commit's host is missing and the view model
    // has no action for them, so this screen does nothing on them
    override fun onProductClicked(productData: Product2) {}
    override fun onProductDetails(productData: Product2) {}
    override fun onProductIdSelected(productId: Long) {}
    override fun onPolicyApplied(productData: Product2, vararg interpretablePolicyType: PlanBenefit) {}
    override fun onProductRemoved(productData: Product2) {}
}
