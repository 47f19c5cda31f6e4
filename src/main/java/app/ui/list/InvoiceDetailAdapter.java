/*
 * Builds list rows from Contact items, each showing a title, a subtitle and up to two values whose
 * visibility depends on the item's name field. getItemLayoutId and createViewHolder are the
 * overrides ReportListAdapter uses for the row layout and the holder wrapping each row view. bind
 * then fills that holder for a position from the shared items list.
 */
package app.ui.list;

import app.model2.Identifiable;
import app.workflow.Contact;

import android.app.Activity;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

import report.ReportListAdapter;

public class InvoiceDetailAdapter extends ReportListAdapter {

    public InvoiceDetailAdapter(Activity activity, List<? extends Identifiable> items) {
        super(activity, items);
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new InvoiceDetailViewHolder(view);
    }

    @Override
    public int getItemLayoutId() {
        return 2131558712;
    }

    class InvoiceDetailViewHolder extends ItemViewHolder {
        private DmTextView tvTitle;
        private DmTextView tvSubTitle;
        private DmTextView firstValue;
        private View divider;
        private DmTextView secondValue;

        public InvoiceDetailViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tv_title);
            this.tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            this.firstValue = itemView.findViewById(R.id.tv_first_value);
            this.divider = itemView.findViewById(R.id.v_divider);
            this.secondValue = itemView.findViewById(R.id.tv_second_value);
        }

        @Override
        public void bind(int position) {
            // Every item is cast to Contact, so a list holding any other Identifiable fails with
            // ClassCastException, and a null name throws NullPointerException. A name other than
            // "1", "2" or "3" matches no branch, and the views keep whatever text and visibility
            // they held before.
            Contact c = (Contact) items.get(position);
            if (c.getName().equals("1")) {
                tvTitle.setText(c.getTitle());
                tvSubTitle.setText(c.getPhone());
                firstValue.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                secondValue.setVisibility(View.GONE);
                firstValue.setText(c.getAddress());
            } else if (c.getName().equals("2")) {
                tvTitle.setText(c.getTitle());
                tvSubTitle.setText(c.getPhone());
                firstValue.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                secondValue.setVisibility(View.VISIBLE);
                // Both strings are parsed as doubles and cut toward zero before subtracting. City
                // "12.7" and address "30.2" give 12 in the first value and 30 - 12 = 18 in the
                // second. Non-numeric text throws NumberFormatException.
                long returnValue = Double.valueOf(c.getCity()).longValue();
                Double sub1 = Double.valueOf(c.getAddress());
                long firstValueInt = sub1.longValue() - returnValue;
                firstValue.setText(String.valueOf(returnValue));
                secondValue.setText(String.valueOf(firstValueInt));
            } else if (c.getName().equals("3")) {
                tvTitle.setText(c.getTitle());
                tvSubTitle.setText(c.getPhone());
                firstValue.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secondValue.setVisibility(View.VISIBLE);
                secondValue.setText(c.getAddress());
            }
        }
    }
}
