/*
 * Binds contacts from the inherited model list to status rows. The contact's name, "1", "2" or
 * "3", chooses the title resource and which of the two value fields show. Each of the three
 * branches sets the title, the subtitle from getPhone(), and the visibility of the first value,
 * the divider and the second value, so a recycled row is fully reset. New rows are inflated from a
 * fixed layout, with their views cached in a holder tag.
 */
package app.listing;

import app.workflow.Contact;

import app.model2.Identifiable;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class StatusAdapter extends ReceiptItemHandler {

    public StatusAdapter(Activity activity, List<? extends Identifiable> models) {
        super(activity, models);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        StatusViewHolder holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131558939, parent, false);

            // Create the holder for re-use
            holder = new StatusViewHolder();
            holder.titleView = itemView.findViewById(R.id.statusHeaderTextView);
            holder.subtitleView = itemView.findViewById(R.id.itemSubtitleTextView);
            holder.firstValueView = itemView.findViewById(R.id.firstValueTextView);
            holder.dividerView = itemView.findViewById(R.id.statusItemDividerView);
            holder.secondValueView = itemView.findViewById(R.id.secondValueTextView);
            itemView.setTag(holder);
        }

        // Get the holder
        holder = (StatusViewHolder) itemView.getTag();
        // Entries must be Contacts with a non-null name, because the name is compared with equals.
        Contact contact = (Contact) model.get(position);

        // Set the data
        if (contact.getName().equals("1")) {
            // Name "1": only the first value shows, holding getAddress() as text.
            holder.titleView.setText(activity.getResources().getString(2131886222));
            holder.subtitleView.setText(contact.getPhone());
            holder.firstValueView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            holder.secondValueView.setVisibility(View.GONE);
            holder.firstValueView.setText(contact.getAddress());
        } else if (contact.getName().equals("2")) {
            holder.titleView.setText(activity.getResources().getString(2131888793));
            holder.subtitleView.setText(contact.getPhone());
            holder.firstValueView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.secondValueView.setVisibility(View.VISIBLE);
            // City and address are parsed as decimal strings and cut to whole numbers, and the
            // second value is their difference. Example: city "3.0" and address "10.0" give 3 and
            // 7. Text that is not a number makes Double.valueOf throw NumberFormatException.
            long visitCount = Double.valueOf(contact.getCity()).longValue();
            long orderCount = Double.valueOf(contact.getAddress()).longValue() - visitCount;
            holder.firstValueView.setText(String.valueOf(visitCount));
            holder.secondValueView.setText(String.valueOf(orderCount));
        } else if (contact.getName().equals("3")) {
            // Name "3": only the second value shows, holding getAddress().
            holder.titleView.setText(activity.getResources().getString(2131889156));
            holder.subtitleView.setText(contact.getPhone());
            holder.firstValueView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.secondValueView.setVisibility(View.VISIBLE);
            holder.secondValueView.setText(contact.getAddress());
        }

        return itemView;
    }

    /**
     * Status list item view holder
     *
     */
    class StatusViewHolder {
        public DmTextView titleView;
        public DmTextView subtitleView;
        public DmTextView firstValueView;
        public View dividerView;
        public DmTextView secondValueView;
    }
}
