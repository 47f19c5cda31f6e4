/*
 * Renders one selectable product entry as Compose UI and routes user actions to a
 * ProductSelectionListener. ItemSelectionCard is the outer layout: a colored vertical bar, then a
 * padded row that splits its width between ItemSelectionRow and ItemActions. ItemSelectionRow
 * shows the checkbox and favorite controls above the product details, and ItemActions stacks the
 * inventory measurement, the price badges and an ItemSelectionCard. None of these functions holds
 * state; every change flows out through the listener or through lambdas built from the same item.
 */
package app.orderitem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.callbacks.ProductSelectionListener
import app.pricing.DisplayMode
import app.product.expiry.ItemSelectionViewMode
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel

/**
 * Stacks the checkbox/favorite header above the product details, passing checkbox and favorite
 * toggles straight to the given lambdas so the caller decides what a change means.
 */
@Composable
internal fun ItemSelectionRow(
    item: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    onCheckBoxClicked: (Boolean) -> Unit,
    callback: ProductSelectionListener,
    onFavoriteClicked: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier lands here, so a weight set by a parent row sizes this whole column.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        //CheckBoxAction
        ProductListItem(
            viewMode = viewMode,
            multipleSelectionDrataNoType = multipleSelectionDrataNoType,
            uiModel = item,
            onFavoriteClicked = onFavoriteClicked,
            onCheckedChange = onCheckBoxClicked,
        )
        //ProductDetails
        ProductItemContent(
            item = item,
            callback = callback,
            Modifier,
            false,
            true,
            true,
        )
    }
}

/**
 * Takes its colored bar from item.itemColor, and each callback call is tied to this item's data.
 */
@Composable
internal fun ItemSelectionCard(
    item: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {
    // The outer row always fills the available size; the caller's modifier is not applied here but
    // on the inner row below.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        //VerticalIndicator for multiple selection
        coloredVerticalDivider(colorRes = item.itemColor)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Top 8dp and end 16dp padding are added after the caller's modifier.
            Row(
                modifier = modifier.padding(top = 8.dp, end = 16.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Checkbox changes go to setMultipleSelection with multipleProductSelectionData,
                // and favorite changes go to updateFavorite with the product data from
                // inventoryPlan.
                ItemSelectionRow(
                    item = item,
                    viewMode = viewMode,
                    multipleSelectionDrataNoType = multipleSelectionDrataNoType,
                    onCheckBoxClicked = { checked ->
                        callback.setMultipleSelection(item.multipleProductSelectionData, checked)
                    },
                    callback = callback,
                    onFavoriteClicked = { isFavorite ->
                        callback.updateFavorite(item.inventoryPlan.productData, isFavorite)
                    },
                    modifier = Modifier.weight(1f)
                )
                // With both children weighted 1f, each gets half the width left after the 16dp
                // spacing.
                ItemActions(
                    item = item,
                    callback = callback,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Built from the same item and listener, so every nested control reports to one callback.
 */
@Composable
internal fun ItemActions(
    item: MultipleProductItemSelectionUiModel,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier
) {
    // The price-badge tap calls onProductRemoved with the item's product data.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        //Inventory
        MeasurementItem(
            item = item.multipleProductSelectionData,
            callback = callback
        )
        //priceBadges
        priceBadges(
            item = item.inventoryPlan,
            onClickPriceInformation = { callback.onProductRemoved(item.inventoryPlan.productData) },
        )
        // priceInfo
        ItemSelectionCard(
            item = item,
            callback = callback
        )
    }
}
