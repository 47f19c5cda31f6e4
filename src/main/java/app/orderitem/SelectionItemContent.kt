/*
 * Renders one product-selection item as a full-width, rounded row of up to three tappable buttons:
 * expiry date, settlement respite, and discount/free-product. ItemSelectionCard is the only public
 * entry point and reads item.inventoryPlan once. It returns early when none of the buttons would
 * show; otherwise it places them in ThreeSlotRow's start, middle and end slots. Each button wraps
 * its content in a Tooltipable and a TextButton and reports taps to the same
 * ProductSelectionListener. The expiry button sends a product id, while the two policy buttons
 * call onPolicyApplied with the product data and PlanBenefit values.
 */
package app.orderitem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.amount.input.ThreeSlotRow
import app.callbacks.ProductSelectionListener
import app.icons.Icons2
import app.icons.calendarFilled
import app.icons.CalendarOutlined
import app.icons.ClockFilled
import app.icons.ClockOutline
import app.icons.gift
import app.menu.Tooltipable
import app.model2.SelectedProductData2
import app.model4.PlanBenefit
import app.util.AppUtils
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel

/**
 * Drawn only when the item has an expiry date. The button is enabled only when isMultiExpDate is
 * true, so a single-date item shows its date but ignores taps.
 */
@Composable
private fun ItemSelectionButton(
    item: MultipleProductItemSelectionUiModel,
    callback: ProductSelectionListener, selectedProductData: SelectedProductData2
) {
    if (item.expDate != null) {
        Tooltipable(
            tooltipText = stringResource(2131887011),
        ) {
            TextButton(
                onClick = {
                    if (item.isMultiExpDate) {
                        // Requires the product id to be non-null when a multi-date item is tapped,
                        // because the !! throws otherwise.
                        callback.onProductIdSelected(selectedProductData.productData.id!!)
                    }
                },
                enabled = item.isMultiExpDate!!
            ) {
                // Both the icon and the date text depend on the tag's color, so an item without a
                // colored tag shows neither. The filled calendar marks multi-date items and the
                // outlined one marks all others.
                val tag = item.expDateColoredTag
                val tagColor = tag?.color
                if (tagColor != null) {
                    Icon(
                        imageVector = if (item.isMultiExpDate) Icons2.calendarFilled else Icons2.CalendarOutlined,
                        contentDescription = "date",
                        tint = tagColor,
                    )
                }
                // Unlike the icon and text around it, this spacer is always drawn.
                Spacer(
                    modifier = Modifier.width(4.dp)
                )
                if (tagColor != null) {
                    Text(
                        text = item.expDate, color = tagColor, maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * End slot, shown when the gift visibility flag is set or the interpretation text is non-blank.
 * One tap reports both Discount and FreeProduct in a single onPolicyApplied call.
 */
@Composable
private fun DiscountFreeProductButton(
    selectedProductData: SelectedProductData2,
    callback: ProductSelectionListener,
) {
    val interpretationText = selectedProductData.giftPolicyInterpretationText
    val hasRespiteText = !interpretationText.isNullOrBlank()
    val shouldDisplayForGifts = selectedProductData.isGiftPolicyInterpretationVisible
    if (shouldDisplayForGifts || hasRespiteText) {

        Tooltipable(
            tooltipText = stringResource(2131886794),
        ) {
            TextButton(
                onClick = {
                    callback.onPolicyApplied(
                        selectedProductData.productData,
                        PlanBenefit.Discount,
                        PlanBenefit.FreeProduct
                    )
                },
            ) {
                if (shouldDisplayForGifts) {
                    Icon(
                        imageVector = Icons2.gift, contentDescription = "gift"
                    )
                }
                // The gap is added only when both the icon and the text will show, so a lone
                // element gets no padding.
                if (shouldDisplayForGifts && hasRespiteText) {
                    Spacer(
                        modifier = Modifier.width(4.dp)
                    )
                }
                // This check is for non-null rather than non-blank, so the text shows whenever it
                // exists. It is shortened with a limit of 12.
                if (selectedProductData.giftPolicyInterpretationText != null) {
                    Text(
                        text = AppUtils.truncateWithEllipsis(
                            selectedProductData.giftPolicyInterpretationText,
                            12
                        ),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }
}


/**
 * Middle slot, shown when the respite count flag is true or the respite text is non-blank. A tap
 * reports only SettlementRespite.
 */
@Composable
private fun SettlementRespiteButton(
    selectedProductData: SelectedProductData2,
    callback: ProductSelectionListener,
) {
    val hasTimeIcon = selectedProductData.getHasRespitePolicyInterpretationCount()
    val hasRespiteText = !selectedProductData.respitePolicyInterpretationText.isNullOrBlank()
    if (hasRespiteText || hasTimeIcon) {
        Tooltipable(
            tooltipText = stringResource(2131888910),
        ) {
            TextButton(
                onClick = {
                    callback.onPolicyApplied(
                        selectedProductData.productData,
                        PlanBenefit.SettlementRespite
                    )
                },
            ) {
                if (hasTimeIcon) {
                    // The count picks the icon: a count of 2 gives the filled clock and a count of
                    // 1 gives the outline clock.
                    Icon(
                        imageVector = if (selectedProductData.respitePolicyInterpretationCount > 1) Icons2.ClockFilled else Icons2.ClockOutline,
                        contentDescription = "respite"
                    )
                }
                if (hasRespiteText && hasTimeIcon) {
                    Spacer(
                        modifier = Modifier.width(4.dp)
                    )
                }
                // The respite text uses a truncation limit of 3, much tighter than the 12 used for
                // gift text.
                if (selectedProductData.respitePolicyInterpretationText != null) {
                    Text(
                        text = AppUtils.truncateWithEllipsis(
                            selectedProductData.respitePolicyInterpretationText,
                            3
                        ),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }

        }

    }
}

@Composable
fun ItemSelectionCard(
    item: MultipleProductItemSelectionUiModel,
    callback: ProductSelectionListener,
    modifier: Modifier = Modifier
) {
    // All three buttons read this same inventoryPlan. The guard below repeats their visibility
    // conditions, so the rounded background is never drawn around three empty slots.
    val selectedProductData = item.inventoryPlan
    // Nothing to show for this item: skip the row entirely
    if (item.expDate == null && selectedProductData.respitePolicyInterpretationText.isNullOrBlank() && !selectedProductData.getHasRespitePolicyInterpretationCount()
        && selectedProductData.giftPolicyInterpretationText.isNullOrBlank() && !selectedProductData.isGiftPolicyInterpretationVisible
    ) {
        return
    }
    // The caller's modifier is applied first, then fillMaxWidth, then the background, so the
    // rounded surface spans the full width. The slots are weighted and set with zero spacing.
    ThreeSlotRow(
        weighted = true,
        startItem = { ItemSelectionButton(item, callback, selectedProductData) },
        middleItem = { SettlementRespiteButton(selectedProductData, callback) },
        endItem = { DiscountFreeProductButton(selectedProductData, callback) },
        modifier = modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerLow, RoundedCornerShape(8.dp)),
        spacing = 0.dp,
    )
}
