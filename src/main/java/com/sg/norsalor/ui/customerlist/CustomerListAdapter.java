/*
 * Shows the repository's customers as rows of a recycler list and sends taps on a row back to
 * callers. Binding is driven from the repository: onBindViewHolder tags the clickable views with
 * the row position, then asks the repository to call the holder's onItemChanged with the customer
 * at that position. The readOnly flag is fixed at construction and decides whether the whole row
 * or only the details text can be tapped. onClick reads the tag and sends the customer to the
 * InvoiceChangeListener or the ValidationCallback, which setListener and setActionListener must
 * provide before the matching view is tapped.
 */
package com.sg.norsalor.ui.customerlist;

import app.model2.Customer2;
import app.model2.SalesDocument2;
import app.model2.Settings2;

import app.ui.helpers.ItemCallback;
import app.ui.helpers.UiHelper;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.invoice.ui.DifferenceChecker;
import app.invoice.ui.InvoiceChangeListener;
import app.invoice.ui.InvoiceRules;
import app.invoice.ui.ValidationCallback;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import app.service.SettingsService;

import app.ui.base.DelegatingRecyclerAdapter;

import app.selection.SelectableList;

import app.swipe.SwipeViewHolder;

import app.sales.ServiceLocator;

public class CustomerListAdapter extends DelegatingRecyclerAdapter<CustomerListAdapter.CustomerViewHolder> {

    /**
     * Read by every holder's constructor, so one value applies to all rows for the life of the
     * adapter.
     */
    private boolean readOnly;

    /**
     * Shared with the adapter's owner. Its in-memory list is what counting and binding read, so
     * any change to that list needs a notifyDataSetChanged to appear.
     */
    private CustomerListRepository repository;
    private InvoiceChangeListener listener;
    private ValidationCallback actionListener;
    private SettingsService preferences;
    private final SelectableList selectionMode;

    /**
     * The settings service comes from the ServiceLocator once here and is read on every bind for
     * the second-code setting.
     */
    public CustomerListAdapter(CustomerListRepository repository, int type,
                               boolean readOnly, SelectableList selectionMode) {
        preferences = ServiceLocator.getSettingsService();
        this.repository = repository;
        this.selectionMode = selectionMode;
        this.readOnly = readOnly;
    }

    @Override
    public CustomerViewHolder createViewHolder(LinearLayout view, int viewType) {
        return new CustomerViewHolder(view);
    }

    /**
     * Tags are set again on every bind because holders are recycled; onClick uses them to find the
     * customer for the tapped row.
     */
    @Override
    public void onBindViewHolder(@NonNull CustomerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.detailsView.setTag(position);
        holder.container.setTag(position);
        repository.bindCustomer(position, holder);
    }

    @Override
    public int getItemCount() {
        // Counts only the rows loaded so far, so the count grows as later pages are appended.
        return repository.getCount();
    }

    @Override
    public SelectableList getMenu() {
        // Returns the selection list given to the constructor, which can be null because the
        // fragment passes null.
        return selectionMode;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_customer;
    }

