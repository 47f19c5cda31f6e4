/*
 * Composables that lay out one selected product in a multi-item order screen and a searchable
 * inventory picker. DrataNoScreen places a colored divider beside a column holding an action row,
 * an ItemRow with price badges and an optional description, and an ItemSelectionCard at the
 * bottom. User actions are not handled here: small private helpers pass each one to a
 * ProductSelectionListener. A remembered boolean state decides whether the unit picker sheet is
 * open. Clicking the unit control sets it, and both choosing a unit and dismissing the sheet clear
 * it.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.orderitem

import app.amount.input.LabeledValueRow
import app.amount.input.ItemPickerSheet
import app.amount.input.SearchableSheet
import app.menu.Tooltipable
import app.model2.SelectedProductData2
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.ProductUnit
import app.model4.ForcedProductPlanData
import app.model4.MultipleProductSelectionData
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sg.norsalor.R
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel
import java.math.BigDecimal
import app.product.expiry.ItemSelectionViewMode
import app.callbacks.ProductSelectionListener
import app.pricing.DisplayMode

/**
 * Built on first access and then reused by every later read for the life of the process.
 */
private val sampleUiModel by lazy { createSampleUiModel() }

/**
 * Passes the new checked value, together with the item's selection data, to the listener's
 * setMultipleSelection.
 */
private fun onSelectionChanged(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    it: Boolean,
) =
    callback.setMultipleSelection(uiModel.multipleProductSelectionData, it)

/**
 * Every row is drawn by InventoryRow with the same forced plan and unit. isEditable only decides
 * whether the auto-complete code is shown. Each query change goes straight to filter, so the
 * visible results change only when the caller supplies a new items list.
 */
@Composable
fun ItemSelectionDialog(
    productInventoryLabel: String,
    items: List<OrderInventoryAndForcedPlanData>,
    forcedPlanData: ForcedProductPlanData?,
    productUnit: ProductUnit?,
    onItemClick: (OrderInventoryAndForcedPlanData) -> Unit,
    filter: (String) -> Unit,
    onDismiss: () -> Unit,
    isEditable: Boolean,
) = SearchableSheet(
    bottomSheetTitle = productInventoryLabel,
    items = items,
    itemContent = { modifier, it ->
        InventoryRow(
            inventory = it,
            forcedProductPlan = forcedPlanData,
            showAutoCompleteCode = isEditable,
            unit = productUnit,
            modifier = modifier
        )
    },
    onItemClick = { invokeItemClick(onItemClick, it) },
    onDismiss = onDismiss,
    onQueryChange = filter
)

private fun invokeItemClick(onItemClick: (OrderInventoryAndForcedPlanData) -> Unit, it: OrderInventoryAndForcedPlanData) {
    onItemClick.invoke(it)
}

/**
 * The sample shows the gift policy and one respite, with a quantity and an expiry date.
 */
private fun createSampleUiModel() =
    sampleMultipleSelectItem().copy(
        multipleProductSelectionData = MultipleProductSelectionData(
            sampleCustomer().copy(
                isGiftPolicyInterpretationVisible = true,
                respitePolicyInterpretationCount = 1,
            ),
            sampleProductDetails().copy(quantity = BigDecimal("3.345")),
        ),
        expDate = "۱۵۰۵/۵۵/۵۵",
        isMultiExpDate = false,
    )

/**
 * Callers pass uiModel.inventoryPlan as item. The left side takes half the row width and shows
 * non-editable product content with the id and a vertical product string. The right side holds the
 * price badges and the description.
 */
@Composable
private fun ItemRow(
    item: SelectedProductData2,
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    modifier: Modifier = Modifier,
) =
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(0.5f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            ProductItemContent(
                item = uiModel,
                callback = callback,
                displayProductDetails = false,
                isProductStringVertical = true,
                showProductId = true,
                isEditable = false,
            )
        }
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(
                modifier = Modifier,
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {

                priceBadges(
                    item,
                    onClickPriceInformation = { onItemSelected(callback, item) },
                    Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(4.dp))

                // The null check guards both later description!! reads inside the lambdas. When
                // the description is null, the whole block is skipped and only the badges and
                // spacer remain.
                if (item.productData.description != null) {

                    // The tooltip gives access to the full text when the labeled row cuts it off
                    // with an ellipsis. The value is always laid out left to right, whatever the
                    // surrounding layout direction.
                    Tooltipable(
                        item.productData.description!!,
                        content = {
                    LabeledValueRow(
                        label = stringResource(R.string.product_description),
                        value = item.productData.description!!,
                        overflow = TextOverflow.Ellipsis,
                        style = LocalTextStyle.current.copy(
                             textDirection =  TextDirection.Ltr
                        )
                    )
                        }
                    )
                }


            }
        }
    }
