/*
 * Converts invoice data between its stored form (Item, Order4) and its editable sale-document form
 * (DrataNoItemData2, SelectedSaleDocument), and derives print totals and charge lines from a
 * SalesDocument. Going to the editable form resolves product, unit and sales area for each item
 * through the lookup service. Going back queries the customer repository for invoice item ids and
 * the buyer. Both print helpers walk the visible policy results of every item.
 */
package app.ui.helpers

import app.ledger.ExtendedRecord
import app.ledger.LineEntry
import app.model2.Item
import app.model2.Order4
import app.model2.ProductUnit
import app.model2.DrataNoItemData2
import app.model2.SalesDocument
import app.model2.SelectedSaleDocument
import app.model2.Document2
import R.ChargeType
import app.sales.ServiceLocator
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.dao.exception.FinderException
import java.math.BigDecimal

object DrataNoConverter {

    /**
     * Fetched from ServiceLocator once, when the object is first used, and shared by every
     * conversion call.
     */
    private val torroFenBiz = ServiceLocator.getDrataNoLookup()
    private val latestInvoiceBiz = ServiceLocator.getCustomerRepository()
    private val basicBiz = ServiceLocator.getBasicBiz()

    /**
     * Adds, as Double, the amount of every visible policy result across all items whose status
     * description equals the charge type's code, case ignored; no match gives 0.0. Two visible
     * DISCOUNT results of 5 and 2.5 plus a hidden one of 10 give 7.5.
     */
    private fun sumAmountByPolicy(productDrataNoData: SalesDocument, policyType: ChargeType): Double {
        var amount = 0.0
        for (itemData in productDrataNoData.drataNoItems) {
            for (userPolicySelectionData in itemData.policyResults) {
                if (
                    userPolicySelectionData.status.description.equals(policyType.typeCode, true)
                    && userPolicySelectionData.visible
                ) {
                    amount += userPolicySelectionData.amount.toDouble()
                }
            }
        }
        return amount
    }

    /**
     * A null list gives an empty one; otherwise one sale item per Item, in the same order, each
     * costing the lookups in toSaleItem.
     */
    private fun toSaleItems(items: List<Item>?): List<DrataNoItemData2> {
        val saleItems = ArrayList<DrataNoItemData2>()
        if (items != null) for (item in items) saleItems.add(toSaleItem(item))
        return saleItems
    }

    private fun toSaleItem(infoItem: Item): DrataNoItemData2 {
        val saleItem = DrataNoItemData2()
        saleItem.drataNoItemId = infoItem.id
        // the line's server key: toInfoItems finds the stored line by it, and the send carries it
        saleItem.id = infoItem.secondId
        saleItem.setProductId(infoItem.secondId)
        // The sequence fills three fields, but toInfoItems reads only decimalPlaces back into
        // sequence, so that field keeps it on the way back.
        saleItem.decimalPlaces = infoItem.sequence
        saleItem.itemIndex = infoItem.sequence
        // the line's row (ORDER_INDEX): the item list finds the row an action names by it
        saleItem.rowNumber = infoItem.sequence
        // Product and unit are resolved by server key from the Item's groupId and version;
        // toInfoItems writes the product's srvPk back as groupId.
        val locationData = ProductUnit()
        locationData.product = torroFenBiz.findOrderBySrvPk(infoItem.groupId)
        locationData.unit = torroFenBiz.findSalesOfficeBySrvPk(infoItem.version)
        // The resolved pair is also stored on the input Item, so this conversion changes the
        // caller's Item.
        infoItem.room = locationData
        saleItem.productUnit = infoItem.room
        torroFenBiz.findProductUnitMatch(saleItem.productUnit)
        // the stored line's QUANTITY, which the invoice DAO reads as the item's price
        saleItem.quantity = infoItem.price
        saleItem.trackingFactorCollection = infoItem.schedule
        // the stored line's FEE and NET_PRICE, which the invoice DAO reads as the item's label and description
        saleItem.fee = infoItem.label
        // the line's price, fee x quantity (the change-fee dialog changes the fee, which toInfoItems stores as the FEE)
        saleItem.setPrice(infoItem.label?.let { BigDecimal(it).multiply(BigDecimal.valueOf(infoItem.price ?: 0.0)).toPlainString() })
        saleItem.netPrice = infoItem.description
        saleItem.setFreeProductPolicy(infoItem.roster)
        saleItem.freeProductConditionRowId = infoItem.deadline
        saleItem.policyResults = infoItem.slots
        saleItem.norriLia = infoItem.category
        saleItem.norriLiaItem = infoItem.priority
        saleItem.weight = infoItem.weight
        // the product type, which toInfoItems gives back as the item's status
        saleItem.itemType = infoItem.status
        // a stored line is no recommended one (the send's isRecommended, which the answer must carry)
        saleItem.visible = false
        // the line's sales area by its server key (SALES_AREA_ID, read as the item's limit; 0 when none)
        if (infoItem.limit != null && infoItem.limit != 0L) saleItem.salesArea = torroFenBiz.findPaymentById(infoItem.limit)
        return saleItem
    }

