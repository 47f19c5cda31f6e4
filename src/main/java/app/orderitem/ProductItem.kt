/*
 * Draws one row of a product selection list in Compose: an optional checkbox, an optional
 * thumbnail, a colour swatch beside the product name, and a wrapping row holding the code, a
 * favorite star and a badge for forced products. ProductListItem works out from the view mode, the
 * window's device type and the display mode whether the image, the checkbox and the leading
 * favorite placement apply. It passes those flags to ProductItemContent, which builds the row from
 * the smaller private pieces. The row keeps no state of its own: it reads selection and favorite
 * state from the ui model and reports taps only through the two callbacks.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package app.orderitem

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.amount.input.LabeledValueRow
import app.amount.input.Tag
import app.amount.input.WindowInfo.DeviceType
import app.amount.input.getLocalWindowInfo
import app.icons.Icons2
import app.icons.Star
import app.icons.starOutline
import app.menu.Tooltipable
import app.model2.SelectedProductData2
import app.model4.MultipleProductSelectionData
import app.product.expiry.ItemSelectionViewMode
import app.pricing.DisplayMode
import com.sg.norsalor.R
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel
import com.sg.norsalor.ui.dratano.ProductImageActivity

/**
 * The click sends the opposite of the current flag, so the caller gets the wanted new state and
 * must pass it back in through isFavorite; until then the icon does not change.
 */
