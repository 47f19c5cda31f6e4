/*
 * Gives ProductGroupResultAdapter a DefaultRowFactory as its adapterFactory, assigned once the
 * super constructor has returned.
 */
package app.order.list;

import android.app.Activity;

public class DefaultAdapter extends ProductGroupResultAdapter {

    public DefaultAdapter(Activity activity, boolean freeProduct) {
        super(activity, freeProduct);
        this.adapterFactory = new DefaultRowFactory();
    }
}
