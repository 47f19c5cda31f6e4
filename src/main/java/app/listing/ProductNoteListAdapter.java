/*
 * Lists document items in a compact form, with only a formatted code, a number and an optional
 * serial line taken from the item label. Recycled rows reuse a holder kept in the view tag, and
 * the item list is stored as given.
 */
package app.listing;

import app.model2.DocumentItem;

import app.util.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

public class ProductNoteListAdapter extends BaseAdapter {
    Context context;
    private List<DocumentItem> items;

    public ProductNoteListAdapter(Context context, List<DocumentItem> items) {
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

        ProductNoteViewHolder holder;

        // Inflation and lookups run only for new rows; recycled rows take their holder from the
        // tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_info_product_note, parent, false);

            holder = new ProductNoteViewHolder();
            holder.code = (TextView)convertView.findViewById(R.id.txtNoteCode);
            holder.number = (TextView)convertView.findViewById(R.id.txtNoteNumber);
            holder.info = (TextView)convertView.findViewById(R.id.txtNoteInfo);

            convertView.setTag(holder);
        } else {
            holder = (ProductNoteViewHolder) convertView.getTag();
        }

        DocumentItem item = items.get(position);

        // The code is formatted through AppUtils.formatDecimal before display.
        holder.code.setText(AppUtils.formatDecimal(item.getCode()));
        holder.number.setText(item.getNumber());

        // The serial line is shown only for a label with non-whitespace content. Otherwise it is
        // set to GONE, resetting any visibility left on a recycled row.
        if( item.getLabel()!=null && !item.getLabel().trim().equals("") ) {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(context.getString(R.string.label_serial) +" "+item.getLabel());
        } else {
            holder.info.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ProductNoteViewHolder {
        public TextView code;
        public TextView info;
        public TextView number;
    }
    
}
