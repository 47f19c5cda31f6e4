/*
 * Configures the multi-select item list for a cold non-definitive sales invoice. It returns fixed
 * menu, layout and title resources, turns on multi-select and profit-margin support, and acts as
 * the factory for the list's dialogs, presenters and row holders. createPresenter builds a
 * MultipleDrataNoItemAdapter, and the header, item and footer holder factories cast the presenter
 * they receive back to that type to create its inner holder classes. Those factories therefore
 * must be given a presenter made by this config.
 */
package app.valdevel;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;
import app.product.expiry.ItemSelectionViewMode;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoListConfig;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.salesdoceditor.cndi.MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity;

import java.util.List;
import java.util.Map;

public class MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig implements DrataNoListConfig {
    /**
     * Each call returns a new empty item data object rather than a shared instance.
     */
    @Override
    public ColdNonDefinitiveInvoiceItemData getDefaultItem() {
        return new ColdNonDefinitiveInvoiceItemData();
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return true;
    }

    @Override
    public boolean supportsProfitMargin() {
        return true;
    }

    @Override
    public int getMenuResId() {
        return R.menu.distribution_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_item_selection_layout;
    }

    @Override
    public int getEmptyLayoutResId() {
        return R.layout.empty_edit_list_item;
    }

    /**
     * Builds the dialog through ProductSelectionFragment from the items, the original cart item
     * and the style.
     */
    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> items, CartItem originalCartItem, MultipleDrataNoItemSelectionActivity activity, int style) {
        return ProductSelectionFragment.newInstance(items, originalCartItem, style);
    }

    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        return MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity.class;
    }

    @Override
    public int getHeaderLayoutResId() {
        return R.layout.item_selection_header;
    }

    /**
     * The presenter receives the original cart items keyed by CompositeKey, the filtered list and
     * the view mode. Its concrete type is what the holder factories below cast to.
     */
    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> originalCartItems, List<DrataNoItem> filteredItems, ItemSelectionViewMode viewMode) {
        return new MultipleDrataNoItemAdapter(activity, originalCartItems, filteredItems, viewMode);
    }

    @Override
    public int getSelectionMenuResId() {
        return R.menu.distribution_item_selection;
    }

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 presenter, int layoutResId, ViewGroup parent, boolean multiSelect) {
        // The presenter must be the MultipleDrataNoItemAdapter made by createPresenter, or this
        // cast fails; the holder is an inner class of that adapter.
        MultipleDrataNoItemAdapter multipleSDIAdapter = (MultipleDrataNoItemAdapter) presenter;
        return multipleSDIAdapter.new ListItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /**
     * Passes every argument unchanged to DrataNoItemFragment.newForItem for the item at index.
     */
    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder documentHolder, DrataNoItem item, int index, boolean isPro, boolean isConcurrent, OrderPolicyCache policyCache, boolean isReadOnly, boolean hasTopSelected, DataChangeListener listener) {
        return DrataNoItemFragment.newForItem(documentHolder, item, index, isPro, isConcurrent, policyCache, isReadOnly, hasTopSelected, listener);
    }

    /**
     * The empty presenter is built for the document's sales area, so documentHolder must already
     * hold a document when this is called.
     */
    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder documentHolder, OrderPolicyCache policyCache) {
        return DrataNoItemFragment
                .newForSalesArea(documentHolder, documentHolder.getDocument().getSalesArea(), policyCache);
    }

    /**
     * Uses the same cast as the header holder; footer rows use the adapter's TextItemHolder.
     */
    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 presenter, int layoutResId, ViewGroup parent, boolean b) {
        MultipleDrataNoItemAdapter multipleSDIAdapter = (MultipleDrataNoItemAdapter) presenter;
        return multipleSDIAdapter.new TextItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId,
                parent, false));
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.activity_multiple_distribution_doc_item;
    }

    @Override
    public int getFooterLayoutResId() {
        return R.layout.item_footer;
    }

    /**
     * Item rows use SimpleItemHolder. The view is inflated without attaching it to the parent,
     * leaving the list to attach it.
     */
    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 presenter, int layoutResId, ViewGroup parent, boolean isMultiSelectEnabled) {
        MultipleDrataNoItemAdapter multipleSDIAdapter = (MultipleDrataNoItemAdapter) presenter;
        return multipleSDIAdapter.new SimpleItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public int getTitleResId() {
        return R.string.title_item;
    }
}
