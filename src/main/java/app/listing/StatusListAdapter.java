/*
 * Renders Contact entries from the inherited model list as status rows. The contact's name field
 * acts as a type code, "1", "2" or "3". Each code sets a localized title and the phone line, and
 * decides which of the three detail views are visible and what they show. Rows are recycled
 * through a holder kept in the view tag.
 */
package app.listing;

import app.model2.Identifiable;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

import app.workflow.Contact;

public class StatusListAdapter extends ReceiptItemHandler{

    public StatusListAdapter(Activity context, List<? extends Identifiable> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StatusViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status_entity, parent, false);

            holder = new StatusViewHolder();

            holder.textview1 = (DmTextView)convertView.findViewById(R.id.text_status_Name);
            holder.textview2 = (DmTextView)convertView.findViewById(R.id.text_status_phone);
            holder.textview3 = (DmTextView) convertView.findViewById(R.id.text_status_crdt);
            // textview4 is a plain View and is used only for its visibility.
            holder.textview4 = convertView.findViewById(R.id.v_status);
            holder.textview5 = (DmTextView) convertView.findViewById(R.id.text_status_bld);

            convertView.setTag(holder);
        } else {
            holder = (StatusViewHolder) convertView.getTag();
        }

        // The cast needs every model element to be a Contact; any other type throws
        // ClassCastException.
        Contact item = (Contact) model.get(position);

        // A null name throws here. A name other than the three codes leaves the row's views
        // untouched, so a recycled row keeps the texts and visibility from its previous use.
        if (item.getName().equals("1")) {
            holder.textview1.setText(activity.getResources().getString(R.string.labelAddress));
            holder.textview2.setText(item.getPhone());

            holder.textview3.setVisibility(View.VISIBLE);
            holder.textview4.setVisibility(View.GONE);
            holder.textview5.setVisibility(View.GONE);
            holder.textview3.setText(item.getAddress());
        }else if (item.getName().equals("2")) {
            holder.textview1.setText(activity.getResources().getString(R.string.text_block));
            holder.textview2.setText(item.getPhone());

            holder.textview3.setVisibility(View.VISIBLE);
            holder.textview4.setVisibility(View.VISIBLE);
            holder.textview5.setVisibility(View.VISIBLE);

            // For code "2", city and address hold numbers as text. Each is parsed as a double and
            // truncated toward zero, and the last view shows their difference. For example, city
            // "120.7" and address "500" show 120 and 380. Null or non-numeric text throws.
            long crdt = Double.valueOf(item.getCity()).longValue();
            long bld = Double.valueOf(item.getAddress()).longValue()-crdt;

            holder.textview3.setText(String.valueOf(crdt));
            holder.textview5.setText(String.valueOf(bld));

        }else if (item.getName().equals("3")) {
            holder.textview1.setText(activity.getResources().getString(R.string.label_crdt));
            holder.textview2.setText(item.getPhone());

            // Code "3" shows only the address value, in textview5, and hides the other two detail
            // views.
            holder.textview3.setVisibility(View.GONE);
            holder.textview4.setVisibility(View.GONE);
            holder.textview5.setVisibility(View.VISIBLE);
            holder.textview5.setText(item.getAddress());
        }
        return convertView;
    }
    class StatusViewHolder {
        public DmTextView textview1;
        public DmTextView textview2;
        public DmTextView textview3;
        public View textview4;
        public DmTextView textview5;
    }
}
