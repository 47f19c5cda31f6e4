/*
 * Concrete paged product list for the document screen. It scopes the count and page queries by
 * customer, price list, region, group, the session user id and the products list type, and it
 * prices every loaded batch for those ids. The constructor fills in what the light base
 * constructor leaves unset, computes the total and loads the first page. Its own filter searches
 * by customer and price list only. Rows show a summary line when inventory or quota viewing is
 * allowed, and a bold name when the product has a forced plan with items.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Product2;
import model.SalesDocItem;
import app.model2.DrataNoItem;

import app.util.AppUtils;
import app.util.SessionManager;

import app.state.ReadinessChecks;

import app.ui.helpers.PelriVoSettings;

import app.product.expiry.ProductExpiryHelper;

import app.model4.ForcedProductPlanData;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class DrataNoItemSearchAdapter extends  BaseDrataNoItemAdapter {
    private SearchFilter searchFilter;
    private Long regionId;
    private Long groupId;
    /**
     * Current user id from the session, passed to the count and page queries.
     */
    private Long sessionKey;
    /**
     * Holds the products list type string from AppUtils, passed to the same queries.
     */
    private String currentUser;

    /**
     * Fixed when the adapter is built; getView uses it to decide whether the detail line shows a
     * summary or is hidden.
     */
    private boolean showDetails = ReadinessChecks.canViewInventoryRemaining() || ReadinessChecks.canViewProductsQuota();
    /**
     * Uses the light base constructor, so computeTotalCount runs only after region, group and the
     * session values are set; ensureLoaded(0) then fetches and prices the first page.
     */
    public DrataNoItemSearchAdapter(Context context, int textViewResourceId, List<DrataNoItem> drataNoItemSelectedProducts, Long customerId, Long priceListId, Long regionId, Long groupId) {
        super(context, textViewResourceId);
        this.inflater = LayoutInflater.from(getContext());
        this.context = context;
        this.selectedLines = drataNoItemSelectedProducts;
        this.customerId = customerId;
        this.channelId = priceListId;
        this.regionId = regionId;
        this.groupId = groupId;
        this.sessionKey = SessionManager.getInstance().getCurrentUserId();
        this.currentUser = AppUtils.getProductsListType();
        this.setTotalCount(computeTotalCount());
        ensureLoaded(0, false);
    }
    @Override
    protected void onItemsLoaded(List<Product2> loaded) {
        AppUtils.setItemPrices(getContext(), loaded, customerId, channelId, regionId, groupId);
    }
    @Override
    protected int computeTotalCount() {
        // searchTokens stays null until filtering, so the first total is counted without a search
        // term.
        return repository.countSaleItems(searchTokens, this.currentUser, useExtendedSearch(), customerId, channelId, regionId, groupId, sessionKey);
    }
    @NonNull
    @Override
    public Filter getFilter() {
        if (searchFilter == null)
            searchFilter = new DrataNoItemSearchAdapter.SearchFilter();
        return searchFilter;
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (showDetails) {
            holder.detailView.setText(getItem(position).getSummary());
        } else {
            // Hidden on every row when viewing is not allowed; because the flag never changes,
            // recycled rows never need it shown again.
            holder.detailView.setVisibility(View.GONE);
        }

        Long id = this.getItem(position).getId();
        Objects.requireNonNull(id);

        // Bold name only for products whose forced plan has at least one item; the else branch
        // resets recycled rows to normal weight.
        ForcedProductPlanData forcedPlan = ProductExpiryHelper.findLookupById(id);
        if (forcedPlan != null && !forcedPlan.getForcedProductPlanItems().isEmpty()) {
            holder.nameView.setTypeface(Typeface.create(holder.nameView.getTypeface(), Typeface.BOLD));
        } else {
            holder.nameView.setTypeface(Typeface.create(holder.nameView.getTypeface(), Typeface.NORMAL));
        }

        return view;
    }

    @Override
    protected List<Product2> fetchPage(int offset, List<Product2> pending) {
        // Pages of 50 rows starting at the offset, with the deferred rows and the last filter
        // tokens passed along.
        return repository.searchSaleItems(false, searchTokens, offset, pending, this.currentUser, useExtendedSearch(), customerId, channelId, regionId, groupId, sessionKey, "50", 0);
    }

    @Override
    protected boolean useExtendedSearch() {
        // Extended search follows the zero-inventory display setting.
        return PelriVoSettings.isZeroInventoryCountShown();
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults calc = new FilterResults();
            searchTokens = null;
            CharSequence term = (constraint == null) ? "" : constraint;
            String search = term.toString().toLowerCase();
            search = AppUtils.normalizePersianChars(search);
            search = AppUtils.toEnglishDigits(search);
            String[] searchTokens2 = search.split("\\s+");
            searchTokens = searchTokens2;
            List<Product2> calc1 = new ArrayList<>();
            setTotalCount(repository.countSalesByFilter(searchTokens2, useExtendedSearch(), customerId, channelId));
            calc1 = new ArrayList<>(repository.searchSalesByFilter(false, searchTokens2, 0, null, useExtendedSearch(), customerId, channelId, "50", 0));
            calc.values = calc1;
            calc.count = calc1.size();
            return calc;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces rows only on a non-empty result, repricing them and deferring document
            // products again; it locks on the row list itself.
            synchronized (items) {
                if (results != null && results.count > 0) {
                    notifyDataSetInvalidated();
                    items.clear();
                    items.addAll((ArrayList<Product2>) results.values);
                    onItemsLoaded(items);
                    refreshPending(true);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
