package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.model2.FormSection
import app.model2.Plan
import app.model2.SalesDocument
import dagger.assisted.AssistedFactory

@AssistedFactory
interface OfflineCalculationViewModelFactory {
    fun create(drataNoData: SalesDocument, plant: Plan?, store: FormSection?): OfflineCalculationViewModel
}
