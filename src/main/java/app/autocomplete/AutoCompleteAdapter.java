/*
 * Base for list adapters that load rows page by page. A subclass supplies fetchPage(tokens,
 * offset) and countItems(tokens), and getCount reports that count rather than the rows already
 * loaded. getView and getItem call loadPage, which appends pages to items as the list moves past
 * them. SearchFilter turns typed text into tokens, then counts and fetches the first page on the
 * filter thread; publishResults stores the tokens and total and refills items. Subclasses call
 * reload only after setting the fields their fetch and count methods use.
 */
package app.autocomplete;

import com.sg.norsalor.R;
import app.ui.numeric.AutoCompleteItem;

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

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract implementation for autocomplete adapters
 */

public abstract class AutoCompleteAdapter<T> extends ArrayAdapter<T> {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Rows loaded so far, null until the first load. Pages are appended, so it can hold fewer rows
     * than totalCount. The list returned by the first fetchPage is kept and grown in place, so it
     * must be mutable.
     */
    protected List<T> items;
    /**
     * Set from countItems, not from items, so getCount can exceed the number of loaded rows.
     */
    private int totalCount = 0;

    /**
     * Tokens of the last published filter. They are null before any filter runs, so reload and
     * early loads pass null to fetchPage and countItems.
     */
    private String[] filterTokens = null;
    private SearchFilter filter;

    protected AutoCompleteAdapter(Context context, int layout) {
        super(context, layout);
        this.context = context;
        this.inflater = LayoutInflater.from(getContext());
    }

    protected abstract List<T> fetchPage(String[] tokens, int offset);

    protected abstract int countItems(String[] tokens);

    public List<T> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The count is taken first; items is then dropped so loadPage fetches offset 0 again.
     */
    public void reload() {
        this.setTotalCount(this.countItems(this.filterTokens));
        this.items = null;
        this.loadPage(0, false);
    }

    @Override
    public int getCount() {
        return this.getTotalCount();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new SearchFilter();
        return filter;
    }

