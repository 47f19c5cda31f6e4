/*
 * Fragment variant whose constructor installs a DetailListAdapterFactory as its row factory.
 */
package app.order.list;

public class DetailResultController extends FreeProductFragment {

    public DetailResultController() {
        this.helper = new DetailListAdapterFactory();
    }


}
