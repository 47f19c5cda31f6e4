/*
 * Lets a list screen pick its adapter class and its row layout resource through one object, as
 * DefaultRowFactory does.
 */
package app.order.list;

import app.model2.SalesDocument;
import app.norrilia.DrataNoHost;

import android.app.Activity;

public interface RowFactory {
    ProductGroupResultAdapter createAdapter(Activity activity, boolean isFreeProduct, SalesDocument document, DrataNoHost presenter);

    int getLayoutRes();
}
