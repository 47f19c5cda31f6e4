/*
 * Adapter whose only addition to the base class is setting its own factory to a
 * PlainListAdapterFactory.
 */
package app.order.list;

import android.app.Activity;

public class PlainListAdapter extends ProductGroupResultAdapter {

    public PlainListAdapter(Activity activity, boolean readOnly) {
        super(activity, readOnly);

        this.adapterFactory = new PlainListAdapterFactory();
    }

}
