/*
 * Lists a tour item's delivery documents, taking each row's actions from a DeleteOnlyActions
 * binder unless the document's state code is "3", in which case the base TourItemAdapter4 options
 * apply.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.OrderGroupData;
import app.sales.action.DeleteOnlyActions;
import app.action.ActionItem;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DeliveryListAdapter extends TourItemAdapter4<OrderGroupData> {

	private final DeleteOnlyActions itemBinder;

	public DeliveryListAdapter(List<OrderGroupData> items,
			Assignment2 tourItem, DeleteOnlyActions itemBinder) {
		super(items, tourItem);
		this.itemBinder = itemBinder;
	}

	@Override
	public void setItemType(int position, ActionItem.ActionType type) {
		// An UnsupportedOperationException from the binder passes the action on to the superclass
		// instead.
		try {
			itemBinder.performAction(type, items.get(position));
		} catch (UnsupportedOperationException e) {
			super.setItemType(position, type);
		}
	}

	@Nullable
	@Override
	public List<ActionItem> getItems(int index) {
		// State code "3" gets the base options; any other state gets a new list holding the
		// binder's options for that document.
		if (items.get(index).getState().getCode().equals("3")) {
			return super.getItems(index);
		}
		List<ActionItem> list = new ArrayList<>();
		list.addAll(itemBinder.getOptions(items.get(index)));
		return list;
	}
}
