/*
 * Autocomplete adapter listing the items that can be added to a container document, each shown
 * with a quantity label cached by item id. The constructor picks one of two sources. When
 * VehicleQuantityFormatter.isVehicleCheckWarningOnly() is true, items come from DeliveryService
 * and their labels are computed by a background task. Otherwise SalesItemChecker builds the items
 * and supplies their labels at once, and items with a zero total are dropped. ItemFilter searches
 * the same source the constructor chose. getView and the background task both use the label cache
 * under the adapter's lock.
 */
package ui.lanrimex;

import app.model2.AutoCompleteItemData;
import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;
import app.service.DeliveryService;
import app.sales.ServiceLocator;
import app.ui.container.AutoCompleteAdapter;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.ui.vehicle.ItemAmount;
import app.ui.vehicle.SalesItemChecker;
import app.util.AppUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemListAdapter extends AutoCompleteAdapter {
    private DeliveryService itemService;
    /**
     * Tokens of the latest search; rebuilt on every filtering pass.
     */
    private String[] searchTokens2 = null;
    /**
     * Items already in the document; every amount is calculated against them.
     */
    private List<OrderItemGroup> items3;
    private OrderItemGroup document;
    /**
     * Captured by getView when row 0 is drawn and null until then. While it is null, the
     * background task does not refresh any rows.
     */
    private ListView listView;
    private TellaTecCache checker;
    private boolean selectionMode;
    private SalesItemChecker calculator;
    /**
     * Full item list after zero-total removal, used as the filtering source in the normal mode. It
     * stays null in warning-only mode, where filtering queries DeliveryService instead.
     */
    private List<AutoCompleteItemData> visibleItems;

    private ItemFilter filter2;
    /**
     * Maps an item id to its formatted quantity label. LabelLoaderTask writes to it off the UI
     * thread, so access is guarded by the adapter's monitor.
     */
    private HashMap<Long, String> labelCache;

    /**
     * Synchronized on the adapter, the same lock used by LabelLoaderTask and getView, so only one
     * map is ever created.
     */
    private synchronized HashMap<Long, String> ensureLabelCache() {
        if (labelCache == null) {
            labelCache = new HashMap<>();
        }
        return labelCache;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            searchTokens2 = null;
            // A null constraint becomes an empty query, which splits into a single empty token.
            // The query is lower-cased, its Persian characters are normalized and its digits are
            // turned into English digits. It is then split on runs of whitespace, so "ab  cd"
            // gives the tokens ab and cd.
            String query = (constraint == null ? "" : constraint).toString().toLowerCase();
            query = AppUtils.normalizePersianChars(query);
            query = AppUtils.toEnglishDigits(query);
            searchTokens2 = query.split("\\s+");
            List<AutoCompleteItemData> filteredItems = new ArrayList<>();
            // In warning-only mode every search goes to DeliveryService by code; a
            // BusinessException leaves the result empty.
            if (VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
                try {
                    filteredItems = itemService.listDeliveriesByCode(searchTokens2);
                } catch (BusinessException ignore) {
                }
            } else {
                // A null constraint returns a copy of all visible items instead of matching
                // keywords.
                if (constraint != null) {
                    filteredItems = calculator.filterByKeywords(searchTokens2, visibleItems);
                } else {
                    filteredItems = new ArrayList<>(visibleItems);
                }
            }

            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A search with no match only invalidates the view and leaves the previous rows in
            // place. A non-empty result replaces the whole list.
            if (filterResults != null && filterResults.count > 0) {
                notifyDataSetInvalidated();
                getItems().clear();
                getItems().addAll((ArrayList<AutoCompleteItemData>) filterResults.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }

    public ItemListAdapter(@NonNull Context context, List<OrderItemGroup> items, boolean selectionMode,
                           OrderItemGroup document, TellaTecCache checker) {
        super(context, null);
        this.itemService = ServiceLocator.getDeliveryService();
        this.items3 = items;
        this.document = document;
        this.checker = checker;
        this.selectionMode = selectionMode;
        this.calculator = new SalesItemChecker();
        if (VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
            try {
                this.items = itemService.listDeliveries(true);
                final ArrayList<AutoCompleteItemData> baseItems = new ArrayList<>(this.items);
                // The task gets its own copy of the loaded items, so later filtering that rewrites
                // items does not change the list the task walks.
                new LabelLoaderTask(baseItems).execute();

            } catch (BusinessException ignore) {
            }
        } else {
            try {
                // A BusinessException is swallowed here; label caching and zero-total removal
                // below still run on whatever items the adapter holds.
                this.items = calculator.buildItems(items, selectionMode, document, checker);
            } catch (BusinessException ignore) {
            }

            visibleItems = new ArrayList<>();
            visibleItems.addAll(this.items);
            // In this mode the labels come straight from the results computed by buildItems, so no
            // background task is started.
            cacheLabels(calculator.getResults());
            removeZeroTotals();
        }


        notifyDataSetChanged();
    }

    private void removeZeroTotals() {
        // Each result with a zero amount removes the first item with the same id. For example,
        // with results for id 5 at amount 0 and id 7 at amount 3, item 5 is dropped and item 7
        // stays. visibleItems is then rebuilt, so filtering uses the reduced list.
        final List<ItemAmount> results = calculator.getResults();
        for (ItemAmount result : results) {
            if (result.getAmount().compareTo(0D) == 0) {
                Iterator<AutoCompleteItemData> iterator = items.iterator();
                while (iterator.hasNext()) {
                    AutoCompleteItemData data = iterator.next();
                    if (data.getId().compareTo(result.getItem().getId()) == 0) {
                        iterator.remove();
                        break;
                    }
                }
            }

        }
        visibleItems = new ArrayList<>();
        visibleItems.addAll(items);
    }

    private void cacheLabels(List<ItemAmount> results) {
        for (ItemAmount result : results) {
            String label = SalesItemChecker.formatQuantity(result);
            ensureLabelCache().put(result.getItem().getId(), label);
        }
    }

    private class LabelLoaderTask extends AsyncTask<Void, Void, Void> {
        List<AutoCompleteItemData> items;

        LabelLoaderTask(List<AutoCompleteItemData> items) {
            this.items = new ArrayList<>();
            this.items.addAll(items);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The document items are copied into a CopyOnWriteArrayList, so the amount
            // calculations read a snapshot even if the document list changes while the task runs.
            CopyOnWriteArrayList<OrderItemGroup> group = new CopyOnWriteArrayList<>();
            group.addAll(items3);
            for (AutoCompleteItemData data2 : items) {
                // The label starts as "0" and keeps that value for a zero amount or a failed
                // calculation, so every item gets a label in the cache.
                String label = "0";
                try {
                    ItemAmount result = SalesItemChecker.calculateAmount(data2, group, selectionMode, document, checker);
                    if (result.getAmount() != 0) {
                        label = SalesItemChecker.formatQuantity(result);
                    }
                } catch (BusinessException ignore) {
                }
                synchronized (ItemListAdapter.this) {
                    ensureLabelCache().put(data2.getId(), label);
                }
            }

            return null;
        }

        // Refreshes the labels of the rows that are currently on screen
        @Override
        protected void onPostExecute(Void aVoid) {
            if (listView != null) {
                // index - (last - i) equals i - first, the row's offset among the ListView's
                // children. With positions 10 to 14 on screen, position 12 maps to child 2.
                int index = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
                    int realPosition = index - (listView.getLastVisiblePosition() - i);
                    View child = listView.getChildAt(realPosition);
                    // Positions at or beyond the current item count are skipped, which covers a
                    // list that shrank through filtering while the task ran.
                    if (child != null && ItemListAdapter.this.items != null && i < ItemListAdapter.this.items.size()) {
                        AutoCompleteItemData data = getItem(i);
                        TextView vehicleCount = child.findViewById(2131363771);
                        String label = ensureLabelCache().get(data.getId());
                        if (label != null) {
                            vehicleCount.setText(label);
                        } else {
                            vehicleCount.setText("");
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter2 == null) {
            filter2 = new ItemFilter();
        }
        return filter2;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Only the parent seen with row 0 is remembered, and the cast requires the adapter to be
        // shown in a ListView.
        if (position == 0) {
            listView = (ListView) parent;
        }
        final AutoCompleteItemData data = getItem(position);
        View view = super.getView(position, convertView, parent);
        // The tag must hold the ViewHolder that super.getView attached to the row.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String label;
        synchronized (this) {
            label = ensureLabelCache().get(data.getId());
        }
        // Until the background task has reached this item, the cache has no entry for it and the
        // label is null.
        viewHolder.amountView.setText(label);
        return view;
    }
}
