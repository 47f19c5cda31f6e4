/*
 * Lays out one order item as a colored side bar next to a column that holds the product header,
 * content with a measurement control, price badges and a selection card. A click on the row clears
 * focus first and then runs the edit callback. Child actions pass through small private helpers to
 * ProductSelectionListener, and each helper takes either the product data or the selection data
 * from the ui model. The remaining top-level functions build nested sample objects with
 * placeholder text for previewing the row.
 */
package app.orderitem

import app.callbacks.ProductSelectionListener
import products.filter.InventoryInfoType
import app.model2.OrderInventoryAndForcedPlanData
import app.model2.DocumentRecord
import app.model2.Product2
import app.model2.ProductUnit
import app.model2.MeasurementRecord
import app.model2.SelectedProductData2
import app.model2.KeyedReference
import app.model2.ProductInventoryData
import app.model2.PricingRecord
import app.model4.MultipleProductSelectionData
import app.model4.ProductExpirationDateData
import app.model4.ProductSelectionParams
import app.pricing.DisplayMode
import app.pricing.PriceBadgeMode
import app.product.expiry.ItemSelectionViewMode
import com.sg.norsalor.R
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.MultipleProductItemSelectionUiModel
import com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection.ProductTFUiModel
import com.sg.norsalor.refactor.presentation.product_exp_date.ExpiryColors
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import org.joda.time.LocalDate
import java.util.Date

@Composable
fun OrderItemRow(
    item: MultipleProductItemSelectionUiModel,
    pageType: DisplayMode,
    viewMode: ItemSelectionViewMode,
    callback: ProductSelectionListener,
    onClickEditProduct: () -> Unit,
    modifier: Modifier = Modifier
) {

    // Read here during composition because a CompositionLocal can't be read inside the
    // non-composable click lambda below.
    val focusManager: FocusManager = LocalFocusManager.current

    Row(
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .clickable {
                // Passing true forces focus to clear even if the focused node would keep it, so
                // nothing stays focused when the edit flow starts.
                focusManager.clearFocus(true)
                onClickEditProduct()
            },
        verticalAlignment = Alignment.Top
    ) {
        coloredVerticalDivider(item.itemColor)
        // The caller's modifier goes on this inner Column, not on the clickable outer Row.
        Column(
            modifier = modifier
                .padding(vertical = 8.dp)
                .padding(
                    start = 8.dp,
                    end = 16.dp
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // onFavoriteClicked feeds onItemCheckedChanged, which sets the favorite flag, and
            // onCheckedChange feeds onItemEnabledChanged, which sets multiple selection.
            ProductListItem(
                viewMode = viewMode,
                multipleSelectionDrataNoType = pageType,
                uiModel = item,
                onFavoriteClicked = { onItemCheckedChanged(callback, item, it) },
                onCheckedChange = { onItemEnabledChanged(callback, item, it) }
            )
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the content take the leftover width so MeasurementItem sits at
                // the end; the three trailing flags bind by position.
                ProductItemContent(
                    item = item,
                    callback = callback,
                    modifier = Modifier.weight(1f),
                    true,
                    false,
                    true
                )
                MeasurementItem(
                    item.multipleProductSelectionData,
                    callback
                )
            }
            // A tap on the price information reaches onItemClicked, which calls
            // callback.onProductRemoved for this product.
            priceBadges(
                item = item.inventoryPlan,
                onClickPriceInformation = { onItemClicked(callback, item) }
            )
            ItemSelectionCard(
                item = item,
                callback = callback
            )
        }
    }
}

private fun onItemCheckedChanged(
    callback: ProductSelectionListener,
    item: MultipleProductItemSelectionUiModel,
    isChecked: Boolean
) {
    // The favorite is keyed on the product data inside the inventory plan, not on the selection
    // data.
    callback.updateFavorite(item.inventoryPlan.productData, isChecked)
}

private fun onItemEnabledChanged(
    callback: ProductSelectionListener,
    item: MultipleProductItemSelectionUiModel,
    isEnabled: Boolean
) {
    // Selection is toggled with the item's MultipleProductSelectionData, the same object
    // MeasurementItem receives.
    callback.setMultipleSelection(item.multipleProductSelectionData, isEnabled)
}

private fun onItemClicked(
    callback: ProductSelectionListener,
    item: MultipleProductItemSelectionUiModel
) {
    callback.onProductRemoved(item.inventoryPlan.productData)
}

