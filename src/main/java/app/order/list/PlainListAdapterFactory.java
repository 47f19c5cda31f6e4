/*
 * Creates a PlainListAdapter from only the activity and readOnly flag, discarding the document and
 * host arguments, and reports standart_item1 as its layout resource.
 */
package app.order.list;

import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

import com.sg.norsalor.R;

public class PlainListAdapterFactory implements RowFactory {

    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean readOnly, SalesDocument doc, DrataNoHost src) {
        return new PlainListAdapter(activity, readOnly);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.standart_item1;
    }
}
