/*
 * Unlike the other factories, this one passes the host argument on to a PolicyListAdapter, which
 * needs it to implement ReplacedItemListener. Its layout resource is standart_item_check.
 */
package app.order.list;

import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

import com.sg.norsalor.R;

public class PolicyListAdapterFactory implements RowFactory {

    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean readOnly, SalesDocument doc, DrataNoHost src) {
        return new PolicyListAdapter(activity, readOnly, src);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.standart_item_check;
    }
}
