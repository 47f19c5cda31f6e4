/*
 * Sales item adapter that inflates the sales_item layout for every item type and wraps each row in
 * a plain ItemViewHolder.
 */
package app.ui.salesassignment;

import app.norrilia.DrataNoHost;

import sales.items.SalesItemAdapter;

import android.widget.LinearLayout;

import com.sg.norsalor.R;

public class DrataNoItemAdapterFactory extends SalesItemAdapter {

    public DrataNoItemAdapterFactory(DrataNoHost listener) {
        super(listener);
    }

    @Override
    public int getLayoutRes(int itemType) {
        return R.layout.sales_item;
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout item, int layoutRes) {
        return new ItemViewHolder(item);
    }
}
