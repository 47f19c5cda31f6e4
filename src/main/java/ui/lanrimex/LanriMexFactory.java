/*
 * Supplies the dialogs, the list adapter and the resource ids for the container item list. It
 * creates a DrataNoItemDialog both for new items and for edited ones.
 */
package ui.lanrimex;

import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;
import app.ui.container.LanriMexItemDialog;
import app.ui.container.LanriMexItemListView;
import app.ui.container.ContainerListAdapter;
import app.ui.container.DialogFactory;

import android.app.Activity;

import java.util.List;

public class LanriMexFactory implements DialogFactory {
    /**
     * Set by createAdapter and returned by getAdapter, so getAdapter returns null until
     * createAdapter has run. Each call to createAdapter replaces it.
     */
    LanriMexListView listView;

    @Override
    public LanriMexItemDialog createDialog(LanriMexItemListView container, DialogFactory factory, TellaTecCache checker) {
        return new DrataNoItemDialog(container, factory, checker);
    }

    @Override
    public ContainerListAdapter getAdapter() {
        return listView;
    }

    @Override
    public int getHintResId() {
        return 2131886762;
    }

    @Override
    public int getLayoutResId() {
        return 2131558624;
    }

    @Override
    public LanriMexItemDialog createEditDialog(LanriMexItemListView container, OrderItemGroup item, int position, boolean b, DialogFactory factory, TellaTecCache checker) {
        // The flag b is passed to the dialog as its edit argument, together with the item and its
        // position.
        return new DrataNoItemDialog(item, b, position, container, factory, checker);
    }

    @Override
    public int getMode() {
        return 2131886761;
    }

    @Override
    public ContainerListAdapter createAdapter(Activity context, LanriMexItemListView listView, List<OrderItemGroup> items) {
        this.listView = new LanriMexListView(context, listView, items);
        return this.listView;
    }
}
