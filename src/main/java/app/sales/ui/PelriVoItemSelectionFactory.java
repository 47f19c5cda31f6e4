/*
 * Supplies the list configuration for choosing return request items. It provides the view holders
 * for the selection adapter, the dialogs shown for an empty list or a single item, the adapter and
 * activity classes, the default item, and the menu, title and layout resources. Each holder method
 * casts the generic adapter to PelriVoItemSelectionAdapter, so it works only with adapters of that
 * type, which is what createPresenter builds.
 */
package app.sales.ui;

import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.model2.CartItem;
import app.model2.CompositeKey;
import app.order.cache.OrderPolicyCache;
import app.product.expiry.ItemSelectionViewMode;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoListConfig;
import app.norrilia.DrataNoFlags;
import app.calc.ReturnReasonFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.returnpermitrequest.MultiplePelriVoRequestItemSelectionActivity;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.PelriVoItemSelectionAdapter;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;

import java.util.List;
import java.util.Map;

public class PelriVoItemSelectionFactory implements DrataNoListConfig {

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 adapter,
            int layoutResId, ViewGroup parent, boolean attachToRoot) {
        PelriVoItemSelectionAdapter pelriVoItemSelectionAdapter = (PelriVoItemSelectionAdapter) adapter;
        // The view is always inflated detached (false), whatever attachToRoot holds. The holder is
        // an inner class of the adapter, hence the adapter.new form.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return pelriVoItemSelectionAdapter.new PermitItemDetailViewHolder(headerView);
    }

    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, int layoutResId,
                                                                  ViewGroup parent, boolean attachToRoot) {
        PelriVoItemSelectionAdapter pelriVoItemSelectionAdapter = (PelriVoItemSelectionAdapter) adapter;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return pelriVoItemSelectionAdapter.new PermitItemViewHolder(itemView);
    }

    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter,
            int layoutResId, ViewGroup parent, boolean attachToRoot) {
        PelriVoItemSelectionAdapter pelriVoItemSelectionAdapter = (PelriVoItemSelectionAdapter) adapter;
        View footerView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return pelriVoItemSelectionAdapter.new PermitItemRowViewHolder(footerView);
    }

    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder documentHolder, OrderPolicyCache orderPolicyCache) {
        // documentHolder.getDocument() must return a document here, because its sales area is read
        // at once to build the empty-list dialog.
        return app.sales.ui.ReturnReasonFragment.newInstanceForArea(documentHolder, documentHolder.getDocument().getSalesArea());
    }

    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder documentHolder,
                                                DrataNoItem item, int position, boolean iseditable, boolean selectable,
                                                OrderPolicyCache orderPolicyCache, boolean edit, boolean includeConsignment,
                                                DataChangeListener itemListener) {
        // The item, its list position and the edit, select and consignment flags are passed
        // through unchanged to the dialog factory.
        return app.sales.ui.ReturnReasonFragment.newInstanceForItem(documentHolder, item, position, iseditable,
                selectable, edit, includeConsignment, itemListener);
    }

    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity activity,
                                                Map<CompositeKey, CartItem> productSearchResult, List<DrataNoItem> items, ItemSelectionViewMode viewMode) {
        // Returns the adapter whose inner holder classes the holder methods above rely on. It is
        // built from the search results keyed by CompositeKey, the current items and the view
        // mode.
        return new PelriVoItemSelectionAdapter(activity, productSearchResult, items, viewMode);
    }

    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> selectedProductItems,
                                                    CartItem productSearchResult, MultipleDrataNoItemSelectionActivity uiHandler, int driverPaxNumbers) {
        // This ReturnReasonFragment is the one imported from app.calc, not the app.sales.ui class
        // named in full above, so the two dialog factories come from different classes.
        return ReturnReasonFragment.newInstance(selectedProductItems, productSearchResult, driverPaxNumbers);
    }

    @Override
    public boolean isMultiSelectEnabled() {
        // Multiple selection is decided by passing this configuration instance to DrataNoFlags.
        return DrataNoFlags.isEnabled(this);
    }

    @Override
    public int getTitleResId() {
        return R.string.title_select_return_items;
    }

    @Override
    public PelriVoRequestItemData getDefaultItem() {
        return new PelriVoRequestItemData();
    }

    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        // The activity launched for selection must be a MultipleDrataNoItemSelectionActivity
        // subtype, the same type createPresenter and createAdapter receive.
        return MultiplePelriVoRequestItemSelectionActivity.class;
    }

    @Override
    public int getMenuResId() {
        return R.menu.return_permit_request_item_selection_activity_actions;
    }

    @Override
    public int getSelectionMenuResId() {
        return R.menu.multiple_return_permit_request_item_selection;
    }

    @Override
    public int getFooterLayoutResId() {
        // Returns 0, a value Android never assigns to a resource, so no footer layout is named
        // here; the header method below does the same.
        return 0;
    }

    @Override
    public int getHeaderLayoutResId() {
        return 0;
    }

    @Override
    public int getItemLayoutResId() {
        // Rows reuse the generic order item, order list and empty item layouts.
        return R.layout.order_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.order_items;
    }

    @Override
    public int getEmptyLayoutResId() {
        return R.layout.order_empty_item;
    }
}
