/*
 * An adapter for order lines that adds a change-tracking-factor action to a row's action list and
 * tags rows whose source order is approved. setItemType routes that action to the
 * OrderItemActionListener registered through setActionListener and passes every other action to
 * the base adapter. Rows use the order-item layout and their own view holder, which extends the
 * base binding.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.action.ActionItem;

import app.inventory.InvoiceContext;
import app.inventory.ProductInventoryModel;

import app.model2.OrderItemData;
import model.SalesDocItem;

import app.norrilia.DrataNoHost;

import app.state.ReadinessChecks;

import android.view.View;
import android.widget.LinearLayout;

import com.sg.norsalor.R;

import java.util.List;

import sales.items.SalesItemAdapter;

public class OrderItemAdapter extends SalesItemAdapter {

    /**
     * Must be set before a CHANGE_TRACKING_FACTOR action is dispatched, because setItemType calls
     * it without a null check.
     */
    private OrderItemActionListener actionListener;

    public OrderItemAdapter(DrataNoHost dataHolder) {
        super(dataHolder);
    }

    @Override
    protected void addFeeAction(List<ActionItem> viewModels, SalesDocItem unitTerms) {
        super.addFeeAction(viewModels, unitTerms);

        OrderItemData currentCondition = (OrderItemData) unitTerms;
        // With quantity3 set, the action is offered only for an approved line where the user may
        // view remaining inventory or change tracking factor priority.
        if (currentCondition.getQuantity3() != null) {
            boolean canChangeFactor = currentCondition.getApproved() && (ReadinessChecks.canViewInventoryRemaining() || ReadinessChecks.canChangeTrackingFactorPriority());
            if (canChangeFactor)
                viewModels.add(new ActionItem(ActionItem.ActionType.CHANGE_TRACKING_FACTOR, R.string.change_factor, R.drawable.button_edit, R.color.icon_tint2));
        } else {
            // Without quantity3, a temporary model is built with no item list, customer, status or
            // callback. getInventoryStatus and then refresh run before isEditable and the current
            // status are read.
            ProductInventoryModel invModel = new ProductInventoryModel(currentCondition, null, null, null);
            invModel.getInventoryStatus();
            invModel.refresh();

            if (invModel.isEditable()) {
                // Only the before-calculate and after-calculate show-inventory statuses offer the
                // action. Any other status of an editable model does not.
                if (invModel.getCurrentStatus() == InvoiceContext.InventoryStatus.CAN_SHOW_INVENTORY_BEFORE_CALCULATE
                        || invModel.getCurrentStatus() == InvoiceContext.InventoryStatus.CAN_SHOW_INVENTORY_AFTER_CALCULATE)
                    viewModels.add(new ActionItem(ActionItem.ActionType.CHANGE_TRACKING_FACTOR, R.string.change_factor, R.drawable.button_edit, R.color.icon_tint2));
            }

        }

    }

    @Override
    public void setItemType(int pos, ActionItem.ActionType action) {
        switch (action) {
            case CHANGE_TRACKING_FACTOR: {
                actionListener.onEditItem(pos);
                break;
            }
            // Every action other than the tracking factor change keeps the base behaviour.
            default: {
                super.setItemType(pos, action);
            }
        }
    }

    @Override
    public OrderItemViewHolder createViewHolder(LinearLayout itemView, int supGrp) {
        return new OrderItemViewHolder(itemView);
    }

    public void setActionListener(OrderItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    class OrderItemViewHolder extends ItemViewHolder {

        public OrderItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(int rowNumber) {
            super.bind(rowNumber);
            // Reads the item at the holder's binding position, so the tag matches the row being
            // bound. The text is appended after the base bind has set the badge.
            if (items.get(getBindingAdapterPosition()).getSourceOrder() != null
                    && items.get(getBindingAdapterPosition()).getSourceOrder().isApproved()) {
                typeBadge.append(" " + itemView.getContext().getString(R.string.approved_order));
                typeBadge.setBackgroundResource(R.drawable.border_text_status);

            }
        }
    }

    /**
     * Adds to the base item callbacks the edit request raised by the tracking-factor action.
     */
    public interface OrderItemActionListener extends ItemActionCallbacks {
        void onEditItem(int position);
    }

    @Override
    public int getLayoutRes(int supGrp) {
        return R.layout.row_order_item;
    }

}
