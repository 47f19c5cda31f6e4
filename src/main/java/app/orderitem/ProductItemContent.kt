@file:OptIn(ExperimentalLayoutApi::class)

package app.orderitem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.amount.input.LabeledValueRow
import app.callbacks.ProductSelectionListener
import com.sg.norsalor.R
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel

/**
 * The product's details under its header in the selection rows (the first commit calls it and has it nowhere): the
 * plainest that the calls need: the generic code, the generic name and the supplier, one under the other or in a
 * flow; an editable row opens the product's details through the listener.
 */
@Composable
fun ProductItemContent(
    item: MultipleProductItemSelectionUiModel,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier,
    displayProductDetails: Boolean = true,
    isProductStringVertical: Boolean = true,
    showProductId: Boolean = true,
    isEditable: Boolean = false,
) {
    val data = item.inventoryPlan
    val lines: @Composable () -> Unit = {
        if (showProductId) data.genericCode?.let {
            LabeledValueRow(stringResource(R.string.generics_code), it, overflow = TextOverflow.Ellipsis)
        }
        if (displayProductDetails) {
            data.genericName?.let {
                LabeledValueRow(stringResource(R.string.generics_title), it, overflow = TextOverflow.Ellipsis)
            }
            data.supplierName?.let {
                LabeledValueRow(stringResource(R.string.suppliers), it, overflow = TextOverflow.Ellipsis)
            }
        }
    }
    val shown = if (isEditable) modifier.clickable { callback.onProductDetails(data.productData) } else modifier
    if (isProductStringVertical) Column(shown) { lines() } else FlowRow(shown) { lines() }
}
