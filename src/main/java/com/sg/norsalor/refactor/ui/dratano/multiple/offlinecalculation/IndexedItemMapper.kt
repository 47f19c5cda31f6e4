/*
 * Adapts a two-argument transform into an index-only function by first looking up the item at that
 * index.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

class IndexedItemMapper(
    private val transform: (Int, OfflineCalculationDrataNoItemUIModel) -> Any,
    private val items: List<OfflineCalculationDrataNoItemUIModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return transform(index, items[index])
    }
}
