/*
 * Hilt assisted factory that passes runtime arguments to the view model. The string keys must
 * match the constructor's keys, since storeId and plantId share a type.
 */
package com.sg.norsalor.refactor.presentation.product_exp_date

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory

@AssistedFactory
interface ProductExpDateViewModelFactory {
    fun create(
        @Assisted("productId") productId: Long,
        @Assisted("storeId") storeId: Long?,
        @Assisted("plantId") plantId: Long?,
        @Assisted("medicalDocType") medicalDocType: Int,
    ): ProductExpDateViewModel
}
