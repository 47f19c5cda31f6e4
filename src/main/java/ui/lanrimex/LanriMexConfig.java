/*
 * Fragment for the list of container document items. It installs LanriMexFactory for its dialogs
 * and adapters, and fetches its document from the listener with findDocumentItem(19).
 */
package ui.lanrimex;

import app.model2.OrderGroupData;
import app.ui.container.LanriMexItemListFragment;

public class LanriMexConfig extends LanriMexItemListFragment {

    public LanriMexConfig() {
        fragmentFactory = new LanriMexFactory();
    }

    @Override
    public int getTitleRes() {
        return 2131886764;
    }

    @Override
    public OrderGroupData getDocument() {
        return listener.findDocumentItem(19);
    }
}
