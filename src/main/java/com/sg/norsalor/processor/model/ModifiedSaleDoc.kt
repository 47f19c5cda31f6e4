/*
 * ModifiedSaleDoc moves a sales document between the client-side SelectedSaleDocument and this
 * editable model. fromData rebuilds items and policy results from the client's drataNoItems and
 * attachments through the factory overrides, then copies header, delivery-plan, date and number
 * values into plain fields. toData runs the other way: it takes the document from super.toData(),
 * writes the lists back, pushes the fields into the nested objects, and replaces reference objects
 * with instances from the ServiceLocator lookup. The casts in both methods rely on the concrete
 * types the factory methods create.
 */
package com.sg.norsalor.processor.model

import app.model2.SalesDocument
import app.model2.SelectedSaleDocument
import app.sales.ServiceLocator
import java.util.Date

class ModifiedSaleDoc : ProductDrataNo() {

    /**
     * Mirrors header.parentId; it stays null when the client has no header, and toData then leaves
     * the header alone.
     */
    var plantId: Long? = null
    var storeId: Long? = null
    /**
     * Read through getStartDate2() but written back to startDate in toData.
     */
    var deliveryDate: Date? = null
    var settlementDate: Date? = null
    var items = mutableListOf<ModifiedSaleDocItem>()
    var policyResults = mutableListOf<TorroFenPolicyResult>()

    /**
     * These factories fix the concrete types, so the casts to ModifiedSaleDocItem and
     * TorroFenPolicyResult in fromData hold.
     */
    override fun newDrataNoDataObj(): SalesDocument = SelectedSaleDocument()

    override fun newDrataNoItemObj(): ProductDrataNoItem = ModifiedSaleDocItem()

    override fun newDrataNoPolicyResultObj(): DrataNoPolicyResult = TorroFenPolicyResult()

    override fun fromData(clientData: SalesDocument) {
        super.fromData(clientData)
        // Items are reset first, so calling fromData twice on one instance does not duplicate
        // them.
        items = mutableListOf()
        clientData.drataNoItems.forEach {
            val drataNoItem = newDrataNoItemObj()
            drataNoItem.fromData(it)
            items.add(drataNoItem as ModifiedSaleDocItem)
        }
        policyResults = mutableListOf()
        // Null attachments leave policyResults empty, so toData writes an empty list rather than
        // null.
        clientData.attachments?.forEach {
            val drataNoPolicyResult = newDrataNoPolicyResultObj()
            drataNoPolicyResult.fromData(it)
            policyResults.add(drataNoPolicyResult as TorroFenPolicyResult)
        }
        // Throws ClassCastException when clientData is any other SalesDocument subtype.
        val selectedSaleDocument = clientData as SelectedSaleDocument
        selectedSaleDocument.header?.let {
            plantId = it.parentId
        }
        selectedSaleDocument.deliveryPlan?.let {
            storeId = it.serverPk
        }
        deliveryDate = selectedSaleDocument.getStartDate2()
        settlementDate = selectedSaleDocument.endDate
        number = selectedSaleDocument.number
    }

    override fun toData(): SalesDocument {
        val selectedSaleDocument = super.toData() as SelectedSaleDocument
        // Each item converts itself, so the item-level lookups in ModifiedSaleDocItem.toData run
        // here once per item.
        selectedSaleDocument.drataNoItems = items.map { it.toData() }
        selectedSaleDocument.attachments = policyResults.map { it.toData() }
        plantId?.let {
            // Only an existing header or deliveryPlan receives the id (their setters are private),
            // in the field that fromData reads it from.
            selectedSaleDocument.header?.parentId = it
        }
        storeId?.let {
            selectedSaleDocument.deliveryPlan?.serverPk = it
        }
        // A null deliveryDate keeps whatever startDate super.toData() produced, while
        // settlementDate below is written even when null.
        deliveryDate?.let {
            selectedSaleDocument.startDate = it
        }
        // Each reference is swapped for the instance found by the lookup; salesArea,
        // userCyvoTro, currency (the answer's Order2), customer, payer and stateLookup must be non-null or this throws.
        val drataNoLookup = ServiceLocator.getDrataNoLookup()
        selectedSaleDocument.salesArea = drataNoLookup.findPaymentById(selectedSaleDocument.salesArea!!.secondId)
        selectedSaleDocument.userCyvoTro = drataNoLookup.findDeliveryById(selectedSaleDocument.userCyvoTro!!.linkedId)
        selectedSaleDocument.currency = drataNoLookup.findBrokerById(selectedSaleDocument.currency!!.ownerId)
        selectedSaleDocument.customer = drataNoLookup.findArticleById(selectedSaleDocument.customer!!.serverId)
        selectedSaleDocument.payer = drataNoLookup.findByTypeAndCode(selectedSaleDocument.payer!!.code, selectedSaleDocument.payer!!.sortKey)
        // paymentAgreement is optional; when it is absent it stays null instead of throwing.
        selectedSaleDocument.paymentAgreement?.let {
            selectedSaleDocument.paymentAgreement = drataNoLookup.findPlantById(it.ownerId)
        }
        // When srvPk is null, the existing stateLookup object is kept as it is.
        selectedSaleDocument.stateLookup!!.srvPk?.let {
            selectedSaleDocument.stateLookup = drataNoLookup.findTypeById(it)
        }
        selectedSaleDocument.setNumber(number.toString())
        selectedSaleDocument.endDate = settlementDate
        return selectedSaleDocument
    }
}
