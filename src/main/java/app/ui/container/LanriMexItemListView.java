/*
 * Contract of the item list screen. LanriMexItemListFragment implements it, passes itself to its
 * adapter and dialog factories, and leaves only getDocument to subclasses.
 */
package app.ui.container;

import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;

public interface LanriMexItemListView {

    /**
     * At least 1, per LanriMexItemListFragment.
     */
    Integer getMaxItemNumber();

    OrderGroupData getDocument();

    void updateEmptyView();

    boolean isReadOnly();

    boolean isEditable();

    void refresh();

    void onItemChosen(OrderItemGroup item);

    TellaTecCache getDataSource();

    LanriMexItemListFragment getFragment();

    void setItemNumber(Integer number);
}
