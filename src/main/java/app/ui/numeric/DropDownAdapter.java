/*
 * Renders order items with a row layout of its own and replaces BaseArrayAdapter's rendering
 * entirely, while keeping its filtering and item lists. Each bind resets visibility, colours, text
 * and typeface, so recycled rows never carry state over from the previous item. The drop-down list
 * is built through the same getView path.
 */
package app.ui.numeric;

import app.model2.OrderInventoryAndForcedPlanData;
import app.state.ReadinessChecks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import java.util.List;

/**
 * Rows for order items. The code column shows only when ReadinessChecks.canViewInventoryRemaining() is true, and
 * forced-plan items are bold.
 */
public class DropDownAdapter extends BaseArrayAdapter<OrderInventoryAndForcedPlanData> {
    public DropDownAdapter(Context context, int textViewResourceId, List<OrderInventoryAndForcedPlanData> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Narrows the return type to non-null, so an absent item fails at once with a
     * NullPointerException instead of later inside the row binding.
     */
    @NonNull
    public OrderInventoryAndForcedPlanData getItem(int position) {

        OrderInventoryAndForcedPlanData res = super.getItem(position);
        Objects.requireNonNull(res);

        return res;
    }

    /**
     * Drop-down rows are built by getView, so both lists share the same layout and binding.
     */
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = this.getView(position, convertView, parent);
        BaseArrayAdapter.BaseViewHolder holder = (BaseArrayAdapter.BaseViewHolder)v.getTag();
        if (ReadinessChecks.canViewInventoryRemaining()) {
            holder.codeView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Uses the same view-holder recycling as the base class, but with a different row layout.
     */
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row = null;
        BaseArrayAdapter.BaseViewHolder holder;
        if (convertView == null) {
            row = (ViewGroup)this.inflater.inflate(2131558566, parent, false);
            holder = new BaseArrayAdapter.BaseViewHolder();
            holder.codeView = (TextView)row.findViewById(2131363768);
            holder.textView = (TextView)row.findViewById(2131363769);
            holder.summaryView = (TextView)row.findViewById(2131363770);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (BaseArrayAdapter.BaseViewHolder)convertView.getTag();
        }

        holder.codeView.setText(this.getItem(position).getAutoCompleteCode());
        if (ReadinessChecks.canViewInventoryRemaining()) {
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }

        String summary = this.getItem(position).getAutoCompleteSummary();
        // Unlike the base adapter, the summary view stays visible here even when the summary is
        // null.
        holder.summaryView.setText(summary);
        // Selected items show plain text in red; others show getSpannedText in black.
        if (this.getItem(position).isSelected()) {
            holder.textView.setText(this.getItem(position).getAutoCompleteText());
            holder.codeView.setTextColor(Color.RED);
            holder.textView.setTextColor(Color.RED);
            holder.summaryView.setTextColor(Color.RED);
        } else {
            holder.textView.setText(this.getItem(position).getSpannedText());
            holder.codeView.setTextColor(Color.BLACK);
            holder.textView.setTextColor(Color.BLACK);
            holder.summaryView.setTextColor(Color.BLACK);
        }

        // An item with forced plan data is drawn bold.
        if (this.getItem(position).getForcedProductPlanItemData() != null) {
            // Both styles are set explicitly because a recycled row may still be bold.
            holder.textView.setTypeface(Typeface.create(holder.textView.getTypeface(), Typeface.BOLD));
        } else {
            holder.textView.setTypeface(Typeface.create(holder.textView.getTypeface(), Typeface.NORMAL));
        }

        return convertView;
    }
}
