/*
 * Compose screens for picking a tracking factor (an inventory entry) for an order item, with an
 * optional forced-plan detail line under each entry. TrackingFactorSection unpacks a
 * ProductTFUiModel into TrackingFactorSelector. The selector keeps a search query in remembered
 * state, filters the entries by it and hands each remaining one to InventoryRow through
 * GenericSelector. InventoryRow shows the entry's text, its code when allowed, and a
 * ForcedPlanText line when the entry carries a forced plan item. A selection goes to the caller's
 * callback, and a BusinessException thrown there is shown in a dialog instead of escaping.
 */
package app.orderitem

import com.sg.norsalor.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.amount.input.GenericSelector
import app.amount.input.labeledSection
import app.format.formatDecimal
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.ProductUnit
import app.model2.ProductInventoryData
import app.model4.ForcedProductPlanData
import app.state.ReadinessChecks
import app.ui.helpers.UiHelper as DialogHelper
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.ProductTFUiModel

@Composable
fun ForcedPlanText(
    forcedProductPlan: ForcedProductPlanData,
    orderInventory: OrderInventoryAndForcedPlanData?,
    unit: ProductUnit?,
    modifier: Modifier = Modifier
) {
    // A plan without tracking factors has a single item; otherwise the inventory's own item is used.
    val forcedProductPlanItem = if (forcedProductPlan.forcedProductPlanItems.first().trackingFactorCollection == null) {
        forcedProductPlan.forcedProductPlanItems.single()
    } else {
        orderInventory?.forcedProductPlanItemData
    }

    // Builds the remaining amount as formatted by formatDecimal, then the unit name, then the
    // order type, joined by spaces; listOfNotNull drops a missing unit name, so a null unit gives
    // two parts instead of three.
    val forcedPlanText = forcedProductPlanItem?.let { item ->
        val totalAmount = item.run { remaining }.formatDecimal()
        val unit = unit?.name
        // A plan with no broker is labelled as an official order, one with a broker as a marketer
        // order.
        val type = if (forcedProductPlan.brokerId == null) stringResource(R.string.official_order) else stringResource(
            R.string.marketer_order
        )

        listOfNotNull(totalAmount, unit, type).joinToString(separator = " ")
    } ?: if (orderInventory?.productInventoryData?.detail == null) stringResource(R.string.no_tracking_factor_exists) else ""

    // Both texts in the row inherit this smaller, muted style instead of the surrounding text
    // style.
    CompositionLocalProvider(
        LocalTextStyle provides LocalTextStyle.current.copy(
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp
        )
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = stringResource(R.string.detail_colon))
            Text(text = forcedPlanText)
        }
    }
}

@Composable
fun InventoryRow(
    inventory: OrderInventoryAndForcedPlanData,
    forcedProductPlan: ForcedProductPlanData?,
    showAutoCompleteCode: Boolean,
    unit: ProductUnit?,
    modifier: Modifier
) {
    // Entries that carry a forced plan item are drawn in bold, so they stand out from plain
    // inventory entries.
    val textStyle = LocalTextStyle.current.copy(
        fontSize = 14.sp,
        fontWeight = if (inventory.forcedProductPlanItemData != null) FontWeight.Bold else FontWeight.Normal
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = inventory.productInventoryData.displayAutoCompleteText, style = textStyle)
            if (showAutoCompleteCode) {
                Text(text = inventory.autoCompleteCode, style = textStyle)
            }
        }
        // forcedProductPlan is force-unwrapped here, so callers must pass a non-null plan whenever
        // an entry has forced plan item data, or this throws.
        inventory.forcedProductPlanItemData?.let {
            ForcedPlanText(
                forcedProductPlan = forcedProductPlan!!,
                orderInventory = inventory,
                unit = unit,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp)
            )
        }
    }
}

@Composable
fun TrackingFactorSelector(
    selected: OrderInventoryAndForcedPlanData?,
    items: List<OrderInventoryAndForcedPlanData>,
    forcedProductPlan: ForcedProductPlanData?,
    unit: ProductUnit?,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onTrackingFactorSelected: (OrderInventoryAndForcedPlanData) -> Unit
) {
    val context = LocalContext.current

    // The query survives recomposition and starts empty, and contains("") is true, so the full
    // list shows until the user types.
    var query by remember { mutableStateOf("") }
    labeledSection("${stringResource(R.string.select_tracking_factor)} $label", Modifier) {
        // Case-sensitive substring match on the display text, recomputed on every recomposition;
        // entries without autocomplete text are matched against the fallback string.
        val list = items.filter {
            it.productInventoryData.displayAutoCompleteText.contains(query)
        }

        // The code column in each row is shown only when
        // ReadinessChecks.canViewInventoryRemaining() allows it, and that check runs for every
        // rendered row.
        GenericSelector(
            items = list,
            modifier = modifier,
            itemContent = { m, orderInventoryAndForcedPlan ->
                InventoryRow(
                    inventory = orderInventoryAndForcedPlan,
                    forcedProductPlan = forcedProductPlan,
                    showAutoCompleteCode = ReadinessChecks.canViewInventoryRemaining(),
                    unit = unit,
                    modifier = m
                )

            },
            onItemSelected = {
                try {
                    // Only BusinessException is turned into a dialog with the cannot-be-selected
                    // message; any other exception from the callback propagates.
                    onTrackingFactorSelected(it)
                } catch (exp: BusinessException) {
                    DialogHelper.showExceptionDialog(context, R.string.tracking_factor_cannot_be_selected, exp)
                }
            },
            selectedItemText = { it.productInventoryData.displayAutoCompleteText },
            selectedItem = selected,
            enabled = enabled,
            onQueryChanged = {
                query = it
            }
        )
    }
}

@Composable
fun TrackingFactorSection(
    tFUiModel: ProductTFUiModel,
    forcedProductPlan: ForcedProductPlanData?,
    unit: ProductUnit?,
    modifier: Modifier = Modifier,
    onTrackingFactorSelected: (OrderInventoryAndForcedPlanData) -> Unit
) {
    // Passes the model's list, selected entry and label through unchanged, so filtering and
    // selection rules live in TrackingFactorSelector.
    TrackingFactorSelector(
        items = tFUiModel.list,
        selected = tFUiModel.selectedInventoryAndForcedPlan,
        forcedProductPlan = forcedProductPlan,
        unit = unit,
        label = tFUiModel.label,
        modifier = modifier,
        onTrackingFactorSelected = onTrackingFactorSelected
    )
}

/**
 * The getter is composable because stringResource needs a composition, so this text can only be
 * read from composable code; a null or empty autoCompleteText falls back to the no-autocomplete
 * string.
 */
val ProductInventoryData.displayAutoCompleteText: String
    @Composable
    get() {
        val text = autoCompleteText
        return if (text.isNullOrEmpty()) stringResource(R.string.no_autocomplete_value) else text
    }
