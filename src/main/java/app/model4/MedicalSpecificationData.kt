/*
 * Holds a product's medical details: generic code and name, category, shape, supplier, handling
 * flags and usage text.
 */
package app.model4

import app.model2.Identifiable

data class MedicalSpecificationData(
    val id: Long?,
    val srvPk: Long,
    val productId: Long,
    val genericCode: String?,
    val genericName: String?,
    val medicalCategory: Int?,
    val medicalCategoryName: String?,
    val physicalShape: PhysicalShapeLookupData?,
    val supplier: SupplierData?,
    val isStoredInFridge: Boolean,
    val isUnderControl: Boolean,
    val isChemotherapy: Boolean,
    val isOpioid: Boolean,
    val useCases: String?,
    val useInstructions: String?,
    val cautions: String?
) : Identifiable {
    /**
     * Here the nullable local id is the first id, not srvPk.
     */
    override fun getFirstId(): Long? = id

    // There is no second id.
    override fun getSecondId(): Long? = null
}