// Sample data for previewing an order item row
fun sampleMultipleSelectItem(): MultipleProductItemSelectionUiModel {
    // Pairs the sample customer data with the sample selection params.
    val multipleProductSelectionData = MultipleProductSelectionData(
        sampleCustomer(),
        sampleProductDetails()
    )
    // Only the text color is given a real value; the second argument stays Color.Unspecified.
    val exciteEngDateColors = ExpiryColors(textColor = Color(0xFF95150F), Color.Unspecified)
    // The expiry date is passed as a preformatted string, and isMultiExpDate is true.
    return MultipleProductItemSelectionUiModel(
        multipleProductSelectionData = multipleProductSelectionData,
        expDate = "1403/12/05",
        expDateColoredTag = exciteEngDateColors,
        isMultiExpDate = true,
        itemColor = R.color.AppTextColor,
        productTFUiModel = ProductTFUiModel("چیز", emptyList(), null),
        relatedItems = emptyList(),
    )
}

/**
 * Builds a Product2 with id 1, today as its start date, and one price record and one unit.
 */
fun sampleInvoice(): Product2 {
    val invoice = Product2(1L)
    invoice.setName("کلوچه نادری")
    invoice.setCode("345")
    invoice.setComment("323")
    invoice.setModifiedDate(Date())
    invoice.setStartDate(LocalDate.now().toDate())
    invoice.setPrices(mutableListOf(sampleProduct()))
    invoice.setAttributes(mutableListOf(sampleDiscount()))
    invoice.setPrices(mutableListOf(sampleProduct()))
    invoice.setAttributes(mutableListOf(sampleDiscount()))
    invoice.setDescription("345.23")
    return invoice
}

/**
 * Fills the pricing ids with 1 through 5; factor is passed as the string "1800", and detail comes
 * from sampleAddress.
 */
fun sampleProduct(): PricingRecord {
    val data = PricingRecord()
    data.setId(1L)
    data.setItemId(2L)
    data.setBatchId(3L)
    data.setUnitId(4L)
    data.setStockId(5L)
    data.setUnit("1")
    data.setWarehouse("کلیو")
    data.setComment("تومان")
    data.setFactor("1800")
    data.setDetail(sampleAddress())

    return data
}

/**
 * The unnamed nulls and false values bind by position to ProductSelectionParams' parameters; the
 * inventory plan has a null second argument.
 */
fun sampleProductDetails(): ProductSelectionParams {
    val inventoryPlan = OrderInventoryAndForcedPlanData(
        productInventoryData = ProductInventoryData().apply {
            detail = sampleAddress()
        },
        null
    )
    return ProductSelectionParams(
        productId = 1,
        productName = "محصول ریفکتور شده",
        uniqueId = "21_3",
        isSelected = true,
        null,
        null,
        null,
        null,
        selectedProductInventoryAndForcedPlanItem = inventoryPlan,
        false,
        null,
        false,
    )
}

/**
 * Builds a main unit whose measurement has secondaryId 3.
 */
fun sampleDiscount(): ProductUnit {
    val discount = ProductUnit()
    discount.setMain(true)
    discount.setName("دبه")
    discount.setMeasurement(MeasurementRecord().apply {
        secondaryId = 3L
    })
    return discount
}

/**
 * Uses single-price badges, a forced product and one expiry entry dated today; productData is a
 * new sampleInvoice on each call.
 */
fun sampleCustomer(): SelectedProductData2 {
    return SelectedProductData2(
        priceViewType = PriceBadgeMode.ONE_PRICE,
        inventoryState = InventoryInfoType.HAS_SHOW_INVENTORY_PERMISSION,
        genericName = "محمدعلی کلی",
        supplierName = "برادر تامین کننده",
        respitePolicyInterpretationText = "۵۷۴ روز سیاره عطارد",
        giftPolicyInterpretationText = "۵ بطر تشتک دار",
        isGiftPolicyInterpretationVisible = true,
        respitePolicyInterpretationCount = 3,
        expDateTFDataList = listOf(
            ProductExpirationDateData(
                id = 2L,
                productId = 2L,
                salesOfficeId = 1L,
                plantId = 2L,
                storeId = 3L,
                value = LocalDate.now().toDate(),
                valueTitle = "سلام"
            )
        ),
        isForcedProduct = true,
        productData = sampleInvoice(),
        forcedPlanData = null,
        paramsKey = "key",
        color = "#FFFC757C",
    )
}

/**
 * Each call returns a new DocumentRecord, so sampleProduct and sampleProductDetails get separate
 * instances.
 */
fun sampleAddress(): DocumentRecord {
    val address = DocumentRecord()
    address.setCount1(45L)
    address.setRef1(KeyedReference(348L, 2390L, "آبی"))
    address.setValue1("۱۰۰ میلی لیتری")
    return address
}
