/*
 * Adapts the shared sales item list to rows built from R.layout.item_product, where every bound
 * row also shows its item details. Per row it supplies the action menu: nothing for a read-only
 * document, otherwise a detail action and, when allowed, a change-fee action.
 */
package app.torrofen

import com.sg.norsalor.R
import android.widget.LinearLayout
import app.action.ActionItem
import app.state.ReadinessChecks
import app.norrilia.DrataNoHost
import sales.items.SalesItemAdapter

class ItemsAdapter(callback: DrataNoHost) : SalesItemAdapter(callback) {
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Base binding runs first so showDetails fills the row after it.
        super.onBindViewHolder(holder, position)
        holder.showDetails(items[position])
    }

    override fun createViewHolder(v: LinearLayout, viewType: Int):
            ItemViewHolder {
        return ItemViewHolder(v)
    }

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_product
    }

    override fun getItems(position: Int): List<ActionItem?>? {
        // Read-only documents get null rather than an empty list.
        if (document.isReadOnly()) return null

        val drataNoItem = items[position]
        val actionItems: MutableList<ActionItem?> = ArrayList()
        // the last two arguments are the icon drawable and its tint color resources
        actionItems.add(
            ActionItem(
                ActionItem.ActionType.DETAIL, R.string.item_detail, 2131231573,
                2131100138
            )
        )
        // Change-fee appears only with the ChangedFeeInTorroFen permission and when the line's type
        // code is not "2".
        if (ReadinessChecks.canChangeFeeInTorroFen() && (drataNoItem.itemType?.typeCode != "2")) {
            actionItems.add(
                ActionItem(
                    ActionItem.ActionType.CHANGE_ITEM_FEE, R.string.item_fee,
                    2131231553, 2131100129
                )
            )
        }
        return actionItems
    }
}
