/*
 * Adapter for a ListView of pricing records. Each record is drawn in one of three layouts chosen
 * by its unit: "1" shows a type-one row with an optional comment line, "2" shows a type-two row,
 * and any other unit shows a percent row. Inflated rows keep an ItemViewHolder in their tag, so
 * findViewById runs once per inflated row and recycled rows reuse the stored views. Every call
 * hides or shows all four rows, so a recycled view carries no visibility from the record it last
 * displayed.
 */
package app.product.expiry;

import com.sg.norsalor.R;
import app.model2.PricingRecord;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class DocItemAdapter extends BaseAdapter {

    /**
     * Stored as given and read on every getCount and getView call.
     */
    List<PricingRecord> items;

    public DocItemAdapter(List<PricingRecord> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder viewHolder;
        // Only a freshly inflated row looks up its views. A recycled convertView already carries
        // its holder in the tag read below.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.priced_item_row, parent, false);
            viewHolder = new ItemViewHolder();
            viewHolder.setCommentText((DmTextView)convertView.findViewById(R.id.comment_text));
            viewHolder.setTypeOneRow((LinearLayout)convertView.findViewById(R.id.type_one_row));
            viewHolder.setCommentRow((LinearLayout)convertView.findViewById(R.id.comment_row));
            viewHolder.setTypeOneValue((DmTextView)convertView.findViewById(R.id.type_one_value));
            viewHolder.setTypeOneLabel((DmTextView)convertView.findViewById(R.id.type_one_label));
            viewHolder.setTypeTwoRow((LinearLayout)convertView.findViewById(R.id.type_two_row));
            viewHolder.setTypeTwoValue((DmTextView)convertView.findViewById(R.id.type_two_value));
            viewHolder.setTypeTwoLabel((DmTextView)convertView.findViewById(R.id.type_two_label));
            viewHolder.setPercentRow((LinearLayout)convertView.findViewById(R.id.percent_row));
            viewHolder.setPercentValue((DmTextView)convertView.findViewById(R.id.percent_value));
            viewHolder.setPercentLabel((DmTextView)convertView.findViewById(R.id.percent_label));
            convertView.setTag(viewHolder);
        }
        viewHolder = (ItemViewHolder)convertView.getTag();
        PricingRecord item = items.get(position);
        // the comment row is only shown when the label differs from the previous item's
        String prevComment = null;
        // The first row has no predecessor, and a null predecessor leaves prevComment null. In
        // both cases any non-blank label is shown.
        if(position != 0) {
            if (items.get(position -1) != null)
            prevComment = items.get(position - 1).getLabel();
        }
        // Clearing these labels and hiding the percent row first keeps a recycled view from
        // showing text or a row left over from another unit type.
        viewHolder.getTypeOneLabel().setText(null);
        viewHolder.getTypeTwoLabel().setText(null);
        viewHolder.getPercentLabel().setText(null);
        viewHolder.getPercentRow().setVisibility(View.GONE);
        if(item.getUnit().equals("1")) {
            viewHolder.getTypeOneRow().setVisibility(View.VISIBLE);
            viewHolder.getTypeTwoRow().setVisibility(View.GONE);
            // Example: consecutive unit-"1" labels "A", "A", "B" show a comment row at positions 0
            // and 2 and hide it at 1. A label of only spaces is hidden. The comparison uses the
            // previous item's label whatever that item's unit is.
            if(item.getLabel() != null && !item.getLabel().trim().equals("") && !item.getLabel().equals(prevComment)) {
                viewHolder.getCommentText().setText(item.getLabel());
                viewHolder.getCommentRow().setVisibility(View.VISIBLE);
            } else
                viewHolder.getCommentRow().setVisibility(View.GONE);
            // The factor goes through AppUtils.formatDecimal, and the label shows the record's
            // warehouse.
            viewHolder.getTypeOneValue().setText(app.util.AppUtils.formatDecimal(item.getFactor()));
            viewHolder.getTypeOneLabel().setText(items.get(position).getWarehouse());
        } else if(item.getUnit().equals("2")) {
            // Unit "2" never shows a comment row, even when the label changes.
            viewHolder.getTypeOneRow().setVisibility(View.GONE);
            viewHolder.getCommentRow().setVisibility(View.GONE);
            viewHolder.getTypeTwoRow().setVisibility(View.VISIBLE);
            viewHolder.getTypeTwoValue().setText(app.util.AppUtils.formatDecimal(item.getFactor()));
            viewHolder.getTypeTwoLabel().setText(items.get(position).getWarehouse());
        } else {
            // This is the fallback for any unit other than "1" or "2", including an empty string.
            viewHolder.getPercentRow().setVisibility(View.VISIBLE);
            viewHolder.getTypeOneRow().setVisibility(View.GONE);
            viewHolder.getTypeTwoRow().setVisibility(View.GONE);
            viewHolder.getCommentRow().setVisibility(View.GONE);
            // The factor is printed through %s with a literal percent sign, so a factor of 12.5
            // appears as "12.5%" without decimal formatting.
            viewHolder.getPercentValue().setText(String.format("%s%%", item.getFactor()));
            viewHolder.getPercentLabel().setText(items.get(position).getWarehouse());
        }
        return convertView;
    }

    /**
     * Holds the eleven views of one row layout and is stored as the row's tag. Its fields are set
     * once when the row is inflated and read on each getView.
     */
    private class ItemViewHolder {

        private LinearLayout typeOneRow;
        private DmTextView typeOneValue;
        private DmTextView typeOneLabel;
        private LinearLayout typeTwoRow;
        private DmTextView typeTwoValue;
        private DmTextView typeTwoLabel;
        private LinearLayout commentRow;
        private DmTextView commentText;
        private LinearLayout percentRow;
        private DmTextView percentValue;
        private DmTextView percentLabel;

        public void setTypeOneRow(LinearLayout typeOneRow) {
            this.typeOneRow = typeOneRow;
        }

        public void setTypeOneValue(DmTextView typeOneValue) {
            this.typeOneValue = typeOneValue;
        }

        public void setTypeOneLabel(DmTextView typeOneLabel) {
            this.typeOneLabel = typeOneLabel;
        }

        public void setTypeTwoRow(LinearLayout typeTwoRow) {
            this.typeTwoRow = typeTwoRow;
        }

        public void setTypeTwoValue(DmTextView typeTwoValue) {
            this.typeTwoValue = typeTwoValue;
        }

        public void setTypeTwoLabel(DmTextView typeTwoLabel) {
            this.typeTwoLabel = typeTwoLabel;
        }

        public void setCommentRow(LinearLayout commentRow) {
            this.commentRow = commentRow;
        }

        public void setCommentText(DmTextView commentText) {
            this.commentText = commentText;
        }

        public void setPercentRow(LinearLayout percentRow) {
            this.percentRow = percentRow;
        }

        public void setPercentValue(DmTextView percentValue) {
            this.percentValue = percentValue;
        }

        public void setPercentLabel(DmTextView percentLabel) {
            this.percentLabel = percentLabel;
        }

        public LinearLayout getTypeOneRow() {
            return typeOneRow;
        }

        public DmTextView getTypeOneValue() {
            return typeOneValue;
        }

        public DmTextView getTypeOneLabel() {
            return typeOneLabel;
        }

        public LinearLayout getTypeTwoRow() {
            return typeTwoRow;
        }

        public DmTextView getTypeTwoValue() {
            return typeTwoValue;
        }

        public DmTextView getTypeTwoLabel() {
            return typeTwoLabel;
        }

        public LinearLayout getCommentRow() {
            return commentRow;
        }

        public DmTextView getCommentText() {
            return commentText;
        }

        public LinearLayout getPercentRow() {
            return percentRow;
        }

        public DmTextView getPercentValue() {
            return percentValue;
        }

        public DmTextView getPercentLabel() {
            return percentLabel;
        }
    }
}
