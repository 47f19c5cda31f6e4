/*
 * Renders paged selection items in a vertical pager, one product per page, and sends every user
 * action to a single ProductSelectionListener. For each page, OrderItemSelectionPager reads the
 * device type from the local window info and wraps either OrderItemContent or ItemSelectionCard in
 * ProductsPager. OrderItemContent stacks a colored divider, the details body, a scrollable header,
 * price and content block, optional tracking factors and OrderItemSummary. OrderItemSummary keeps
 * the chosen unit and the unit filter text as local state, while the amount, fee and discount come
 * from the item's selectionParams and go back through the listener. ProductDetailHeader shows
 * label/value pairs built by buildSummaryPairs.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import app.amount.input.AmountInput
import app.amount.input.CenteredStringText
import app.amount.input.AutoCompleteSelector
import app.amount.input.getLocalWindowInfo
import app.amount.input.WindowInfo.DeviceType
import app.icons.Icons2
import app.icons.InformationCircleOutline
import app.menu.Tooltipable
import app.model2.SelectedProductData2
import app.orderitem.ItemSelectionCard
import orderitem.ItemSelectionDetailsBody
import app.orderitem.PriceBadges
import app.orderitem.ProductItemContent
import orderitem.SelectionItemDetails
import app.orderitem.TrackingFactorSection
import app.orderitem.coloredHorizontalDivider
import app.callbacks.ProductSelectionListener
import app.pricing.DisplayMode
import config.ExtraField
import app.product.expiry.ItemSelectionViewMode
import utils.toAmount
import com.sg.norsalor.refactor.presentation.medical_spec.SpecPairItem

@Composable
fun OrderItemSelectionPager(
    pagerState: PagerState,
    paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {
    // With no items the pager is never built, and a centered placeholder text fills the available
    // space instead.
    if (paging.itemCount == 0) {
        CenteredStringText(modifier = Modifier.fillMaxSize())
    } else {
        // derivedStateOf makes readers recompose only when this boolean flips, not on every scroll
        // frame. It is true only once scrolling has stopped on the last index, e.g. pageCount 5
        // and currentPage 4.
        val isLastPage by remember {
            derivedStateOf {
                !pagerState.isScrollInProgress && pagerState.currentPage == pagerState.pageCount - 1
            }
        }

        // Snap onto the last page once the pager has settled there
        LaunchedEffect(isLastPage) {
            // The effect restarts on each change of isLastPage, so the scroll runs only when the
            // value turns true; runs started by a change to false do nothing.
            if (isLastPage) {
                pagerState.scrollToPage(pagerState.pageCount - 1)
            }
        }

        // Each pageNumber indexes straight into the LazyPagingItems, and reading an item that way
        // also lets the Paging library load further pages as the user nears the end.
        VerticalPager(
            state = pagerState,
            modifier = modifier.fillMaxSize(),
            pageSpacing = 16.dp,
        ) { pageNumber ->

            val item = paging[pageNumber]!!
            // Invoice and return types get the full OrderItemContent, while order and quotation
            // types get the compact ItemSelectionCard followed by a divider.
            when (getLocalWindowInfo().current.deviceType) {
                DeviceType.InvoiceDocType,
                DeviceType.ReturnDocType,
                    -> {
                    ProductsPager(item, pageNumber, pagerState) {
                        OrderItemContent(
                            item = it,
                            viewMode = viewMode,
                            multipleSelectionDrataNoType = multipleSelectionDrataNoType,
                            callback = callback
                        )
                    }
                }

                DeviceType.OrderDocType,
                DeviceType.QuotationDocType,
                    -> {
                    // SpaceBetween pushes the divider to the bottom of the page whenever the card
                    // leaves spare height.
                    Column(
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier
                            .fillMaxSize(),
                    ) {
                        ProductsPager(item, pageNumber, pagerState) {
                            ItemSelectionCard(
                                it,
                                viewMode,
                                multipleSelectionDrataNoType,
                                callback
                            )
                        }
                        HorizontalDivider(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                        )
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OrderItemContent(
    item: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {

    // The inner weighted column takes the leftover height, so the fixed parts above and below it
    // stay in place while only the middle block scrolls.
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp),
    ) {
        coloredHorizontalDivider(itemColor = item.itemColor)
        // Two selection callbacks are passed: the positional lambda reports the product from
        // inventoryPlan, and onSelectionChange reports the whole multipleProductSelectionData.
        ItemSelectionDetailsBody(viewMode,
            multipleSelectionDrataNoType, item,
            { checked -> callback.onSelectionChangeByNumber(item.inventoryPlan.product, checked) },
            onSelectionChange = { checked -> callback.onSelectionChange(item.multipleProductSelectionData, checked) }
        )
        // weight(1f) must come before verticalScroll so the scroll area has a bounded height,
        // keeping the summary below it visible.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            ProductDetailHeader(item.inventoryPlan) {
                callback.onShowProductDetailRequested(item.inventoryPlan.product)
            }
            PriceBadges(item.inventoryPlan,
                onShowPricingStrategies = { callback.onShowPricingStrategies(item.inventoryPlan.product) }
            )
            ProductItemContent(item, callback)
        }
        Spacer(Modifier.height(8.dp))
        // The section appears only when the model exists and has at least one tracking factor; a
        // null or empty list skips it, and the two spacers around it still leave a 16 dp gap.
        if ((item.productTFUiModel != null) && (!item.productTFUiModel.trackingFactors.isNullOrEmpty())) {
            // Tapping a tracking factor reports it together with the current selectionParams
            // through onSelectionChangeByCount.
            TrackingFactorSection(item.productTFUiModel,
                item.inventoryPlan.quantity,
                item.inventoryPlan.unit,
                onClick = { trackingFactor ->
                    callback.onSelectionChangeByCount(
                        item.multipleProductSelectionData.selectionParams,
                        trackingFactor
                    )
                })
        }
        Spacer(Modifier.height(8.dp))
        OrderItemSummary(
            uiModel = item,
            callback = callback,
        )
    }
}

@ExperimentalFoundationApi
@Composable
fun OrderItemSummary(
    uiModel: MultipleProductItemSelectionUiModel,
    callback: ProductSelectionListener,
) {
    val item = uiModel.inventoryPlan
    // The initial unit is the one whose id matches selectionParams.unit, or else the
    // inventoryPlan's unit id, or else the first unit. For example, with a null params unit and a
    // plan unit with id 3, the unit with id 3 is chosen; if nothing matches, the first unit is
    // used, and an empty list gives null.
    var selectedUnit by rememberSaveable {
        val units = item.product.units
        val itemUnit = item.unit
        mutableStateOf(
            units.firstOrNull { unit ->
                unit.getId() == (uiModel.multipleProductSelectionData.selectionParams.unit
                    ?.getId() ?: itemUnit?.getId())
            } ?: units.firstOrNull())
    }
    // The filter query uses remember rather than rememberSaveable, so unlike selectedUnit it is
    // not restored after recreation.
    var unitText by remember {
        mutableStateOf("")
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Each unit gets the product set on it, and the list is then filtered to names containing
        // the query, ignoring case; an empty query keeps every unit. On selection the local state
        // is updated before the listener is told.
        Tooltipable(tooltipText = stringResource(2131888242),
            modifier = Modifier.weight(1f),
            content = {
                AutoCompleteSelector(items = item.product.units.onEach { it.setProduct(item.product) }
                    .filter { it.name.contains(unitText, ignoreCase = true) },
                    label = stringResource(
                        2131888242
                    ),
                    selectedItem = selectedUnit,
                    onItemSelected = { unit ->
                        selectedUnit = unit
                        callback.onUnitChange(uiModel.multipleProductSelectionData.selectionParams, unit!!)
                    },
                    onQueryChanged = { unitText = it })

            })
        Spacer(Modifier.width(8.dp))
        // The field shows selectionParams.amount run through toAmount. The amount and fee handlers
        // report the current params or data rather than the typed value, while a discount change
        // sends a copy of the params carrying the new discount.
        AmountInput(
            value = toAmount(uiModel.multipleProductSelectionData.selectionParams.amount),
            onValueChange = {
                callback.amountChange(uiModel.multipleProductSelectionData.selectionParams)
            },
            onFeeChange = {
                callback.onFeeChanged(uiModel.multipleProductSelectionData)
            },
            onDiscountChange = {
                callback.onDiscountChanged(
                    uiModel.multipleProductSelectionData.selectionParams.copy(discount = (it))
                )
            },
            modifier = Modifier
                .height(48.dp)
                .requiredWidthIn(max = 120.dp),
        )
    }
}

@Composable
private fun ProductDetailHeader(item: SelectedProductData2, onClickProductDetail: () -> Unit) {
    // The pairs are built during composition because buildSummaryPairs reads string resources.
    val specs = buildSummaryPairs(item)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The text and the icon invoke the same callback, so either one opens the product detail.
        Text(
            text = stringResource(2131888239),
            modifier = Modifier.clickable {
                onClickProductDetail()
            },
            style = LocalTextStyle.current.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline,
            )
        )
        Spacer(modifier = Modifier.width(8.dp))
        Icon(
            imageVector = Icons2.InformationCircleOutline,
            contentDescription = "information icon",
            modifier = Modifier.clickable {
                onClickProductDetail()
            }
        )
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The even-index flag alternates rows: indices 0 and 2 pass true, while 1 and 3 pass
        // false.
        specs.forEachIndexed { index, spec ->
            SpecPairItem(spec, index % 2 == 0)
        }
    }
}

@Composable
private fun buildSummaryPairs(item: SelectedProductData2): List<Pair<String, String>> {
    // Pairs are added in a fixed order: the details value, packing price, base2Price if present,
    // then warehouse and tax when enabled.
    val pairs = mutableListOf<Pair<String, String>>()

    // The label is cut at the first colon, and substringBefore returns the whole string when there
    // is no colon. A null result skips this pair entirely.
    SelectionItemDetails(item)?.substringBefore(":")?.let { label ->
        pairs.add(label to item.product.detailValue)
    }
    pairs.add(
        stringResource(
            2131888757
        ).substringBefore(":") to item.product.packingPrice
    )

    // base2Price is listed only when it is neither null nor an empty string.
    if (item.product.base2Price != null && item.product.base2Price != "") {
        pairs.add(
            stringResource(
                2131887490
            ).substringBefore(":") to item.product.base2Price
        )
    }

    // When ExtraField is enabled, the warehouse and tax pairs are appended after the price rows.
    if (ExtraField.isEnabled()) {
        pairs.add(stringResource(2131887084).substringBefore(":") to item.warehouse)
        pairs.add(stringResource(2131888960).substringBefore(":") to item.tax)
    }

    return pairs
}
