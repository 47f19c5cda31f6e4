/*
 * Creates an EditableListAdapter from only the activity and readOnly flag, discarding the document
 * and host arguments, and reports drawer_layout as its layout resource.
 */
package app.order.list;

import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

import com.sg.norsalor.R;

public class EditableListAdapterFactory implements RowFactory {

    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean readOnly, SalesDocument doc, DrataNoHost host) {
        return new EditableListAdapter(activity, readOnly);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_layout;
    }
}
