/*
 * Renders one product row of a multiple-selection list. The row shows a colored stripe, a checkbox
 * header, the product content with a measurement control, price badges and a selection card. Every
 * user action is passed to the ProductSelectionListener through small private helpers. The only
 * local state is whether the unit picker sheet is open: the measurement control opens it, and
 * picking a unit or dismissing the sheet closes it. Tapping anywhere on the row clears focus.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.orderitem

import com.sg.norsalor.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.amount.input.ItemPickerSheet
import app.callbacks.ProductSelectionListener
import app.model2.ProductUnit
import app.pricing.DisplayMode
import app.product.expiry.ItemSelectionViewMode
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel

@Composable
fun MultipleSelectionSection(
    uiModel: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
) {
    // Used to clear focus with force = true when the row is tapped, so an editable field inside
    // the row gives up focus.
    val focusManager = LocalFocusManager.current
    // The flag lives in remember, so it survives recomposition but not the loss of this
    // composition.
    val unitSheetShown = remember { mutableStateOf(false) }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = modifier
            .height(IntrinsicSize.Min)
            .clickable { focusManager.clearFocus(true) }
    ) {
        coloredVerticalDivider(uiModel.itemColor)

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The first lambda reaches updateFavorite through onSelectAllChanged. onCheckedChange
            // reaches setMultipleSelection.
            ProductListItem(
                viewMode,
                multipleSelectionDrataNoType,
                uiModel,
                { onSelectAllChanged(callback, uiModel, it) },
                onCheckedChange = { onItemSelectedChanged(callback, uiModel, it) })

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(start = 8.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // A weight of 1f gives the content the width that is left, so MeasurementItem
                    // keeps its natural width at the end.
                    ProductItemContent(
                        uiModel,
                        callback,
                        Modifier.weight(1f),
                        false,
                        true,
                        true,
                        isEditable = true
                    )

                    MeasurementItem(
                        item = uiModel.multipleProductSelectionData,
                        callback = callback,
                        onChangeMeasurementUnitClicked = { unitSheetShown.value = true }
                    )
                }

                // A tap on the price information goes through selectAllItems, which hands the
                // product data to onProductRemoved.
                priceBadges(
                    item = uiModel.inventoryPlan,
                    onClickPriceInformation = { selectAllItems(callback, uiModel) }
                )

                // Inside the Column, the weighted spacer takes any spare height and pushes the
                // selection card to the bottom.
                Spacer(modifier = Modifier.weight(1f))

                ItemSelectionCard(
                    item = uiModel,
                    callback = callback
                )
            }

            // The sheet is composed only while the flag is true. Setting the flag to false removes
            // it on the next recomposition.
            if (unitSheetShown.value) {
                ItemPickerSheet(
                    stringResource(R.string.select_unit),
                    uiModel.inventoryPlan.productData.units.onEach { it.setProduct(uiModel.inventoryPlan.productData) },
                    { it.autoCompleteText },
                    { onItemChosen(callback, uiModel, unitSheetShown, it) },
                    { unitSheetShown.value = false }
                )
            }
        }
    }
}

private fun selectAllItems(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel
) {
    callback.onProductRemoved(uiModel.inventoryPlan.productData)
}

private fun onItemChosen(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    unitSheetShown: MutableState<Boolean>,
    productUnit: ProductUnit
) {
    // The chosen unit is reported with the row's selection params first, and only then is the
    // sheet closed.
    callback.onUnitChanged(uiModel.multipleProductSelectionData.productSelectionParams, productUnit)
    unitSheetShown.value = false
}

private fun onSelectAllChanged(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    isChecked: Boolean
) {
    callback.updateFavorite(uiModel.inventoryPlan.productData, isChecked)
}

private fun onItemSelectedChanged(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    isChecked: Boolean
) {
    callback.setMultipleSelection(uiModel.multipleProductSelectionData, isChecked)
}
