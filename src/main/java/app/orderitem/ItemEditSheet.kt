/*
 * Shows a modal bottom sheet for editing one selected order item: its quantity, its packaging
 * unit, an optional tracking-factor choice and a second amount field. itemEditSheet seeds two text
 * states and a working copy of the item's ProductSelectionParams, all keyed on the item. The
 * selectors write new choices into that working copy through copy() and writeProductState. On
 * confirm or submit, the text of both fields is parsed to BigDecimal and merged into the working
 * copy before it goes to the caller. The layout is forced right-to-left, the amount fields draw
 * their text left-to-right, and focus is kept inside the sheet.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)

package app.orderitem

import app.amount.input.DecimalInputTransformation
import app.amount.input.LabeledValueRow
import app.amount.input.LeadingZeroInputTransformation
import app.amount.input.AutoCompleteSelector
import app.amount.input.labeledSection
import app.format.isZeroOrNull
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.ProductUnit
import app.model4.ProductSelectionParams
import app.model4.resetSelection
import app.ui.base.CurrencyInputTransformation
import app.ui.base.CurrencyOutputTransformation
import app.ui.helpers.AppUtils
import app.extensions.withDisabledAlpha
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.then
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sg.norsalor.R
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel

/**
 * Nothing is saved on dismiss; results leave only through onConfirm or onSubmit. When onSubmit is
 * null the second button is disabled. showQuantity only hides or shows the second amount field,
 * and precision only feeds its currency transformations.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun itemEditSheet(
    item: MultipleProductItemSelectionUiModel,
    onDismiss: () -> Unit,
    onConfirm: (ProductSelectionParams) -> Unit,
    onSubmit: ((ProductSelectionParams) -> Unit)?,
    showQuantity: Boolean,
    precision: Int,
    modifier: Modifier = Modifier,
    state: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
) {
    // Keyed on item, so a different item resets the text. TextFieldState.Saver keeps what was
    // typed across recreation of the composition.
    val quantityState = rememberSaveable(item, saver = TextFieldState.Saver) {
        createQuantityState(item)
    }

    // This state is created and read on confirm and submit even when showQuantity hides its field.
    // In that case the item's original fee goes through toPlainString and is parsed back
    // unchanged.
    val feeState = rememberSaveable(item, saver = TextFieldState.Saver) {
        createFeeState(item)
    }

    // This is the working copy of the selection. Edits replace the whole value via copy(), so the
    // item's own params object is not reassigned here.
    val modifiedProduct = rememberSaveable(item) {
        createProductState(item)
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier.focusProperties { configureFocusExit(this) },
        sheetState = state
    ) {
        // Everything in the sheet is laid out right-to-left. The two amount fields override only
        // their text direction to left-to-right.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // This one requester is shared by the quantity field and submitQuantity, so that focus
            // returns to quantity after each submit.
            val requester = remember { FocusRequester() }
            Column {
                // weight(1f, fill = false) lets the scrolling column shrink below its content
                // height, so the action buttons under it stay on screen.
                Column(
                    modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)
                        .weight(1f, fill = false),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = stringResource(id = R.string.edit_item),
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.CenterHorizontally),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )

                    productTitle(item)

                    // This is the item's own forced-plan data, not the working copy. The working
                    // copy's selection is read separately below.
                    val orderInventoryAndForcedPlanData =
                        item.inventoryPlan.forcedPlanData
                    val isForcedPlanGroupSelected =
                        orderInventoryAndForcedPlanData?.forcedProductPlanItems?.isNotEmpty() == true
                    val isRegularModeSelected =
                        orderInventoryAndForcedPlanData?.forcedProductPlanItems?.firstOrNull()?.trackingFactorCollection != null
                    val selectedProductTrackingFactorUiModel =
                        readProductState(modifiedProduct).selectedProductInventoryAndForcedPlanItem
                    val inventoryDetail =
                        selectedProductTrackingFactorUiModel?.productInventoryData?.detail
                    val selectedForcedPlanItemIsNull =
                        selectedProductTrackingFactorUiModel?.forcedProductPlanItemData == null
                    // The forced-plan text shows only when forced-plan items exist and one of
                    // three things holds: the first item has no tracking-factor collection, the
                    // selection has no inventory detail, or the selection has a forced-plan item.
                    // For example, if the first item has a collection and the selection has
                    // inventory detail but no forced-plan item, nothing is shown. The first
                    // condition ensures the value passed with !! is non-null.
                    if (isForcedPlanGroupSelected && (!isRegularModeSelected || inventoryDetail == null || !selectedForcedPlanItemIsNull))
                        ForcedPlanText(
                            orderInventoryAndForcedPlanData!!,
                            selectedProductTrackingFactorUiModel,
                            item.inventoryPlan.getProductDetail(),
                            Modifier.fillMaxWidth()
                        )

                    val trackingFactorUiModel = item.productTFUiModel
                    // The selector appears only when there are options and the feature flag is on.
                    if (trackingFactorUiModel?.list?.isNotEmpty() == true && AppUtils.isFeatureFourEnabled()) {
                        val newFactorSelection = trackingFactorUiModel.label
                        val orders = trackingFactorUiModel.list
                        // The working copy's choice wins, and the model's preselected entry is
                        // only the fallback before any pick.
                        val visible = selectedProductTrackingFactorUiModel
                            ?: trackingFactorUiModel.selectedInventoryAndForcedPlan
                        TrackingFactorSelector(
                            visible,
                            orders,
                            orderInventoryAndForcedPlanData,
                            item.inventoryPlan.getProductDetail(),
                            newFactorSelection
                        ) {
                            // Stores the picked plan and its inventory detail in the working copy;
                            // see applyInventoryPlan.
                            applyInventoryPlan(modifiedProduct, it)
                        }
                    }

                    decimalInputField(
                        state = quantityState, modifier = Modifier.focusRequester(requester)
                    )

                    // Each unit is linked back to the product it belongs to
                    val productUnits =
                        item.inventoryPlan.productData.productUnits.onEach {
                            // This runs on every recomposition. onEach returns the same list, so
                            // the units handed to the picker are the ones just linked.
                            it.setProduct(item.inventoryPlan.productData)
                        }
                    // The working copy's unit comes first, then the product detail. If both are
                    // null the !! throws while composing.
                    val selectedUnit =
                        readProductState(modifiedProduct).selectedProductUnit
                            ?: item.inventoryPlan.getProductDetail()!!
                    productUnitPicker(productUnits = productUnits,
                        selectedProductUnit = selectedUnit,
                        onProductUnitSelected = {
                            applyProductUnit(modifiedProduct, it)
                        })

                    // Only the field is hidden; its state is still read on confirm and submit.
                    if (showQuantity) {
                        quantityInputField(state = feeState, precision = precision)
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))

                // Built only when onSubmit exists. A null here disables the outlined button and
                // dims its border.
                val onOptional =
                    if (onSubmit != null) {
                        {
                            submitQuantity(
                                quantityState,
                                feeState,
                                item,
                                onSubmit,
                                requester,
                                modifiedProduct
                            )
                        }
                    } else {
                        null
                    }
                // The confirm path passes the fee state before the quantity state, matching the
                // confirmEdit parameter order.
                actionButtons(
                    onConfirm = {
                        confirmEdit(
                            onConfirm,
                            item,
                            feeState,
                            quantityState,
                            modifiedProduct
                        )
                    },
                    onOptional
                )
            }
        }
    }
}

/**
 * Starts the working copy from the item's current selection params.
 */
