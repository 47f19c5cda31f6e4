package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

class ItemKeyProvider(
    private val items: List<OfflineCalculationDrataNoItemUIModel>
) : (Int) -> Any? {
    // Items carry no content type; the element is still read at the given index.
    override fun invoke(location: Int): Any? {
        // An out-of-range location still throws here, even though the result is discarded.
        items[location]
        return null
    }
}
