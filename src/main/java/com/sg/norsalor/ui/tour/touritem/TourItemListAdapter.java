/*
 * Lists a tour item's ListContainer documents and sends their swipe actions to a
 * CopyableDocumentActions handler, falling back to the base adapter.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.ListContainer;

import app.sales.action.CopyableDocumentActions;
import app.action.ActionItem;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TourItemListAdapter extends TourItemAdapter4<ListContainer> {

	private final CopyableDocumentActions actionHandler;

	public TourItemListAdapter(List<ListContainer> list, Assignment2 tourItem,
			CopyableDocumentActions actionHandler) {
		super(list, tourItem);
		this.actionHandler = actionHandler;
	}

	/**
	 * The handler goes first; an UnsupportedOperationException from it passes the action on to the
	 * base adapter's setItemType.
	 */
	@Override
	public void setItemType(int position, ActionItem.ActionType action) {
		try {
			actionHandler.performAction(action, items.get(position));
		} catch (UnsupportedOperationException ignored) {
			super.setItemType(position, action);
		}
	}

	/**
	 * Options come only from the handler, so the base adapter adds none here.
	 */
	@Nullable
	@Override
	public List<ActionItem> getItems(int position) {
		List<ActionItem> actions = new ArrayList<>();
		actions.addAll(actionHandler.getOptions(items.get(position)));
		return actions;
	}
}
