/*
 * Fragment variant built on PlainListAdapterFactory whose visibility filter returns the source
 * list object itself, unfiltered.
 */
package app.order.list;

import app.model2.AbstractDocument;

import java.util.List;

public class PlainResultController extends FreeProductFragment {

    public PlainResultController() {
        this.helper = new PlainListAdapterFactory();
    }

    @Override
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> source) {

          return source;
    }
}
