/*
 * Adapter that inflates the single-product row layout and wraps every row in the inherited
 * ItemViewHolder, using the host passed at construction.
 */
package app.dratano.itemselection

import android.widget.LinearLayout
import app.norrilia.DrataNoHost
import dratano.items.DrataNoItemAdapter
import sales.items.SalesItemAdapter
import com.sg.norsalor.R

class DrataNoItemDelegate(callback: DrataNoHost) : DrataNoItemAdapter(callback) {
    override fun getLayoutRes(viewType: Int): Int = R.layout.dratano_item_single_product

    /**
     * viewType is ignored, so every row gets the same holder type.
     */
    override fun createViewHolder(rootLayout: LinearLayout, viewType: Int): SalesItemAdapter.ItemViewHolder =
        this.ItemViewHolder(rootLayout)
}
