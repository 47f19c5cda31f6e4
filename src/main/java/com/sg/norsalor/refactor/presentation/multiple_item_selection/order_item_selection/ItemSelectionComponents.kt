package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.amount.input.SearchField
import app.icons.Icons2
import app.icons.Multi_Image_Mode
import app.icons.ViewStack
import app.product.expiry.ItemSelectionViewMode

/**
 * The item selection's top bar and search bar, as OrderItemSelectionComposables calls them (the first commit has
 * them nowhere): the plainest that the calls need.
 */
object ItemSelectionComponents {

    /** Back, the title, the list toggle and the view modes (ViewModeSelector). */
    @Composable
    fun renderTopBar(
        viewMode: ItemSelectionViewMode,
        isListMode: Boolean,
        onToggleList: () -> Unit,
        onBack: () -> Unit,
        onSlotChange: (ItemSelectionViewMode) -> Unit,
        title: String,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = OrderItemSelectionComposables.closeIcon)
            Text(title, Modifier.weight(1f))
            IconButton(onClick = onToggleList, enabled = !isListMode) {
                Icon(Icons2.ViewStack, contentDescription = ItemSelectionViewMode.LIST_MODE.name)
            }
            ViewModeSelector(listOf(ItemSelectionViewMode.SINGLE_IMAGE_MODE to Icons2.ViewStack,
                ItemSelectionViewMode.MULTI_IMAGE_MODE to Icons2.Multi_Image_Mode), onSlotChange, viewMode).content()
        }
    }

    /** The query field with a search button. */
    @Composable
    fun SearchBar(
        searchQuery: String,
        onSearchQueryChange: (String) -> Unit,
        onSearch: () -> Unit,
        modifier: Modifier = Modifier,
    ) {
        SearchField(searchQuery, onSearchQueryChange, modifier,
            trailingIcon = { IconButton(onClick = onSearch, content = OrderItemSelectionComposables.iconSlot) })
    }
}
