package com.sg.norsalor.ui.salesdoceditor.order;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;
import app.model2.OrderItemData;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoFlags;
import app.norrilia.DrataNoListConfig;
import app.order.cache.OrderPolicyCache;
import app.product.expiry.ItemSelectionViewMode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.OrderItemSelectionAdapter;

import java.util.List;
import java.util.Map;

/**
 * List configuration for picking order items; the holder factories cast the adapter to
 * OrderItemSelectionAdapter, so only adapters from createPresenter may be passed in.
 */
public class OrderItemTypeConfig implements DrataNoListConfig {

    @Override
    public OrderItemData getDefaultItem() {
        return new OrderItemData();
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return DrataNoFlags.isEnabled(this);
    }

    @Override
    public boolean supportsProfitMargin() {
        return true;
    }

    @Override
    public int getMenuResId() {
        return R.menu.sales_doc_item_selection_menu;
    }

    @Override
    public int getSelectionMenuResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.order_item_selection_row;
    }

    @Override
    public int getHeaderLayoutResId() {
        return R.layout.item_selection_header;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.order_item;
    }

    @Override
    public int getFooterLayoutResId() {
        return 0;
    }

    @Override
    public int getEmptyLayoutResId() {
        return R.layout.order_empty_item;
    }

    @Override
    public int getTitleResId() {
        return R.string.order_item_title;
    }

    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        return MultipleOrderItemSelectionActivity.class;
    }

    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> items, CartItem cartItem, MultipleDrataNoItemSelectionActivity activity, int position) {
        return OrderItemFragment.newInstance(items, cartItem, position);
    }

    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> map, List<DrataNoItem> items, ItemSelectionViewMode viewMode) {
        return new OrderItemSelectionAdapter(activity, map, items, viewMode);
    }

    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return ((OrderItemSelectionAdapter) adapter).new SpinnerItemViewHolder(view);
    }

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 adapter, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return ((OrderItemSelectionAdapter) adapter).new ItemViewHolder(view);
    }

    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return ((OrderItemSelectionAdapter) adapter).new SpinnerItemRowViewHolder(view);
    }

    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder holder, OrderPolicyCache policyCache) {
        return OrderItemEditorFragment.newCreateInstance(holder, policyCache);
    }

    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder holder, DrataNoItem item, int position, boolean isCreate,
                                                     boolean isChecked, OrderPolicyCache policyCache, boolean isReceipt,
                                                     boolean viewMode, DataChangeListener listener) {
        return OrderItemEditorFragment.newEditInstance(holder, item, position, isCreate, isChecked, policyCache,
                isReceipt, false, viewMode, listener);
    }
}
