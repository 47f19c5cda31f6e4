/*
 * Holds a supplier's id, code and full name and converts them one way into SupplierData;
 * converting back from SupplierData always throws UnsupportedOperationException.
 */
package com.sg.norsalor.processor.model.product

import app.model4.SupplierData
import com.sg.norsalor.processor.model.ModelConvertor

class Supplier(
    val id: Long,
    val code: String?,
    val fullName: String?
) : ModelConvertor<SupplierData> {

    override fun fromData(data: SupplierData?) {
        throw UnsupportedOperationException()
    }

    override fun toData(): SupplierData {
        return SupplierData(
            null,
            id,
            code,
            fullName
        )
    }
}
