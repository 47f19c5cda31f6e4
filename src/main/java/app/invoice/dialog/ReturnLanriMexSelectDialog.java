package app.invoice.dialog;

import app.model2.OrderItemGroup;

import app.ui.container.LanriMexItemListView;
import app.ui.container.ContainerListAdapter;

import android.app.Activity;

import java.util.List;

/**
 * {@link ContainerListAdapter} for return container document items
 * <p/>
 */
public class ReturnLanriMexSelectDialog extends ContainerListAdapter {

    /**
     * initialize the dialog
     *
     * @param context              {@link Activity} passed to the base class
     * @param container            {@link LanriMexItemListView} passed to the base class
     * @param baseOrderGroupDatas {@link List} of {@link OrderItemGroup}
     *                             items
     */
    public ReturnLanriMexSelectDialog(Activity context,
                                          LanriMexItemListView container, List<OrderItemGroup> baseOrderGroupDatas) {
        super(context, container,
                baseOrderGroupDatas);
        // Set after the super constructor returns, so the base constructor cannot use this
        // factory.
        factory = new InvoiceRowDialogFactory();
    }


}
