/*
 * Product-selection screen on AbstractDrataNoItemsFragment with loading and the list disabled.
 * Validation accepts every item by appending it. Recommendations append a new empty
 * DefinitiveInvoiceItem and ignore the suggestion passed in.
 */
package app.dratano.itemselection

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import app.model2.DefinitiveInvoiceItem
import app.model2.DrataNoItem
import app.model2.SuggestionItem
import dratano.items.DrataNoItemAdapter
import com.sg.norsalor.R
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment

class DrataNoProductSelectionFragment : AbstractDrataNoItemsFragment() {
    init {
        drataNoHelper = DrataNoItemSelectionFactory()
        // Runs during construction, before the fragment is attached, right after the helper is
        // assigned.
        onListReady()
    }

    override fun loadData() {}

    override fun isListEnabled(): Boolean = false

    override fun updateBottomBarVisibility() {
        // The !! throws if the hosting activity has no view with this id.
        requireActivity().findViewById<LinearLayout>(R.id.linearLayoutCustomerEmpty)!!.visibility =
            View.GONE
    }

    override fun validateItem(
        productDrataNoItemData: DrataNoItem,
        drataNoItems: ArrayList<DrataNoItem>,
        onClickListener: DialogInterface.OnClickListener
    ): Boolean {
        // Appends without checks and never calls onClickListener.
        drataNoItems.add(productDrataNoItemData)
        return true
    }

    override fun applyRecommendations(
        productsListData: SuggestionItem,
        drataNoItems: ArrayList<DrataNoItem>
    ) {
        drataNoItems.add(DefinitiveInvoiceItem())
    }

    override fun createAdapter(): DrataNoItemAdapter = DrataNoItemDelegate(callback)
}
