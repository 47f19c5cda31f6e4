/*
 * Adapter whose only addition to the base class is setting its own factory to an
 * EditableListAdapterFactory.
 */
package app.order.list;

import android.app.Activity;

public class EditableListAdapter extends ProductGroupResultAdapter {

    public EditableListAdapter(Activity activity, boolean readOnly) {
        super(activity, readOnly);

        this.adapterFactory = new EditableListAdapterFactory();
    }

}
