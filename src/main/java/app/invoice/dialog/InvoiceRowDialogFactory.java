/*
 * Supplies the invoice mode's dialogs, select adapter and resource ids through the DialogFactory
 * interface. Both dialog methods return the base LanriMexItemDialog, built from the given list
 * view and factory and, for edits, the row, adding flag and mode. createAdapter builds a
 * ReturnLanriMexSelectDialog over the rows and keeps it, so getAdapter returns the most recently
 * created one, or null before createAdapter is first called.
 */
package app.invoice.dialog;

import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;

import app.ui.container.LanriMexItemDialog;
import app.ui.container.LanriMexItemListView;
import app.ui.container.ContainerListAdapter;
import app.ui.container.DialogFactory;

import android.app.Activity;

import com.sg.norsalor.R;

import java.util.List;

public class InvoiceRowDialogFactory implements DialogFactory {

    /**
     * Written by createAdapter on each call and returned by getAdapter.
     */
    ReturnLanriMexSelectDialog currentDialog;

    @Override
    public LanriMexItemDialog createDialog(
            LanriMexItemListView view,
            DialogFactory factory,
            TellaTecCache cache
    ) {
        return new LanriMexItemDialog(view, factory);
    }

    @Override
    public int getMode() {
        // A string resource id serves as the mode value.
        return R.string.invoice;
    }

    @Override
    public ContainerListAdapter createAdapter(
            Activity activity,
            LanriMexItemListView listView,
            List<OrderItemGroup> rows
    ) {
        currentDialog = new ReturnLanriMexSelectDialog(
                activity,
                listView,
                rows
        );

        return currentDialog;
    }

    @Override
    public LanriMexItemDialog createEditDialog(
            LanriMexItemListView view,
            OrderItemGroup row,
            int mode,
            boolean adding,
            DialogFactory factory,
            TellaTecCache cache
    ) {
        return new LanriMexItemDialog(
                row,
                adding,
                mode,
                view,
                factory
        );
    }

    @Override
    public ContainerListAdapter getAdapter() {
        return currentDialog;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.return_doc_item_select_dialog;
    }


    @Override
    public int getHintResId() {
        return R.string.dialogReturnDocItems_itemHint;
    }
}
