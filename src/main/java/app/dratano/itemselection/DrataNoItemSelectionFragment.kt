/*
 * Builds the item-selection fragment. newInstance packs the editing state into an arguments Bundle
 * under fixed string keys. Every instance, however it is created, gets a
 * DrataNoItemSelectionFactory as its presenter.
 */
package app.dratano.itemselection

import android.os.Bundle
import app.model2.DrataNoItem
import app.order.cache.OrderPolicyCache
import app.norrilia.DocumentHolder
import app.norrilia.DrataNoItemFragment
import java.io.Serializable

class DrataNoItemSelectionFragment : DrataNoItemFragment() {
    companion object {
        fun newInstance(
            isCalculated: Boolean,
            isViewMode: Boolean,
            editingProductDrataNoItemData: DrataNoItem?,
            pagerCurrentPosition: Int,
            saleDocDataHolder: DocumentHolder?,
            currentDrataNoItems: List<DrataNoItem>?,
            currencyTitle: String?,
            removedSavedItems: OrderPolicyCache?
        ): DrataNoItemSelectionFragment {
            val args = Bundle()
            val fragment = DrataNoItemSelectionFragment()
            args.run {
                putBoolean("IS_CALCULATED", isCalculated)
                putBoolean("IS_VIEW_MODE", isViewMode)
                putSerializable("EDITING_SALES_DOC_ITEM", editingProductDrataNoItemData)
                putInt("PAGER_CURRENT_POSITION", pagerCurrentPosition)
                putSerializable("SALES_DOC_DATA_HOLDER", saleDocDataHolder)
                // The nullable cast lets null through, but a non-null List implementation that is
                // not Serializable throws ClassCastException here.
                putSerializable("CURRENT_SALES_DOC_ITEMS",
                    currentDrataNoItems as Serializable?
                )
                putString("CURRENCY_TITLE", currencyTitle)
                putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedSavedItems)
            }
            // Arguments set before the fragment is returned are kept by Android when it recreates
            // the fragment.
            fragment.arguments = args
            return fragment
        }
    }

    init {
        // Runs on every construction, including the no-arg one Android uses on recreation, so the
        // presenter is set even when newInstance is bypassed.
        presenter = DrataNoItemSelectionFactory()
    }
}
