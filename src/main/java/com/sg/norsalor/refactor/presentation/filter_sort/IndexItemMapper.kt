package com.sg.norsalor.refactor.presentation.filter_sort

import app.model4.SupplierData

// Maps a LazyRow index to the content type of the supplier at that index.
internal class IndexItemMapper(
    private val keyMapper: (SupplierData) -> Any?,
    private val suppliers: List<SupplierData>
) : (Int) -> Any? {
    /**
     * Throws if the index is outside the supplier list.
     */
    override fun invoke(index: Int) = keyMapper(suppliers[index])
}
