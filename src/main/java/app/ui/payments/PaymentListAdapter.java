/*
 * List adapter for the payment report that supplies the payment row layout and a view holder. The
 * holder finds three text views and, on bind, fills them from an ItemRecord: code into the name
 * view, name into the count view and description into the total view.
 */
package app.ui.payments;

import app.model2.Identifiable;

import app.model5.ItemRecord;

import android.app.Activity;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

import report.ReportListAdapter;

public class PaymentListAdapter extends ReportListAdapter {

    public PaymentListAdapter(Activity activity, List<? extends Identifiable> items) {
        super(activity, items);
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new PaymentViewHolder(view);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.payment_list_view_row;
    }

    class PaymentViewHolder extends ItemViewHolder {
        private DmTextView nameView;
        private DmTextView countView;
        private DmTextView totalView;

        public PaymentViewHolder(View s) {
            super(s);
            nameView = s.findViewById(R.id.payment_name_val);
            countView = s.findViewById(R.id.payment_count_val);
            totalView = s.findViewById(R.id.total_payments_val);
        }

        @Override
        public void bind(int position) {
            // Every item must be an ItemRecord, even though the constructor accepts any
            // Identifiable list; the field-to-view mapping matches the columns
            // PaymentSortComparator sorts by.
            ItemRecord item = (ItemRecord) items.get(position);
            nameView.setText(item.getCode());
            countView.setText(item.getName());
            totalView.setText(item.getDescription());
        }
    }
}
