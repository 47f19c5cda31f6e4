package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.model2.Attribute
import app.model2.ContactProfile
import app.product.expiry.ItemSelectionViewMode
import app.model2.DrataNoItem

/**
 * The item selection's body (the plainest its caller needs): the filter text, the paged products (ProductsListPager)
 * with their quantity (+ / - through the host's view model, as the rows of OrderItemSelectionList reach their
 * host), and the first commit's bottom bar (OrderItemSelectionContent: confirm, filter and sort, selected products).
 * Needs the app theme's window info (AppTheme.ThemedContent).
 */
object OrderItemSelectionScreen {

    @Composable
    fun MainContent(
        uiState: MultipleOrderItemSelectionUiState,
        items: LazyPagingItems<MultipleProductItemSelectionUiModel>,
        products: List<DrataNoItem>,
        onFilterQueryChanged: (String) -> Unit,
        onConfirmButtonClicked: (List<MultipleProductItemSelectionUiModel>) -> Unit,
        launchFilterAndSortActivity: () -> Unit,
        showPrices: Boolean,
        openQuotasDialog: (Activity) -> Unit,
        observeResult: (Activity) -> Unit,
        addTag: (Attribute) -> Unit,
        removeTag: (Attribute) -> Unit,
        getFirstPriceText: (LazyPagingItems<MultipleProductItemSelectionUiModel>) -> String,
        onOnlySelectedChanged: (Boolean) -> Unit,
        onViewModeChanged: (ItemSelectionViewMode) -> Unit,
        currentPageIndex: Int,
        onCurrentPageIndexChanged: (Int) -> Unit,
    ) {
        val host = LocalContext.current as MultipleOrderItemSelectionActivity2
        var query by remember { mutableStateOf("") }
        Column {
            OutlinedTextField(value = query, onValueChange = { query = it; onFilterQueryChanged(it) },
                modifier = Modifier.fillMaxWidth().padding(8.dp))
            OrderItemSelectionList(rememberLazyListState(), items, uiState.productRequestData.catalogType, uiState.viewMode,
                Modifier.weight(1f)) { _, _ -> }
            // the first commit's bottom bar: the categories row, the selected caption, confirm, filter, selected products
            OrderItemSelectionContent(uiState, products.size.toString(), items, remember { mutableStateOf(false) },
                remember { mutableStateOf(false) }, remember { mutableStateOf<ContactProfile?>(null) }, onOnlySelectedChanged,
                { onConfirmButtonClicked(it.orEmpty()) }, launchFilterAndSortActivity, removeTag).Content()
        }
    }
}