    @Override
    public T getItem(int position) {
        // A position past the loaded rows throws, which forces page loads until the position is
        // loaded or no more rows arrive; a miss after that throws to the caller.
        try {
            return items.get(position);
        } catch (Exception ex) {
            // size starts at -1 so the loop runs at least once. It stops when the position is
            // loaded or a forced load adds no rows. Example: with 25 rows loaded, position 30
            // fetches offset 25, giving 50 rows, and the loop ends. If that page is empty, size
            // stays 25, the loop ends and get throws.
            int size = -1;
            while (items == null || (position >= items.size() && items.size() > size)) {
                size = items == null ? -1 : items.size();
                loadPage(position, true);
            }
            return items.get(position);
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Prefetch: with 25 rows loaded, position 15 is ten rows from the end and fetches offset
        // 25.
        loadPage(position, false);
        if (convertView == null) {
            // The row layout is fixed here; the layout id given to the constructor only reaches
            // ArrayAdapter.
            convertView = inflater
                    .inflate(R.layout.local_layout_columns, parent, false);
            RowHolder holder = new RowHolder();

            holder.codeView = convertView.findViewById(R.id.local_code);
            holder.textView = convertView.findViewById(R.id.local_text);
            holder.summaryView = convertView.findViewById(R.id.local_summary);
            holder.priceView = convertView.findViewById(R.id.local_price);
            convertView.setTag(holder);
        }
        // Rows must implement AutoCompleteItem or this cast throws; getItem may load pages before
        // returning.
        final AutoCompleteItem item = (AutoCompleteItem) getItem(position);

        final RowHolder rowHolder = ((RowHolder) convertView.getTag());
        rowHolder.codeView.setText(item.getAutoCompleteCode());
        rowHolder.textView.setText(item.getAutoCompleteText());
        String summary = item.getAutoCompleteSummary();
        // A null summary hides its view, so a recycled row does not keep an earlier row's summary.
        if (summary != null) {
            rowHolder.summaryView.setText(summary);
            rowHolder.summaryView.setVisibility(View.VISIBLE);
        } else
            rowHolder.summaryView.setVisibility(View.GONE);

        // Colors are set on both branches because a recycled convertView keeps the last row's
        // colors.
        if (item.isSelected()) {
            rowHolder.codeView.setTextColor(Color.RED);
            rowHolder.textView.setTextColor(Color.RED);
            rowHolder.summaryView.setTextColor(Color.RED);

        } else {
            rowHolder.codeView.setTextColor(Color.BLACK);
            rowHolder.textView.setTextColor(Color.BLACK);
            rowHolder.summaryView.setTextColor(Color.BLACK);

        }

        if (item.isSelected())
            rowHolder.priceView.setTextColor(Color.RED);
        else
            rowHolder.priceView.setTextColor(Color.GRAY);
        rowHolder.codeView.setText("(" + item.getAutoCompleteCode() + ")");
        String itemNumber = item.getAutoCompleteCode(), itemName = item.getAutoCompleteText();

        // code and name are shown together as "(code) name" in the text view
        rowHolder.codeView.setText("");
        rowHolder.textView.setText(String.format("(%s) %s", itemNumber, itemName));

        return convertView;
    }

    // loads the next page when the end of the loaded items is near or a load is forced
    protected void loadPage(int position, Boolean force) {
        if (items == null) {
            items = this.fetchPage(this.filterTokens, 0);
            return;
        }
        // Equality means the ten-rows-ahead trigger fires only at that exact position; getItem
        // uses force for positions further down.
        if (force || items.size() == position + 10) {
            if (items.size() == this.getTotalCount())
                return;
            if (items.size() > this.getTotalCount())
                return;

            // The next offset is the number of rows already loaded.
            List<T> newItems = this.fetchPage(this.filterTokens, items.size());
            items.addAll(newItems);
            return;
        }
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence returnString) {

            FilterResults results = new FilterResults();
            // Runs on the Filter worker thread; the tokens and count are handed to publishResults,
            // which replaces the shared values that later page loads use on the UI thread.

            if (returnString == null)
                returnString = "";

            String name = AppUtils.toEnglishDigits(AppUtils.normalizePersianChars(returnString.toString().toLowerCase()));
            // Splitting empty text yields one empty token, so the filter never passes null or an
            // empty array.
            String[] tokens = name.split("\\s+");

            int count = AutoCompleteAdapter.this.countItems(tokens);

            List<T> list = AutoCompleteAdapter.this.fetchPage(tokens, 0);
            ArrayList<T> filterList = new ArrayList<>(list);
            // FilterResults has one values slot, so tokens, count and the copied page are packed
            // in this fixed order for publishResults to read by index.
            results.values = new Object[]{tokens, count, filterList};
            // This is the first page's size, not the total; zero rows take the invalidate-only
            // branch in publishResults.
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            Object[] values = results == null ? null : (Object[]) results.values;
            // Tokens and total are stored even when no rows came back, so later page loads use the
            // new query.
            if (values != null) {
                filterTokens = (String[]) values[0];
                AutoCompleteAdapter.this.setTotalCount((Integer) values[1]);
            }
            if (results == null || results.count <= 0) {
                // With no rows only invalidation happens; items keeps its old rows while getCount
                // reports the new total.
                AutoCompleteAdapter.this.notifyDataSetInvalidated();
            } else {
                AutoCompleteAdapter.this.notifyDataSetInvalidated();
                // The list from getItems is cleared and refilled in place; an empty list is
                // created first if none was loaded yet.
                if (AutoCompleteAdapter.this.items == null)
                    AutoCompleteAdapter.this.items = new ArrayList<>();
                AutoCompleteAdapter.this.getItems().clear();
                AutoCompleteAdapter.this.getItems().addAll((ArrayList<T>) values[2]);
                AutoCompleteAdapter.this.notifyDataSetChanged();
            }

        }
    }

    /**
     * Caches a row's views on its tag so recycled rows skip findViewById.
     */
    protected static class RowHolder {
        TextView textView;
        TextView summaryView;
        TextView priceView;
        TextView codeView;
    }
}
