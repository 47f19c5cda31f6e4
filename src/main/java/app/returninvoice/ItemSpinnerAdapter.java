/*
 * Renders return invoice items as list rows showing the product's auto-complete code and text,
 * with the batch appended when there is one. A row is inflated only once and then reused through a
 * holder kept in its view tag; the extra and price fields are always hidden.
 */
package app.returninvoice;

import app.model2.ReturnInvoiceItemData;
import app.ui.numeric.BaseArrayAdapter;

import com.sg.norsalor.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ItemSpinnerAdapter extends BaseArrayAdapter<ReturnInvoiceItemData> {
    private LayoutInflater inflater;
    /**
     * The same list handed to the base adapter; getItem and getCount read it directly.
     */
    private List<ReturnInvoiceItemData> items;

    public ItemSpinnerAdapter(Context context, int textViewResourceId, List<ReturnInvoiceItemData> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(getContext());
        this.items = objects;
    }

    @Override
    public ReturnInvoiceItemData getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemRowHolder holder;
        ViewGroup row;
        // A recycled row already carries its holder in the tag, so only new rows inflate the
        // layout and look up views.
        if (view == null) {
            row = (ViewGroup) inflater.inflate(R.layout.row_return_invoice, parent, false);
            holder = new ItemRowHolder();
            holder.codeView = (TextView) row.findViewById(R.id.return_invoice_item_code);
            holder.labelView = (TextView) row.findViewById(R.id.return_invoice_item_label);
            holder.extraView = (TextView) row.findViewById(R.id.return_invoice_item_extra);
            holder.priceView = (TextView) row.findViewById(R.id.return_invoice_item_price);
            row.setTag(holder);
        } else {
            row = (ViewGroup) view;
        }

        holder = (ItemRowHolder) row.getTag();
        // The code is prefixed with " - ": code A1 shows " - A1".
        holder.codeView.setText(" - " + getItem(position).getProductUnit().getProduct().getAutoCompleteCode());

        String label = getItem(position).getProductUnit().getProduct().getAutoCompleteText();
        // The batch is appended in parentheses with no space: text Milk and batch B7 give
        // Milk(B7).
        if(getItem(position).getBatch() != null){
            label = label + "(" + getItem(position).getBatch().getAutoCompleteText()+")";
        }
        holder.labelView.setText(label);
        holder.extraView.setVisibility(View.GONE);

        holder.priceView.setVisibility(View.GONE);

        return row;

    }
    protected static class ItemRowHolder {
        TextView codeView;
        TextView labelView;
        TextView extraView;
        TextView priceView;
    }
}
