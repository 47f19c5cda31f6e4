/*
 * Configures the return permit item list, where only three members give a usable result: the item
 * presenter comes from PelriVoItemSelectionFactory, the empty-list layout is fixed, and
 * multi-select is decided by DrataNoFlags. The three view holders and createPresenter return null,
 * while every other member throws UnsupportedOperationException. A caller may therefore use this
 * configuration only for showing existing lines and the empty state. Creating new lines, menus,
 * titles and the multi-selection activity all throw UnsupportedOperationException here.
 */
package app.dratano.pelrivo;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;
import app.product.expiry.ItemSelectionViewMode;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoFlags;
import app.norrilia.DrataNoListConfig;
import app.order.cache.OrderPolicyCache;
import app.sales.ui.PelriVoItemSelectionFactory;

import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;

import java.util.List;
import java.util.Map;

public class PelriVoItemsConfig implements DrataNoListConfig {
    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder documentHolder, OrderPolicyCache removedItems) {
        // Creating an empty presenter for a new line is refused, so no new line can be started
        // from this list.
        throw new UnsupportedOperationException();
    }

    /** A line is shown in the permit request's line dialog (its reason), read only as the permit's screen is. */
    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder documentHolder, DrataNoItem item, int position, boolean isCopy, boolean forEdit, OrderPolicyCache removedItems, boolean isVisible, boolean expandable, DataChangeListener listener) {
        // A new factory is created per call, and all arguments are forwarded unchanged.
        return new PelriVoItemSelectionFactory().createItemPresenter(documentHolder, item, position, isCopy, forEdit, removedItems, isVisible, expandable, listener);
    }

    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, int position, ViewGroup parent, boolean attachToRoot) {
        // The header and footer holders below are null too, so a caller that uses any returned
        // holder without a null check fails.
        return null;
    }

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 adapter, int position, ViewGroup parent, boolean attachToRoot) {
        return null;
    }

    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter, int position, ViewGroup parent, boolean attachToRoot) {
        return null;
    }

    @Override
    public int getItemLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHeaderLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFooterLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTitleResId() {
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
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> copyItems, CartItem itemsById, MultipleDrataNoItemSelectionActivity activity, int mode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItem getDefaultItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getEmptyLayoutResId() {
        return R.layout.empty_product_pack_layout;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        // Hands the decision to DrataNoFlags, passing this configuration itself.
        return DrataNoFlags.isEnabled(this);
    }

    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity adapter, Map<CompositeKey, CartItem> currentQuantityPerItem, List<DrataNoItem> out, ItemSelectionViewMode removedOrderDetailDtos) {
        // Returns no presenter for multi-selection, which fits the selection activity being
        // unsupported above.
        return null;
    }
}