private fun createProductState(item: MultipleProductItemSelectionUiModel) =
    mutableStateOf(item.multipleProductSelectionData.productSelectionParams)

private fun readProductState(state: MutableState<ProductSelectionParams>) = state.value

private fun writeProductState(
    state: MutableState<ProductSelectionParams>,
    productSelection: ProductSelectionParams
) {
    state.value = productSelection
}

/**
 * Sets the exit rule on the sheet's focus properties.
 */
private fun configureFocusExit(focusProperties: FocusProperties) {
    // Returning FocusRequester.Cancel for every direction stops focus from moving out of the
    // sheet.
    focusProperties.exit = { focusCancelRequester(it) }
}

/**
 * The direction is ignored, so every exit attempt is cancelled.
 */
private fun focusCancelRequester(direction: FocusDirection) = FocusRequester.Cancel

@Composable
private fun productTitle(item: MultipleProductItemSelectionUiModel) {
    // Shows the name on one ellipsized line, with the code in a labeled row below it.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = item.inventoryPlan.productData.name,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        LabeledValueRow(
            label = stringResource(R.string.products_code),
            value = item.inventoryPlan.productData.code,
            overflow = TextOverflow.Ellipsis
        )

    }
}

/**
 * The same modifier goes to both labeledSection and the text field, so a focusRequester passed by
 * the caller lands on both.
 */
