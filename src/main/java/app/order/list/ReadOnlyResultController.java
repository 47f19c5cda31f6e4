/*
 * Fragment variant built on ReadOnlyListAdapterFactory whose filter keeps every unlocked document
 * plus locked documents already marked paid.
 */
package app.order.list;

import app.model2.AbstractDocument;

import java.util.ArrayList;
import java.util.List;

public class ReadOnlyResultController extends FreeProductFragment {

    public ReadOnlyResultController() {
        this.helper = new ReadOnlyListAdapterFactory();
    }

    @Override
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> source) {

        List<AbstractDocument> res = new ArrayList<>();

        for (AbstractDocument item : source) {

            // A null paid flag counts as unpaid. For example, locked=true with paid=null is
            // dropped, and locked=false is always kept.
            if (!item.getLocked() || (item.getLocked() && (item.getPaid() != null && item.getPaid()))) {
                res.add(item);
            }
        }

        return res;
    }
}