    /**
     * Maps each sale item back to an Item in order, a null list giving an empty one; most fields
     * toSaleItem read are written back to the same Item fields, such as quantity to price, fee to
     * label and decimalPlaces to sequence.
     */
    @Throws(BusinessException::class)
    fun toInfoItems(saleItems: List<DrataNoItemData2>?): List<Item> {
        val invoiceItems = ArrayList<Item>()
        if (saleItems != null) for (itemData in saleItems) {
            val invoiceItem = Item()
            val product = Item()
            product.firstId = itemData.productId
            invoiceItem.parent = product
            invoiceItem.schedule = itemData.trackingFactorCollection
            invoiceItem.room = itemData.productUnit
            invoiceItem.label = itemData.fee
            invoiceItem.roster = itemData.freeProductPolicy
            invoiceItem.slots = itemData.policyResults
            // One invoice item lookup per item; a BusinessException from it stops the whole
            // conversion.
            invoiceItem.firstId = latestInvoiceBiz.findInvoiceItemIdBySrvPk(itemData.id)
            invoiceItem.secondId = itemData.id
            invoiceItem.sequence = itemData.decimalPlaces
            invoiceItem.description = itemData.netPrice
            // Code, name and server key come from the unit's product, the one toSaleItem resolved
            // from groupId.
            invoiceItem.title = itemData.productUnit.product.code
            invoiceItem.note = itemData.productUnit.product.name
            invoiceItem.category = itemData.norriLia
            invoiceItem.priority = itemData.norriLiaItem
            invoiceItem.weight = itemData.weight
            invoiceItem.groupId = itemData.productUnit.product.srvPk
            invoiceItem.room = itemData.productUnit
            invoiceItem.price = itemData.quantity
            invoiceItem.teacher = itemData.contactLink
            invoiceItem.status = itemData.itemType
            invoiceItems.add(invoiceItem)
        }
        return invoiceItems
    }

    /**
     * The four money fields go through BigDecimal(String), which throws NumberFormatException for
     * text that is not a number; that exception is not wrapped, while toInfoItems can end the
     * build with a BusinessException.
     */
    @Throws(BusinessException::class)
    fun toSaleDocInfo(modifiedSaleDocData: SelectedSaleDocument): Order4 {
        val saleDocument = Order4()
        saleDocument.id = modifiedSaleDocData.id
        saleDocument.rank = modifiedSaleDocData.rank
        saleDocument.category = modifiedSaleDocData.customerData
        saleDocument.linkedId = modifiedSaleDocData.srvPk
        saleDocument.number = modifiedSaleDocData.number
        saleDocument.description = modifiedSaleDocData.description
        saleDocument.kind = modifiedSaleDocData.paymentAgreement
        saleDocument.label = modifiedSaleDocData.paymentAgreement?.name
        saleDocument.discount = BigDecimal(modifiedSaleDocData.netPrice)
        saleDocument.total = BigDecimal(modifiedSaleDocData.price)
        saleDocument.subtotal = BigDecimal(modifiedSaleDocData.reductionAmount)
        saleDocument.fee = BigDecimal(modifiedSaleDocData.additionAmount)
        // gross takes the same value as discount, both from the document's netPrice.
        saleDocument.gross = saleDocument.discount
        // A null settlement period leaves quantity unset; text that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        val count = modifiedSaleDocData.settlementPeriod
        if (count != null) saleDocument.quantity = Integer.valueOf(count)
        saleDocument.deliveryDate = modifiedSaleDocData.deliveryDate
        saleDocument.rule = modifiedSaleDocData.currency
        saleDocument.workflow = modifiedSaleDocData.salesType
        saleDocument.previousPhase = modifiedSaleDocData.payerType
        saleDocument.policy = modifiedSaleDocData.salesArea
        saleDocument.lines = modifiedSaleDocData.lines
        saleDocument.items = toInfoItems(modifiedSaleDocData.getOrderItems())
        // Both startDate and dueDate get the start date; toModifiedSaleDoc reads the start date
        // back from dueDate.
        saleDocument.startDate = modifiedSaleDocData.getStartDate2()
        saleDocument.endDate = modifiedSaleDocData.getEndDate()
        saleDocument.dueDate = modifiedSaleDocData.getStartDate2()
        // Depends on saleDocument.id being set first, since the buyer is loaded by that id.
        saleDocument.buyer = latestInvoiceBiz.loadUserData(saleDocument.id)
        saleDocument.schedule = modifiedSaleDocData.address
        return saleDocument
    }

