/*
 * Fragment variant whose constructor installs a ProductGroupListAdapterFactory as its row factory.
 */
package app.order.list;

public class ProductGroupResultController extends FreeProductFragment {

    public ProductGroupResultController() {
        this.helper = new ProductGroupListAdapterFactory();
    }

}
