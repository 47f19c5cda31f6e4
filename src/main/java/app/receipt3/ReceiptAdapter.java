/*
 * Shows each receipt row from a list of Edge items. A view holder looks up six text views once per
 * row view, and bind reads the Edge at a position and fills those views from its label and from
 * the name and description of its source and target nodes. The base adapter supplies the item list
 * and calls createViewHolder and getItemLayoutId to build rows.
 */
package app.receipt3;

import app.model2.Identifiable;

import android.app.Activity;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

import model3.Edge;
import model3.Node2;
import report.ReportListAdapter;

public class ReceiptAdapter extends ReportListAdapter {

    public ReceiptAdapter(Activity activity, List<? extends Identifiable> items) {
        super(activity, items);
    }

    @Override
    public ReportListAdapter.ItemViewHolder createViewHolder(View v) {
        return new ReceiptViewHolder(v);
    }

    @Override
    public int getItemLayoutId() {
        return (R.layout.receipt_row_layout);
    }

    class ReceiptViewHolder extends ReportListAdapter.ItemViewHolder {

        private DmTextView typeView;
        private DmTextView countView;
        private DmTextView totalView;
        private DmTextView totalAmountView;
        private DmTextView sumView;
        private DmTextView sumTotalView;

        public ReceiptViewHolder(View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.typeView);
            countView = itemView.findViewById(R.id.countView);
            totalView = itemView.findViewById(R.id.totalView);
            totalAmountView = itemView.findViewById(R.id.totalAmountView);
            sumView = itemView.findViewById(R.id.sumView);
            sumTotalView = itemView.findViewById(R.id.sumTotalView);
        }

        @Override
        public void bind(int pos) {
            // The list must hold Edge objects; any other Identifiable here throws
            // ClassCastException.
            Edge edge = (Edge) items.get(pos);
            Node2 invoice = edge.getSource();
            Node2 returnInvoice = edge.getTarget();

            // Both descriptions must parse as numbers or this throws NumberFormatException; for
            // "12.5" and "-2.5" the sum is 10.0, shown as "10.0".
            double sum = Double.parseDouble(invoice.getDescription()) + Double.parseDouble(returnInvoice.getDescription());

            typeView.setText(edge.getLabel());
            countView.setText(invoice.getName());
            totalView.setText(returnInvoice.getName());
            totalAmountView.setText(invoice.getDescription());
            sumView.setText(returnInvoice.getDescription());
            sumTotalView.setText(String.valueOf(sum));

        }
    }
}
