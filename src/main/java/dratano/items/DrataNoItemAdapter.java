/*
 * A SalesItemAdapter that inflates view_secondary_buysell for every view type and wraps each row
 * in the base ItemViewHolder.
 */
package dratano.items;

import app.norrilia.DrataNoHost;
import sales.items.SalesItemAdapter;

import android.widget.LinearLayout;

import com.sg.norsalor.R;

public class DrataNoItemAdapter extends SalesItemAdapter {

    public DrataNoItemAdapter(DrataNoHost screenListener) {
        super(screenListener);
    }

    @Override
    public SalesItemAdapter.ItemViewHolder createViewHolder(LinearLayout view, int viewType) {
        return new ItemViewHolder(view);
    }

    @Override
    public int getLayoutRes(int viewType) {

        return R.layout.view_secondary_buysell;
    }
}
