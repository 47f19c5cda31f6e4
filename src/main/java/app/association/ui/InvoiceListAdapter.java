/*
 * Lists the AccountDetail entries of a SalesDocument2 in one of four modes. Mode 1 shows getLines,
 * mode 2 getDiscounts, mode 3 getPayments, and any other value shows all three joined in that
 * order. getCount and getItem choose the list with the same switch, so a position always refers to
 * the list being shown. bindRow picks a row background by mode and fills date, number,
 * description, status, amount, type, reference, an optional note and the due date. getView then
 * adds a one-based ordinal.
 */
package app.association.ui;

import app.model2.AccountDetail;
import app.model2.SalesDocument2;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The mode is fixed at construction. Showing another filter takes a new adapter.
     */
    private int mode;
    private List<AccountDetail> allItems;
    private List<AccountDetail> pendingItems;
    private List<AccountDetail> partialItems;
    private List<AccountDetail> paidItems;
    private SalesDocument2 invoiceSource;

    public InvoiceListAdapter(final Context context, SalesDocument2 invoiceSource, final int mode) {
        this.context = context;
        this.invoiceSource = invoiceSource;
        this.mode = mode;
        this.pendingItems = invoiceSource.getLines();
        this.partialItems = invoiceSource.getDiscounts();
        this.paidItems = invoiceSource.getPayments();
        // allItems is a separate list built once here. For example, 2 lines, 1 discount and 3
        // payments give 6 rows in the default mode, with the lines first.
        this.allItems = new ArrayList<>();
        allItems.addAll(pendingItems);
        allItems.addAll(partialItems);
        allItems.addAll(paidItems);
    }

    private void bindRow(final InvoiceRowHolder holder, final int position, final AccountDetail invoice) {

        // The background depends only on the mode, so every row in one adapter looks the same.
        switch (this.mode) {
            case 1:
                holder.rowBackground.setBackground(context.getResources().getDrawable(R.drawable.customer_empty_row_invoice));
                break;
            case 2:
                holder.rowBackground.setBackground(context.getResources().getDrawable(R.drawable.customer_partial_row_invoice));
                break;
            case 3:
                holder.rowBackground.setBackground(context.getResources().getDrawable(R.drawable.customer_paid_row_invoice));
                break;
            default:
                holder.rowBackground.setBackground(context.getResources().getDrawable(R.drawable.customer_all_row_invoice));
                break;
        }

        // The date is passed through the date formatter.
        holder.dateText.setText(DateTimeUtils.formatDate(invoice.getDate()));
        holder.numberText.setText(invoice.getNumber());
        // A null description is replaced by a placeholder string resource.
        holder.descriptionText.setText(invoice.getDescription() == null ? context.getString(R.string.invoice_description_is_n_a) : invoice.getDescription());
        // A null status sets null text, which a TextView shows as empty.
        holder.statusText.setText(invoice.getStatus() == null ? null : invoice.getStatus().getName());
        holder.amountText.setText(invoice.getAmount());
        holder.typeText.setText(invoice.getType());
        holder.referenceText.setText(invoice.getReference());

        // The note is hidden when it is null or only whitespace. Otherwise it is shown after the
        // notes label and a space.
        if (invoice.getNote() == null || invoice.getNote().trim().equals(""))
            holder.noteText.setVisibility(View.GONE);
        else {
            holder.noteText.setText(context.getString(R.string.invoice_notes_text) + " "
                    + invoice.getNote());
            holder.noteText.setVisibility(View.VISIBLE);
        }
        // totalText receives the formatted due date, not an amount. A null due date clears it.
        String dueDate = invoice.getDueDate() != null ? DateTimeUtils.formatDate(invoice.getDueDate()) : null;
        holder.totalText.setText(dueDate);
    }

    public int getCount() {
        switch (this.mode) {
            case 1:
                return pendingItems.size();
            case 2:
                return partialItems.size();
            case 3:
                return paidItems.size();
            default:
                return allItems.size();
        }
    }

    public Object getItem(final int position) {
        switch (this.mode) {
            case 1:
                return pendingItems.get(position);
            case 2:
                return partialItems.get(position);
            case 3:
                return paidItems.get(position);
            default:
                return allItems.get(position);
        }
    }

    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final AccountDetail invoice = (AccountDetail) getItem(position);
        InvoiceRowHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new InvoiceRowHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_received_invoice, parent, false);
            holder.rowBackground = (TextView) view.findViewById(R.id.text_view_received_invoice_background);
            holder.dateText = (TextView) view.findViewById(R.id.text_view_received_invoice_date);
            holder.numberText = (TextView) view.findViewById(R.id.text_view_received_invoice_number);
            holder.descriptionText = (TextView) view.findViewById(R.id.text_view_received_invoice_description);
            holder.statusText = (TextView) view.findViewById(R.id.text_view_received_invoice_status);
            holder.amountText = (TextView) view.findViewById(R.id.text_view_received_invoice_amount);
            holder.typeText = (TextView) view.findViewById(R.id.text_view_received_invoice_type);
            holder.referenceText = (TextView) view.findViewById(R.id.text_view_received_invoice_reference);
            holder.totalText = (TextView) view.findViewById(R.id.text_view_received_invoice_total_price);
            holder.noteText = (TextView) view.findViewById(R.id.text_view_received_invoice_note);
            view.setTag(holder);
            // indexText is set on the same holder object that was tagged on the line above, so the
            // tag still reaches it.
            holder.indexText = (DmTextView) view.findViewById(R.id.invoice_ordinal_number);
            view.setTag(holder);
        }else
            {
                // A recycled row reuses the holder created when that row was first inflated.
                holder = (InvoiceRowHolder) view.getTag();
            }

        bindRow(holder, position, invoice);
        // The ordinal is set after bindRow and counts within the list of the current mode,
        // starting at 1.
        holder.indexText.setText("" + (position + 1));
        return view;
    }

    static class InvoiceRowHolder {
        public TextView rowBackground;
        public TextView referenceText;
        public TextView dateText;
        public TextView numberText;
        public TextView descriptionText;
        public TextView statusText;
        public TextView amountText;
        public TextView typeText;
        public TextView totalText;
        public TextView noteText;
        public DmTextView indexText;
    }

}
