/*
 * Pairs the plain DefaultAdapter with the row_order_item layout. createAdapter ignores the
 * document and presenter arguments and builds a new adapter on each call.
 */
package app.order.list;

import com.sg.norsalor.R;
import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

public class DefaultRowFactory implements RowFactory {
    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean isFreeProduct, SalesDocument document, DrataNoHost presenter) {
        return new DefaultAdapter(activity, isFreeProduct);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_order_item;
    }
}
