/*
 * Forwards row selections from a list to CustomerContainerDocsFragment, which opens the detail
 * screen for the chosen position. updateItems delegates to AdapterHelper.bindItems, passing this
 * listener, the selected index and the actions.
 */
package app.association.ui;

import app.action.ActionItem;

import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

public final class LanriMexItemListener implements ItemSelectionListener {

    public final CustomerContainerDocsFragment fragment;

    public LanriMexItemListener(final CustomerContainerDocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateItems(final int selected, final ActionItem.ActionType... actions) {
        AdapterHelper.bindItems(this, selected, actions);
    }

    @Override
    public final void onDetail(final int pos) {
        CustomerContainerDocsFragment.onItemSelected(fragment, pos);
    }
}