    /**
     * Looks up contacts for every loaded customer one at a time and stores them on the customer.
     * It then redraws all rows so the phone text and status icon reflect each customer's first
     * contact.
     */
    public void refreshContacts() {
        for(Customer2 customer : repository.getCustomers()) {
            customer.setContacts(repository.getContacts(customer.getId()));
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views, acts as the ItemCallback the repository calls during binding, and
     * handles clicks for the row.
     */
    class CustomerViewHolder extends SwipeViewHolder implements ItemCallback<Customer2>, View.OnClickListener {

        private TextView titleView, codeView, subtitleView, secondaryLabel, secondaryValue, phoneView, detailsView;
        private ConstraintLayout container;
        private ImageButton statusIcon;
        private View divider;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_name);
            codeView = itemView.findViewById(R.id.tv_code);
            phoneView = itemView.findViewById(R.id.tv_phone_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            secondaryLabel = itemView.findViewById(R.id.tv_second_label);
            secondaryValue = itemView.findViewById(R.id.tv_second_value);
            detailsView = itemView.findViewById(R.id.tv_details);
            statusIcon = itemView.findViewById(R.id.ib_visit_status);
            divider=itemView.findViewById(R.id.view_color_ind);
            container = itemView.findViewById(R.id.container);
            // Only one view per row gets this click listener: the container in read-only mode,
            // where the colour divider is hidden, or the details text otherwise. These are the two
            // ids handled in onClick.
            if (readOnly) {
                divider.setVisibility(View.GONE);
                container.setOnClickListener(this);
            } else {
                divider.setVisibility(View.VISIBLE);
                detailsView.setOnClickListener(this);
            }
        }
        /**
         * Picks the row's status icon from the customer's items. The checks run in order, so when
         * items have detail and hasOnlyTypeTwoItems holds, the type-two icon wins even if a later
         * check would also hold. The pre-invoice icon is the fallback when none match.
         */
        private void updateStatusIcon(Customer2 invoice) {
            boolean isPresent = InvoiceRules.hasItems(invoice);
            boolean hasDetail = InvoiceRules.anyItemHasDetail(invoice);
            boolean hasTypeTwoItem = InvoiceRules.hasOnlyTypeTwoItems(invoice);
            boolean isOnePureCode = InvoiceRules.hasSingleTypeThreeItem(invoice);
            boolean isOnlyTypeOne = InvoiceRules.hasOnlyTypeOneItems(invoice);
            // A customer with no items, or no item with detail, gets the plain list icon.
            // The icon is made visible for both branches.
            statusIcon.setVisibility(View.VISIBLE);
            if (!isPresent || !hasDetail) statusIcon.setImageResource(R.drawable.ic_invoice_list);
            else {
                if (hasTypeTwoItem) statusIcon.setImageResource(R.drawable.ic_invoice_type_two);
                else if (isOnePureCode) statusIcon.setImageResource(R.drawable.ic_invoice_one_pure_code);
                else if (isOnlyTypeOne) statusIcon.setImageResource(R.drawable.ic_invoice_only_type_one);
                else statusIcon.setImageResource(R.drawable.ic_pre_invoice_list);
                statusIcon.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Fills the row for one customer; it is reached through the repository's bindCustomer.
         */
        @Override
        public void onItemChanged(Customer2 customer, int position) {

            // Difference marks are drawn only when DifferenceChecker enables them. The detail
            // comes through the repository's per-id cache, so once a customer's detail has been
            // fetched, later rebinds reuse it instead of querying again.
            if (DifferenceChecker.isAnyDifferenceEnabled()) {
                SalesDocument2 invoice = null;
                try {
                    invoice = repository.getCustomerDetail(customer.getId(), true);
                } catch (BusinessException e) {
                    // Handled below as a missing detail: no mark is shown
                }

                // A found detail puts an error mark or a check mark at the right end of the name,
                // with 10 px padding. A missing detail, or one whose fetch threw, clears all
                // compound drawables.
                if (invoice!=null)
                if (DifferenceChecker.hasDifference(invoice)) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_error_mark, 0);
                    titleView.setCompoundDrawablePadding(10);
                }
                else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_check_icon, 0);
                    titleView.setCompoundDrawablePadding(10);
                }
                else titleView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            }

            titleView.setText(customer.getName());
            // A null code shows as "--". A non-null subtitle gets a trailing space, and a null one
            // shows as empty text.
            codeView.setText(customer.getCode()!=null? customer.getCode():"--");
            subtitleView.setText(customer.getSubtitle()!=null ? customer.getSubtitle()+" ":"");


            // Boolean.valueOf gives true only for the text "true", in any letter case. A missing
            // or different setting hides the second code, and so does a null second code.
            if (Boolean.valueOf(preferences.getSettingString("CustomerSecondCodeVisible"))&&customer.getSecondCode()!=null){
                secondaryLabel.setVisibility(View.VISIBLE);
                secondaryValue.setVisibility(View.VISIBLE);
                secondaryValue.setText(customer.getSecondCode());
            }
            else {
                secondaryLabel.setVisibility(View.GONE);
                secondaryValue.setVisibility(View.GONE);
            }

            // City wins over address, and whitespace-only text counts as missing. For city "  "
            // and address "Main St" the details show "Main St"; with both blank the text is
            // cleared.
            String city = null, address = null;
            if (customer.getCity() != null && !customer.getCity().trim().isEmpty())
                city = customer.getCity();
            if (customer.getAddress() != null && !customer.getAddress().trim().isEmpty())
                address = customer.getAddress();
            if (city != null)
                detailsView.setText(city);
            else if (address != null)
                detailsView.setText(address);
            else
                detailsView.setText("");

            // Only the first contact's code is shown. Without contacts the status icon is made
            // INVISIBLE, keeping its space in the layout, while the phone text is GONE.
            if (customer.getContacts() != null && customer.getContacts().size() > 0) {
                Settings2 contact = customer.getContacts().get(0);
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setText(contact.getCode());
                updateStatusIcon(customer);
            } else {
                phoneView.setVisibility(View.GONE);
                phoneView.setText("");
                statusIcon.setImageResource(R.drawable.ic_pre_invoice_list);
                statusIcon.setVisibility(View.INVISIBLE);
            }
            // Runs in both modes, so the divider is coloured by customer type even when read-only
            // mode hides it.
            UiHelper.setCustomerTypeBackground(customer.getCustomerType(),divider);
        }

        @Override
        public void onClick(View v) {

            // The tag is the position stored in onBindViewHolder; both clickable views carry one.
            int position = (int) v.getTag();

            switch (v.getId()) {
                // Container taps happen only in read-only mode and pass the customer to listener.
                // Details taps happen only in the other mode and send the same customer, looked up
                // through getCustomer, to actionListener.
                case R.id.container: {
                    listener.onInvoiceUpdated(repository.getCustomers().get(position));
                    break;
                }
                case R.id.tv_details: {
                    actionListener.onValidated(repository.getCustomer(position));
                    break;
                }
            }
        }
    }

    /**
     * Receives row taps in read-only mode; the fragment sets itself here.
     */
    void setListener(InvoiceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives details taps when the adapter is not read-only.
     */
    void setActionListener(ValidationCallback actionListener) {
        this.actionListener = actionListener;
    }
}
