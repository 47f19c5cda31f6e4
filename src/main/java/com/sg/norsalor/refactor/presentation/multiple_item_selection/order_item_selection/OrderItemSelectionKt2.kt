/*
 * Lays out paged product items for multiple selection in a vertical pager, four items per page, as
 * two rows of two. OrderItemPager reads the paging item count, then for each page takes the items
 * at indices page*4 through page*4+3 and passes them through ShowItemColumn to ItemColumn.
 * ItemColumn stacks up to two SideBySideItems rows, and each cell is drawn by OrderItemContent,
 * which picks a composable from the current window's device type. Empty slots are filled with
 * weighted spacers so the filled cells keep their half-size share. A lazily built item made from
 * the shared sample data closes the file.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.amount.input.CenteredStringText
import app.amount.input.getLocalWindowInfo
import app.amount.input.WindowInfo
import app.callbacks.ProductSelectionListener
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.ProductInventoryData
import app.model4.MultipleProductSelectionData
import app.orderitem.MultipleSelectionSection
import app.orderitem.DrataNoScreen
import app.orderitem.sampleAddress
import app.orderitem.sampleCustomer
import app.orderitem.sampleInvoice
import app.orderitem.sampleMultipleSelectItem
import app.orderitem.sampleProduct
import app.orderitem.sampleProductDetails
import app.pricing.DisplayMode
import products.filter.InventoryInfoType
import java.math.BigDecimal
import app.product.expiry.ItemSelectionViewMode

/**
 * Splits the row width evenly by giving each cell weight 0.5. When secondItem is null, a Spacer
 * with the same weight takes the right half, so the first cell stays at half width instead of
 * stretching across the row.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun SideBySideItems(
    firstItem: MultipleProductItemSelectionUiModel,
    secondItem: MultipleProductItemSelectionUiModel?,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        OrderItemContent(
            item = firstItem,
            viewMode = viewMode,
            multipleSelectionDrataNoType = multipleSelectionDrataNoType,
            callback = callback,
            modifier =
                Modifier
                    .weight(.5f)
                    .fillMaxHeight()
                    .padding(end = 8.dp),
        )

        // The divider is drawn whether or not secondItem exists, so a lone item still has a
        // divider on its right.
        VerticalDivider()

        secondItem?.let {
            OrderItemContent(
                item = it,
                viewMode = viewMode,
                multipleSelectionDrataNoType = multipleSelectionDrataNoType,
                callback = callback,
                modifier =
                    Modifier
                        .weight(.5f)
                        .fillMaxHeight()
                        .padding(end = 8.dp),
            )
        } ?: run { Spacer(Modifier.weight(.5f)) }
    }
}

/**
 * Splits the column height into two rows of weight 0.5 each. The first row is always drawn. The
 * second row, with its divider, appears only when thirdItem is non-null, so fourthItem is shown
 * only if thirdItem is present. Otherwise a Spacer fills the bottom half and keeps the first row
 * at the top.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun ItemColumn(
    firstItem: MultipleProductItemSelectionUiModel,
    secondItem: MultipleProductItemSelectionUiModel?,
    thirdItem: MultipleProductItemSelectionUiModel?,
    fourthItem: MultipleProductItemSelectionUiModel?,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(top = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SideBySideItems(
            firstItem = firstItem,
            secondItem = secondItem,
            viewMode = viewMode,
            multipleSelectionDrataNoType = multipleSelectionDrataNoType,
            callback = callback,
            modifier = Modifier.weight(.5f),
        )

        thirdItem?.let {
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            SideBySideItems(
                firstItem = it,
                secondItem = fourthItem,
                viewMode = viewMode,
                multipleSelectionDrataNoType = multipleSelectionDrataNoType,
                callback = callback,
                modifier = Modifier.weight(.5f),
            )
        } ?: run { Spacer(Modifier.weight(.5f)) }
    }
}

/**
 * The number of pages comes from the pagerState supplied by the caller. That count has to match
 * the paging item count divided by four, rounded up; for example, 10 items need 3 pages.
 */