    /**
     * Builds the editable document from a stored invoice; its only service calls are the per-item
     * lookups in toSaleItems, and the result is always marked enabled.
     */
    fun toModifiedSaleDoc(info: Order4): SelectedSaleDocument {
        val modifiedSaleDocData = SelectedSaleDocument()
        modifiedSaleDocData.firstId = info.id
        // the invoice's server key: toSaleDocInfo stores the modification by it (SRV_PK)
        modifiedSaleDocData.srvPk = info.linkedId
        modifiedSaleDocData.customerData = info.category
        modifiedSaleDocData.rank = info.rank
        modifiedSaleDocData.number = info.number
        modifiedSaleDocData.description = info.description
        modifiedSaleDocData.agent = info.agent
        // BigDecimal.toString may give exponent form such as 1E+3, which the BigDecimal(String)
        // calls in toSaleDocInfo read back to the same value.
        modifiedSaleDocData.netPrice = info.discount.toString()
        modifiedSaleDocData.setPrice(info.total.toString())
        modifiedSaleDocData.reductionAmount = info.subtotal.toString()
        modifiedSaleDocData.additionAmount = info.fee.toString()
        modifiedSaleDocData.settlementPeriod = info.quantity?.toString()
        modifiedSaleDocData.deliveryDate = info.deliveryDate
        modifiedSaleDocData.currency = info.rule
        modifiedSaleDocData.salesType = info.workflow
        modifiedSaleDocData.payerType = info.previousPhase
        modifiedSaleDocData.salesArea = info.policy
        modifiedSaleDocData.enabled = true
        modifiedSaleDocData.setOrderItems(toSaleItems(info.items))
        modifiedSaleDocData.lines = info.lines
        modifiedSaleDocData.setStartDate(info.dueDate)
        modifiedSaleDocData.setEndDate(info.endDate)
        modifiedSaleDocData.setQuantity(info.count)
        modifiedSaleDocData.address = info.schedule
        return modifiedSaleDocData
    }

    /**
     * Payable is netPrice minus tax, while the discount is only reported and not subtracted:
     * netPrice 100 with tax 15 and discount 5 gives payable 85.
     */
    @Throws(BusinessException::class)
    fun fillPrintData(productDrataNoData: SalesDocument, drataNoPrintData: ExtendedRecord) {
        val discount = sumAmountByPolicy(productDrataNoData, ChargeType.DISCOUNT)
        val tax = sumAmountByPolicy(productDrataNoData, ChargeType.TAX)
        // A netPrice that is not a number becomes a BusinessException, as does a FinderException
        // while loading the settings and logo.
        val payable = try {
            val total = productDrataNoData.netPrice.toDouble()
            total - tax
        } catch (e: NumberFormatException) {
            throw BusinessException(e)
        }
        val stockSettings: Document2 = try {
            val biz = basicBiz
            // The logo is set on the document settings object that basicBiz returns, before that
            // object goes into the record.
            val settings = biz.document
            settings.setLogo(biz.loadCorporationLogo())
            settings
        } catch (e: FinderException) {
            throw BusinessException(e)
        }

        // The record is written only after both steps that can throw have succeeded, so an
        // exception leaves it unchanged.
        drataNoPrintData.header = productDrataNoData
        drataNoPrintData.setAmountValue(discount)
        drataNoPrintData.setBalanceValue(payable)
        drataNoPrintData.setTotalValue(tax)
        drataNoPrintData.meta = stockSettings
    }

    /**
     * Turns visible policy results other than discount and tax into print lines, one per run of
     * same-description charges of the same direction. Results for F coded 2 with 3 and 4 give one
     * INCREASING line of 7; a following F coded 3 with 1 starts a DECREADING line, and a later F
     * coded 2 starts a new INCREASING line, since the lookup now holds the decreasing one.
     */
    fun buildProductSelections(productDrataNoData: SalesDocument): List<LineEntry>? {
        val events: MutableList<LineEntry> = ArrayList()
        val lookup: MutableMap<String, LineEntry> = HashMap()
        for (itemData in productDrataNoData.drataNoItems) {
            for (selectionData in itemData.policyResults) {
                if (!selectionData.visible) continue
                val status = selectionData.status
                // Discount and tax are summed separately
                if (
                    status.description.equals(ChargeType.DISCOUNT.typeCode, true)
                    || status.description.equals(ChargeType.TAX.typeCode, true)
                ) {
                    continue
                }
                // Code "2" marks an increasing charge, "3" a decreasing one; others are skipped
                val direction: LineEntry.Direction
                if ("2".equals(status.secondary.code, true)) {
                    direction = LineEntry.Direction.INCREASING
                } else if ("3".equals(status.secondary.code, true)) {
                    direction = LineEntry.Direction.DECREADING
                } else {
                    continue
                }
                // The lookup key is the exact description with case kept, unlike the case-ignoring
                // discount and tax checks above; a new entry replaces any earlier one under the
                // same key.
                val existingEntry = lookup[status.description]
                if (existingEntry != null && existingEntry.direction == direction) {
                    existingEntry.amount = existingEntry.amount + selectionData.amount.toDouble()
                } else {
                    val entry = LineEntry()
                    // The line's text is the note of the first result in its group; later results
                    // add only their amounts.
                    entry.text = status.note
                    entry.amount = selectionData.amount.toDouble()
                    entry.direction = direction
                    events.add(entry)
                    lookup[status.description] = entry
                }
            }
        }
        return events
    }

}
