/*
 * Renders a paged list of multiple-product selection items in a Compose LazyColumn.
 * OrderItemSelectionList shows a centered text when the pager holds no items; otherwise buildItems
 * emits one row per item, keyed by product id, followed by a footer for the append load state.
 * Each row goes through renderPagedItem, which picks a renderer by the window info's device type
 * and wraps it in ProductsListPager. Rows cast the local context to
 * MultipleOrderItemSelectionActivity2, so the list only works when hosted by that activity.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import components.ErrorRetryView
import app.amount.input.CenteredStringText
import app.amount.input.getLocalWindowInfo
import app.amount.input.WindowInfo
import app.orderitem.OrderItemRow
import app.orderitem.OrderItemSelectionView
import app.pricing.DisplayMode
import app.product.expiry.ItemSelectionViewMode

@Composable
fun OrderItemSelectionList(
    listState: LazyListState,
    paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
    pageType: DisplayMode,
    viewMode: ItemSelectionViewMode,
    modifier: Modifier = Modifier,
    onClickEditProduct: (isCurrentProduct: Boolean, selected: MultipleProductItemSelectionUiModel) -> Unit
) {
    // Zero items, including the moment before the first page arrives, shows the text instead of
    // the list, so no append footer appears then.
    if (paging.itemCount == 0) CenteredStringText(Modifier.fillMaxSize())
    else {
        LazyColumn(modifier, listState) {
            buildItems(paging, listState, pageType, viewMode, onClickEditProduct)
        }
    }
}

private fun LazyListScope.buildItems(
    paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
    listState: LazyListState,
    pageType: DisplayMode,
    viewMode: ItemSelectionViewMode,
    onClickEditProduct: (isCurrentProduct: Boolean, selected: MultipleProductItemSelectionUiModel) -> Unit
) {
    // The key uses the product id with !!, so every loaded item needs a non-null id; duplicate ids
    // would give duplicate keys, which LazyColumn rejects at runtime.
    items(paging.itemCount, paging.itemKey{it.multipleProductSelectionData.selectedProductData.productData.id!!}) {
        renderPagedItem(paging, it, listState, pageType, viewMode, onClickEditProduct)
    }
    // Only the append state is checked, so the footer reflects loading further pages after the
    // last row.
    when (val append = paging.loadState.append) {
        is LoadState.Error -> item {
            val state = append.error
            // The full stack trace becomes the shown message; retry asks the pager to repeat the
            // failed load.
            val errorMessage = state.stackTraceToString()
            ErrorRetryView(errorMessage, paging::retry)
        }
        LoadState.Loading -> item { CircularProgressIndicator() }
        is LoadState.NotLoading -> {
            //no op
        }
    }
}

@Composable
private fun LazyItemScope.renderPagedItem(
    paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
    it: Int,
    listState: LazyListState,
    pageType: DisplayMode,
    viewMode: ItemSelectionViewMode,
    onClickEditProduct: (isCurrentProduct: Boolean, selected: MultipleProductItemSelectionUiModel) -> Unit
) {
    // Indexing the pager also tells it which item is being viewed so it can load nearby pages; a
    // null placeholder would crash on !!.
    val pagedItem = paging[it]!!
    // Invoice and return types get OrderItemRow with an edit callback, while order and quotation
    // types get renderItemWithActions without one.
    when (getLocalWindowInfo().current.deviceType) {
        WindowInfo.DeviceType.InvoiceDocType,
        WindowInfo.DeviceType.ReturnDocType -> {
            ProductsListPager(pagedItem, it, listState) { info ->
                OrderItemRow(
                    info,
                    pageType,
                    viewMode,
                    LocalContext.current as MultipleOrderItemSelectionActivity2,
                    {
                        // The product counts as current when the pager's shown info has the same
                        // description as the paged item, compared by description rather than id.
                        onClickEditProduct(
                            pagedItem.productDescription == info.productDescription,
                            info
                        )
                    }
                )
            }
        }

        WindowInfo.DeviceType.OrderDocType,
        WindowInfo.DeviceType.QuotationDocType -> {
            ProductsListPager(pagedItem, it, listState) { info ->
                OrderItemSelectionView.renderItemWithActions(
                    info,
                    viewMode,
                    pageType,
                    LocalContext.current as MultipleOrderItemSelectionActivity2
                )
            }
        }
    }

    // The last index gets no divider; with 5 items, only indices 0 to 3 are followed by one.
    if (it != paging.itemCount - 1) {
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}
