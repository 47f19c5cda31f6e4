/*
 * ListView adapter that renders each Item of an invoice as a row with its sequence, note, title,
 * formatted price and code. Row views are reused through a holder stored as the view tag, so the
 * findViewById lookups run only when a new row is inflated.
 */
package app.association.ui;

import app.model2.Item;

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

public class ItemListAdapter extends BaseAdapter {

    Context context;
    List<Item> items;

    public ItemListAdapter(Context context, List<Item> items) {
        this.context = context;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.document_item_content, parent, false);

            holder = new ItemViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_row_id);
            holder.quantityText = convertView.findViewById(R.id.tv_row_quantity);
            holder.unitText = convertView.findViewById(R.id.tv_row_unit);
            holder.priceText = convertView.findViewById(R.id.tv_row_price);
            holder.totalText = convertView.findViewById(R.id.tv_row_total);

            convertView.setTag(holder);
        }

        // The holder is read back from the tag in both cases, which also covers a freshly inflated
        // view.
        holder = (ItemViewHolder) convertView.getTag();
        Item item = items.get(position);
        holder.nameText.setText(item.getSequence().toString());
        holder.quantityText.setText(item.getNote());
        holder.unitText.setText(item.getTitle());
        // English symbols keep the decimal separator a dot whatever the device locale. "#.##"
        // drops trailing zeros and keeps at most two decimals, so 12.50 shows "12.5", 7.0 shows
        // "7" and 3.456 shows "3.46".
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String newValue = decimalFormat.format(item.getPrice());
        // The %s format passes the string through unchanged.
        holder.priceText.setText(String.format(Locale.getDefault(), "%s", newValue));
        holder.totalText.setText(item.getCode());

        return convertView;
    }

    class ItemViewHolder {
        TextView nameText;
        TextView quantityText;
        TextView unitText;
        TextView priceText;
        TextView totalText;
    }
}
