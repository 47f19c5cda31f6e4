/*
 * Turns the tax entries of a SalesDocument2 into list rows, each with a title, a subtitle and two
 * signed amounts. getView inflates a row only when no recycled view is offered, caches its child
 * views in a BalanceRowHolder stored as the view's tag, and then hands the holder to bindRow.
 * bindRow parses the entry's code and note strings as the two amounts. A negative amount switches
 * that indicator to the credit drawable and label, and the absolute value is shown.
 */
package app.association.ui;

import app.model2.DocumentHeader;
import app.model2.SalesDocument2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

public class BalanceListAdapter extends BaseAdapter {

    private Context context;
    private SalesDocument2 invoiceSource;
    private List<DocumentHeader> items;

    public BalanceListAdapter(final Context context, SalesDocument2 invoiceSource) {
        this.context = context;
        this.invoiceSource = invoiceSource;
        // The list is read once, at construction. getCount and getItem both index into this same
        // list.
        this.items = invoiceSource.getTaxes();
    }

    private void bindRow(final BalanceRowHolder holder, final int position, final DocumentHeader item) {
        holder.titleText.setText(item.getNumber());
        holder.subtitleText.setText(item.getDescription());
        // A null code or note counts as "0", so that side shows "0.0" with the debit look. A
        // non-numeric string makes Double.valueOf throw NumberFormatException. For example, code
        // "-12.5" parses to -12.5, which selects the credit drawable and label and shows "12.5".
        Double debitValue = Double.valueOf(item.getCode() != null ? item.getCode() : "0");
        Double creditValue = Double.valueOf(item.getNote() != null ? item.getNote() : "0");
        if (debitValue < 0) {
            holder.debitBackground.setBackgroundResource(R.drawable.credit_background);
            holder.debitLabelText.setText(R.string.balance_credit_label);
        } else {
            holder.debitBackground.setBackgroundResource(R.drawable.debit_background);
            holder.debitLabelText.setText(R.string.balance_debit_label);
        }
        // Only the magnitude is written. The sign is carried by the background and the label, and
        // Double.toString gives text such as "12.5" or "100.0".
        holder.debitAmountText.setText(Double.toString(Math.abs(debitValue)));

        // The note amount follows the same rule. A positive or zero value gets the debit look.
        if (creditValue < 0) {
            holder.creditBackground.setBackgroundResource(R.drawable.credit_background);
            holder.creditLabelText.setText(R.string.balance_credit_label);
        } else {
            holder.creditBackground.setBackgroundResource(R.drawable.debit_background);
            holder.creditLabelText.setText(R.string.balance_debit_label);
        }
        holder.creditAmountText.setText(Double.toString(Math.abs(creditValue)));
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(final int position) {
        return items.get(position);
    }

    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0L;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final DocumentHeader item = (DocumentHeader) getItem(position);
        BalanceRowHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new BalanceRowHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_customer_balance,
                    parent, false);
            holder.titleText = (TextView) view.findViewById(R.id.text_view_customer_balance_title);
            holder.subtitleText = (TextView) view.findViewById(R.id.text_view_customer_balance_subtitle);
            holder.debitBackground = view.findViewById(R.id.ll_debit_indicator);
            holder.debitAmountText = (TextView) view.findViewById(R.id.text_view_debit_amount);
            holder.debitLabelText = (TextView) view.findViewById(R.id.tv_debit_label);
            holder.creditBackground = view.findViewById(R.id.ll_credit_indicator);
            holder.creditAmountText = (TextView) view.findViewById(R.id.text_view_credit_amount);
            holder.creditLabelText = (TextView) view.findViewById(R.id.tv_credit_label);
            view.setTag(holder);
        }
        // The tag is read back in both cases. A freshly inflated view was tagged just above, and a
        // recycled view carries the holder set when it was inflated.
        holder = (BalanceRowHolder) view.getTag();
        bindRow(holder, position, item);
        return view;
    }

    /**
     * The holder caches the findViewById results for one row, so a recycled row is rebound without
     * looking up its views again.
     */
    static class BalanceRowHolder {
        public TextView titleText;
        public TextView subtitleText;
        public View debitBackground;
        public TextView debitAmountText;
        public TextView debitLabelText;
        public View creditBackground;
        public TextView creditAmountText;
        public TextView creditLabelText;
    }
}
