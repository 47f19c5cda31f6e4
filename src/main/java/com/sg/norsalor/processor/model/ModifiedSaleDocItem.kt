/*
 * ModifiedSaleDocItem maps one sales document line between client data and this model. fromData
 * fills the base fields through super, rebuilds policyResults, builds a TrackingFactorCollection
 * when the input is OrderItemData with a detail, and copies four values from DrataNoItemData2.
 * toData reverses this and replaces product, measurement, product unit, sales area and detail
 * references with instances from the lookup.
 */
package com.sg.norsalor.processor.model

import app.model2.AbstractDocument
import app.model2.OrderItemData
import app.model2.DrataNoItem
import app.model2.DrataNoItemData2
import app.sales.ServiceLocator

/**
 * Item counterpart of ModifiedSaleDoc; fromData requires DrataNoItemData2 input and toData
 * returns that type.
 */
class ModifiedSaleDocItem : ProductDrataNoItem() {

    var id: Long? = null
    var isRecommended: Boolean? = null
    var exitPolicyRef: Long? = null
    var canSetTrackingFactorManually: Boolean? = null
    var policyResults: MutableList<TorroFenPolicyResult>? = null

    override fun newDrataNoItemDataObj(): DrataNoItem = DrataNoItemData2()

    override fun newDrataNoPolicyResultObj(): DrataNoPolicyResult = TorroFenPolicyResult()

    override fun fromData(clientData: DrataNoItem?) {
        super.fromData(clientData)
        // A null clientData throws here, but only after super.fromData has already run with it.
        val clientPolicyResults = clientData!!.policyResults
        // Always reset to a fresh list, even when the client list is null, so policyResults is
        // non-null after fromData.
        this.policyResults = mutableListOf()
        clientPolicyResults?.forEach {
            val drataNoPolicyResult = newDrataNoPolicyResultObj()
            drataNoPolicyResult.fromData(it)
            this.policyResults?.add(drataNoPolicyResult as TorroFenPolicyResult)
        }
        (clientData as? OrderItemData)?.detail?.let {
            TrackingFactorCollection().apply {
                fromData(it.detail)
                setTrackingFactorCollection(this)
            }
        }
        (clientData as DrataNoItemData2).let {
            // The fields map as visible→isRecommended, drataNoItemId→exitPolicyRef and
            // enabled→canSetTrackingFactorManually.
            this.isRecommended = it.visible
            this.exitPolicyRef = it.drataNoItemId
            this.canSetTrackingFactorManually = it.enabled
            this.id = it.id
        }
    }

    override fun toData(): DrataNoItem {
        val data = super.toData()
        val drataNoLookup = ServiceLocator.getDrataNoLookup()
        // Product and measurement are resolved first so that findProductUnitMatch receives a unit
        // that already holds the looked-up instances.
        data.productUnit.product = drataNoLookup.findOrderBySrvPk(data.productUnit.product.serverPk)
        data.productUnit.measurement = drataNoLookup.findSalesOfficeBySrvPk(data.productUnit.measurement.srvPk)
        data.productUnit = drataNoLookup.findProductUnitMatch(data.productUnit)
        data.salesArea = drataNoLookup.findPaymentById(data.salesArea.secondId)
        // Each non-null ref1 to ref5 is replaced by the lookup keyed on its weight, and null refs
        // stay null.
        data.productDetail?.let {
            it.ref1?.let { orderItemAdditionalData2 ->
                it.ref1 = drataNoLookup.getDrataNoBySrvPk(orderItemAdditionalData2.weight)
            }
            it.ref2?.let { orderItemAdditionalData2 ->
                it.ref2 = drataNoLookup.getDrataNoBySrvPk(orderItemAdditionalData2.weight)
            }
            it.ref3?.let { orderItemAdditionalData2 ->
                it.ref3 = drataNoLookup.getDrataNoBySrvPk(orderItemAdditionalData2.weight)
            }
            it.ref4?.let { orderItemAdditionalData2 ->
                it.ref4 = drataNoLookup.getDrataNoBySrvPk(orderItemAdditionalData2.weight)
            }
            it.ref5?.let { orderItemAdditionalData2 ->
                it.ref5 = drataNoLookup.getDrataNoBySrvPk(orderItemAdditionalData2.weight)
            }
        }
        // A null policyResults produces an empty list here, not null.
        val policyResultData = mutableListOf<AbstractDocument>()
        (policyResults)?.forEach {
            policyResultData.add(it.toData())
        }
        data.policyResults = policyResultData
        (data as DrataNoItemData2).let { drataNoItemData2 ->
            drataNoItemData2.visible = isRecommended!!
            drataNoItemData2.drataNoItemId = exitPolicyRef
            drataNoItemData2.enabled = canSetTrackingFactorManually
            drataNoItemData2.id = id
        }
        return data
    }

}
