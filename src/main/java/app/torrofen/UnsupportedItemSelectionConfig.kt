/*
 * Supplies the item list configuration whose item dialog is SalesAreaFragment. createItemPresenter
 * forwards its nine arguments, in the same order, to SalesAreaFragment.Factory.create.
 * isMultiSelectEnabled asks DrataNoFlags about this instance.
 */
package app.torrofen

import android.view.ViewGroup
import app.model2.CompositeKey
import app.model2.DrataNoItem
import app.model2.CartItem
import app.order.cache.OrderPolicyCache
import app.norrilia.DataChangeListener
import app.norrilia.DocumentHolder
import app.norrilia.DrataNoFlags
import app.norrilia.DrataNoListConfig
import app.product.expiry.ItemSelectionViewMode
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog

class UnsupportedItemSelectionConfig : DrataNoListConfig {
    /**
     * The answer comes from DrataNoFlags on each call; this class keeps no flag of its own.
     */
    override fun isMultiSelectEnabled(): Boolean = DrataNoFlags.isEnabled(this)

    override fun getMenuResId(): Int {
        TODO("Not yet implemented")
    }

    override fun getLayoutResId(): Int {
        TODO("Not yet implemented")
    }

    override fun getEmptyLayoutResId(): Int {
        TODO("Not yet implemented")
    }

    override fun createAdapter(
        currentDrataNoItems: List<DrataNoItem>?,
        selectedProductData: CartItem?,
        activity: MultipleDrataNoItemSelectionActivity?,
        currentPosition: Int
    ): AbstractDrataNoItemDialog {
        TODO("Not yet implemented")
    }

    override fun getActivityClass(): Class<out MultipleDrataNoItemSelectionActivity> {
        TODO("Not yet implemented")
    }

    override fun getHeaderLayoutResId(): Int {
        TODO("Not yet implemented")
    }

    override fun createPresenter(
        activity: MultipleDrataNoItemSelectionActivity?,
        selectedProductMap: Map<CompositeKey, CartItem>?,
        currentProductDrataNoItemDatas: List<DrataNoItem>?,
        viewMode: ItemSelectionViewMode?
    ): DrataNoItemAdapter2 {
        TODO("Not yet implemented")
    }

    override fun getDefaultItem(): DrataNoItem {
        TODO("Not yet implemented")
    }

    override fun getSelectionMenuResId(): Int {
        TODO("Not yet implemented")
    }

    override fun createHeaderHolder(
        adapter: DrataNoItemAdapter2?,
        layoutResource: Int,
        parent: ViewGroup?,
        attachToRoot: Boolean
    ): DrataNoItemAdapter2.BaseItemViewHolder {
        TODO("Not yet implemented")
    }

    override fun createItemPresenter(
        drataNoDataHolder: DocumentHolder?,
        editingProductDrataNoItemData: DrataNoItem?,
        pagerCurrentPosition: Int,
        isFromItemDetail: Boolean,
        wasCalculated: Boolean,
        removedSavedItems: OrderPolicyCache?,
        changeFeeMode: Boolean,
        changeDescription: Boolean,
        updateListener: DataChangeListener?
    ): DrataNoItemBaseDialog {
        // The parameter names differ but the order matches create's: drataNoDataHolder becomes
        // saleDocDataHolder and updateListener becomes listener. The dialog gets a new
        // DrataNoSelectionConfig as its itemFactory, not this configuration.
        return SalesAreaFragment.Factory.create(
            drataNoDataHolder,
            editingProductDrataNoItemData,
            pagerCurrentPosition,
            isFromItemDetail,
            wasCalculated,
            removedSavedItems,
            changeFeeMode,
            changeDescription,
            updateListener
        )
    }

    override fun createEmptyPresenter(
        drataNoDataHolder: DocumentHolder?,
        removedSavedItems: OrderPolicyCache?
    ): DrataNoItemBaseDialog {
        TODO("Not yet implemented")
    }

    override fun createFooterHolder(
        adapter: DrataNoItemAdapter2?,
        layoutResource: Int,
        parent: ViewGroup?,
        attachToRoot: Boolean
    ): DrataNoItemAdapter2.EditableItemViewHolder {
        TODO("Not yet implemented")
    }

    override fun getItemLayoutResId(): Int {
        TODO("Not yet implemented")
    }

    override fun getFooterLayoutResId(): Int {
        TODO("Not yet implemented")
    }

    override fun createItemHolder(
        adapter: DrataNoItemAdapter2?,
        layoutResource: Int,
        parent: ViewGroup?,
        attachToRoot: Boolean
    ): DrataNoItemAdapter2.AnimatedItemViewHolder {
        TODO("Not yet implemented")
    }

    override fun getTitleResId(): Int {
        TODO("Not yet implemented")
    }
}
