/*
 * Lists document items as rows with a formatted code, unit name, formatted date, number and an
 * optional serial line built from the item label. Rows are recycled through a holder stored in the
 * view tag, and the item list is kept as given, not copied.
 */
package app.listing;

import app.model2.DocumentItem;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    Context context;
    private List<DocumentItem> items;

    public ProductListAdapter(Context context, List<DocumentItem> items) {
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;

        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_info_product, parent, false);

            holder = new ProductViewHolder();

            holder.code = (TextView)convertView.findViewById(R.id.txtCode);
            holder.unit = (TextView)convertView.findViewById(R.id.txtUnit);
            holder.date = (TextView)convertView.findViewById(R.id.txtDate);
            holder.info = (TextView)convertView.findViewById(R.id.txtInfo);
            holder.number = (TextView)convertView.findViewById(R.id.txtNumber);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        DocumentItem item = items.get(position);

        holder.code.setText(AppUtils.formatDecimal(item.getCode()));
        // A null unit or a null date passes null to setText, which leaves the view empty.
        holder.unit.setText(item.getUnit() == null ? null : item.getUnit().getName());
        holder.date.setText(item.getDate()!=null?DateTimeUtils.formatDate(item.getDate()):null);
        holder.number.setText(item.getNumber());

        // A label that is null, empty or only whitespace hides the serial line. Both branches set
        // visibility so that recycled rows do not keep a stale serial line.
        if (item.getLabel() != null && !item.getLabel().trim().equals("")) {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(context.getString(R.string.label_serial) + " " + item.getLabel());
        } else {
            holder.info.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ProductViewHolder {
        public TextView code;
        public TextView unit;

        public TextView date;
        public TextView info;
        public TextView number;

    }
}
