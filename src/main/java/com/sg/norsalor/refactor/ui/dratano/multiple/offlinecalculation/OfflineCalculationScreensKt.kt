/*
 * Renders the offline calculation screen as a fixed summary card above a scrolling list of item
 * cards. OfflineCalculationScreen collects the view model's state and passes it down. It also
 * passes three callbacks that each take the clicked Product2 and turn it into a navigation call.
 * Every composable below it only reads OrderUiState or an item model and forwards clicks upward.
 * Weight and volume appear in the summary and in every item only when uiState holds the matching
 * unit. Each CalculationResult is shown as a localized incalculable placeholder for
 * IncalculableValue; any other result is formatted from its value.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.sg.norsalor.R
import app.amount.input.LabeledValueRow
import app.amount.input.ThreeSlotRow
import app.model2.Product2
import app.format.formatCurrency
import app.format.formatDecimal
import app.icons.Icons2
import app.icons.ClockOutline
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationFilterData
import app.menu.Tooltipable
import app.util.AppUtils

/**
 * Binds view model state to the scaffold and adapts the Product2 callbacks to the caller's
 * id-based navigation. Each callback needs productData.id to be non-null, since `!!` throws a
 * NullPointerException otherwise.
 */
@Composable
fun OfflineCalculationScreen(
    viewModel: OfflineCalculationViewModel,
    navigateToExpDateScreen: (Long, Long?, Long?) -> Unit,
    navigateToPolicyScreen: (Long, String, String, String?, PolicyInterpretationFilterData) -> Unit,
) {
    // Collecting with lifecycle awareness stops state updates while the screen is below the
    // started state. The navigation lambdas below read uiState at click time, so they use the
    // latest store and plant ids.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Both policy callbacks pass calculationRequest.copy with productId set to the clicked
    // product. Settlement narrows policyTypes to SettlementRespite alone; gift narrows it to
    // Discount and FreeProduct. The expiry callback sends only ids: the product id plus the store
    // and plant ids read from uiState at click time.
    OrderScaffold(
        uiState = uiState,
        navigateToExpDateScreen = { productData ->
            navigateToExpDateScreen(
                productData.id!!,
                uiState.storeId,
                uiState.plantId,
            )
        },
        navigateToSettlementPoliciesScreen = { productData ->
            navigateToPolicyScreen(
                productData.id!!,
                productData.name,
                productData.code,
                productData.description,
                viewModel.calculationRequest.copy(
                    productId = productData.id!!,
                    policyTypes = listOf(PlanBenefit.SettlementRespite),
                ),
            )
        },
        navigateToGiftPoliciesScreen = { productData ->
            navigateToPolicyScreen(
                productData.id!!,
                productData.name,
                productData.code,
                productData.description,
                viewModel.calculationRequest.copy(
                    productId = productData.id!!,
                    policyTypes = listOf(PlanBenefit.Discount, PlanBenefit.FreeProduct),
                ),
            )
        },
    )
}

/**
 * Stacks the summary card over the item list. weight(1f) lets the list take whatever height is
 * left after the card and the scaffold padding, so only the list scrolls.
 */
@Composable
private fun OrderScaffold(
    uiState: OrderUiState,
    navigateToExpDateScreen: (product: Product2) -> Unit,
    navigateToSettlementPoliciesScreen: (product: Product2) -> Unit,
    navigateToGiftPoliciesScreen: (product: Product2) -> Unit,
) {
    Scaffold(
        topBar = OfflineCalculationSlots.content,
    ) { paddingValues ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(paddingValues),
            horizontalAlignment = Alignment.Start,
        ) {
            // The summary is outside the LazyColumn, so it stays in place while items scroll
            // beneath it.
            SummaryCard(uiState)

            // Main content: list of docs to calculate
            LazyColumn(
                modifier = Modifier
                    .weight(1f),
                contentPadding = PaddingValues(16.dp),
            ) {
                // Items are keyed by uiId, so Compose keeps each item's state with its data when
                // the list reorders. uiId values must be unique within executedPolicies, because
                // LazyColumn throws on duplicate keys.
                itemsIndexed(uiState.executedPolicies, key = { _, item -> item.uiId }) { _, docItem ->
                    DocItemContent(
                        uiState = uiState,
                        docItem = docItem,
                        navigateToMedicalProductsExpDatesScreen = navigateToExpDateScreen,
                        navigateToSettlementPeriodsScreen = navigateToSettlementPoliciesScreen,
                        navigateToGiftPoliciesScreen = navigateToGiftPoliciesScreen,
                    )
                }
            }
        }
    }
}

