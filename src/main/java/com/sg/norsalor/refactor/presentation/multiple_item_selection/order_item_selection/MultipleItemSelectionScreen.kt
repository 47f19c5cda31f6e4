/*
 * Shows a multi-item selection screen by passing view model state and callbacks to
 * OrderItemSelectionScreen.MainContent. The public function only forwards its arguments to a
 * private renderer. The renderer collects the view model's UI state with lifecycle awareness,
 * reads the current value, and decides from two ReadinessChecks calls whether prices show. It
 * passes view model method references as the callbacks, so user actions go back into the same view
 * model that supplies the state.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.LazyPagingItems
import app.state.ReadinessChecks

object MultipleItemSelectionScreen {

    @Composable
    fun displayContent(
        viewModel: MultipleItemSelectionViewModel,
        onConfirmButtonClicked: (List<MultipleProductItemSelectionUiModel>) -> Unit,
        items: LazyPagingItems<MultipleProductItemSelectionUiModel>,
        launchFilterAndSortActivity: () -> Unit,
    ) {
        renderContent(viewModel, onConfirmButtonClicked, items, launchFilterAndSortActivity)
    }

    @Composable
    private fun renderContent(
        viewModel: MultipleItemSelectionViewModel,
        onConfirmButtonClicked: (List<MultipleProductItemSelectionUiModel>) -> Unit,
        items: LazyPagingItems<MultipleProductItemSelectionUiModel>,
        launchFilterAndSortActivity: () -> Unit,
    ) {
        // Collection stops while the lifecycle is below STARTED, the default minimum state, and
        // each new emission recomposes this function.
        val rawState = viewModel.getUiState().collectAsStateWithLifecycle()
        val state = unwrapState(rawState)

        // Prices show if either check passes, so quota viewing allowed with inventory viewing
        // denied still gives true.
        val showPrices = ReadinessChecks.canViewInventoryRemaining() || ReadinessChecks.canViewProductsQuota()

        OrderItemSelectionScreen.MainContent(
            uiState = state,
            items = items,
            products = viewModel.getDrataNoItems(),
            onFilterQueryChanged = viewModel::updateFilterText,
            onConfirmButtonClicked = onConfirmButtonClicked,
            launchFilterAndSortActivity = launchFilterAndSortActivity,
            showPrices = showPrices,
            openQuotasDialog = viewModel::openQuotasDialog,
            observeResult = viewModel::receiveInventory,
            addTag = viewModel::addTag,
            removeTag = viewModel::removeTag,
            getFirstPriceText = viewModel::getFirstPriceText,
            onOnlySelectedChanged = viewModel::setOnlySelected,
            onViewModeChanged = viewModel::setViewMode,
            currentPageIndex = viewModel.getPageIndex().value,
            onCurrentPageIndexChanged = viewModel::setPageIndex
        )
    }

    /**
     * Reading value during composition subscribes the caller, so later state changes recompose
     * renderContent.
     */
    private fun unwrapState(state: State<MultipleOrderItemSelectionUiState>) = state.value

}
