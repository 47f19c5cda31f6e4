/*
 * Bridges adapter callbacks to the search fragment: updateItems hands the binding to AdapterHelper
 * with this listener, and onDetail toggles the selection of the item at the given index through
 * TourItemSearchFragment.toggleItem.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.action.ActionItem;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

/**
 * Forwards the item events of the adapter to a
 * {@link TourItemSearchFragment}.
 * 
 */
public final class SelectionListener implements ItemSelectionListener {

    public final TourItemSearchFragment owner;

    public SelectionListener(TourItemSearchFragment fragment) {
        owner = fragment;
    }


    @Override
    public void updateItems(int position, ActionItem.ActionType... types) {
        AdapterHelper.bindItems(this, position, types);
    }

    @Override
    public final void onDetail(int index) {
        TourItemSearchFragment.toggleItem(owner, index);
    }


}
