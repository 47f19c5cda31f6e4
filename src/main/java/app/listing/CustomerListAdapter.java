/*
 * Binds a list of tickets to rows showing a formatted code, an account number and an optional
 * note. getView inflates a fixed row layout only when no recycled row is given. It keeps the three
 * text views in a holder stored in the row's tag and reads the ticket at the row's position.
 */
package app.listing;

import app.model2.Ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import com.sg.norsalor.R;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {

    private List<Ticket> customers;
    Context context;

    /**
     * Constructor for Customers list
     *
     * @param context	Caller context
     * @param customers	List of customers
     */
    public CustomerListAdapter(Context context, List<Ticket> customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        CustomerViewHolder holder = null;
        if (itemView == null) {
            // The row layout is a fixed resource ID here, unlike the abstract adapters, where
            // subclasses choose it.
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131558929, parent, false);

            // Create the holder for re-use
            holder = new CustomerViewHolder();
            holder.titleView = itemView.findViewById(R.id.customerNameView);
            holder.addressView = itemView.findViewById(R.id.customerAddressView);
            holder.phoneView = itemView.findViewById(R.id.customerPhoneView);
            itemView.setTag(holder);
        }

        // Get the holder
        holder = (CustomerViewHolder) itemView.getTag();
        Ticket transaction = customers.get(position);

        // Set the data
        holder.titleView.setText(AppUtils.formatDecimal(transaction.getCode()));
        // getAccount() must not be null for any ticket in the list.
        holder.phoneView.setText(transaction.getAccount().getNumber());

        // A null, empty or whitespace-only note hides the note view. Visibility is set in both
        // branches because a recycled row may carry the other state. Example: the note "  " trims
        // to "" and is hidden.
        if (transaction.getNote() == null || transaction.getNote().trim().equals("")) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setVisibility(View.VISIBLE);
            // The note is shown after a resource string and a space.
            holder.addressView.setText(context.getString(2131887462) + " " + transaction.getNote());
        }

        return itemView;
    }

    /**
     * Customer List item view holder
     *
     */
    static class CustomerViewHolder {
        public TextView titleView;
        public TextView phoneView;
        public TextView addressView;
    }
}
