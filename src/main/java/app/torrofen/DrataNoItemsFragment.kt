/*
 * Provides an item screen on top of DrataNoItemFragment that always renders in calculated form and
 * hides the inventory row. Factory.create builds it by storing every argument in a Bundle under
 * fixed string keys and attaching that Bundle as the fragment's arguments, so whatever reads them
 * must use the same keys.
 */
package app.torrofen

import com.sg.norsalor.R
import android.os.Bundle
import android.view.View
import app.model2.DrataNoItem
import app.order.cache.OrderPolicyCache
import app.norrilia.DocumentHolder
import app.norrilia.DrataNoItemFragment
import dratano.items.DrataNoSelectionConfig
import java.io.Serializable

/**
 * Item screen whose presenter is fixed to DrataNoSelectionConfig at construction.
 */
class DrataNoItemsFragment : DrataNoItemFragment() {
    init {
        presenter = DrataNoSelectionConfig()
    }

    override fun updateViews(isCalculated: Boolean) {
        // The incoming flag is ignored and true is passed up; the !! throws if R.id.rl_inventory
        // is absent from rootView.
        super.updateViews(true)
        rootView.findViewById<View>(R.id.rl_inventory)!!.visibility = View.GONE
    }

    companion object Factory {
        fun create(
            isCalculated: Boolean,
            isViewMode: Boolean,
            editingProductDrataNoItemData: DrataNoItem?,
            position: Int,
            saleDocDataHolder: DocumentHolder?,
            currentDrataNoItems: List<DrataNoItem?>?,
            currencyTitle: String?,
            removedSavedItems: OrderPolicyCache?
        ): DrataNoItemsFragment {
            val bundle = Bundle()
            val fragment = DrataNoItemsFragment()
            bundle.putBoolean("IS_CALCULATED", isCalculated)
            bundle.putBoolean("IS_VIEW_MODE", isViewMode)
            bundle.putSerializable("EDITING_SALES_DOC_ITEM", editingProductDrataNoItemData)
            bundle.putInt("PAGER_CURRENT_POSITION", position)
            bundle.putSerializable("SALES_DOC_DATA_HOLDER", saleDocDataHolder)
            // Null passes through this cast, but a list type that does not implement Serializable
            // throws ClassCastException here.
            bundle.putSerializable("CURRENT_SALES_DOC_ITEMS", currentDrataNoItems as Serializable?)
            bundle.putString("CURRENCY_TITLE", currencyTitle)
            bundle.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedSavedItems)
            fragment.arguments = bundle
            return fragment
        }
    }
}
