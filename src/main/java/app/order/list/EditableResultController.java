/*
 * Fragment variant built on EditableListAdapterFactory whose filter keeps every unlocked document
 * plus locked documents already marked paid.
 */
package app.order.list;

import app.model2.AbstractDocument;

import java.util.ArrayList;
import java.util.List;

public class EditableResultController extends FreeProductFragment {

    public EditableResultController() {
        this.helper = new EditableListAdapterFactory();
    }

    @Override
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> source) {

        List<AbstractDocument> res = new ArrayList<>();

        for (AbstractDocument item : source) {

            // A null paid flag counts as unpaid. For example, locked=true with paid=null is
            // dropped, and locked=true with paid=true is kept.
            if (!item.getLocked() || (item.getLocked() && (item.getPaid() != null && item.getPaid()))) {
                res.add(item);
            }
        }

        return res;
    }
}
