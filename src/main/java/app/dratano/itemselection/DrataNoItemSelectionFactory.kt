/*
 * Minimal DrataNoListConfig used by the selection fragments as their presenter or helper. It
 * supplies only the empty-selection layout and the multi-select flag. createPresenter and the
 * three holder creators return null. Every other getter and factory throws
 * UnsupportedOperationException, so code driving this config must call only the members that
 * return values.
 */
package app.dratano.itemselection

import android.view.ViewGroup
import app.model2.CartItem
import app.model2.CompositeKey
import app.model2.DrataNoItem
import app.order.cache.OrderPolicyCache
import app.product.expiry.ItemSelectionViewMode
import app.norrilia.DataChangeListener
import app.norrilia.DocumentHolder
import app.norrilia.DrataNoFlags
import app.norrilia.DrataNoListConfig
import com.sg.norsalor.R
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog

class DrataNoItemSelectionFactory : DrataNoListConfig {
    /**
     * Passes this config itself to DrataNoFlags, so the answer depends on how that check treats
     * this type.
     */
    override fun isMultiSelectEnabled(): Boolean = DrataNoFlags.isEnabled(this)

    /**
     * Throws instead of returning a menu id, as do the other layout, title, activity and
     * default-item getters below.
     */
    override fun getMenuResId(): Int {
        throw UnsupportedOperationException()
    }

    override fun getLayoutResId(): Int {
        throw UnsupportedOperationException()
    }

    /**
     * This is the only resource id the config supplies; it is the layout for the state where no
     * product is selected.
     */
    override fun getEmptyLayoutResId(): Int {
        return R.layout.dratano_no_product_selected
    }

    override fun createAdapter(currentDrataNoItems: List<DrataNoItem>, selectedProductData: CartItem, activity: MultipleDrataNoItemSelectionActivity, currentPosition: Int): AbstractDrataNoItemDialog {
        throw UnsupportedOperationException()
    }

    override fun getActivityClass(): Class<out MultipleDrataNoItemSelectionActivity> {
        throw UnsupportedOperationException()
    }

    override fun getHeaderLayoutResId(): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Returns null for every argument, so callers must handle a missing presenter instead of a
     * list adapter.
     */
    override fun createPresenter(activity: MultipleDrataNoItemSelectionActivity, selectedProductMap: Map<CompositeKey, CartItem>, currentProductDrataNoItemDatas: List<DrataNoItem>, viewMode: ItemSelectionViewMode): DrataNoItemAdapter2? = null

    override fun getDefaultItem(): DrataNoItem {
        throw UnsupportedOperationException()
    }

    override fun getSelectionMenuResId(): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Returns null, so the caller gets no header holder whatever layout or parent it passes.
     */
    override fun createHeaderHolder(adapter: DrataNoItemAdapter2, layoutResource: Int, parent: ViewGroup, attachToRoot: Boolean): DrataNoItemAdapter2.BaseItemViewHolder? = null

    /**
     * Throws for every argument combination, so item editing cannot be opened through this config;
     * createEmptyPresenter behaves the same.
     */
    override fun createItemPresenter(drataNoDataHolder: DocumentHolder, editingProductDrataNoItemData: DrataNoItem, pagerCurrentPosition: Int, isFromItemDetail: Boolean, wasCalculated: Boolean, removedSavedItems: OrderPolicyCache, changeFeeMode: Boolean, changeDescription: Boolean, listener: DataChangeListener): DrataNoItemBaseDialog {
        throw UnsupportedOperationException()
    }

    override fun createEmptyPresenter(drataNoDataHolder: DocumentHolder, removedSavedItems: OrderPolicyCache): DrataNoItemBaseDialog {
        throw UnsupportedOperationException()
    }

    /**
     * Returns null, like the header holder above.
     */
    override fun createFooterHolder(adapter: DrataNoItemAdapter2, layoutResource: Int, parent: ViewGroup, attachToRoot: Boolean): DrataNoItemAdapter2.EditableItemViewHolder? = null

    override fun getItemLayoutResId(): Int {
        throw UnsupportedOperationException()
    }

    override fun getFooterLayoutResId(): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Returns null, like the header and footer holders.
     */
    override fun createItemHolder(adapter: DrataNoItemAdapter2, layoutResource: Int, parent: ViewGroup, attachToRoot: Boolean): DrataNoItemAdapter2.AnimatedItemViewHolder? = null

    override fun getTitleResId(): Int {
        throw UnsupportedOperationException()
    }
}
