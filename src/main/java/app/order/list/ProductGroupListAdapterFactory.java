/*
 * Creates a ProductGroupListAdapterImpl from only the activity and readOnly flag, discarding the
 * document and host arguments, and reports result_layout as its layout resource.
 */
package app.order.list;

import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

import com.sg.norsalor.R;

public class ProductGroupListAdapterFactory implements RowFactory {

    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean readOnly, SalesDocument doc, DrataNoHost src) {
        return new ProductGroupListAdapterImpl(activity, readOnly);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.result_layout;
    }
}