@Composable
fun OrderItemPager(
    pagerState: PagerState,
    paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
    viewMode: ItemSelectionViewMode,
    pageType: DisplayMode,
    callback: ProductSelectionListener,
) {
    // With no items, centered text fills the screen in place of the pager.
    if (paging.itemCount == 0) {
        CenteredStringText(modifier = Modifier.fillMaxSize())
    } else {
        // Page p reads indices 4p to 4p+3. Indexing paging with brackets also reports the access
        // to the paging library, which lets it load more. itemSnapshotList reads only items that
        // are already loaded, and getOrNull returns null past the end. For example, with 10 items,
        // page 2 gets items 8 and 9, and null for slots 10 and 11.
        VerticalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            // Each page shows a 2x2 grid of up to four items
            ShowItemColumn(
                item1 = paging[(page * 4)]!!,
                item2 = paging.itemSnapshotList.items.getOrNull((page * 4) + 1),
                item3 = paging.itemSnapshotList.items.getOrNull((page * 4) + 2),
                item4 = paging.itemSnapshotList.items.getOrNull((page * 4) + 3),
                viewMode = viewMode,
                multipleSelectionDrataNoType = pageType,
                callback = callback,
            )
        }
    }
}

/**
 * Reads the device type from the window info each time it composes, so a change in device type
 * redraws the cell with a different composable.
 */
@SuppressLint("InvokeDuringComposition")
@Composable
@Suppress("ktlint:standard:function-naming")
fun OrderItemContent(
    item: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {
    val deviceType = getLocalWindowInfo().current.deviceType
    // ReturnDocType and QuotationDocType each map to a cell composable. InvoiceDocType and
    // OrderDocType throw IllegalStateException, so callers must not reach this composable with
    // those types.
    when (deviceType) {
        is WindowInfo.DeviceType.ReturnDocType -> {
            MultipleSelectionSection(item, viewMode, multipleSelectionDrataNoType, callback, modifier)
        }

        is WindowInfo.DeviceType.QuotationDocType -> {
            // DrataNoScreen takes the modifier as its first argument, unlike
            // MultipleSelectionSection, which takes it last.
            DrataNoScreen(modifier, item, viewMode, multipleSelectionDrataNoType, callback)
        }

        is WindowInfo.DeviceType.InvoiceDocType, is WindowInfo.DeviceType.OrderDocType -> throw IllegalStateException("قبل اینجا باید هندل می‌شده. شاید تو امولاتور تو مود تبلت بودی بعد کردیش گوشی")
    }
}

/**
 * A public entry point that passes every argument unchanged to the private ItemColumn.
 * Modifier.Companion is the same empty modifier as Modifier.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
fun ShowItemColumn(
    item1: MultipleProductItemSelectionUiModel,
    item2: MultipleProductItemSelectionUiModel?,
    item3: MultipleProductItemSelectionUiModel?,
    item4: MultipleProductItemSelectionUiModel?,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier.Companion,
) {
    ItemColumn(
        item1,
        item2,
        item3,
        item4,
        viewMode,
        multipleSelectionDrataNoType,
        callback,
        modifier,
    )
}

// Sample item built from the shared sample data
private val defaultItem: MultipleProductItemSelectionUiModel by lazy {
    // Built once, on first read, through lazy. It replaces the sample item's selection data with a
    // product that has no inventory, one price entry and a quantity of one. It also sets a fixed
    // expiry-date string, turns off multiple expiry dates, and adds a product TF model with a
    // single inventory entry and nothing selected.
    sampleMultipleSelectItem().copy(
        multipleProductSelectionData =
            MultipleProductSelectionData(
                selectedProductData =
                    sampleCustomer().copy(
                        inventoryState = InventoryInfoType.NO_INVENTORY,
                        productData =
                            sampleInvoice().apply {
                                // apply changes the object returned by sampleInvoice() before it
                                // is stored as productData, and its prices list becomes a single
                                // entry.
                                prices =
                                    listOf(
                                        sampleProduct().apply {
                                            factor = "9098"
                                            unit = "2"
                                        },
                                    )
                            },
                    ),
                productSelectionParams = sampleProductDetails().copy(quantity = BigDecimal.ONE),
            ),
        expDate = "۱۵۰۵/۵۵/۵۵",
        isMultiExpDate = false,
        productTFUiModel =
            ProductTFUiModel(
                label = "عامل",
                list =
                    listOf(
                        OrderInventoryAndForcedPlanData(
                            ProductInventoryData().apply { detail = sampleAddress() },
                            null,
                        ),
                    ),
                selectedInventoryAndForcedPlan = null,
            ),
    )
}
