package ui.lanrimex;

import app.model2.OrderItemGroup;
import app.ui.container.LanriMexItemListView;
import app.ui.container.ContainerListAdapter;

import android.app.Activity;

import java.util.List;

/**
 * Item list adapter for container documents that opens its dialogs through LanriMexFactory.
 */
public class LanriMexListView extends ContainerListAdapter {

    public LanriMexListView(Activity context, LanriMexItemListView listView, List<OrderItemGroup> items) {
        super(context, listView, items);
        factory = new LanriMexFactory();
    }
}