@Composable
fun decimalInputField(state: TextFieldState, modifier: Modifier = Modifier) =
    labeledSection(
        label = stringResource(R.string.qty), modifier = modifier
    ) {
        val keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Next
        )

        // Leading-zero handling runs first and decimal filtering runs on its result. The chain
        // order decides what text reaches the state.
        BasicTextField(
            state = state,
            modifier = modifier
                .fillMaxWidth()
                .height(48.dp)
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
                .padding(8.dp)
                .wrapContentHeight(),
            inputTransformation = LeadingZeroInputTransformation
                .then(DecimalInputTransformation),
            textStyle = LocalTextStyle.current.copy(
                textAlign = TextAlign.Left,
                textDirection = TextDirection.Ltr,
            ),
            keyboardOptions = keyboardOptions,
            lineLimits = TextFieldLineLimits.SingleLine
        )
    }

/**
 * Calls the confirm action.
 */
private fun invokeConfirm(onConfirm: () -> Unit) =
    onConfirm()

/**
 * Does nothing when no optional action was supplied.
 */
private fun invokeOptional(onOptional: (() -> Unit)?) =
    onOptional?.invoke()

/**
 * The two buttons split the row equally through weight(1f), with an 8 dp gap between them.
 */
@Composable
private fun actionButtons(onConfirm: () -> Unit, onOptional: (() -> Unit)?) =
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Button(
            onClick = { invokeConfirm(onConfirm) },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(8.dp),
            content = PreviewComposables.buttonLabel
        )

        Spacer(modifier = Modifier.width(8.dp))

        // Disabled when onOptional is null; the border colour is dimmed in that case to match.
        OutlinedButton(
            onClick = { invokeOptional(onOptional) },
            modifier = Modifier.weight(1f),
            enabled = onOptional != null,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(
                1.dp,
                if (onOptional == null) {
                    MaterialTheme.colorScheme.primary.withDisabledAlpha()
                } else {
                    MaterialTheme.colorScheme.primary
                },
            ),
            content = PreviewComposables.outlinedButtonLabel
        )
    }

/**
 * The input chain caps length at 15 characters, then applies leading-zero rules, then currency
 * rules at the given precision. The output transformation only changes what is displayed. The
 * state keeps the raw text, which confirmEdit and submitQuantity parse with toBigDecimalOrNull.
 */
@Composable
fun quantityInputField(
    state: TextFieldState,
    precision: Int,
    modifier: Modifier = Modifier
) = labeledSection(
    label = stringResource(R.string.rfqitem_header_qty_pkg),
    modifier = modifier
) {
    val inputTransformation = InputTransformation.maxLength(15)
        .then(LeadingZeroInputTransformation)
        .then(CurrencyInputTransformation(precision))

    val outputTransformation = CurrencyOutputTransformation(precision)

    val fieldModifier = modifier
        .fillMaxWidth()
        .height(48.dp)
        .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
        .padding(8.dp)
        .wrapContentHeight()

    // No keyboard type is set, unlike the quantity field; only the Done action is configured.
    val keyboardOptions = KeyboardOptions.Default.copy(
        imeAction = ImeAction.Done
    )

    BasicTextField(
        state = state,
        modifier = fieldModifier,
        inputTransformation = inputTransformation,
        textStyle = LocalTextStyle.current.copy(
            textAlign = TextAlign.Left,
            textDirection = TextDirection.Ltr,
        ),
        keyboardOptions = keyboardOptions,
        lineLimits = TextFieldLineLimits.SingleLine,
        outputTransformation = outputTransformation
    )
}

/**
 * Picks a packaging unit from a list filtered by the typed query.
 */
