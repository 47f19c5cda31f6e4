package com.sg.norsalor.refactor.presentation.medical_spec

import app.model4.MedicalSpecificationData
import java.math.BigDecimal

/**
 * What MedicalSpecScreen shows: the product's header, whether the medical list is shown, its
 * specifications, the forced plan's remaining quantity and whether the product may go to the cart.
 */
data class SpecContent(
    val info: ProductGeneralInfo,
    val isFeatureTwo: Boolean,
    val spec: MedicalSpecificationData?,
    val planQuantity: BigDecimal?,
    val addToCart: Boolean,
) {
    companion object {
        fun empty() = SpecContent(ProductGeneralInfo("", null, null, null, null, null, null), false, null, null, false)
    }
}
