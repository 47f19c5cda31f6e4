/*
 * Pairs a physical shape code with its non-null text value and converts it only outward into
 * PhysicalShapeLookupData; fromData always throws UnsupportedOperationException.
 */
package com.sg.norsalor.processor.model.product

import app.model4.PhysicalShapeLookupData
import com.sg.norsalor.processor.model.ModelConvertor

class PhysicalShapeLookup(
    val code: Int,
    val value: String
) : ModelConvertor<PhysicalShapeLookupData > {
    override fun fromData(clientData: PhysicalShapeLookupData ?) {
        throw UnsupportedOperationException()
    }

    override fun toData(): PhysicalShapeLookupData {
        return PhysicalShapeLookupData(
            0L,
            code = code,
            value = value
        )
    }
}
