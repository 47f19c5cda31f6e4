/*
 * Shows one order line either as a stock-tracking inventory picker or as a read-only stock label,
 * and marks lines whose source order is approved. newInstance packs the arguments; setArguments
 * reads the calculated flag from them, and setupViews later passes that flag to the inventory
 * binder. When the inventory model reports a new record and detail, onItemsUpdated copies them
 * into each order line in the list that shares the current item's customer, source order and
 * product, then asks the host to refresh. updateViews adds the approved-order mark after the base
 * class has filled the views.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;

import app.model2.AbstractDocument;
import app.model2.DocumentRecord;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.OrderLine;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.ProductInventoryData;

import app.order.cache.OrderPolicyCache;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoItemFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmTextView;

import java.io.Serializable;
import java.util.List;

public class CalculatedOrderItemFragment extends DrataNoItemFragment {

    /**
     * Filled from IS_CALCULATED in setArguments and passed as the last argument of
     * bindInventoryView, so it must be set before setupViews runs.
     */
    private boolean calculated;

    public CalculatedOrderItemFragment() {
        this.presenter = new OrderItemTypeConfig();
    }

    /**
     * Callback handed to ProductInventoryModel in setupViews. An item matches when its customer id
     * and source order id equal the current item's, and then findMatchingCondition adds the
     * product check. The current item and every compared item must have a source order, since its
     * id is read without a null check.
     */
    private void onItemsUpdated(DocumentRecord status,
                                ProductInventoryData unit) {
        for (DrataNoItem abstractDocData : items) {
            if (abstractDocData.getCustomerId().equals(
                    currentItem.getCustomerId())
                    && abstractDocData
                    .getSourceOrder().getId()
                    .equals(currentItem
                            .getSourceOrder().getId())) {
                OrderItemData pricingUpdater = findMatchingCondition(
                        abstractDocData, currentItem);
                if (pricingUpdater != null) {
                    pricingUpdater
                            .setDocumentRecord(status);
                    pricingUpdater.setDetail(unit);
                }
            }
        }
        // Runs once after the loop, whether or not any line was updated.
        host.notifyItemChanged2(true);
    }

    /**
     * The order line among the items that stands for the same product as the current item; null
     * when docItem is another product or no order line.
     */
    private OrderItemData findMatchingCondition(DrataNoItem docItem, DrataNoItem current) {
        if (docItem instanceof OrderItemData
                && docItem.getProductUnit().getProduct().getId().equals(current.getProductUnit().getProduct().getId())) {
            return (OrderItemData) docItem;
        }
        return null;
    }

    /**
     * The items list is cast to Serializable, so the caller must pass a serializable List
     * implementation or the cast fails here.
     */
    public static CalculatedOrderItemFragment newInstance(boolean calculated,
                                                          boolean view, DrataNoItem item, int pagerCurrentPosition, DocumentHolder data,
                                                          List<DrataNoItem> items, String totalCurrencyPrice,
                                                          OrderPolicyCache removedItems) {
        Bundle args = new Bundle();
        CalculatedOrderItemFragment fragment = new CalculatedOrderItemFragment();
        args.putBoolean("IS_CALCULATED", calculated);
        args.putBoolean("IS_VIEW_MODE", view);
        args.putSerializable("EDITING_SALES_DOC_ITEM", item);
        args.putInt("PAGER_CURRENT_POSITION", pagerCurrentPosition);
        args.putSerializable("SALES_DOC_DATA_HOLDER", data);
        args.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) items);
        args.putString("CURRENCY_TITLE", totalCurrencyPrice);
        args.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedItems);
        // The overridden setArguments runs here, so the calculated field is set as soon as the
        // fragment is built.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updateSectionVisibility() {
        setupViews();
    }

    protected void setupViews() {
        View section = rootView
                .findViewById(R.id.layout_product_summary_input);
        TextView label = (TextView) rootView.findViewById(R.id.txt_pro_alone);
        // Stock-tracked items get the picker section and the plain label is hidden. Other items
        // get the label only.
        if (this.currentItem.hasStockTracking()) {
            label.setVisibility(View.GONE);
            section.setVisibility(View.VISIBLE);
            DmTextView hintView = (DmTextView) rootView.findViewById(R.id.txt_stock_hint);
            DmAutoCompleteTextView autoComplete = (DmAutoCompleteTextView) rootView.findViewById(R.id.txt_stock);
            // Removes custom watchers that are already on the field before the binder attaches its
            // own.
            autoComplete.removeCustomWatchers();

            OrderData order = (OrderData) dataHolder.getDocument();
            // Each id is null when the order has no customer or no status. The model receives the
            // null as is.
            Long customerId = order.getCustomer3() != null ? order.getCustomer3().getId() : null;
            Long statusId = order.getStatus3() != null ? order.getStatus3().getId() : null;

            ProductInventoryModel invModel = new ProductInventoryModel((OrderItemData) this.currentItem, items, customerId, statusId,
                    (status, unit) -> onItemsUpdated(status, unit)
            );

            InventoryViewBinder viewBinder = new InventoryViewBinder(getActivity(), invModel);
            // No quantity field is bound here (first argument null). The plain label is passed so
            // the binder can reach it.
            viewBinder.bindInventoryView(null, hintView, label, autoComplete, calculated);

        } else {
            section.setVisibility(View.GONE);
            // The label prefers the detail category's text, falls back to the stock item's text,
            // and is hidden when neither exists.
            if (((OrderItemData) this.currentItem).getDetail() != null && ((OrderItemData) this.currentItem).getDetail().getCategory() != null) {
                label.setVisibility(View.VISIBLE);
                label.setText(((OrderItemData) this.currentItem).getDetail().getCategory().getAutoCompleteText());
            } else if (this.currentItem.getStockItem() != null) {
                label.setVisibility(View.VISIBLE);
                label.setText(this.currentItem.getStockItem().getAutoCompleteText());
            } else {
                label.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean canProceed() {
        // This page never blocks moving on.
        return true;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.calculated = args.getBoolean("IS_CALCULATED");
    }

    @Override
    public void updateViews(boolean recalculate) {
        super.updateViews(recalculate);
        // The " approved order" text is appended to whatever the base updateViews wrote into the
        // status view.
        if (this.currentItem.getSourceOrder() != null && this.currentItem.getSourceOrder().isApproved()) {
            TextView statusView = rootView.findViewById(R.id.txt_status);
            statusView.append(" " + ContextCompat.getString(requireContext(), R.string.approved_order));
            statusView.setBackgroundResource(R.drawable.border_text_status);
        }
    }

}
