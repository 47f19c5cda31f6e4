/*
 * Fragment variant built on PolicyListAdapterFactory whose filter hides each locked, non-archived
 * document whose status id equals the status id of any archived document.
 */
package app.order.list;

import app.model2.AbstractDocument;

import java.util.ArrayList;
import java.util.List;

public class PolicyResultController extends FreeProductFragment {

    public PolicyResultController() {
        this.helper = new PolicyListAdapterFactory();
    }

    @Override
    protected List<AbstractDocument> filterVisibleItems(List<AbstractDocument> source) {

        // Starting from a full copy and removing matches keeps the source order, and archived
        // documents always stay.
        List<AbstractDocument> res = new ArrayList<>();
        res.addAll(source);

        ArrayList<AbstractDocument> activeList = new ArrayList<>();

        ArrayList<AbstractDocument> archiveList = new ArrayList<>();

        for (AbstractDocument item : source) {

            if (item.isArchived()) {
                archiveList.add(item);
            } else {
                activeList.add(item);
            }
        }

        for (AbstractDocument activeItem : activeList) {

            for (AbstractDocument archivedItem : archiveList) {

                // For example, a locked active document with status id 5 and an archived one with
                // status id 5 is removed. Removing it again on a later archived match finds
                // nothing and changes nothing.
                if (activeItem.getLocked() && activeItem.getStatus().getId().equals(archivedItem.getStatus().getId())) {
                    res.remove(activeItem);
                }
            }
        }

        return res;
    }
}
