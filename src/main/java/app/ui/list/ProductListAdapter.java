/*
 * Shows Item entries as rows of name, subtitle and amount. These read the same code, label and
 * note fields that InvoiceSortComparator sorts by, so each of its keys orders the rows by one
 * visible column.
 */
package app.ui.list;

import app.model2.Identifiable;
import app.workflow.Item;
import android.app.Activity;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

import report.ReportListAdapter;

public class ProductListAdapter extends ReportListAdapter {

    public ProductListAdapter(Activity activity, List<? extends Identifiable> items) {
        super(activity, items);
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemLayoutId() {
        return 2131559050;
    }

    class ProductViewHolder extends ReportListAdapter.ItemViewHolder {
        private DmTextView nameTv;
        private DmTextView codeTv;
        private DmTextView amountTv;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.nameTv = itemView.findViewById(R.id.first_row_tv);
            this.codeTv = itemView.findViewById(R.id.tv_sub_title);
            this.amountTv = itemView.findViewById(R.id.first_row_right_tv);
        }

        @Override
        public void bind(int position) {
            Item item = (Item) items.get(position);
            // A null code shows a fixed string resource instead, so such rows still show a name.
            // Label and note are set exactly as the item holds them.
            if(item.getCode() == null) {
                nameTv.setText(2131889188);
            } else {
                nameTv.setText(item.getCode());
            }
            codeTv.setText(item.getLabel());
            amountTv.setText(item.getNote());
        }
    }
}