@ExperimentalFoundationApi
@Composable
private fun productUnitPicker(
    productUnits: List<ProductUnit>,
    selectedProductUnit: ProductUnit,
    onProductUnitSelected: (ProductUnit) -> Unit,
    modifier: Modifier = Modifier
) {
    // The query is remembered but not saved, so it is lost on recreation, and an empty query
    // matches every unit.
    val filterQuery = remember { mutableStateOf("") }
    labeledSection(
        label = stringResource(R.string.packaging),
        modifier = modifier
    ) {
        // Filtering is a case-insensitive substring match on the unit name. For example, "bo"
        // keeps both "Box" and "Carton Box".
        AutoCompleteSelector(
            items = productUnits
                .filter { it.name.contains(readQueryState(filterQuery), ignoreCase = true) },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(id = R.string.packaging),
            selectedItem = selectedProductUnit,
            onItemSelected = { onProductUnitSelected(it) },
            onQueryChanged = { writeQueryState(filterQuery, it) }
        )
    }
}

private fun readQueryState(state: MutableState<String>) = state.value

private fun writeQueryState(state: MutableState<String>, query: String) {
    state.value = query
}

/**
 * A null quantity becomes an empty string, so the field starts blank instead of showing "null".
 * toPlainString avoids exponent notation, so 1E+3 shows as "1000".
 */
private fun createQuantityState(item: MultipleProductItemSelectionUiModel): TextFieldState {
    val quantity = item.multipleProductSelectionData.productSelectionParams.quantity?.toPlainString().orEmpty()

    return TextFieldState(quantity)
}

/**
 * Uses the same null-to-empty rule for the fee.
 */
private fun createFeeState(item: MultipleProductItemSelectionUiModel): TextFieldState {
    val fee = item.multipleProductSelectionData.productSelectionParams.fee?.toPlainString().orEmpty()

    return TextFieldState(fee)
}

/**
 * The tracking factor and the selected plan item are set from the same picked plan, so the two
 * stay consistent.
 */
private fun applyInventoryPlan(
    state: MutableState<ProductSelectionParams>,
    it: OrderInventoryAndForcedPlanData
) {
    writeProductState(
        state,
        readProductState(state).copy(
            selectedTrackingFactor = it.productInventoryData.detail,
            selectedProductInventoryAndForcedPlanItem = it
        )
    )
}

/**
 * Only the unit changes; every other field of the working copy is kept.
 */
private fun applyProductUnit(
    state: MutableState<ProductSelectionParams>,
    it: ProductUnit
) {
    writeProductState(
        state,
        readProductState(state).copy(selectedProductUnit = it)
    )
}

/**
 * Text that is empty or does not parse becomes null. For example, "12.5" gives 12.5 and "" gives
 * null. The unit falls back to the product detail without !!, so a null unit can pass through
 * here.
 */
private fun confirmEdit(
    onConfirm: (ProductSelectionParams) -> Unit,
    item: MultipleProductItemSelectionUiModel,
    fee: TextFieldState,
    quantityState: TextFieldState,
    modifiedProduct: MutableState<ProductSelectionParams>
) {
    onConfirm(
        readProductState(modifiedProduct).copy(
            selectedProductUnit = readProductState(modifiedProduct).selectedProductUnit
                ?: item.inventoryPlan.getProductDetail(),
            quantity = quantityState.text.toString().toBigDecimalOrNull(),
            fee = fee.text.toString().toBigDecimalOrNull()
        )
    )
}

/**
 * Unlike confirmEdit, this may reset the selection, and afterwards it returns focus to the
 * quantity field so the next entry can be typed.
 */
private fun submitQuantity(
    quantityState: TextFieldState,
    fee: TextFieldState,
    item: MultipleProductItemSelectionUiModel,
    onSubmit: (ProductSelectionParams) -> Unit,
    focusRequester: FocusRequester,
    modifiedProduct: MutableState<ProductSelectionParams>
) {
    val quantity = quantityState.text.toString().toBigDecimalOrNull()
    val feeText = fee.text.toString().toBigDecimalOrNull()

    // Empty or zero amounts reset the selection instead of applying them
    val result =
        if (quantity.isZeroOrNull() && feeText.isZeroOrNull()) {
            readProductState(modifiedProduct).resetSelection()
        } else {
            readProductState(modifiedProduct).copy(
                selectedProductUnit = readProductState(modifiedProduct).selectedProductUnit
                    ?: item.inventoryPlan.getProductDetail(),
                quantity = quantity,
                fee = feeText
            )
        }

    // The result goes to the caller, and the sheet is not dismissed here.
    onSubmit(result)
    // Focus is requested after the callback, so this needs the quantity field to still be
    // composed.
    focusRequester.requestFocus()
}