/**
 * Sends the row's productData to the listener's onProductRemoved. It is reached from the
 * price-information click.
 */
private fun onItemSelected(callback: ProductSelectionListener, item: SelectedProductData2) =
    callback.onProductRemoved(
        item.productData
    )

/**
 * The per-item card. It reads the list, action and unit data from uiModel and sends every
 * interaction to callback.
 */
@Composable
fun DrataNoScreen(
    modifier: Modifier = Modifier,
    uiModel: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
) {
    // remember keeps the sheet flag across recompositions. The flag starts as false again if this
    // item leaves composition and later returns.
    val showProductUnitBottomSheet = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // IntrinsicSize.Min gives the row the height of its tallest child, so the divider stretches to
    // the full height of the card. A click anywhere on the card clears focus, which ends any
    // active text input inside it.
    Row(
        modifier = modifier
            .fillMaxHeight()
            .height(IntrinsicSize.Min)
            .clickable { clearFocus(focusManager) },
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        coloredVerticalDivider(uiModel.itemColor)
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier,
        ) {
            OrderActionRow(
                uiModel,
                viewMode,
                multipleSelectionDrataNoType,
                callback,
                onChangeMeasurementUnitClicked = { showSheet(showProductUnitBottomSheet) }
            )
            ItemRow(uiModel.inventoryPlan, callback, uiModel, modifier = Modifier.padding(start = 8.dp))
            // This weight takes up the free vertical space, so the selection card sits at the
            // bottom of the column.
            Spacer(Modifier.weight(1f))
            ItemSelectionCard(uiModel, callback, modifier = Modifier.padding(horizontal = 8.dp))

            // The sheet is composed only while the flag is true. Removing it from composition is
            // what closes it.
            if (isSheetShown(showProductUnitBottomSheet))
                ItemPickerSheet(
                    bottomSheetTitle = stringResource(R.string.product_unit),
                    items = uiModel.inventoryPlan.productData.productUnits.onEach { it.setProduct(uiModel.inventoryPlan.productData) },
                    itemToTitle = { it.autoCompleteText },
                    onItemClick = {
                        onUnitSelected(callback, uiModel, showProductUnitBottomSheet, it)
                    },
                    onDismiss = { hideSheet(showProductUnitBottomSheet) })
        }
    }


}

private fun isSheetShown(state: MutableState<Boolean>) = state.value

private fun showSheet(state: MutableState<Boolean>) = setSheetShown(state, true)

/**
 * The listener is called before the sheet closes. If onUnitChanged throws, the flag stays true. A
 * null unit fails at it!! before the listener is reached.
 */
private fun onUnitSelected(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    state: MutableState<Boolean>,
    it: ProductUnit?,
) {
    callback.onUnitChanged(
        uiModel.multipleProductSelectionData.productSelectionParams, it!!
    )
    setSheetShown(state, false)
}

private fun hideSheet(state: MutableState<Boolean>) =
    setSheetShown(state, false)

/**
 * Every open and close goes through this single write. A change to the value triggers
 * recomposition of DrataNoScreen.
 */
private fun setSheetShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Passing true forces focus to clear even when the focused element would normally keep it.
 */
private fun clearFocus(focusManager: FocusManager) = focusManager.clearFocus(true)

/**
 * ProductListItem takes all the width left over after the 8 dp spacer and the MeasurementItem,
 * which keeps its natural width. The unit callback from the parent only opens the sheet.
 */
@Composable
private fun OrderActionRow(
    uiModel: MultipleProductItemSelectionUiModel,
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    callback: ProductSelectionListener,
    onChangeMeasurementUnitClicked: () -> Unit,
    modifier: Modifier = Modifier,
) = Row(
    modifier = modifier,
) {
    ProductListItem(
        viewMode,
        multipleSelectionDrataNoType,
        uiModel,
        modifier = Modifier.weight(1f),
        onFavoriteClicked = { onSwitchChanged(callback, uiModel, it) },
        onCheckedChange = { onSelectionChanged(callback, uiModel, it) },

        )
    Spacer(Modifier.width(8.dp))
    MeasurementItem(
        uiModel.multipleProductSelectionData,
        callback,
        onChangeMeasurementUnitClicked = onChangeMeasurementUnitClicked
    )
}

/**
 * Sends the product data and the new favorite value to updateFavorite.
 */
private fun onSwitchChanged(
    callback: ProductSelectionListener,
    uiModel: MultipleProductItemSelectionUiModel,
    it: Boolean,
) =
    callback.updateFavorite(uiModel.inventoryPlan.productData, it)
