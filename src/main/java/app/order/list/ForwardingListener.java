/*
 * Relays row callbacks to a FreeProductFragment. An item refresh goes through
 * AdapterHelper.bindItems with this listener, and a detail request opens the fragment's dialog for
 * the tapped position.
 */
package app.order.list;

import app.action.ActionItem;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

public final class ForwardingListener implements ItemSelectionListener {

    public final FreeProductFragment host;

    public ForwardingListener(FreeProductFragment host) {
        this.host = host;
    }

    @Override
    public void updateItems(int position, ActionItem.ActionType... types) {
        AdapterHelper.bindItems(this, position, types);
    }

    @Override
    public final void onDetail(int position) {
        FreeProductFragment.openDialogFromAdapter(host, position);
    }
}
