package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.PhysicalShapeLookupData

/**
 * One physical shape row of the shapes dialog; isSelected is derived per composition, as SupplierUIModel's.
 */
data class FilterOption(
    val value: PhysicalShapeLookupData,
    val isSelected: Boolean
)
