/*
 * Backs a list of Product2 rows whose count is a query total rather than the number of loaded
 * rows; pages load on demand as getView or getItem reach near the end. Products already on
 * non-locked lines of the document are moved out of the loaded rows into pendingItems. They are
 * appended, marked selected and drawn in red, only after every other row has loaded. Subclasses
 * supply the total, the page query, the extended-search flag and a hook run on each loaded batch.
 * The filter swaps in search results and resets the total and the deferred rows.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.DrataNoItem;
import app.model2.Product2;
import model.SalesDocItem;

import app.util.AppUtils;

import app.service.SalesService;
import app.service.SettingsService;

import app.sales.ServiceLocator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDrataNoItemAdapter extends ArrayAdapter<Product2> {
    protected SalesService repository;
    protected SettingsService catalog;
    /**
     * Rows belonging to document lines, held back from items; the list grows across pages and goes
     * to the end of the rows in appendItems.
     */
    protected List<Product2> pendingItems;
    /**
     * Loaded rows; null until the first ensureLoaded, which a subclass constructor or the first
     * getView triggers.
     */
    protected List<Product2> items;
    /**
     * Tokens of the last filter term, read by the subclass count and page queries; null before any
     * filtering.
     */
    String[] searchTokens;
    private BaseSearchFilter filter;
    protected List<DrataNoItem> selectedLines;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Reported by getCount, so the list sizes itself by the query total.
     */
    private int totalCount;
    protected Long customerId;
    protected Long channelId;
    /**
     * Light constructor: the inflater, context, document lines and ids stay unset for the subclass
     * to fill, and no total is computed.
     */
    public BaseDrataNoItemAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.repository = ServiceLocator.getSalesService();
        this.catalog = ServiceLocator.getSettingsService();
        this.pendingItems = new ArrayList<>();
        this.searchTokens = null;
        this.totalCount = 0;
    }
    /**
     * Full constructor: computeTotalCount runs here, before any subclass field initializers, so an
     * override must not rely on subclass fields.
     */
    public BaseDrataNoItemAdapter(Context context, int textViewResourceId, List<DrataNoItem> drataNoItemSelectedProducts, Long customerId, Long priceListId) {
        super(context, textViewResourceId);
        this.repository = ServiceLocator.getSalesService();
        this.catalog = ServiceLocator.getSettingsService();
        this.pendingItems = new ArrayList<>();
        this.searchTokens = null;
        this.totalCount = 0;
        this.inflater = LayoutInflater.from(getContext());
        this.context = context;
        this.selectedLines = drataNoItemSelectedProducts;
        this.customerId = customerId;
        this.channelId = priceListId;
        this.setTotalCount(this.computeTotalCount());
    }
    protected abstract void onItemsLoaded(List<Product2> loaded);
    /**
     * Last step of paging: the deferred rows are marked selected, priced through onItemsLoaded and
     * added at the end. pendingItems is not emptied, so afterwards loaded plus deferred exceed the
     * total and ensureLoaded stops loading.
     */
    synchronized void appendItems(List<Product2> t) {
        List<Product2> loaded = new ArrayList<>();
        for (Product2 p : t) {
            p.setSelected(true);
            loaded.add(p);
        }
        this.onItemsLoaded(loaded);
        items.addAll(loaded);
    }
    protected abstract int computeTotalCount();
    protected int countSearchResults(String[] tokens) {
        return repository.countSalesByFilter(tokens, this.useExtendedSearch(), this.customerId, this.channelId);
    }
    @NonNull
    @Override
    public Product2 getItem(int index) {
        // An index past the loaded rows, or rows not loaded yet, forces one load and a retry; the
        // retry still throws if one page does not reach the index.
        try {
            return items.get(index);
        } catch (Exception e) {
            ensureLoaded(index, true);
            return items.get(index);
        }
    }
    public int getTotalCount() {
        return totalCount;
    }
    protected abstract List<Product2> fetchPage(int start, List<Product2> pending);
    protected List<Product2> searchItems(String[] tokens) {
        return this.repository.searchSalesByFilter(false, tokens, 0, null, this.useExtendedSearch(), this.customerId, this.channelId, "50", 2);
    }
    protected abstract boolean useExtendedSearch();
    @Override
    public int getCount() {
        return this.getTotalCount();
    }
    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new BaseSearchFilter();
        return filter;
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Loads ahead before reading the row, so scrolling near the end pulls in the next page.
        ensureLoaded(position, false);
        if (convertView == null) {
            convertView = (ViewGroup) this.inflater.inflate(R.layout.item_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.codeView = (TextView) convertView.findViewById(R.id.code);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.extraView = (TextView) convertView.findViewById(R.id.extra);
            holder.detailView = (TextView) convertView.findViewById(R.id.detail);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.codeView.setText(getItem(position).getAutoCompleteCode());
        holder.nameView.setText(getItem(position).getAutoCompleteText());
        holder.extraView.setVisibility(View.GONE);
        // Selected rows, which are the deferred document products, draw in red; other rows draw in
        // black with a gray detail line.
        if (getItem(position).isSelected()) {
            holder.codeView.setTextColor(Color.RED);
            holder.nameView.setTextColor(Color.RED);
            holder.extraView.setTextColor(Color.RED);
        } else {
            holder.codeView.setTextColor(Color.BLACK);
            holder.nameView.setTextColor(Color.BLACK);
            holder.extraView.setTextColor(Color.BLACK);
        }
        if (getItem(position).isSelected()) {
            holder.detailView.setTextColor(Color.RED);
        } else {
            holder.detailView.setTextColor(Color.GRAY);
        }
        // Only the final texts remain: the code view is blanked and the name view shows both
        // values, for example "(A12) Milk".
        holder.codeView.setText("(" + getItem(position).getAutoCompleteCode() + ")");
        String code = getItem(position).getAutoCompleteCode();
        String name = getItem(position).getAutoCompleteText();
        holder.codeView.setText("");
        holder.nameView.setText(String.format("(%s) %s", code, name));
        return convertView;
    }

    public List<Product2> getItems() {
        return items;
    }

    protected synchronized void ensureLoaded(int position, Boolean force) {
        if (items == null) {
            // The first page starts at offset 0 with an empty deferred list; any document products
            // in it are then moved into a fresh pending list.
            items = fetchPage(0, pendingItems);
            onItemsLoaded(items);
            refreshPending(true);
        } else {
            // Loading is triggered when the loaded plus deferred rows are at most the position plus 5,
            // a few rows before the end of what is loaded. For example, with 45 items and 3 deferred
            // rows, position 43 triggers a load.
            if (force || items.size() <= (position + 5 + pendingItems.size())) {
                // When loaded plus deferred equals the total, every other row is in, so the
                // deferred rows are appended. Once above the total, which happens after that
                // append, nothing more is loaded.
                if (items.size() + pendingItems.size() == getTotalCount()) {
                    appendItems(pendingItems);
                } else if (items.size() + pendingItems.size() > getTotalCount()) {
                    return;
                } else {
                    // The next page starts at the loaded count; refreshPending(false) adds this
                    // page's document products to those already deferred.
                    List<Product2> loaded = fetchPage(items.size(), pendingItems);
                    onItemsLoaded(loaded);
                    items.addAll(loaded);
                    refreshPending(false);
                }
            }
        }
    }
    /**
     * Collects loaded rows whose id matches the product of a non-locked document line, without
     * duplicates. It removes them from items and appends any not yet in pendingItems; init clears
     * the deferred list first.
     */
    synchronized protected void refreshPending(boolean init) {
        if (init) {
            pendingItems.clear();
        }
        List<Product2> temp = new ArrayList<>();
        if (selectedLines != null && !selectedLines.isEmpty()) {
            for (SalesDocItem item : selectedLines) {
                for (Product2 temp3 : items) {
                    if (temp3.getId().equals(item.getProductUnit().getProduct().getId()) && !item.isLocked() && !temp.contains(temp3))
                        temp.add(temp3);
                }
            }
        }
        items.removeAll(temp);
        for (Product2 temp2 : temp) {
            if (!pendingItems.contains(temp2))
                pendingItems.add(temp2);
        }
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    protected static class ViewHolder {
        TextView codeView;
        TextView nameView;
        TextView extraView;
        TextView detailView;
    }
    private class BaseSearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults calc = new FilterResults();
            synchronized (this) {
                searchTokens = null;
                CharSequence term = (constraint == null) ? "" : constraint;
                String search = term.toString().toLowerCase();
                search = AppUtils.normalizePersianChars(search);
                search = AppUtils.toEnglishDigits(search);
                String[] searchTokens2 = search.split("\\s+");
                searchTokens = searchTokens2;
                List<Product2> calc1 = new ArrayList<>();
                setTotalCount(countSearchResults(searchTokens2));
                calc1 = new ArrayList<>(searchItems(searchTokens2));
                calc.values = calc1;
                calc.count = calc1.size();
                return calc;
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (this) {
                if (results != null && results.count > 0) {
                    BaseDrataNoItemAdapter.this.notifyDataSetInvalidated();
                    BaseDrataNoItemAdapter.this.getItems().clear();
                    getItems().addAll((ArrayList<Product2>) results.values);
                    onItemsLoaded(items);
                    refreshPending(true);
                    BaseDrataNoItemAdapter.this.notifyDataSetChanged();
                } else {
                    BaseDrataNoItemAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }
}
