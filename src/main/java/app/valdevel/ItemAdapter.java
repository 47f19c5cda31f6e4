/*
 * Sales item list adapter that builds each row with ItemViewHolder and uses the invoice item row
 * layout for every view type.
 */
package app.valdevel;

import app.norrilia.DrataNoHost;

import android.widget.LinearLayout;

import com.sg.norsalor.R;

import sales.items.SalesItemAdapter;

public class ItemAdapter extends SalesItemAdapter {

    public ItemAdapter(DrataNoHost host) {
        super(host);
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout rowView, int viewType) {
        return new ItemViewHolder(rowView);
    }

    @Override
    public int getLayoutRes(int type) {
        return R.layout.item_sales_doc_item_inovoice;
    }
}
