/*
 * Callbacks the host activity supplies to LanriMexItemListFragment, which casts its activity to
 * this type in onAttach and forwards state, refresh, item choice, guides and the data source here.
 */
package app.ui.container;

import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;

import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;

import java.util.List;

public interface LanriMexItemListFragmentListener {

    OrderGroupData findDocumentItem(int orderNo);

    Guide getGuide();

    boolean isReadOnly();

    boolean isEditable();

    void refresh();

    List<MainBrokerData> getBrokers();

    void onItemChosen(OrderItemGroup item);

    Guide getItemGuide();

    TellaTecCache getDataSource();
}
