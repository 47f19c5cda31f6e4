/*
 * Renders product suggestions as rows that show the code and name on one line, colour selected
 * products, and leave the detail line to subclasses through bindDetail. getView reuses row views
 * through a holder stored in each view's tag.
 */
package app.pellenix;

import com.sg.norsalor.R;
import app.model2.Product2;

import app.ui.numeric.BaseArrayAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Auto completion adapter with details.
 */

public abstract class SuggestionAdapter extends BaseArrayAdapter<Product2> {
    public SuggestionAdapter(Context context, int resId, List<Product2> list) {
        super(context, resId, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder holder;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater
                    .from(parent.getContext());
            // The row layout is fixed here regardless of the resId passed to the constructor.
            convertView = inflater.inflate(R.layout.item_suggestion_2_row,
                    parent, false);
            holder = new SuggestionViewHolder();
            holder.codeView = convertView
                    .findViewById(R.id.combination_id);
            holder.nameView = convertView
                    .findViewById(R.id.combination_search_name);
            holder.summaryView = convertView
                    .findViewById(R.id.combination_desc);
            holder.amountView = convertView
                    .findViewById(R.id.combination_unit_price);
            // Storing the holder in the tag lets recycled rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) convertView.getTag();
        }

        holder.codeView.setText(getItem(position).getAutoCompleteCode());
        holder.nameView
                .setText(getItem(position).getAutoCompleteText());
        String summary = getItem(position)
                .getAutoCompleteSummary();
        // The summary view is made visible again whenever a summary exists, so a recycled row does
        // not keep it hidden.
        if (summary != null) {
            holder.summaryView.setText(summary);
            holder.summaryView.setVisibility(View.VISIBLE);
        }

        else
            holder.summaryView.setVisibility(View.GONE);


        // Selected products are drawn in red. Other products use black text with a gray detail
        // line.
        if (this.getItem(position).isSelected()) {
            holder.codeView.setTextColor(Color.RED);
            holder.nameView.setTextColor(Color.RED);
            holder.summaryView.setTextColor(Color.RED);
        } else {
            holder.codeView.setTextColor(Color.BLACK);
            holder.nameView.setTextColor(Color.BLACK);
            holder.summaryView.setTextColor(Color.BLACK);
        }

        if (this.getItem(position).isSelected()) {
            holder.amountView.setTextColor(Color.RED);
        } else {
            holder.amountView.setTextColor(Color.GRAY);
        }

        holder.codeView.setText("("
                + getItem(position).getAutoCompleteCode() + ")");
        // The code view ends up empty and the name view shows the combined text. For example, code
        // "A1" and text "Bolt" display as "(A1) Bolt".
        String code = getItem(position).getAutoCompleteCode();
        String text = getItem(position).getAutoCompleteText();
        holder.codeView.setText("");
        holder.nameView.setText(String.format("(%s) %s", code, text));
        // Subclasses fill the detail view last, so their text overrides nothing set above.
        this.bindDetail(holder.amountView, getItem(position));
        return convertView;
    }

    /**
     * Called once per row render with the row's detail view and product.
     */
    protected abstract void bindDetail(TextView detailView,
                                       Product2 product);

    public class SuggestionViewHolder {
        TextView codeView;

        TextView nameView;

        TextView summaryView;

        TextView amountView;
    }
}
