/*
 * Wraps a nullable invoice id and converts it to and from an IdHolder.
 */
package com.sg.norsalor.processor.model

import app.model2.IdHolder

class InvoiceToModify : ModelConvertor<IdHolder> {

    /**
     * Stays null until fromData or a caller sets it; toData then passes null through.
     */
    var invoiceId: Long? = null

    override fun fromData(clientData: IdHolder) {
        invoiceId = clientData.getId()
    }

    override fun toData(): IdHolder {
        val idHolder = IdHolder()
        idHolder.setId(invoiceId)
        return idHolder
    }
}
