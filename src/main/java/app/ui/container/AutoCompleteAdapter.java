/*
 * Backs an autocomplete dropdown with a list of delivery items. getView draws each row from the
 * item data. The filter turns the typed text into normalized tokens, asks the delivery service for
 * matching items and copies them into the list in place. The same list object is handed to
 * ArrayAdapter and kept in items, so the filter's clear and addAll change what both see, including
 * the list the caller passed in. Selected items are drawn in red.
 */
package app.ui.container;

import app.model2.AutoCompleteItemData;
import app.service.DeliveryService;
import app.sales.ServiceLocator;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides {@link Filterable} as well as {@link ListAdapter} functionalities.
 */
public class AutoCompleteAdapter extends ArrayAdapter<AutoCompleteItemData> {

    protected List<AutoCompleteItemData> items = new ArrayList<>();
    private DeliveryService service;
    private String[] searchTokens = null;
    private AutoCompleteFilter filter;
    /**
     * Field initializers run after the super constructor call, so getContext already returns the
     * context given to the constructor here.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private Context context;

    public AutoCompleteAdapter(@NonNull Context context, List<AutoCompleteItemData> items) {
        super(context, 0, items);
        this.context = context;
        // Keeps the caller's list by reference rather than copying it; publishResults later clears
        // and refills this exact object.
        this.items = items;
        service = ServiceLocator.getDeliveryService();
    }

    public List<AutoCompleteItemData> getItems() {
        return items;
    }

    @Override
    @Nullable
    public AutoCompleteItemData getItem(int position) {
        // Reads the list held in items, the same list that getCount, getView and the filter use.
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the dropdown shows nothing instead of failing.
        if (items != null)
            return items.size();
        return 0;
    }

    @NonNull
    @Override
    public Filter getFilter() {

        // The filter is created on first request and reused, so every call returns the same
        // instance.
        if (filter == null)
            filter = new AutoCompleteFilter();

        return filter;
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent
    ) {
        // Rows are recycled. Only a fresh view is inflated and given a ViewHolder in its tag; a
        // recycled view reuses the holder it already carries.
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(
                    R.layout.autocomplete_item, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.codeView = (TextView) convertView.findViewById(R.id.code_holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.product_name_holder);
            holder.summaryView = (TextView) convertView.findViewById(R.id.summary_view);
            holder.amountView = (TextView) convertView.findViewById(R.id.amount_holder);
            convertView.setTag(holder);
        }


        ViewHolder holder = (ViewHolder) convertView.getTag();


        holder.codeView.setText(getItem(position).getAutoCompleteCode());
        holder.nameView.setText(getItem(position).getAutoCompleteText());
        String summary = getItem(position).getAutoCompleteSummary();
        // A missing summary hides the summary line with GONE, so the row collapses rather than
        // keeping a blank line.
        if (summary != null) {
            holder.summaryView.setText(summary);
            holder.summaryView.setVisibility(View.VISIBLE);
        } else
            holder.summaryView.setVisibility(View.GONE);
        if (getItem(position).isSelected()) {
            holder.codeView.setTextColor(Color.RED);
            holder.nameView.setTextColor(Color.RED);
            holder.summaryView.setTextColor(Color.RED);
        } else {
            holder.codeView.setTextColor(Color.BLACK);
            holder.nameView.setTextColor(Color.BLACK);
            holder.summaryView.setTextColor(Color.BLACK);
        }

        // Unselected rows show the amount in grey, while the other texts are black.
        if (getItem(position).isSelected())
            holder.amountView.setTextColor(Color.RED);
        else
            holder.amountView.setTextColor(Color.GRAY);
        holder.codeView.setText("(" + getItem(position).getAutoCompleteCode() + ")");
        String code = getItem(position).getAutoCompleteCode();
        String name = getItem(position).getAutoCompleteText();
        // The code view is emptied and the code moves into the name line, so for code A12 and name
        // Box the row finally reads (A12) Box. The earlier setText calls on these two views do not
        // survive to the screen.
        holder.codeView.setText("");
        holder.nameView.setText(String.format("(%s) %s", code, name));

        return convertView;
    }

    public static class ViewHolder {
        TextView codeView;
        TextView nameView;
        TextView summaryView;
        public TextView amountView;

        protected ViewHolder() {
        }

    }

    private class AutoCompleteFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Tokens are reset before each search and rebuilt from the constraint; a null
            // constraint is treated as an empty string.
            searchTokens = null;


            String filter = constraint == null ? "" : constraint.toString();
            filter = filter.toLowerCase();
            filter = AppUtils.toEnglishDigits(AppUtils.normalizePersianChars(filter));
            // Splitting on runs of whitespace means empty input gives one empty token, and leading
            // spaces give an empty first token, e.g. ' ab 12' becomes '', 'ab', '12'.
            searchTokens = filter.split("\\s+");


            List<AutoCompleteItemData> dataList = new ArrayList<>();

            // A BusinessException is swallowed and leaves dataList as the empty list, so the
            // result reports a count of zero.
            try {
                dataList = service.listDeliveriesByCode(searchTokens);
            } catch (BusinessException e) {
            }

            results.values = dataList;
            results.count = dataList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only a non-empty result replaces the list. With zero matches the previous items stay
            // in place and the adapter is only invalidated.
            if (results != null && results.count > 0) {
                notifyDataSetInvalidated();
                AutoCompleteAdapter.this.getItems().clear();
                AutoCompleteAdapter.this.getItems().addAll((ArrayList<AutoCompleteItemData>) results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }
}
