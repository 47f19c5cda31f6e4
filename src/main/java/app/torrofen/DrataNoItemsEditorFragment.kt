/*
 * Configures the shared item list screen as a display-only view: the list is disabled, the bottom
 * bar is hidden, loadData and applyRecommendations do nothing, and validateItem always returns
 * false.
 */
package app.torrofen

import com.sg.norsalor.R
import android.content.DialogInterface
import android.view.View
import app.model2.DrataNoItem
import app.model2.SuggestionItem
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment
import sales.items.SalesItemAdapter

class DrataNoItemsEditorFragment : AbstractDrataNoItemsFragment() {
    /**
     * Runs at construction, before the fragment has an activity or views.
     */
    init {
        drataNoHelper = UnsupportedItemSelectionConfig()
        onListReady()
    }

    override fun createAdapter(): SalesItemAdapter {
        return ItemsAdapter(drataNoListener)
    }

    override fun loadData() {}
    override fun updateBottomBarVisibility() {
        // Both !! assertions throw if the fragment is detached or the layout lacks R.id.bottomBar.
        activity!!.findViewById<View>(R.id.bottomBar)!!.visibility = View.GONE
    }

    override fun isListEnabled(): Boolean {
        return false
    }

    override fun applyRecommendations(
        productsListData: SuggestionItem?,
        drataNoItems: ArrayList<DrataNoItem>?
    ) {
    }

    override fun validateItem(
        productDrataNoItemData: DrataNoItem?,
        drataNoItems: ArrayList<DrataNoItem>?,
        onClickListener: DialogInterface.OnClickListener?
    ): Boolean? {
        return false
    }
}
