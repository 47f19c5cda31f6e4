/*
 * Renders one selectable product row in Compose: renderItemWithActions puts a colored divider
 * beside two equal-width columns, the left from renderSelectableItem and the right from
 * renderItemFooter. Every user action in either column goes to the one ProductSelectionListener
 * passed down. Small private helpers pick the needed piece out of the ui model before calling it.
 * Nothing is stored here, so each call draws only from the item, view mode, display mode and
 * callback it is given.
 */
package app.orderitem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.callbacks.ProductSelectionListener
import app.product.expiry.ItemSelectionViewMode
import app.pricing.DisplayMode
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel

object OrderItemSelectionView {

    /**
     * The list row and its content are stacked 4dp apart. The favorite click and the checkbox
     * reach different listener methods: the first with the inventory plan's product data, the
     * second with the selection data.
     */
    @Composable
    fun renderSelectableItem(
        item: MultipleProductItemSelectionUiModel,
        viewMode: ItemSelectionViewMode,
        multipleSelectionDrataNoType: DisplayMode,
        callback: ProductSelectionListener
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ProductListItem(
                viewMode = viewMode,
                multipleSelectionDrataNoType = multipleSelectionDrataNoType,
                uiModel = item,
                onFavoriteClicked = { checked -> notifyItemCheckedChanged(callback, item, checked) },
                onCheckedChange = { checked -> notifyItemToggled(callback, item, checked) }
            )
            // The details (generic name, supplier) are left out here, while the code shows, one line
            // under the other.
            ProductItemContent(
                item = item,
                callback = callback,
                displayProductDetails = false,
                isProductStringVertical = true,
                showProductId = true
            )
        }
    }

    /**
     * Bound to the favorite click, so a favorite toggle reaches updateFavorite keyed by the plan's
     * product data, not by the selection data.
     */
    private fun notifyItemCheckedChanged(
        callback: ProductSelectionListener,
        item: MultipleProductItemSelectionUiModel,
        checked: Boolean
    ) {
        callback.updateFavorite(item.inventoryPlan.productData, checked)
    }

    /**
     * Bound to the checkbox; it hands the whole selection data and the new checked state to the
     * listener.
     */
    private fun notifyItemToggled(
        callback: ProductSelectionListener,
        item: MultipleProductItemSelectionUiModel,
        checked: Boolean
    ) {
        callback.setMultipleSelection(item.multipleProductSelectionData, checked)
    }



    @Composable
    fun renderItemWithActions(
        item: MultipleProductItemSelectionUiModel,
        viewMode: ItemSelectionViewMode,
        multipleSelectionDrataNoType: DisplayMode,
        callback: ProductSelectionListener,
        modifier: Modifier = Modifier
    ) {
        // IntrinsicSize.Min caps the row at its content's minimum intrinsic height, which gives
        // children that fill the height a definite size to stretch to.
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            coloredVerticalDivider(colorRes = item.itemColor)
            // The caller's modifier is used here, not on the outer row, so it shapes only the area
            // beside the divider.
            Row(
                modifier = modifier
                    .padding(vertical = 8.dp)
                    .padding(end = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both boxes weigh 1f, so they split what is left after the 16dp gap and end
                // padding. For example, 336dp becomes 320 after padding and 304 after the gap,
                // leaving 152dp each.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    renderSelectableItem(item, viewMode, multipleSelectionDrataNoType, callback)
                }
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    renderItemFooter(item, callback)
                }
            }
        }
    }



    /**
     * Stacks measurement, price badges and the selection card 6dp apart, and each of them gets the
     * same callback.
     */
    @Composable
    fun renderItemFooter(item: MultipleProductItemSelectionUiModel, callback: ProductSelectionListener) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            MeasurementItem(
                item = item.multipleProductSelectionData,
                callback = callback
            )
            priceBadges(
                item = item.inventoryPlan,
                onClickPriceInformation = { notifyItemAction(callback, item) }
            )
            ItemSelectionCard(
                item = item,
                callback = callback
            )
        }
    }

    /**
     * Runs on a price-information click and calls onProductRemoved with the plan's product data.
     */
    private fun notifyItemAction(
        callback: ProductSelectionListener,
        item: MultipleProductItemSelectionUiModel
    ) {
        callback.onProductRemoved(item.inventoryPlan.productData)
    }
}
