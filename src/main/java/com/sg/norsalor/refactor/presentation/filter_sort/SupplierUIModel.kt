/*
 * Pairs a supplier with whether it is currently checked in the filter list.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.SupplierData

data class SupplierUIModel(
    val domainSupplier: SupplierData,
    val isSelected: Boolean
)
