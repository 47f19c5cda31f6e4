/*
 * Supplies the item dialogs for new and edited rows, the list adapter, and per-mode resource ids.
 * ContainerListAdapter.openEditor calls createEditDialog, and LanriMexItemDialog uses getMode and
 * getHintResId as its error message ids.
 */
package app.ui.container;

import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;

import android.app.Activity;

import java.util.List;

public interface DialogFactory {
	LanriMexItemDialog createDialog(LanriMexItemListView document, DialogFactory listener, TellaTecCache dataSource);

	LanriMexItemDialog createEditDialog(LanriMexItemListView document, OrderItemGroup item, int position, boolean editable, DialogFactory listener, TellaTecCache dataSource);

	ContainerListAdapter createAdapter(Activity activity, LanriMexItemListView document, List<OrderItemGroup> containers);

	int getLayoutResId();

	int getHintResId();

	ContainerListAdapter getAdapter();

	int getMode();
}
