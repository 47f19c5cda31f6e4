/*
 * Adapts a list of auto-complete items into rows showing code, text and an optional summary, with
 * selected items drawn in red. The adapter keeps two lists: the full list in items and the list
 * ArrayAdapter displays. ItemFilter builds a subset of items from a typed query on a worker
 * thread, and publishResults swaps that subset into the displayed list. Because every filter pass
 * starts again from items, narrowing and widening a query both work, and an empty query restores
 * everything.
 */
package app.ui.numeric;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseArrayAdapter<T extends AutoCompleteItem> extends ArrayAdapter<T> implements Filterable {
    protected LayoutInflater inflater;
    /**
     * Full, unfiltered list that every filter pass reads; the displayed ArrayAdapter list is the
     * one that changes.
     */
    protected List<T> items;
    private BaseArrayAdapter<T>.ItemFilter filter;

    public BaseArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        // A separate copy is needed because ArrayAdapter keeps the constructor's list as its
        // display list, and publishResults clears that list; without the copy, the first filter
        // would erase the source data.
        this.setItems(new ArrayList<T>());
        this.getItems().addAll(objects);
        this.inflater = LayoutInflater.from(this.getContext());
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * One filter instance is created on first use and then reused for the adapter's lifetime.
     */
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ItemFilter();
        }

        return this.filter;
    }

    /**
     * Reuses a recycled row and its cached holder when one is given, so inflation and view lookups
     * happen only for new rows; every field is rebound on each call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row = null;
        BaseArrayAdapter.BaseViewHolder holder;
        if (convertView == null) {
            row = (ViewGroup)this.inflater.inflate(2131558567, parent, false);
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
        holder.textView.setText(this.getItem(position).getAutoCompleteText());
        String summary = this.getItem(position).getAutoCompleteSummary();
        // A null summary hides its view instead of showing empty text; a later item with a summary
        // makes it visible again.
        if (summary != null) {
            holder.summaryView.setText(summary);
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.summaryView.setVisibility(View.GONE);
        }

        // Colours are set in both branches because recycled rows keep the previous item's colours.
        if (this.getItem(position).isSelected()) {
            holder.codeView.setTextColor(Color.RED);
            holder.textView.setTextColor(Color.RED);
            holder.summaryView.setTextColor(Color.RED);
        } else {
            holder.codeView.setTextColor(Color.BLACK);
            holder.textView.setTextColor(Color.BLACK);
            holder.summaryView.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint, an empty one, or exactly one space all return the full list.
            if (constraint != null && constraint.length() != 0 && !constraint.equals(" ")) {
                String query = constraint.toString().toLowerCase();
                query = AppUtils.normalizePersianChars(query);
                query = AppUtils.toEnglishDigits(query);
                // Example: "Ab  12" becomes the terms ["ab", "12"]. A leading space produces an
                // empty first term, and an empty term matches every item.
                String[] array = query.split("\\s+");

                // Iterates over a snapshot so the loop is not tied to the live items list.
                ArrayList<T> copy = new ArrayList(BaseArrayAdapter.this.getItems());
                int count = copy.size();

                LinkedList<T> newValues = new LinkedList<>();

                // An item matches only when every term occurs in its text, code or summary.
                nextItem:
                for(int i = 0; i < count; ++i) {
                    T item = copy.get(i);
                    String itemText = item.getAutoCompleteText().toLowerCase();
                    String itemCode = item.getAutoCompleteCode().toLowerCase();
                    // A null summary is treated as empty text, so terms are checked only against
                    // the code and the text.
                    String itemSummary = item.getAutoCompleteSummary() == null ? "" : item.getAutoCompleteSummary().toLowerCase();
                    int termCount = array.length;

                    for(int j = 0; j < termCount; ++j) {
                        String term = array[j];
                        if (!itemText.contains(term) && !itemCode.contains(term) && !itemSummary.contains(term)) {
                            continue nextItem;
                        }
                    }

                    // Unselected matches are put at the front, which reverses their source order;
                    // selected matches go to the end in source order. Example: matches A
                    // (unselected), B (selected), C (unselected) give C, A, B.
                    if (item.isSelected()) {
                        newValues.addLast(item);
                    } else {
                        newValues.addFirst(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                ArrayList<T> list = new ArrayList(BaseArrayAdapter.this.getItems());
                results.values = list;
                results.count = list.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With at least one match the display list is replaced. With zero matches only an
            // invalidation is sent, and the previous rows stay in the list.
            if (results != null && results.count > 0) {
                BaseArrayAdapter.this.clear();
                BaseArrayAdapter.this.addAll((List)results.values);
                BaseArrayAdapter.this.notifyDataSetChanged();
            } else {
                BaseArrayAdapter.this.notifyDataSetInvalidated();
            }

        }
    }

    /**
     * Caches a row's three text views on the row's tag so they are not looked up again when the
     * row is rebound.
     */
    public static class BaseViewHolder {
        public TextView codeView;
        public TextView textView;
        public TextView summaryView;

        protected BaseViewHolder() {
        }
    }
}
