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
        // Replaces the status with one resolved from its parentId, so the parent status must be
        // set by super.toData.
        saleDoc.status = ServiceLocator.getInstance().resolveStatus(saleDoc.status.parentId)
        return saleDoc
    }
}
