/*
 * Supplies the generic item-selection list with everything it needs for return invoices: layouts,
 * menus, title, activity class, and factories for the editor fragment, adapter and view holders.
 * The holder factories cast the adapter to ReturnItemSelectionAdapter and build its inner holder
 * classes. They therefore work only with the adapter that createPresenter returns. The item and
 * empty presenters are ReturnInvoiceFragment instances, built either to edit an existing item or
 * to add a new one.
 */
package app.returninvoice;

import app.model2.CompositeKey;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.CartItem;
import app.order.cache.OrderPolicyCache;
import app.product.expiry.ItemSelectionViewMode;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoFlags;
import app.norrilia.DrataNoListConfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.ReturnItemSelectionAdapter;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.salesdoceditor.ri.MultipleReturnInvoiceItemSelectionActivity;

import java.util.List;
import java.util.Map;

public class ReturnInvoiceItemSelectionConfig implements DrataNoListConfig {

    @Override
    public ReturnInvoiceItemData getDefaultItem() {
        return new ReturnInvoiceItemData();
    }

    @Override
    public boolean isMultiSelectEnabled() {
        // Multi-select is decided by DrataNoFlags, with this config object passed as the key.
        return DrataNoFlags.isEnabled(this);
    }

    @Override
    public int getMenuResId() {
        return R.menu.sales_doc_item_selection_menu;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.return_item_selection_fragment;
    }

    @Override
    public int getEmptyLayoutResId() {
        return R.layout.empty_return_selection_list;
    }

    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> items, CartItem searchResult, MultipleDrataNoItemSelectionActivity activity, int requestCode) {
        // The activity argument is not passed on; only the items, search result and request code
        // reach the editor fragment.
        return ReturnInvoiceEditorFragment.newInstance(items, searchResult, requestCode);
    }

    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        return MultipleReturnInvoiceItemSelectionActivity.class;
    }

    @Override
    public int getHeaderLayoutResId() {
        return R.layout.return_invoice_list_header;
    }

    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity a, Map<CompositeKey, CartItem> map, List<DrataNoItem> items, ItemSelectionViewMode flags) {
        return new ReturnItemSelectionAdapter(a, map, items, flags);
    }

    @Override
    public int getSelectionMenuResId() {
        // Returns 0, which is never a valid Android resource id, in place of a selection menu.
        return 0;
    }

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 drataNoItemAdapter2, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        // The cast fails unless the adapter came from createPresenter.
        ReturnItemSelectionAdapter adapter = (ReturnItemSelectionAdapter) drataNoItemAdapter2;
        // The view is always inflated without attaching it to the parent, whatever attachToRoot
        // says; the parent only provides layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // ReturnReasonViewHolder is an inner class, so it must be created through an adapter
        // instance.
        return adapter.new ReturnReasonViewHolder(view);
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.return_invoice_list_item;
    }

    @Override
    public int getFooterLayoutResId() {
        // Returns 0 in place of a footer layout id, even though createFooterHolder is still
        // provided.
        return 0;
    }

    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder holder, DrataNoItem item, int position, boolean isEditAllowed, boolean useFreeQty, OrderPolicyCache policyCache, boolean hasDiscount, boolean isEditAllowed2, DataChangeListener listener) {
        // The item presenter is built from the holder's current document and passes every editing
        // flag through unchanged.
        return ReturnInvoiceFragment.newForEditing(holder.getDocument(), item, position, isEditAllowed, useFreeQty, policyCache, hasDiscount, isEditAllowed2, listener);
    }

    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        ReturnItemSelectionAdapter presenter = (ReturnItemSelectionAdapter) adapter;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Row holders, like the header holder, are inner classes of the cast adapter.
        return presenter.new ReturnItemViewHolder(view);
    }

    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        ReturnItemSelectionAdapter presenter = (ReturnItemSelectionAdapter) adapter;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The footer holder inflates whatever layout id it is given and wraps it in
        // ReturnItemRowViewHolder.
        return presenter.new ReturnItemRowViewHolder(view);
    }

    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder holder, OrderPolicyCache policyCache) {
        // A presenter for adding a new item is given the document's sales area along with the
        // holder.
        return ReturnInvoiceFragment.newForSale(holder, holder.getDocument().getSalesArea(), policyCache);
    }

    @Override
    public int getTitleResId() {
        return R.string.return_invoice_item_list_title;
    }
}
