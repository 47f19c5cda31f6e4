/*
 * Builds the body of the order item selection screen: an optional row of category chips, an
 * optional selected-items label and a bottom action bar. Every input comes through the
 * constructor. The visibility flags and the selected category are MutableState objects owned by
 * the caller, so writes made here are seen wherever the caller reads them. Content reads uiState
 * on each composition, and the bar's actions hand control back to the caller through its lambdas.
 * Each category chip is drawn by CategoryItemContent or by CategoryTagItemContent, depending on
 * whether one of that category's tags is currently selected.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.amount.input.getLocalWindowInfo
import app.amount.input.isLandscape
import app.icons.Icons2
import app.icons.FilterAlt
import app.icons.group
import app.icons.MultiSelect
import app.menu.BottomBar
import app.menu.MenuItem2
import app.model2.Attribute
import app.model2.ContactProfile
import app.pricing.DisplayMode
import app.product.expiry.ItemSelectionViewMode
import com.sg.norsalor.R

/**
 * uiState and paging are fixed for each instance, so Content shows what they held when this object
 * was built.
 */
internal class OrderItemSelectionContent(
    private val uiState: MultipleOrderItemSelectionUiState,
    private val selectionLabel: String,
    private val paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
    private val showCategoriesRow: MutableState<Boolean>,
    private val showCategorySheet: MutableState<Boolean>,
    private val selectedCategory: MutableState<ContactProfile?>,
    private val showOrHideSelectedProducts: (Boolean) -> Unit,
    private val onConfirmButtonClicked: (List<MultipleProductItemSelectionUiModel>?) -> Unit,
    private val launchFilterAndSortActivity: () -> Unit,
    private val clearTagCategory: (Attribute) -> Unit,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The row needs both a non-empty category list and the caller's row flag. The flag is
            // read through isDetailsSheetVisible, the same reader that toggleCategoriesRow
            // negates, so the toggle flips exactly what this check sees.
            if (uiState.filteredCategories.isNotEmpty() && isDetailsSheetVisible(showCategoriesRow)) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    categoriesListContent(
                        uiState,
                        showCategorySheet,
                        selectedCategory,
                        clearTagCategory,
                    )
                }
            }
            // The label appears only when it is non-empty, the view mode is not MULTI_IMAGE_MODE
            // and the window is not landscape. For example, a portrait list with a label shows it,
            // while the same list in landscape shows nothing.
            if (selectionLabel.isNotEmpty() && uiState.viewMode != ItemSelectionViewMode.MULTI_IMAGE_MODE && getLocalWindowInfo().current.isLandscape().not()) {
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 4.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The resource string is used as a format pattern, and the label is its only
                    // argument.
                    Text(
                        text = stringResource(R.string.selected_label_format)
                            .format(selectionLabel),
                        color = Color(0xFF151515),
                    )
                }
            }
            // The order of the adds is the order BottomBar receives: confirm first, then
            // categories (optional), then filter, then selected products.
            val menuItems =
                buildList {
                    // Confirm passes paging.itemSnapshotList.items, which holds only the items
                    // loaded so far, not every item the pager could load. The argument is never
                    // null here, although the callback type allows it.
                    add(
                        MenuItem2.PrimaryAction(
                            title = stringResource(R.string.all_operations_confirm),
                            icon = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                            onClick = { onConfirmButtonClicked.invoke(paging.itemSnapshotList.items) },
                            enabled = uiState.confirmIsEnabled,
                        ),
                    )

                    // This action is added under the same non-empty condition as the chip row. Its
                    // badge marks that at least one tag is selected, and null tags count as none.
                    if (uiState.filteredCategories.isNotEmpty()) {
                        add(
                            MenuItem2.AlwaysShown(
                                icon = Icons2.group,
                                title = stringResource(R.string.nav_header_title_categories),
                                onClick = { toggleCategoriesRow(showCategoriesRow) },
                                hasBadge = !uiState.productRequestData.tags.isNullOrEmpty(),
                            ),
                        )
                    }

                    // Unlimited catalogs get the plain filter title, and every other catalog type
                    // gets the filter-and-sort title. The click only launches the activity, and
                    // the badge comes straight from uiState.
                    add(
                        MenuItem2.AlwaysShown(
                            icon = Icons2.FilterAlt,
                            title = stringResource(
                                if (uiState.productRequestData.catalogType == DisplayMode.Unlimited) {
                                    R.string.filter
                                } else {
                                    R.string.filter_and_sort
                                },
                            ),
                            onClick = { launchFilterAndSortActivity.invoke() },
                            hasBadge = uiState.showFilterBadge,
                        ),
                    )

                    // This action works as a toggle: the click requests the opposite of
                    // onlySelectedItem. While that flag is on, the title switches to
                    // title_invoice_details and the badge is lit.
                    add(
                        MenuItem2.AlwaysShown(
                            icon = Icons2.MultiSelect,
                            title = stringResource(
                                if (uiState.productRequestData.onlySelectedItem) {
                                    R.string.title_invoice_details
                                } else {
                                    R.string.selected_products
                                },
                            ),
                            onClick = { showOrHideSelectedProducts.invoke(!uiState.productRequestData.onlySelectedItem) },
                            hasBadge = uiState.productRequestData.onlySelectedItem,
                        ),
                    )
                }

            BottomBar(menuItems)
        }
    }

    /**
     * Emits one lazy item per filtered category, in list order. Its parameters carry the same
     * values as the constructor properties they shadow.
     */
    private fun LazyListScope.categoriesListContent(
        uiState: MultipleOrderItemSelectionUiState,
        showCategorySheet: MutableState<Boolean>,
        selectedCategory: MutableState<ContactProfile?>,
        clearTagCategory: (Attribute) -> Unit,
    ) {
        // The selected-id list is rebuilt for every tag tested, and null tags are treated as no
        // selection.
        for (category in uiState.filteredCategories) {
            // First tag of this category that is among the currently selected tags, if any
            val selectedTag = category.tags.firstOrNull { tag ->
                (uiState.productRequestData.tags ?: emptyList()).map { it.id }.contains(tag.id)
            }
            // Example: a category with tag ids 3 and 5 and selected ids 5 and 9 matches tag 5, so
            // CategoryTagItemContent renders it. If both 3 and 5 were selected, only tag 3, the
            // first match, would be shown.
            if (selectedTag == null) {
                item {
                    with(CategoryItemContent(category, showCategorySheet, selectedCategory)) {
                        Content()
                    }
                }
            } else {
                item {
                    with(
                        CategoryTagItemContent(
                            selectedTag,
                            uiState,
                            showCategorySheet,
                            category,
                            selectedCategory,
                            clearTagCategory,
                        ),
                    ) {
                        Content()
                    }
                }
            }
        }
    }

    /**
     * Flips the caller's row flag by writing the negation of its current reading. Compose then
     * recomposes whatever reads that state, including the row check in Content.
     */
    private fun toggleCategoriesRow(showCategoriesRow: MutableState<Boolean>) {
        writeCategoriesRowVisible(showCategoriesRow, !isDetailsSheetVisible(showCategoriesRow))
    }
}
