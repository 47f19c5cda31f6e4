/*
 * Adapter that keeps all base-class behaviour and only sets its own factory to a
 * DetailListAdapterFactory.
 */
package app.order.list;

import android.app.Activity;

public class DetailListAdapter extends ProductGroupResultAdapter {

    public DetailListAdapter(Activity activity, boolean readOnly) {
        super(activity, readOnly);

        this.adapterFactory = new DetailListAdapterFactory();
    }

}
