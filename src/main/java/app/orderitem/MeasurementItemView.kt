/*
 * Shows a product's quantity editor with its selected measurement unit underneath, and turns user
 * input into calls on a ProductSelectionListener. MeasurementItem lays out an AmountInput and then
 * either a clickable unit chip or a read-only unit badge. Which one appears depends on whether a
 * unit-change callback was passed. The private handlers below receive the AmountInput events and
 * forward the item, or its selection params, to the listener.
 */
package app.orderitem

import com.sg.norsalor.R
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.amount.input.AmountInput
import app.amount.input.BadgeText
import app.amount.input.ChipButton
import app.callbacks.ProductSelectionListener
import app.format.orZero
import app.menu.Tooltipable
import app.model4.MultipleProductSelectionData
import app.model4.ProductSelectionParams

import java.math.BigDecimal

/**
 * When onChangeMeasurementUnitClicked is null, the unit is shown as a read-only badge; otherwise
 * it becomes a chip that invokes the callback.
 */
@Composable
fun MeasurementItem(
    item: MultipleProductSelectionData,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
    onChangeMeasurementUnitClicked : (() -> Unit)? = null
) {
    // The fixed 120dp width is shared by the input and the unit label below it, because both fill
    // the column's width.
    Column(
        modifier = modifier.width(120.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.End
    ) {
        // Increment goes through onSecondaryClick to onMultipleSelectionChanged, decrement goes
        // through onPrimaryClick to onSelectionParamsChanged, and a typed value goes through
        // onSelectionChanged.
        AmountInput(
            amount = item.productSelectionParams.quantity.orZero(),
            onIncrement = { onSecondaryClick(callback, item, it) },
            onDecrement = { onPrimaryClick(callback, item, it) },
            onNewAmountSet = { onSelectionChanged(callback, item, it) },
            modifier = Modifier.fillMaxWidth(),
        )
        if (onChangeMeasurementUnitClicked != null){
            SelectionBadge(item.productSelectionParams, onChangeMeasurementUnitClicked = onChangeMeasurementUnitClicked)
        } else
            SelectedLabel(item)
    }
}

/**
 * Renders nothing unless the params are selected and have a unit with a non-null name.
 */
@Composable
fun SelectionBadge(selectionParams: ProductSelectionParams, onChangeMeasurementUnitClicked: () -> Unit) {
    val selectedUnit = selectionParams.selectedProductUnit?.name

    // takeIf returns null when isSelected is false, which skips the also block. For example, a
    // selected unit named "kg" renders a chip, but the same unit with isSelected false renders
    // nothing.
    selectedUnit?.takeIf { selectionParams.isSelected }
        ?.also { label ->
            Tooltipable(stringResource(R.string.label_measurementUnit_dropdown_switch)) {
                // The click target sits on the chip's modifier, so tapping anywhere on the chip
                // opens the unit switch.
                val modifier = Modifier
                    .clickable(onClick = onChangeMeasurementUnitClicked)
                    .fillMaxWidth()
                    .padding(start = 8.dp, end = 4.dp)
                ChipButton(backgroundColor = Color(0xFF455A72), contentColor = Color(0xFFE6EDF0), modifier = modifier) {
                    // weight(1f, false) lets the label shrink to leave room for the arrow icon
                    // without forcing it to fill the row; the marquee scrolls a long name twice.
                    Text(label, modifier = Modifier
                        .weight(1f, false)
                        .basicMarquee(iterations = 2))
                    Icon((Icons.Rounded.KeyboardArrowDown), contentDescription = "Open Dropdown")
                }
            }
        }
}

/**
 * Read-only counterpart of SelectionBadge, with the chip's two colours swapped.
 */
@Composable
private fun SelectedLabel(item: MultipleProductSelectionData) {
    // takeIf runs on the possibly null name, so the result is null both when no unit is set and
    // when the item is not selected.
    val selectedUnit = item.productSelectionParams.selectedProductUnit
        ?.name
        .takeIf {
            item.productSelectionParams.isSelected
        }

    selectedUnit?.let { label ->
        Tooltipable(stringResource(R.string.label_measurementUnit)) {
            // Visible overflow leaves the text uncut, so basicMarquee can scroll a name wider than
            // the badge.
            BadgeText(text = label,
                contentColor = Color(0xFF455A72),
                backgroundColor = Color(0xFFE6EDF0),
                modifier = Modifier.fillMaxWidth()
                    .basicMarquee(iterations = 2),
                overflow = TextOverflow.Visible)
        }
    }
}

/**
 * Sends the item's current params unchanged; the amount from AmountInput is not included.
 */
private fun onPrimaryClick(callback: ProductSelectionListener,
                           item: MultipleProductSelectionData,
                           amount: BigDecimal) {
    callback.onSelectionParamsChanged(item.productSelectionParams)
}

/**
 * Passes the whole item to the listener rather than only its params.
 */
private fun onSecondaryClick(callback: ProductSelectionListener,
                             item: MultipleProductSelectionData,
                             amount: BigDecimal) {
    callback.onMultipleSelectionChanged(item)
}

private fun onSelectionChanged(callback: ProductSelectionListener,
                               item: MultipleProductSelectionData,
                               amount: BigDecimal) {
    // Builds a params value whose quantity is replaced by the entered amount, leaving item itself
    // as it was.
    val selectionParams = item.productSelectionParams.copy(
            quantity = amount)

    callback.onSelectionCleared(selectionParams)
}
