/*
 * Fragment variant whose constructor installs a SelectableListAdapterFactory as its row factory.
 */
package app.order.list;

public class SelectableResultController extends FreeProductFragment {

    public SelectableResultController() {
        this.helper = new SelectableListAdapterFactory();
    }

}