@Composable
private fun FavoriteToggle(
    isFavorite: Boolean,
    onFavoriteClicked: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Tooltipable(
        tooltipText = stringResource(R.string.favorite)
    ) {
        // Turning off minimum interactive size enforcement keeps the button at 40dp instead of
        // letting Material grow it to its minimum touch target, which keeps the row compact.
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            IconButton(
                onClick = { onFavoriteClicked(!isFavorite) },
                modifier = modifier.size(40.dp)
            ) {
                Icon(
                    imageVector = if (isFavorite) Icons2.Star else Icons2.starOutline,
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * A small rounded tag in the theme's error colours, with its content taken from
 * DsdBadgeContent.badgeContent; the row draws it only when the product is forced.
 */
@Composable
private fun ErrorBadge(
    modifier: Modifier = Modifier,
) {
    Tag(
        containerColor = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.error,
        shape = RoundedCornerShape(6.dp),
        modifier = modifier,
        content = DsdBadgeContent.badgeContent
    )
}

/**
 * Public entry point that turns the view mode, device type and display mode into layout flags. For
 * example, LIST_MODE on InvoiceDocType hides the image, and with DisplayMode.Unlimited the
 * checkbox is then dropped even if a callback was given.
 */
@Composable
fun ProductListItem(
    viewMode: ItemSelectionViewMode,
    multipleSelectionDrataNoType: DisplayMode,
    uiModel: MultipleProductItemSelectionUiModel,
    onFavoriteClicked: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {

    val windowInfo = getLocalWindowInfo()
    // This flag only sets where the favorite toggle goes; the else branch in ProductItemContent
    // still draws it, pushed to the end of the row.
    val showFavorites = windowInfo.current.deviceType == DeviceType.QuotationDocType ||
            windowInfo.current.deviceType == DeviceType.OrderDocType
    // The image is hidden only when list mode meets the invoice or return device type; any other
    // view mode or device type shows the thumbnail.
    val showImage =
        !(viewMode == ItemSelectionViewMode.LIST_MODE && (windowInfo.current.deviceType == DeviceType.InvoiceDocType || windowInfo.current.deviceType == DeviceType.ReturnDocType))

    // A caller that passes a null onCheckedChange also hides the checkbox, whatever the flags say.
    ProductItemContent(
        showImage = showImage,
        showFavorite = showFavorites,
        uiModel = uiModel,
        onFavoriteClicked = onFavoriteClicked,
        modifier = modifier,
        onCheckedChange = if (!showImage && multipleSelectionDrataNoType == DisplayMode.Unlimited) null else onCheckedChange
    )
}

@Composable
private fun ProductItemContent(
    showImage: Boolean,
    showFavorite: Boolean,
    uiModel: MultipleProductItemSelectionUiModel,
    onFavoriteClicked: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {

    // inventoryPlan supplies everything the row shows: the name, code, colour string, forced flag
    // and option thumbnails.
    val item = uiModel.inventoryPlan

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox appears only when a callback survived ProductListItem. Its tick is read
        // from productSelectionParams.isSelected, so it changes only after the caller updates the
        // ui model.
        onCheckedChange?.let {
            // Without this, Material would pad the checkbox up to its minimum touch target and
            // ignore the 16dp size below.
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                Checkbox(
                    checked = uiModel.multipleProductSelectionData.productSelectionParams.isSelected,
                    onCheckedChange = onCheckedChange,
                    modifier = Modifier
                        .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                        .size(16.dp),
                    colors = CheckboxDefaults
                        .colors()
                        .copy(uncheckedBorderColor = Color.Gray)
                )

            }
        }

        // The thumbnail and its 8dp gap appear together, so hiding the image leaves no blank
        // space.
        if (showImage) {
            ProductImageThumb(item)
            Spacer(Modifier.width(8.dp))
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // parseColor throws on strings it cannot read, and runCatching turns that failure
                // into null so the swatch is just left out. For example, "#FF0000" gives a red
                // swatch, while "abc" gives none.
                val renderedColor = runCatching { Color(AndroidColor.parseColor(item.color)) }.getOrNull()
                renderedColor?.let {
                    ColorSwatch(Modifier, it)
                    Spacer(Modifier.width(4.dp))
                }
                val name = item.productData.name
                // The name is cut to one ellipsized line, so the tooltip is the only place the
                // full name can be read.
                Tooltipable(tooltipText = name) {
                    Text(
                        text = name,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // FlowRow moves the code, favorite and badge onto another line when the width runs
            // short, instead of squeezing them.
            FlowRow(
                verticalArrangement = Arrangement.Center
            ) {
                /*** Product Code ***/
                val code = item.productData.code
                Tooltipable(
                    tooltipText = code,
                    modifier = Modifier.align(Alignment.CenterVertically)
                ) {
                    // At most the first 10 characters are shown; the 34-digit sample code shows as
                    // "1234567890" and the tooltip keeps the full value. The 120dp minimum width
                    // stops the next item from crowding short codes.
                    LabeledValueRow(
                        label = stringResource(R.string.label_code),
                        value = code.take(10),
                        modifier = Modifier.defaultMinSize(minWidth = 120.dp),
                        overflow = TextOverflow.Ellipsis
                    )
                }
                /**** Favorite ***/
                if (showFavorite) {
                    // Leading placement: the toggle follows the code directly, and the forced
                    // badge follows the toggle.
                    FavoriteToggle(uiModel.isFavorite, onFavoriteClicked, Modifier.align(Alignment.CenterVertically))
                    if(item.isForcedProduct) ErrorBadge(Modifier.align(Alignment.CenterVertically))
                } else {
                    // Trailing placement: an 8dp gap, then the badge, then a weighted spacer that
                    // takes up the rest of the line before the toggle.
                    Spacer(Modifier.width(8.dp))
                    if(item.isForcedProduct) ErrorBadge(Modifier.align(Alignment.CenterVertically))
                    Spacer(Modifier.weight(1f)) // Push favorite to end if remaining space
                    FavoriteToggle(uiModel.isFavorite, onFavoriteClicked, Modifier.align(Alignment.CenterVertically))
                }
            }
        }
    }
}

/**
 * Corners of 36dp on a 16dp box make the swatch fully round. Its fill fades from the full colour
 * to the same colour at 20% alpha.
 */
@Composable
private fun ColorSwatch(modifier: Modifier, color: Color) {
    Box(
        modifier = modifier
            .size(16.dp)
            .clip(RoundedCornerShape(36.dp))
            .background(Brush.linearGradient(listOf(color, color.copy(alpha = 0.2f)))),
    )
}

/**
 * Only the first option's thumbnail is used, sized by device type. A tap opens
 * ProductImageActivity for that option. Without a thumbnail, a placeholder drawable of the same
 * size is shown and it does not respond to taps.
 */
@Composable
private fun ProductImageThumb(
    item: SelectedProductData2,
) {
    val product = item.productData
    val thumbnailBitmap = product.options?.firstOrNull()?.thumbnail
    val windowInfo = getLocalWindowInfo()
    // Because this when is used as a value with no else, its branches must cover every DeviceType
    // case for it to compile: 78dp for invoice, order and return, and 60dp for quotation.
    val size: Int = when(windowInfo.current.deviceType){
        DeviceType.InvoiceDocType,
        DeviceType.OrderDocType,
        DeviceType.ReturnDocType -> 78
        DeviceType.QuotationDocType -> 60
    }
    if (thumbnailBitmap != null) {
        val context = LocalContext.current
        // FilterQuality.None scales the bitmap without smoothing.
        Image(
            bitmap = thumbnailBitmap.asImageBitmap(),
            contentDescription = stringResource(R.string.product_image),
            modifier = Modifier
                .size(size.dp)
                .clickable {
                    // The option is read again when the tap happens, so the activity gets whatever
                    // option is first at that moment.
                    context.startActivity(
                        ProductImageActivity.createIntent(
                            context,
                            product.options?.firstOrNull()
                        )
                    )
                },
            filterQuality = FilterQuality.None
        )
    } else {
        Image(
            painter = painterResource(R.drawable.ic_product),
            contentDescription = "Product Icon Placeholder",
            modifier = Modifier.size(size.dp)
        )
    }
}

/**
 * lazy builds the sample list once, on first access, not when the file loads.
 */
private val sampleProducts by lazy { createSampleProducts() }

/**
 * Builds three sample rows, each from fresh sampleCustomer and sampleProductDetails objects. The
 * first is a favorite with a long code to exercise truncation, the second has a long code and no
 * favorite flag, and the third keeps its default code and uses a long name to exercise the
 * ellipsis.
 */
private fun createSampleProducts(): List<MultipleProductItemSelectionUiModel> {
    val p1 = sampleCustomer().apply {
        productData.name = "کلوچه نادری"
        productData.code = "1234567890325253525235456784391234"
    }
    val d1 = sampleProductDetails()
    return listOf(
        MultipleProductItemSelectionUiModel(
            multipleProductSelectionData = MultipleProductSelectionData(
                selectedProductData = p1,
                productSelectionParams = d1
            ),
            itemColor = R.color.blue_700,
            isFavorite = true
        ),
        MultipleProductItemSelectionUiModel(
            multipleProductSelectionData = MultipleProductSelectionData(
                selectedProductData = sampleCustomer().apply {
                    productData.name = "سیهخخ نمطزرمن مطزرنت"
                    productData.code = "55555555555555555"
                },
                productSelectionParams = sampleProductDetails()
            ),
            itemColor = R.color.green_500
        ),
        MultipleProductItemSelectionUiModel(
            multipleProductSelectionData = MultipleProductSelectionData(
                selectedProductData = sampleCustomer().apply {
                    productData.name = "سیبهخ هخهع خ سخهیهخع خخ خخخحس خکمن م کمنسکین نسیمک هخسیبتنم "
                }, productSelectionParams = sampleProductDetails()
            ),
            itemColor = R.color.gray_520
        )
    )
}
