/*
 * Turns medical specification data into a MedicalSpecificationEntity.
 */
package app.model4

import app.entity.MedicalSpecificationEntity

/**
 * The first argument is always 0L, whatever the data's id, and shape and supplier become nullable
 * ids.
 */
fun MedicalSpecificationData.toMedicalSpecificationDto() = MedicalSpecificationEntity(
    0L,
    srvPk = srvPk,
    productId = productId,
    genericCode = genericCode,
    genericName = genericName,
    medicalCategory = medicalCategory,
    medicalCategoryName = medicalCategoryName,
    physicalShapeId = physicalShape?.id,
    supplierId = supplier?.id,
    isStoredInFridge = isStoredInFridge,
    isUnderControl = isUnderControl,
    isChemotheraphy = isChemotherapy,
    isOpioid = isOpioid,
    useCases = useCases,
    useInstruction = useInstructions,
    cautions = cautions
)