/**
 * Builds one item card as a column with 8dp gaps. PriceRowsForDoc, NoteRow and ActionRow can emit
 * nothing. spacedBy only places gaps between children that are laid out, so a skipped row leaves
 * no extra gap.
 */
@Composable
private fun DocItemContent(
    uiState: OrderUiState,
    docItem: OfflineCalculationDrataNoItemUIModel,
    navigateToMedicalProductsExpDatesScreen: (product: Product2) -> Unit,
    navigateToSettlementPeriodsScreen: (product: Product2) -> Unit,
    navigateToGiftPoliciesScreen: (product: Product2) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Row 1: Name | Code
        ProductNameRow(docItem)

        // Row 2: Tracking factor (batch, expiry) | Unit fee
        DetailsRow(docItem)

        // Row 3: Weight | Volume (when a handheld unit is set)
        PriceRowsForDoc(uiState, docItem)

        // Row 4: Note preview
        NoteRow(docItem)

        // Row 5: Actions / Badges
        ActionRow(docItem, navigateToMedicalProductsExpDatesScreen, navigateToSettlementPeriodsScreen, navigateToGiftPoliciesScreen)

        // Row 6: Fee and price summary for the doc item
        PriceSection(docItem)
    }
}

@Composable
private fun ProductNameRow(docItem: OfflineCalculationDrataNoItemUIModel) {
    // SpaceBetween pushes the code label to the end, while the weighted name takes the rest of the
    // width. The 16dp spacer keeps the two from touching.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The tooltip carries the full name, so a name cut by the single-line ellipsis can still
        // be read in full.
        Tooltipable(docItem.productData.name, modifier = Modifier.weight(1f)) {
            Text(
                text = docItem.productData.name,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
        LabeledValueRow(
            label = stringResource(R.string.product_code),
            value = docItem.productData.code,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun DetailsRow(docItem: OfflineCalculationDrataNoItemUIModel) {
    // The expiry factor and the price each get weight 1f, so the row splits into equal halves.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null trackingFactor becomes an empty string for both the tooltip and the value, so the
        // label still shows with no text after it.
        Tooltipable(tooltipText = (docItem.trackingFactor ?: ""), modifier = Modifier.weight(1f)) {
            LabeledValueRow(
                label = stringResource(R.string.product_exp),
                value = (docItem.trackingFactor ?: ""),
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Both halves of this row are wrapped in a tooltip, so this price cell shows the price
        // as its tooltip.
        // An incalculable price shows the localized placeholder. Every other CalculationResult
        // is formatted as currency from its value.
        val priceText = when (docItem.fee) {
            is CalculationResult.IncalculableValue -> stringResource(R.string.incalculable_value)
            else -> docItem.fee.value.formatCurrency()
        }
        Tooltipable(tooltipText = priceText, modifier = Modifier.weight(1f)) {
            LabeledValueRow(
                label = stringResource(R.string.price),
                value = priceText,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Each value is the decimal-formatted number, a space, then the unit string from uiState. For
 * example, a unit of "kg" gives "<formatted weight> kg". An IncalculableValue shows the
 * placeholder with no unit.
 */
@Composable
private fun PriceRowsForDoc(uiState: OrderUiState, docItem: OfflineCalculationDrataNoItemUIModel) {
    // The whole row is skipped when no handheld weight or volume unit is set. The
    // same check on uiState, not on the item, decides the row for every item, so all rows in the
    // list stay aligned.
    if (uiState.documentExtraWeightUnit != null || uiState.documentExtraVolumeUnit != null) {
        // Each present cell and each replacing spacer has weight 1f, so the row always splits into
        // two equal halves.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (uiState.documentExtraWeightUnit != null) {
                LabeledValueRow(
                    label = stringResource(R.string.weight),
                    value = if (docItem.weight is CalculationResult.IncalculableValue) stringResource(R.string.incalculable_value) else (docItem.weight.value.formatDecimal() + " " + uiState.documentExtraWeightUnit),
                    modifier = Modifier.weight(1f),
                )
            } else {
                // A weighted spacer keeps the volume cell in the right half when there is no
                // weight unit.
                Spacer(Modifier.weight(1f))
            }
            if (uiState.documentExtraVolumeUnit != null) {
                LabeledValueRow(
                    label = stringResource(R.string.volume),
                    value = if (docItem.volume is CalculationResult.IncalculableValue) stringResource(R.string.incalculable_value) else (docItem.volume.value.formatDecimal() + " " + uiState.documentExtraVolumeUnit),
                    modifier = Modifier.weight(1f),
                )
            } else {
                // This keeps the weight cell at half width when there is no volume unit, rather
                // than letting it stretch across the row.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * The row is emitted only for a non-null norriLiaInfo. A non-null empty string still shows the
 * label with an empty value.
 */
@Composable
private fun NoteRow(docItem: OfflineCalculationDrataNoItemUIModel) {
    if (docItem.norriLiaInfo != null) {
        Tooltipable(tooltipText = docItem.norriLiaInfo) {
            LabeledValueRow(
                label = stringResource(R.string.note),
                value = docItem.norriLiaInfo,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Places the expiry, settlement and gift buttons for one item on a rounded, tinted background.
 */
@Composable
private fun ActionRow(
    docItem: OfflineCalculationDrataNoItemUIModel,
    navigateToMedicalProductsExpDatesScreen: (product: Product2) -> Unit,
    navigateToSettlementPeriodsScreen: (product: Product2) -> Unit,
    navigateToGiftPoliciesScreen: (product: Product2) -> Unit,
) {
    // The whole row, background included, is skipped when the model reports isEmpty. Otherwise
    // each button below still decides its own visibility, so a non-empty model may show only one
    // or two of them.
    if (docItem.productExpDatesAndPoliciesUIModel.isEmpty()) {
        return
    }

    Row(
        Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceContainerLow,
                shape = RoundedCornerShape(8.dp),
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The slots are filled in a fixed order: expiry at the start, settlement in the middle and
        // gift at the end.
        ThreeSlotRow(
            weighted = true,
            startItem = {
                ExpDatesButton(
                    docItem,
                    navigateToMedicalProductsExpDatesScreen,
                )
            },
            middleItem = {
                SettlementPeriodsButton(
                    docItem,
                    navigateToSettlementPeriodsScreen,
                )
            },
            endItem = {
                GiftPoliciesButton(
                    docItem,
                    navigateToGiftPoliciesScreen,
                )
            },
            spacing = 0.dp,
        )
    }
}

/**
 * Builds the document-level header: the debit range and settlement badge, then weight and volume
 * totals, then the note and final price. The copy of elevatedCardColors replaces only
 * containerColor and keeps the other default card colors.
 */
@Composable
private fun SummaryCard(uiState: OrderUiState) {
    ElevatedCard(
        Modifier.fillMaxWidth(),
        shape = RectangleShape,
        colors = CardDefaults.elevatedCardColors().copy(containerColor = MaterialTheme.colorScheme.onPrimary),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, false) lets the range shrink when space runs short but never grow.
                // With SpaceBetween, this keeps the settlement badge at the end of the row.
                RangeRow(uiState.customerDebitAmount, uiState.allowedDebts, Modifier.weight(1f, false))
                Spacer(modifier = Modifier.width(16.dp))
                // The badge measures its own width, capped at 120dp inside SettlementPeriodBadge.
                SettlementPeriodBadge(uiState.customerSettlementPeriod)
            }

            PriceRows(uiState)

            OrderStatusRow(uiState)
        }
    }
}

/**
 * Mirrors PriceRowsForDoc but reads the document totals documentExtraWeight and
 * documentExtraVolume. It uses the same unit checks, so the summary row and every item row show or
 * hide together.
 */
@Composable
private fun PriceRows(uiState: OrderUiState) {
    // Weight and Volume
    if (uiState.documentExtraWeightUnit != null || uiState.documentExtraVolumeUnit != null) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (uiState.documentExtraWeightUnit != null) {
                LabeledValueRow(
                    label = stringResource(R.string.weight),
                    value = if (uiState.documentExtraWeight is CalculationResult.IncalculableValue) stringResource(R.string.incalculable_value) else (uiState.documentExtraWeight.value.formatDecimal() + " " + uiState.documentExtraWeightUnit),
                    modifier = Modifier.weight(1f),
                )
            } else {
                // This matches the item rows: the volume cell stays in the right half when no
                // weight unit is set.
                Spacer(Modifier.weight(1f))
            }
            if (uiState.documentExtraVolumeUnit != null) {
                LabeledValueRow(
                    label = stringResource(R.string.volume),
                    value = if (uiState.documentExtraVolume is CalculationResult.IncalculableValue) stringResource(R.string.incalculable_value) else (uiState.documentExtraVolume.value.formatDecimal() + " " + uiState.documentExtraVolumeUnit),
                    modifier = Modifier.weight(1f),
                )
            } else {
                // This keeps the weight cell at half width when no volume unit is set, as in the
                // item rows.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Puts the order note at the start and the final document price at the end of one row.
 */
@Composable
private fun OrderStatusRow(uiState: OrderUiState) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null description gives an empty tooltip and an empty value after the label.
        Tooltipable(tooltipText = uiState.description ?: "") {
            LabeledValueRow(
                label = stringResource(R.string.order_note),
                value = uiState.description ?: "",
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
        LabelWithContent(
            stringResource(R.string.final_price),
            value = {
                val text = when (uiState.documentPrice) {
                    is CalculationResult.IncalculableValue -> stringResource(R.string.incalculable_value)
                    else -> {
                        // A non-null itemsCount is appended after the currency text with one
                        // space; for example, a count of 3 gives "<price> 3". A null count appends
                        // nothing. The count is never added to the placeholder.
                        val comment = uiState.itemsCount
                        uiState.documentPrice.value.formatCurrency() + if (comment != null) " $comment" else ""
                    }
                }
                val isTooltipable = uiState.documentPrice is CalculationResult.CalculatedValue
                Tooltipable(text, enableUserInput = isTooltipable) {
                    // enableUserInput is true only for CalculatedValue. Any other non-incalculable
                    // subtype is still formatted as currency, but its tooltip gets false.
                    Text(text)
                }
            },
        )
    }
}

/**
 * The button appears only when the model has a non-null expDate. It is enabled only when
 * isMultiExpDate is true, so a product with one expiry date shows the date but a click does
 * nothing.
 */
@Composable
private fun ExpDatesButton(
    orderItem: OfflineCalculationDrataNoItemUIModel,
    navigateToMedicalProductsExpDatesScreen: (product: Product2) -> Unit,
    modifier: Modifier = Modifier
) {
    val expDatesAndPolicies = orderItem.productExpDatesAndPoliciesUIModel
    expDatesAndPolicies.expDate?.let {
        Tooltipable(
            tooltipText = stringResource(R.string.more_exp_dates),
        ) {
            TextButton(
                enabled = expDatesAndPolicies.isMultiExpDate,
                onClick = { navigateToMedicalProductsExpDatesScreen(orderItem.productData) },
                modifier = modifier
            ) {
                // Builds the date content from the model and the non-null expiry, then draws it
                // into the button's RowScope through this.
                TrailingDateContent(
                    uiModel = expDatesAndPolicies,
                    expirationData = it
                ).drawTrailingDate(this)
            }
        }
    }
}

/**
 * Shown when the respite text is non-blank or the respite flag is set. The flag drives hasRespite
 * and the text drives spaceAfterIcon. For example, flag true with null text shows the button with
 * hasRespite true and spaceAfterIcon false.
 */
@Composable
private fun SettlementPeriodsButton(
    orderItem: OfflineCalculationDrataNoItemUIModel,
    navigateToSettlementPeriodsScreen: (product: Product2) -> Unit,
    modifier: Modifier = Modifier
) {
    val expDatesAndPolicies = orderItem.productExpDatesAndPoliciesUIModel
    val isPolicyVisible = expDatesAndPolicies.isRespitePolicyInterpretationVisible
    val hasPolicyText =
        !expDatesAndPolicies.respitePolicyInterpretationText.isNullOrBlank()
    if (hasPolicyText || isPolicyVisible)
        Tooltipable(
            tooltipText = stringResource(R.string.settlement_respite_policy),
            modifier = modifier
        ) {
            TextButton(
                onClick = { navigateToSettlementPeriodsScreen(orderItem.productData) }
            ) {
                RespiteBadgeContent(
                    hasRespite = isPolicyVisible,
                    uiModel = expDatesAndPolicies,
                    spaceAfterIcon = hasPolicyText
                ).drawRespiteAndName(this)
            }
        }
}

/**
 * Follows the same rule as the settlement button, using the gift flag and gift text. The
 * `?.isNotBlank() == true` check treats null like blank text, matching isNullOrBlank in
 * SettlementPeriodsButton.
 */
@Composable
private fun GiftPoliciesButton(
    orderItem: OfflineCalculationDrataNoItemUIModel,
    navigateToGiftPoliciesScreen: (product: Product2) -> Unit,
    modifier: Modifier = Modifier
) {
    val expDatesAndPolicies = orderItem.productExpDatesAndPoliciesUIModel
    val hasGiftPolicyText =
        expDatesAndPolicies.giftPolicyInterpretationText?.isNotBlank() == true
    val isGiftPolicyVisible = expDatesAndPolicies.isGiftPolicyInterpretationVisible
    if (isGiftPolicyVisible || hasGiftPolicyText) {
        Tooltipable(
            tooltipText = stringResource(R.string.free_respite_policy),
            modifier = modifier
        ) {
            TextButton(
                onClick = { navigateToGiftPoliciesScreen(orderItem.productData) }
            ) {
                GiftBadgeContent(
                    hasGift = isGiftPolicyVisible,
                    spaceAfterIcon = hasGiftPolicyText,
                    uiModel = expDatesAndPolicies
                ).drawGiftAndName(this)
            }
        }
    }
}

// Label + content horizontally; used in rows
@Composable
private fun LabelWithContent(label: String, value: @Composable () -> Unit, modifier: Modifier = Modifier) {
    // The label is single-line at 12sp, followed by a 4dp gap and then the caller's content, all
    // vertically centered in the row.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(label, fontSize = 12.sp, maxLines = 1)
        Spacer(modifier = Modifier.width(4.dp))
        value()
    }
}

/**
 * Builds the footer of an item card: the quantity badge in the left half and the item's final
 * price in the right half.
 */
@Composable
private fun PriceSection(docItem: OfflineCalculationDrataNoItemUIModel) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Quantity badge (quantity and unit)
        Box(Modifier.weight(1f)) {
            // The weighted box is kept always, so the final price stays in the right
            // half of the row.
            if (docItem.quantityOfSelectedUnit != null) {
                // The badge gets quantityOfSelectedUnit unchanged; FeeBadge itself passes the text
                // through AppUtils.formatDecimal before showing it.
                FeeBadge(
                    icon = Icons2.Money,
                    text = docItem.quantityOfSelectedUnit,
                    containerColor = Color(0xFFDFDDFD),
                    contentColor = Color(0xFF581DE2),
                )
            }
        }
        // Formats the price the same way as OrderStatusRow but with no count suffix. Its
        // weight(1f) pairs with the box's weight, so each half gets equal width.
        LabelWithContent(
            stringResource(R.string.final_price),
            value = {
                val text = when (docItem.price) {
                    is CalculationResult.IncalculableValue -> stringResource(R.string.incalculable_value)
                    else -> docItem.price.value.formatCurrency()
                }
                Tooltipable(text, enableUserInput = docItem.price is CalculationResult.CalculatedValue) {
                    Text(text)
                }
            },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Draws a badge with an optional leading icon and a text that is formatted by
 * AppUtils.formatDecimal before display. A null icon leaves only the text, still with its end and
 * baseline padding.
 */
@Composable
private fun FeeBadge(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    text: String,
    containerColor: Color,
    contentColor: Color,
) {
    DSDRoundedFatBadge(
        containerColor = containerColor,
        contentColor = contentColor,
        modifier
    ) {
        if (icon != null) {
            Icon(icon, "", Modifier.padding(8.dp))
        }
        // basicMarquee scrolls the text only when it is wider than the space it has; iterations =
        // 2 stops the scrolling after two runs.
        Text(
            AppUtils.formatDecimal(text),
            modifier = Modifier
                .paddingFromBaseline(bottom = 8.dp)
                .padding(end = 8.dp)
                .basicMarquee(iterations = 2),
        )
    }
}

/**
 * Shows the settlement period as a decimal followed by a space and the localized day word, or the
 * placeholder for IncalculableValue. requiredWidthIn caps the badge at 120dp, and the marquee
 * scrolls any text that does not fit.
 */
@Composable
private fun SettlementPeriodBadge(settlementPeriod: CalculationResult) {
    DSDRoundedFatBadge(
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        contentColor = MaterialTheme.colorScheme.secondary,
        modifier = Modifier.requiredWidthIn(max = 120.dp),
    ) {
        // A null contentDescription marks the clock icon as decorative, so accessibility services
        // skip it.
        Icon(Icons2.ClockOutline, null, Modifier.padding(8.dp))
        Text(
            text = if (settlementPeriod is CalculationResult.IncalculableValue) stringResource(R.string.incalculable_value) else settlementPeriod.value.formatDecimal() + " " + stringResource(R.string.day),
            modifier = Modifier
                .paddingFromBaseline(bottom = 8.dp)
                .padding(end = 8.dp)
                .basicMarquee(),
        )
    }
}

/**
 * Shows the localized range label, then start, a dash and end. Start is weighted without fill, so
 * it shrinks and ellipsizes when space is short. End stays on one line with no ellipsis.
 */
@Composable
private fun RangeRow(start: String?, end: String?, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(stringResource(R.string.range), fontSize = 12.sp, maxLines = 1)
        Spacer(modifier = Modifier.width(4.dp))
        // A null start omits only this text. The label and the dash are still drawn.
        if (start != null) Tooltipable(start, Modifier.weight(1f, false)) {
            Text(
                text = start,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The dash is drawn whatever the values, so with both bounds null the row shows only the
        // label and the dash.
        Text("-", modifier = Modifier.padding(horizontal = 8.dp))
        if (end != null) Text(text = end, modifier = Modifier, fontSize = 14.sp, maxLines = 1)
    }
}
