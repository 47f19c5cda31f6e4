/*
 * Holds a tour item's orders and sends row actions to the DrataNoActionHandler, handing actions it
 * does not support, and options for locked orders, to TourItemAdapter4.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.sales.action.DrataNoActionHandler;

import app.model2.Assignment2;
import app.model2.OrderData;
import app.model2.SalesDocument;
import app.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Order list adapter: editable orders get actions from the DrataNoActionHandler, all others get
 * the base actions.
 */
public class TourItemOrderListAdapter extends TourItemAdapter4<OrderData> {

	private final DrataNoActionHandler actionHelper;

	public TourItemOrderListAdapter(List<OrderData> items, Assignment2 tourItem, DrataNoActionHandler actionHelper) {
		super(items, tourItem);
		this.actionHelper = actionHelper;
	}

	@Override
	public void setItemType(int position, ActionItem.ActionType type) {
		try {
			// An UnsupportedOperationException from the handler sends the action to the base
			// adapter.
			actionHelper.performAction(type, items.get(position));
		} catch (UnsupportedOperationException e) {
			super.setItemType(position, type);
		}
	}

	@Override
	public List<ActionItem> getItems(int index) {
		SalesDocument item = items.get(index);
		// Handler options apply when the state code is not "3" and released is null or false:
		// state "2" with released null gets handler options, while state "3" or released true gets
		// the base options.
		if (!item.getState().getCode().equals("3") &&
				(item.getReleased() == null || !item.getReleased())) {
			List<ActionItem> list = new ArrayList<>();
			list.addAll(actionHelper.getOptions(items.get(index)));
			return list;
		}
		return super.getItems(index);
	}
}
