package app.list;

import app.action.ActionItem;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

import com.sg.norsalor.ui.receipt.ReceiptFragment;

import java.util.List;

/**
 * Forwards item selection from the receipt item list to the receipt fragment, which opens the item's
 * dialog (the deposit dialog offers the QR scan when there are deposit accounts).
 */
public final class ReceiptSelectionListener implements ItemSelectionListener {

    private final ReceiptFragment host;
    private final List deposits;

    public ReceiptSelectionListener(ReceiptFragment host, List deposits) {
        this.host = host;
        this.deposits = deposits;
    }

    @Override
    public void updateItems(int position, ActionItem.ActionType... types) {
        AdapterHelper.bindItems(this, position, types);
    }

    @Override
    public void onDetail(int position) {
        ReceiptFragment.showItemDialogAt(host, deposits, position);
    }
}
