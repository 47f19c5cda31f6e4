/*
 * Holds everything the filter-and-sort screen renders: sort types to offer, supplier and
 * physical-shape choices, field-visibility flags and the currently chosen filter and sort values.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.PhysicalShapeLookupData
import app.model4.SupplierData
import app.pricing.SortType

data class FilterAndSortScreenData(
    val showSort: Boolean,
    val sortItems: List<SortType>,
    val allSuppliers: List<SupplierData>,
    val allPhysicalShapes: List<PhysicalShapeLookupData>,
    val policyInterpretationEnabled: Boolean,
    val showExpDateField: Boolean,
    val hasPharmacyLicense: Boolean,
    val showForcedProductsField: Boolean,
    val filterAndSortValues: FilterAndSortState,
)
