package com.sg.norsalor.processor.model.product

import app.model4.MedicalSpecificationData
import app.model4.PhysicalShapeLookupData
import app.model4.SupplierData
import com.sg.norsalor.processor.model.ModelConvertor

class MedicalSpecification(
    val id: Long,
    private val productRef: Long,
    private val genericCode: String ?,
    private val genericName: String ?,
    private val medicalCategory: Int ?,
    private val medicalCategoryName: String ?,
    private val physicalShape: Int ?,
    private val supplierRef: Long ?,
    private val isStoredInFridge: Boolean,
    private val isUnderControl: Boolean,
    private val isChemotherapy: Boolean,
    private val isOpioid: Boolean,
    private val useCases: String ?,
    private val useInstructions: String ?,
    private val cautions: String ?,
) : ModelConvertor<MedicalSpecificationData > {
    /**
     * Only the model-to-data direction exists; this always throws.
     */
    override fun fromData(clientData: MedicalSpecificationData ?) {
        throw UnsupportedOperationException("Not implemented operation")
    }

    /**
     * Reference fields become stub objects. The physical shape code becomes a lookup with no
     * value, and the supplier ref becomes a SupplierData holding only its server key. A null code or ref
     * yields a null field, not an empty stub.
     */
    override fun toData(): MedicalSpecificationData
    = MedicalSpecificationData(
        null,
        srvPk = id,
        productId = productRef,
        genericCode = genericCode,
        genericName = genericName,
        medicalCategory = medicalCategory,
        medicalCategoryName = medicalCategoryName,
        physicalShape = physicalShape?.let { PhysicalShapeLookupData(code = it, value = null) },
        supplier = supplierRef?.let { SupplierData(srvPk = it) },
        isStoredInFridge = isStoredInFridge,
        isUnderControl = isUnderControl,
        isChemotherapy = isChemotherapy,
        isOpioid = isOpioid,
        useCases = useCases,
        useInstructions = useInstructions,
        cautions = cautions
    )
}
