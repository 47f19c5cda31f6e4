/*
 * A FreeProductFragment that builds rows with DefaultRowFactory and shows every item, because
 * filterVisibleItems returns the list it is given unchanged.
 */
package app.order.list;

import app.model2.AbstractDocument;

import java.util.List;

public class PlainListPresenter extends FreeProductFragment {

    public PlainListPresenter() {
        this.helper = new DefaultRowFactory();
    }

    @Override
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> items) {
        return items;
    }
}
