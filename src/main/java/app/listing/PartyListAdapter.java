/*
 * Lists tickets as rows with a formatted code, state name, formatted date, number, a ticket-type
 * line and an optional serial line. Rows are recycled through a holder kept in the view tag. The
 * list passed in is stored as given, not copied.
 */
package app.listing;

import app.model2.Ticket;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.text.MessageFormat;
import java.util.List;

public class PartyListAdapter extends BaseAdapter {

    Context context;

    private final List<Ticket> items;

    public PartyListAdapter(Context context, List<Ticket> items) {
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

        PartyViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_info_party_note, parent, false);

            holder = new PartyViewHolder();
            holder.code = (TextView) convertView.findViewById(R.id.txtCode);
            // The ticket's state name is shown in the view with id txtUnit.
            holder.state = (TextView) convertView.findViewById(R.id.txtUnit);
            holder.tickettype = (TextView) convertView.findViewById(R.id.txtTicketType);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);
            holder.info = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.number = (TextView) convertView.findViewById(R.id.txtNumber);

            convertView.setTag(holder);
        } else {
            holder = (PartyViewHolder) convertView.getTag();
        }

        Ticket item = items.get(position);

        holder.code.setText(AppUtils.formatDecimal(item.getCode()));
        // A null state or a null date passes null to setText, which leaves the view empty.
        holder.state.setText(item.getState() == null ? null : item.getState().getName());
        holder.date.setText(item.getDate() != null ? DateTimeUtils.formatDate(item.getDate()) : null);
        holder.number.setText(item.getNumber());


        // MessageFormat joins the ticket-type label and the comment with a space. A null comment
        // gives just the label followed by a trailing space.
        holder.tickettype.setText(MessageFormat.format("{0} {1}", context.getString(R.string.label_ticket_type), (item.getComment() != null ? item.getComment() : "")));

        // The serial line appears only when the note has non-whitespace content; otherwise the
        // view is GONE and takes no space. Visibility is set in both branches because a recycled
        // row may still carry the previous row's state.
        if (item.getNote() != null && !item.getNote().trim().isEmpty()) {

            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(context.getString(R.string.label_serial) + " " + item.getNote());
        } else {
            holder.info.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class PartyViewHolder {
        public TextView code;
        public TextView state;
        public TextView tickettype;
        public TextView date;
        public TextView info;
        public TextView number;

    }
}
