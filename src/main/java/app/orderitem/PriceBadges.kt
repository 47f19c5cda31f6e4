/*
 * Shows up to three colored price badges for a selected product under a header label that can open
 * price information. priceBadges first checks hasPriceBadges against the item's priceViewType,
 * then asks that PriceBadgeMode for the three badge texts and for whether the price info is
 * clickable. Each non-null text is placed in its own slot of a ThreeSlotRow through priceText,
 * which formats the raw string before drawing it. The badge row's text direction is forced to left
 * to right.
 */
package app.orderitem

import com.sg.norsalor.R
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.amount.input.BadgeText
import app.amount.input.ThreeSlotRow
import app.icons.Icons2
import app.icons.InformationCircleOutline
import app.menu.Tooltipable
import app.model2.SelectedProductData2
import app.pricing.PriceBadgeMode
import app.util.AppUtils

@Composable
fun priceText(text: String, color1: Color, color2: Color, modifier: Modifier = Modifier) {
    // basicMarquee lets a price wider than its badge scroll sideways, so the text is passed to
    // BadgeText with TextOverflow.Visible rather than being cut short.
    val priceModifier =
        modifier
            .basicMarquee()
    // The raw text goes through AppUtils.formatDecimal before it is shown, so callers pass the
    // unformatted price string.
    BadgeText(
        AppUtils.formatDecimal(text),
        color1,
        color2,
        TextOverflow.Visible,
        priceModifier,
    )
}

@Composable
fun priceBadges(
    item: SelectedProductData2,
    onClickPriceInformation: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed, not even the header, when priceViewType is null, NO_PRICE or
    // HAS_NO_PERMISSION.
    if (!hasPriceBadges(item)) return
    // The non-null assertion cannot fail here, because hasPriceBadges already returned false for a
    // null priceViewType.
    val priceMode = item.priceViewType!!
    // The result is destructured into three components, and any of them may be null. A null
    // component leaves its slot empty.
    val (firstPrice, secondPrice, thirdPrice) = priceMode.getPriceBadgesTexts(item)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Read once and reused for three things: the row's click handler, the label underline and
        // whether the info icon is shown. Without clickable info, the header is plain unclickable
        // text.
        val isClickable = priceMode.isPriceInfoClickable(item)
        Row(
            modifier = if (isClickable) Modifier.clickable { onClickPriceInformation() } else Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.item_price_non_membership_price),
                style = LocalTextStyle.current.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textDecoration = if (isClickable) TextDecoration.Underline else TextDecoration.None,
                ),
            )
            Spacer(Modifier.width(2.dp))
            if (isClickable) {
                // The icon carries its own click handler with the same callback as the row, so
                // tapping either one reaches onClickPriceInformation.
                Icon(
                    Icons2.InformationCircleOutline,
                    contentDescription = "info icon",
                    modifier = Modifier.clickable { onClickPriceInformation() },
                )
            }
        }
        // Prices are always laid out left to right
        CompositionLocalProvider(
            LocalTextStyle provides LocalTextStyle.current.copy(
                textDirection = TextDirection.Ltr,
            )
        ) {
            if (firstPrice != null || secondPrice != null) {
                // Each slot gets a weighted share of the row, capped at 160dp, with 8dp between
                // slots. Each badge uses fillMaxWidth so it fills its slot.
                ThreeSlotRow(
                    weighted = true,
                    startItem = {
                        if (firstPrice != null) {
                            // The tooltip names this first badge as the member price. Each slot
                            // has its own color pair, so the three prices stay visually distinct.
                            Tooltipable(
                                tooltipText = stringResource(R.string.item_member_price),
                            ) {
                                priceText(
                                    firstPrice!!,
                                    Color(0xFFD7F9FF),
                                    Color(0xFF015284),
                                    Modifier.fillMaxWidth(),
                                )
                            }
                        }
                    },
                    middleItem = {
                        if (secondPrice != null) {
                            // The middle slot's tooltip labels it as the ordered item price.
                            Tooltipable(
                                tooltipText = stringResource(R.string.ordered_item_price),
                            ) {
                                priceText(
                                    secondPrice!!,
                                    Color(0xFFDBFBDA),
                                    Color(0xFF0C6E21),
                                    Modifier.fillMaxWidth(),
                                )
                            }
                        }
                    },
                    endItem = {
                        if (thirdPrice != null) {
                            // The end slot's tooltip labels it as the reference price.
                            Tooltipable(tooltipText = stringResource(R.string.item_ref_price)) {
                                priceText(thirdPrice!!, Color(0xFFDFDDFD), Color(0xFF581DE2), Modifier.fillMaxWidth())
                            }
                        }
                    },
                    itemMaxWidth = 160.dp,
                    spacing = 8.dp,
                )
            }
        }
    }
}

private fun hasPriceBadges(selectedProduct: SelectedProductData2): Boolean {
    val priceMode = selectedProduct.priceViewType ?: return false
    // The when is an expression with no else branch, so it must cover every PriceBadgeMode. A new
    // mode will not compile until it is assigned true or false here.
    return when (priceMode) {
        PriceBadgeMode.NO_PRICE, PriceBadgeMode.HAS_NO_PERMISSION -> false
        PriceBadgeMode.ONE_PRICE -> true
        PriceBadgeMode.TWO_PRICE -> true
        PriceBadgeMode.MORE_THAN_TWO_PRICE -> true
    }
}
