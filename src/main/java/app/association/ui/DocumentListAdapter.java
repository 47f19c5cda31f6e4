/*
 * Renders OrderItemGroup documents as numbered rows that show item name, code, quantity with unit,
 * and a line total. getView reuses recycled rows through a DocumentRowHolder kept in the view tag
 * and binds straight from the list. The total is price times summary, both parsed from strings,
 * and it is formatted by AppUtils.formatDecimal.
 */
package app.association.ui;

import app.model2.OrderItemGroup;

import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class DocumentListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItemGroup> documents;

    public DocumentListAdapter(Context context, List<OrderItemGroup> documents) {
        this.context = context;
        // The caller's list is kept by reference. Changes the caller makes to it appear after
        // notifyDataSetChanged.
        this.documents = documents;
    }

    public int getCount() {
        return documents.size();
    }

    public Object getItem(int position) {
        return documents.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentRowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_customer_contaner_doc,
                            parent, false);
            holder = new DocumentRowHolder();
            holder.indexText = (TextView) convertView
                    .findViewById(R.id.text_view_customer_container_doc_number);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.text_view_customer_container_doc_name);
            holder.codeText = (TextView) convertView
                    .findViewById(R.id.text_view_customer_container_doc_code);
            holder.quantityText = (TextView) convertView
                    .findViewById(R.id.text_view_customer_container_doc_quantity);
            holder.unitText = (TextView) convertView
                    .findViewById(R.id.text_view_customer_container_doc_unit);
            holder.totalText = (TextView) convertView.findViewById(R.id.text_view_customer_container_doc_amount);
            convertView.setTag(holder);
        }

        // A new view was tagged just above, and a recycled view already carries its holder.
        holder = (DocumentRowHolder) convertView.getTag();

        OrderItemGroup document = documents.get(position);
        // The displayed number is one-based, so position 0 shows "1".
        holder.indexText.setText(String.valueOf(position + 1));
        holder.nameText.setText(document.getItem().getName());
        holder.codeText.setText(document.getItem().getCode());
        // Quantity is shown with at most two decimals and English digits, e.g. "3.456" becomes
        // "3.46". With no summary the quantity and unit views are cleared.
        if (document.getSummary() != null) {
            final DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            // Double.parseDouble throws NumberFormatException for a non-numeric summary. The
            // surrounding String.format "%s" passes the formatted text through unchanged.
            holder.quantityText.setText(String.format(Locale.getDefault(), "%s", df.format(Double.parseDouble(document.getSummary()))));
            // A non-null summary requires the item and its unit to be present, otherwise this
            // throws NullPointerException.
            holder.unitText.setText(document.getItem().getUnit().getName());
        } else {
            holder.quantityText.setText("");
            holder.unitText.setText("");
        }
        // The amount stays 0 when either price or summary is null. For example, price "2.5" and
        // summary "4" give 10.0, which reaches formatDecimal as "10.0".
        Double amount = 0D;
        if (document.getPrice() != null && document.getSummary() != null) {
            amount = Double.parseDouble(document.getPrice()) * Double.parseDouble(document.getSummary());
        }
        holder.totalText.setText(AppUtils.formatDecimal(String.valueOf(amount)));

        return convertView;
    }

    class DocumentRowHolder {
        TextView indexText;
        TextView nameText;
        TextView codeText;
        TextView quantityText;
        TextView unitText;
        TextView totalText;
    }
}
