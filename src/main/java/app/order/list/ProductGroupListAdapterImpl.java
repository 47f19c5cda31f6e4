/*
 * Adapter whose only addition to the base class is setting its own factory to a
 * ProductGroupListAdapterFactory.
 */
package app.order.list;

import android.app.Activity;

public class ProductGroupListAdapterImpl extends ProductGroupResultAdapter {

    public ProductGroupListAdapterImpl(Activity activity, boolean readOnly) {
        super(activity, readOnly);

        this.adapterFactory = new ProductGroupListAdapterFactory();
    }
}
