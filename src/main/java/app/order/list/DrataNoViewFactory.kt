/*
 * Row factory that builds a PolicyGroupAdapter from the activity and view-mode flag and supplies
 * the row_group_product layout for its rows.
 */
package app.order.list

import com.sg.norsalor.R
import android.app.Activity
import app.model2.SalesDocument
import app.norrilia.DrataNoHost

class DrataNoViewFactory  : RowFactory   {

    override fun createAdapter(
        activity: Activity,
        isViewMode: Boolean,
        productDrataNoData: SalesDocument,
        callback: DrataNoHost
    ): ProductGroupResultAdapter {
        // PolicyGroupAdapter's init in turn assigns a new DrataNoViewFactory as its
        // adapterFactory.
        return PolicyGroupAdapter(
            activity,
            isViewMode
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.row_group_product
    }
}
