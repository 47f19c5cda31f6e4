package com.sg.norsalor.processor.model

import app.model2.AbstractDocument
import app.model2.SelectedReturnItem
import app.sales.ServiceLocator

class TorroFenPolicyResult : DrataNoPolicyResult() {

    /**
     * Supplies the SelectedReturnItem instance that super.toData fills in.
     */
    override fun newDrataNoPolicyResultDataObj(): AbstractDocument {
        return SelectedReturnItem()
    }

    override fun toData(): AbstractDocument {
        val saleDoc: AbstractDocument = super.toData()
        // Replaces the status with the policy found by its linkedId, so the status must be
        // set by super.toData.
        saleDoc.status = ServiceLocator.getDrataNoLookup().findStockBySrvPk(saleDoc.status.linkedId)
        return saleDoc
    }
}
