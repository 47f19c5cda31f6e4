/*
 * Adapter whose only addition to the base class is setting its own factory to a
 * SelectableListAdapterFactory.
 */
package app.order.list;

import android.app.Activity;

public class SelectableListAdapter extends ProductGroupResultAdapter {

    public SelectableListAdapter(Activity activity, boolean readOnly) {
        super(activity, readOnly);

        this.adapterFactory = new SelectableListAdapterFactory();
    }

}
