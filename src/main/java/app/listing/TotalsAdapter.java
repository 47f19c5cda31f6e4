/*
 * Binds edges from the inherited model list to total rows showing the edge label, the names and
 * descriptions of its source and target nodes, and a balance. getView inflates a fixed layout only
 * for new rows and caches six views in a holder tag. It computes the balance again on each call.
 */
package app.listing;

import app.model2.Identifiable;
import model3.Edge;
import model3.Node2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class TotalsAdapter extends ReceiptItemHandler {

    public TotalsAdapter(Activity activity, List<? extends Identifiable> models) {
        super(activity, models);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        TotalsViewHolder holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131558928, parent, false);

            // Create the holder for re-use
            holder = new TotalsViewHolder();
            holder.nameView = itemView.findViewById(R.id.totalDescView);
            holder.debitView = itemView.findViewById(R.id.totalDebitView);
            holder.creditView = itemView.findViewById(R.id.totalCreditView);
            holder.debitTotalView = itemView.findViewById(R.id.totalDebitAmountView);
            holder.creditTotalView = itemView.findViewById(R.id.totalCreditAmountView);
            holder.balanceView = itemView.findViewById(R.id.totalBalanceView);
            itemView.setTag(holder);
        }

        // Get the holder
        holder = (TotalsViewHolder) itemView.getTag();

        Edge line = (Edge) model.get(position);
        Node2 source = line.getSource();
        Node2 target = line.getTarget();
        // Both descriptions must be numeric text, because Double.parseDouble throws on anything
        // else. The balance is the sum of the two; for example "12.5" and "-2.5" give 10.0.
        double amount = Double.parseDouble(source.getDescription()) + Double.parseDouble(target.getDescription());

        // Set the data
        holder.nameView.setText(line.getLabel());
        holder.debitView.setText(source.getName());
        holder.creditView.setText(target.getName());
        holder.debitTotalView.setText(source.getDescription());
        holder.creditTotalView.setText(target.getDescription());
        // String.valueOf(double) always prints a decimal part, so a sum of 10 shows as "10.0",
        // while the two totals keep their original text.
        holder.balanceView.setText(String.valueOf(amount));

        return itemView;
    }

    /**
     * Totals view holder
     */
    class TotalsViewHolder {
        public DmTextView nameView;
        public DmTextView debitView;
        public DmTextView creditView;
        public DmTextView debitTotalView;
        public DmTextView creditTotalView;
        public DmTextView balanceView;
    }
}
