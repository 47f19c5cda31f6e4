/*
 * Binds a sorted list of line items to list rows, each showing a one-based index, the code and
 * description, the number with the paid text, and two further values. The constructor sorts the
 * given list in place by the items' natural order, so every row position refers to that sorted
 * order. Subclasses only choose the row layout through getItemLayoutId, and rows are recycled
 * through a view holder kept in the row's tag.
 */
package app.listing;

import app.ledger.InvoiceLine;
import app.ledger.LineItem;

import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.Collections;
import java.util.List;

public abstract class AbstractItemAdapter extends BaseAdapter {

    private List<LineItem> items;
    private InvoiceLine model;
    public AbstractItemAdapter(Context context, InvoiceLine model, List<LineItem> items) {
        this.model = model;
        // Collections.sort reorders the caller's list itself and needs LineItem to be Comparable;
        // positions in getView and getItem refer to this order.
        Collections.sort(items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);

            // Create the holder for re-use
            holder = new ItemViewHolder();
            // These lookups run only when a new row is inflated; a recycled row reuses the holder
            // already stored in its tag.
            holder.indexView = itemView.findViewById(R.id.indexeTextView);
            holder.codeView = itemView.findViewById(R.id.codeTextView);
            holder.numberView = itemView.findViewById(R.id.numberTextView);
            holder.dateView = itemView.findViewById(R.id.dateTextView);
            holder.amountView = itemView.findViewById(R.id.amountTextView);

            itemView.setTag(holder);
        }

        // Get the holder
        holder = (ItemViewHolder) itemView.getTag();

        // Set the data
        holder.indexView.setText(position + 1 + "");

        LineItem item = items.get(position);

        // The code is shown as code-dash-title, for example "AB" and "12" give "AB-12"; a missing
        // part is blank.
        String itemInfo = item.getCode() + "-" + item.getDescription();

        holder.codeView.setText(itemInfo);
        // The number is formatted by AppUtils.formatPlainDecimal, and the paid text goes on a
        // second line below it.
        holder.numberView.setText(AppUtils.formatPlainDecimal(item.getNumber()) + "\n" + item.getPaid());
        holder.dateView.setText(item.getTotal());
        holder.amountView.setText(item.getAmount());

        return itemView;
    }

    /**
     * Get the resource ID for the item's layout
     *
     * @return the resource ID
     */
    protected abstract int getItemLayoutId();

    /**
     * Item view holder
     *
     */
    static class ItemViewHolder {
    	public TextView indexView;
        public TextView codeView;
        public TextView numberView;
        public TextView dateView;
        public TextView amountView;
    }
}
