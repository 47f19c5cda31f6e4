/*
 * Groups the sale record's general fields with the inventory text passed to the view model, filled
 * by position.
 */
package com.sg.norsalor.refactor.presentation.medical_spec

import app.model2.Attachment2
import app.model2.ProductUnit

data class ProductGeneralInfo(
    val productTitle: String,
    val productLatinName: String?,
    val productCode: String?,
    val productSecondCode: String?,
    val inventory: String?,
    val productAttachmentData: Attachment2?,
    val productMainUnit: ProductUnit?,
)
