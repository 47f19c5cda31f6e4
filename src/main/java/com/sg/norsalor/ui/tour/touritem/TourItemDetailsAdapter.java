/*
 * Adapts order group rows for a tour item, routing row actions and option lists through a
 * DeleteActionHandler. It falls back to the TourItemAdapter4 behaviour when the handler rejects an
 * action or a row's status sort key is "3".
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.OrderGroupData;

import app.action.ActionItem;
import app.sales.action.DeleteActionHandler;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TourItemDetailsAdapter extends TourItemAdapter4<OrderGroupData> {
    private final DeleteActionHandler handler;

    public TourItemDetailsAdapter(List<OrderGroupData> items,
                                  Assignment2 assignment, DeleteActionHandler handler) {
        super(items, assignment);

        this.handler = handler;
    }

    /**
     * Actions the handler rejects with UnsupportedOperationException are handled by the superclass
     * instead.
     */
    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        try {
            handler.performAction(actionType, items.get(position));
        } catch (UnsupportedOperationException ex) {
            super.setItemType(position, actionType);
        }
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        // Rows with status sort key "3" keep the superclass's actions; all other rows get the
        // handler's options, copied into a new list.
        if (items.get(position).getStatus().getSortKey().equals("3"))
            return super.getItems(position);

        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.addAll(handler.getOptions(items.get(position)));

        return actionItems;
    }
}
