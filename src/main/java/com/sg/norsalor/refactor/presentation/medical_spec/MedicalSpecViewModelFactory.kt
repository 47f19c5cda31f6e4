/*
 * Builds the view model from its runtime product arguments while Hilt supplies the two services.
 */
package com.sg.norsalor.refactor.presentation.medical_spec

import dagger.assisted.AssistedFactory

@AssistedFactory
interface MedicalSpecViewModelFactory {
    fun create(
        productId: Long,
        calculatedInventory: String,
        docType: Int,
    ): MedicalSpecViewModel
}
