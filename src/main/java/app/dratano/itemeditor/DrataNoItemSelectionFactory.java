/*
 * List configuration for definitive invoice items whose only working parts are the multi-select
 * flag, the empty-row layout and the item presenter. The selection activity, the other layouts,
 * the menus, the title, the empty presenter and the default item throw
 * UnsupportedOperationException. The item, header and footer holder factories and createPresenter
 * return null. Code that reaches this class through DrataNoListConfig must therefore ask only for
 * the working parts.
 */
package app.dratano.itemeditor;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoFlags;
import app.norrilia.DrataNoListConfig;
import app.product.expiry.ItemSelectionViewMode;
import dratano.items.DrataNoSelectionConfig;

import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;

import java.util.List;
import java.util.Map;

public class DrataNoItemSelectionFactory implements DrataNoListConfig {
    @Override
    public boolean isMultiSelectEnabled() {
        // Delegates to DrataNoFlags, passing this config instance; nothing is stored here.
        return DrataNoFlags.isEnabled(this);
    }

    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getEmptyLayoutResId() {
        return R.layout.empty_row;
    }

    @Override
    public AbstractDrataNoItemDialog createAdapter(
            List<DrataNoItem> items, CartItem cartItem,
            MultipleDrataNoItemSelectionActivity activity, int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFooterLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHeaderLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getItemLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMenuResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSelectionMenuResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTitleResId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null instead of throwing, as do the header, footer and presenter factories below.
     */
    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(
            DrataNoItemAdapter2 adapter, int viewType, ViewGroup parent,
            boolean editable) {
        return null;
    }

    /**
     * A line's Detail and price detail show it in the invoice's line dialog (SalesAreaFragment, as DrataNoSelectionConfig
     * hands it, takes any line and document) in its note-only mode: product, unit, quantity and price disabled, nothing
     * stored (its fee mode saves the document, its full mode casts the line to its own kind).
     */
    @Override
    public DrataNoItemBaseDialog createItemPresenter(
            DocumentHolder documentHolder, DrataNoItem item, int position,
            boolean calculated, boolean viewMode, 
            OrderPolicyCache removedItems, boolean editable,
            boolean showDetails, DataChangeListener changeListener) {
        // Ignores the caller's editable and showDetails values and passes false and true in their
        // place; every other argument is passed through unchanged.
        return new DrataNoSelectionConfig().createItemPresenter(documentHolder, item, position, calculated, viewMode,
                removedItems, false, true, changeListener);
    }

    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(
            DocumentHolder documentHolder, 
            OrderPolicyCache removedItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(
            DrataNoItemAdapter2 adapter, int viewType, ViewGroup parent,
            boolean editable) {
        return null;
    }

    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(
            DrataNoItemAdapter2 adapter, int viewType, ViewGroup parent,
            boolean editable) {
        return null;
    }

    @Override
    public DrataNoItem getDefaultItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItemAdapter2 createPresenter(
            MultipleDrataNoItemSelectionActivity activity,
            Map<CompositeKey, CartItem> cartItems,
            List<DrataNoItem> items,
            ItemSelectionViewMode viewMode) {
        return null;
    }

}
