/*
 * Builds rows for this list: createAdapter returns a FilteringAdapter made from the activity,
 * update flag and presenter, and does not use the invoice argument.
 */
package app.order.list;

import app.model2.SalesDocument;

import app.norrilia.DrataNoHost;

import android.app.Activity;

public class DrataNoEditorFactory implements RowFactory {

    @Override
    public ProductGroupResultAdapter createAdapter(Activity activity, boolean isUpdate, SalesDocument invoice, DrataNoHost presenter) {
        return new FilteringAdapter(activity, isUpdate, presenter);
    }

    @Override
    public int getLayoutRes() {
        return 2131559031;
    }
}
