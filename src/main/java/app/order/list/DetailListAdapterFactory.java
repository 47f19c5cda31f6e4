/*
 * Builds a DetailListAdapter from just the activity and readOnly flag, ignoring the document and
 * host arguments, and reports segmented_group as its layout resource.
 */
package app.order.list;

import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

import com.sg.norsalor.R;

public class DetailListAdapterFactory implements RowFactory {

    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean readOnly, SalesDocument doc, DrataNoHost src) {
        return new DetailListAdapter(activity, readOnly);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.segmented_group;
    }
}
