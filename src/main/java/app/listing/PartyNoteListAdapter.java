/*
 * Lists tickets in a compact form, with only a formatted code, a number and an optional serial
 * line per row. Recycled rows reuse a holder stored in the view tag.
 */
package app.listing;

import app.model2.Ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

import app.util.AppUtils;

public class PartyNoteListAdapter extends BaseAdapter {
    Context context;
    private List<Ticket> items;

    public PartyNoteListAdapter(Context context, List<Ticket> items) {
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
        PartyNoteViewHolder holder;

        // Inflation and the view lookups happen only for new rows; recycled rows take their holder
        // from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_info_party_note2, parent, false);

            holder = new PartyNoteViewHolder();
            holder.code = (TextView)convertView.findViewById(R.id.txtNoteCode);
            holder.number = (TextView)convertView.findViewById(R.id.txtNoteNumber);
            holder.info = (TextView)convertView.findViewById(R.id.txtNoteInfo);
            convertView.setTag(holder);
        } else {
            holder = (PartyNoteViewHolder) convertView.getTag();
        }

        Ticket item = items.get(position);

        // The code goes through AppUtils.formatDecimal before display.
        holder.code.setText(AppUtils.formatDecimal(item.getCode()));
        holder.number.setText(item.getNumber());

        // A note that is null, empty or only whitespace hides the serial line. Both branches set
        // visibility, so a recycled row never keeps a stale serial line.
        if (item.getNote() != null && !item.getNote().trim().equals("")) {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(context.getString(R.string.label_serial) + " " + item.getNote());
        } else {
            holder.info.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class PartyNoteViewHolder {
        public TextView code;
        public TextView info;
        public TextView number;
    }
}
