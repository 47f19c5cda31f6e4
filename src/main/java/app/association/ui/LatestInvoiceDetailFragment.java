/*
 * Shows one Order4, taken from the "PAGER_CURRENT_LATEST_INVOICES_INFO" argument, as a header plus
 * a list of its items through ItemListAdapter. onCreateView reads the invoice and its items,
 * inflates the layout, then builds the list and binds the header through refreshViews. Much of the
 * header depends on isActive. An inactive invoice shows the delivery date, quantity and discount
 * difference and hides invoice_label. An active invoice shows invoice_label and hides those three.
 */
package app.association.ui;

import app.model2.Item;
import app.model2.NamedEntry;
import app.model2.Order4;

import app.util.DateTimeUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.List;

public class LatestInvoiceDetailFragment extends BaseFragment {
    private Order4 invoice;
    private List<Item> items;
    private ListView itemList;
    private View rootView;

    public LatestInvoiceDetailFragment() {
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    private void bindHeader() {
        final boolean active = invoice.isActive();
        TextView invoiceStatusAndLabel = (TextView) rootView.findViewById(R.id.invoice_status_label);
        TextView invoiceLabel = (TextView) rootView.findViewById(R.id.invoice_label);

        TextView recoveryTextView = (TextView) rootView.findViewById(R.id.invoice_recovery);
        // The label is shown only when it is non-null and non-empty.
        if (invoice.getLabel() != null && !invoice.getLabel().equals(""))
            {
                invoiceStatusAndLabel.setVisibility(View.VISIBLE);
                invoiceStatusAndLabel.setText(invoice.getLabel());
            }
        else
            invoiceStatusAndLabel.setVisibility(View.GONE);

        if (!active)
            invoiceLabel.setVisibility(View.GONE);
        else
            invoiceLabel.setVisibility(View.VISIBLE);

        final NamedEntry entry = invoice.getPhase();
        if (entry != null) {
            recoveryTextView.setVisibility(View.VISIBLE);
            recoveryTextView.setText(entry.getName());

            // The recovery background is used only when the phase code equals that constant and
            // the sort key is "2"; otherwise the layout's background stays. When a phase is
            // present, its code and sort key must be non-null.
            if (entry.getCode().equals("LATEST_INVOICES_INFO_STATE_TYPE") && entry.getSortKey().equals("2"))
                recoveryTextView.setBackgroundResource(R.drawable.statu_recovery_states);
        } else
            recoveryTextView.setVisibility(View.GONE);

        TextView invoiceDueDateTextView = (TextView) rootView
                .findViewById(R.id.pager_current_latest_invoices_info_textview_due_date);
        // The due date goes through the shared date formatter.
        invoiceDueDateTextView.setText(DateTimeUtils.formatDate(invoice.getDueDate()));

        TextView invoiceNumberTextView = (TextView) rootView
                .findViewById(R.id.pager_current_latest_invoices_info_textview_invoice_number);
        // The receipt_number string resource serves as the format pattern, with the invoice number
        // as its argument.
        invoiceNumberTextView.setText(String.format(getString(R.string.receipt_number), invoice.getNumber()));

        LinearLayout deliveryDateQuantityLayout = (LinearLayout) rootView.findViewById(
                R.id.buyback_delivery_date_quantity_layout);
        TextView deliveryDateText = (TextView) rootView.findViewById(R.id.buyback_delivery_date_text);
        TextView quantityText = (TextView) rootView.findViewById(R.id.buyback_quantity_text);

        if (!active)
            {
                deliveryDateQuantityLayout.setVisibility(View.VISIBLE);
                // A null delivery date or quantity leaves that text as the layout sets it. The
                // quantity is followed by a space and the quantity label.
                if (invoice.getDeliveryDate() != null)
                    deliveryDateText.setText(DateTimeUtils.formatDate(invoice.getDeliveryDate()));

                if (invoice.getQuantity() != null)
                    quantityText.setText(invoice.getQuantity() + " " + getActivity().getString(R.string.quantity_text));
            }
        else
            deliveryDateQuantityLayout.setVisibility(View.GONE);

        TextView title = (TextView) rootView.findViewById(
                R.id.pager_current_latest_invoices_item_list_header_discount_amount_row_subtitle);
        TextView discountAmount = (TextView) rootView.findViewById(R.id.text_view_discount_amount);

        if (!active)
            {
                // The displayed value is getDiscount minus getNet. For example, 120.00 minus
                // 100.00 shows "20.00".
                discountAmount.setText(invoice.getDiscount().subtract(invoice.getNet()).toString());
            }
        else
            {
                title.setVisibility(View.GONE);
                discountAmount.setVisibility(View.GONE);
            }

        TextView text_view_total_amount = (TextView) rootView.findViewById(R.id.text_view_total_amount);
        // getDiscount is shown as the total whether or not the invoice is active.
        text_view_total_amount.setText(invoice.getDiscount().toString());
    }

    private void setupList() {
        itemList = (ListView) rootView.findViewById(R.id.pager_current_latest_invoices_info_listview_item_list);
        itemList.setAdapter(new ItemListAdapter(getActivity(), items));
    }

    /**
     * Only the header is rebound here; the item list is built once in setupList.
     */
    private void refreshViews() {
        bindHeader();
    }

    @Override
    public int getTitleRes() {
        return R.string.title_invoice;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The arguments must be set and hold this key, otherwise invoice is null and the next line
        // throws.
        invoice = (Order4) getArguments().getSerializable("PAGER_CURRENT_LATEST_INVOICES_INFO");
        items = invoice.getItems();
        rootView = inflater.inflate(R.layout.pager_current_latest_invoices_info, container, false);
        setupList();
        refreshViews();
        return rootView;
    }
}
