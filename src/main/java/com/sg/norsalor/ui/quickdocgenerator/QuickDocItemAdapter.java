/*
 * Binds each quick document item to a row showing product name and code, tracking text, discount,
 * safe and waste return quantities, product quantity, replaced-lot quantity and a last price.
 * Return permissions and the hot-seller role are read once per adapter; showQuantity comes from
 * the constructor. setItems swaps the list, as the fragment does for search results, and getItem
 * then indexes into that list. Last-price text is computed on the first bind for each product id
 * and cached for the adapter's lifetime.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.ReturnInvoiceReplacedItemData;
import model.SalesDocItem;
import app.model2.MeasurementRecord;

import app.util.UserRoles;

import app.state.ReadinessChecks;

import app.pricing2.StockAllocator;

import app.distribution.query.ProductUnits;

import app.ui.helpers.UiHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Binds quick document items; every item is expected to have non-null discount, product, waste
 * and safe return items, which onBindViewHolder reads without null checks.
 */
public class QuickDocItemAdapter extends RecyclerView.Adapter<QuickDocItemAdapter.ItemViewHolder> {
    /**
     * Used to inflate rows and to resolve the last-price label string.
     */
    private Context context;
    /**
     * Either the full list or a filtered one set by setItems, held by reference.
     */
    private List<QuickDocItem> items;

    private boolean safeReturnEnabled = ReadinessChecks.canRegisterGoodReturnProduct();
    private boolean wasteReturnEnabled = ReadinessChecks.canRegisterWasteReturnProduct();
    /**
     * Controls the discount section; the fragment passes whether its host has a target document.
     */
    private boolean showQuantity;
    /**
     * The product quantity column is shown only for hot sellers.
     */
    private boolean showLastPrice = UserRoles.isHotSeller();
    /**
     * Product id to formatted last-price line; nothing removes entries, so each product's text is
     * computed once per adapter.
     */
    private HashMap<Long, String> lastPriceCache=new HashMap<>();

    private StockAllocator helper;

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quick_doc, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        QuickDocItem item = items.get(position);
        // Name above code in parentheses: name "Tea" and code "T10" give "Tea\n(T10)".
        String nameText = item.getDiscount().getDocument().getProduct().getName()
                + "\n" + "(" +
                item.getDiscount().getDocument().getProduct().getCode() + ")";
        holder.nameView.setText(nameText);
        String autoCompleteString=null;
        // The first non-null auto-complete text wins, checked in order: product, waste return item,
        // safe return item.
        if (item.getProduct().getTrackingFactorCollection() != null)
            autoCompleteString = item.getProduct().getTrackingFactorCollection().getAutoCompleteText();
        else if (item.getWasteReturnItem().getTrackingFactorCollection() != null)
            autoCompleteString = item.getWasteReturnItem().getTrackingFactorCollection().getAutoCompleteText();
        else if (item.getSafeReturnItem().getTrackingFactorCollection() != null)
            autoCompleteString = item.getSafeReturnItem().getTrackingFactorCollection().getAutoCompleteText();

        // The tracking text row takes no space when none of the three items has a collection.
        if (autoCompleteString!=null) {
            holder.autoCompleteView.setVisibility(View.VISIBLE);
            holder.autoCompleteView.setText(autoCompleteString);
        }else{
            holder.autoCompleteView.setVisibility(View.GONE);
        }

        // Bind discount data if showing quantity
        if (showQuantity) {
            holder.discountLayout.setVisibility(View.VISIBLE);
            String discountText = null;
            if(item.getDiscount().getDiscount()!=null)
                discountText = String.valueOf(item.getDiscount().getDiscount());
            holder.discountValueView.setText(UiHelper.formatDecimalString(discountText));

            MeasurementRecord nonPrimaryUnit = item.getDiscount().getDocument().getUnit();
            holder.discountNameView.setText(nonPrimaryUnit!=null ? nonPrimaryUnit.getName() : "");
            // A null discount blanks the unit label too, overriding the name set just above.
            if(item.getDiscount().getDiscount()==null)
                holder.discountNameView.setText("");
        }
        else{
            holder.discountLayout.setVisibility(View.GONE);
        }

        // Safe return quantity and unit fill the secondary fields; this needs both the
        // no-reference return permission and safe return enabled.
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            holder.secondaryPriceLayout.setVisibility(View.VISIBLE);
            String secondaryText = null;
            if(item.getSafeReturnItem().getQuantity()!=null)
                secondaryText = String.valueOf(item.getSafeReturnItem().getQuantity());
            holder.secondaryPriceView.setText(UiHelper.formatDecimalString(secondaryText));

            MeasurementRecord nonPrimaryUnit = item.getSafeReturnItem().getProductUnit().getUnit();
            holder.secondaryUnitView.setText(nonPrimaryUnit!=null ? nonPrimaryUnit.getName() : "");
            if(item.getSafeReturnItem().getQuantity()==null)
                holder.secondaryUnitView.setText("");
        }
        else{
            holder.secondaryPriceLayout.setVisibility(View.GONE);
        }

        // Waste return quantity and unit fill the primary fields under the same rule, using the
        // waste return flag.
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            holder.primaryPriceLayout.setVisibility(View.VISIBLE);
            String primaryText = null;
            if(item.getWasteReturnItem().getQuantity()!=null)
                primaryText = String.valueOf(item.getWasteReturnItem().getQuantity());
            holder.primaryPriceView.setText(UiHelper.formatDecimalString(primaryText));

            MeasurementRecord nonPrimaryUnit =  item.getWasteReturnItem().getProductUnit().getUnit();
            holder.primaryUnitView.setText(nonPrimaryUnit!=null ? nonPrimaryUnit.getName() : "");
            if(item.getWasteReturnItem().getQuantity()==null)
                holder.primaryUnitView.setText("");
        }
        else{
            holder.primaryPriceLayout.setVisibility(View.GONE);
        }

        // The details section is hidden when both the safe and the waste return are off, and also
        // without the no-reference return permission, in which case the second check overrides the first.
        if (!safeReturnEnabled && !wasteReturnEnabled)
            holder.detailsLayout.setVisibility(View.GONE);
        else
            holder.detailsLayout.setVisibility(View.VISIBLE);
        if (!ReadinessChecks.canRegisterReturnDocumentWithNoReference()) {
            holder.detailsLayout.setVisibility(View.GONE);
        }
        // Looks the item up again by position from the current list.
        bindQuantityInfo(holder, position);
        // Shows the product quantity with its unit, blanking the unit when the quantity is null.
        if (showLastPrice) {
            String productString = null;
            if(item.getProduct().getQuantity()!=null)
                productString = String.valueOf(item.getProduct().getQuantity());
            holder.productPriceView.setText(UiHelper.formatDecimalString(productString));

            MeasurementRecord nonPrimaryUnit = item.getProduct().getProductUnit().getUnit();
            holder.productUnitView.setText(nonPrimaryUnit!=null ? nonPrimaryUnit.getName() : "");
            if(item.getProduct().getQuantity()==null)
                holder.productUnitView.setText("");
        }else {
            holder.productPriceLayout.setVisibility(View.GONE);
        }
        // Runs on every bind, but the formatted text is only computed on a cache miss.
        bindLastPrice(holder, item);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        if (items != null)
            return items.size();
        else
            return 0;
    }

    /**
     * Stores the list reference without copying it.
     */
    public QuickDocItemAdapter(Context context, List<QuickDocItem> items, boolean showQuantity) {
        this.context = context;
        this.items = items;
        this.showQuantity=showQuantity;
    }

    public void setItems(List<QuickDocItem> filteredItems) {
        // Replaces the list reference and redraws every row; the fragment uses this both for
        // search results and to restore the full list.
        this.items = filteredItems;
        notifyDataSetChanged();
    }

    public QuickDocItem getItem(int position) {
        // Returns null for a null or empty list; on a non-empty list an out-of-range position
        // throws from List.get.
        if (items != null && items.size() != 0)
            return this.items.get(position);
        else
            return null;
    }

    /**
     * Looks up every row view once, when the row is inflated, so binding does not search the view
     * tree.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView quantityView;
        TextView discountNameView;
        TextView discountValueView;
        TextView primaryPriceView;
        TextView productPriceView;
        TextView secondaryPriceView;
        public TextView nameView;
        public TextView autoCompleteView;
        public TextView lastPriceView;
        public TextView secondaryUnitView;
        LinearLayout primaryPriceLayout;
        LinearLayout secondaryPriceLayout;
        LinearLayout productPriceLayout;
        RelativeLayout detailsLayout;
        View quantityContainer;
        ImageView quantityIcon;
        LinearLayout discountLayout;
        TextView primaryUnitView;
        TextView quantityUnitView;
        TextView productUnitView;
        public ItemViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvName);
            autoCompleteView = view.findViewById(R.id.tv_auto_complete);
            lastPriceView=view.findViewById(R.id.tv_last_price);
            discountLayout=view.findViewById(R.id.ll_discount);
            discountValueView = view.findViewById(R.id.tv_discount);
            discountNameView = view.findViewById(R.id.tv_discount_unit);
            secondaryPriceLayout = view.findViewById(R.id.ll_secondary_price);
            secondaryPriceView = view.findViewById(R.id.tv_secondary_price);
            secondaryUnitView = view.findViewById(R.id.tv_secondary_unit);
            primaryPriceView = view.findViewById(R.id.tv_primary_price);
            primaryUnitView = view.findViewById(R.id.tv_primary_unit);
            quantityView = view.findViewById(R.id.tv_quantity);
            primaryPriceLayout = view.findViewById(R.id.ll_primary_price);
            detailsLayout = view.findViewById(R.id.rl_item_details);
            quantityContainer = view.findViewById(R.id.ll_quantity);
            quantityUnitView = view.findViewById(R.id.tv_quantity_unit);
            productPriceView = view.findViewById(R.id.tv_product_price);
            quantityIcon = view.findViewById(R.id.img_quantity);
            productUnitView = view.findViewById(R.id.tv_product_unit);
            productPriceLayout = view.findViewById(R.id.ll_item_product_price);

        }
    }
    private void bindLastPrice(ItemViewHolder holder, QuickDocItem item) {
        // On a cache miss, asks StockAllocator.buildLine for the discount product's units; a
        // BusinessException leaves productUnits null.
        if(!lastPriceCache.containsKey(item.getDiscount().getDocument().getProduct().getId())) {
            ProductUnits productUnits = null;
            try {
                getHelper();
                productUnits = StockAllocator.buildLine(
                        item.getDiscount().getDocument().getProduct(),
                        null,
                        false,
                        null,
                        null,
                        true,
                        false,
                        null);
            } catch (BusinessException e) {
            }
            String lastPriceText;

            // A non-zero rounded amount is shown with at most two decimals and English symbols, so
            // 12.5 with unit "Box" gives "<last price>: 12.5 Box"; null units or a zero amount
            // give "<last price>: 0".
            if (productUnits != null && productUnits.getRoundedAmount().doubleValue() != 0) {
                lastPriceText = String.format((Locale.getDefault()),"%s: %s %s", context.getString(R.string.last_price),
                        new DecimalFormat(("#.##"), DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(productUnits.getRoundedAmount()),
                        productUnits.getPrimaryUnit().getName());
            } else {
                lastPriceText = String.format((Locale.getDefault()),"%s: %s", context.getString(R.string.last_price), "0");
            }
            // Cached under the product id, so two items of one product share the same text.
            lastPriceCache.put(item.getDiscount().getDocument().getProduct().getId(),lastPriceText);
        }
        holder.lastPriceView.setText(lastPriceCache.get(item.getDiscount().getDocument().getProduct().getId()));
    }

    private void bindQuantityInfo(@NonNull ItemViewHolder holder, int position) {
        // Replaced items from the waste and safe return items are merged; the row shows a
        // quantity only if they all refer to one document that is this item's own.
        final List<ReturnInvoiceReplacedItemData> returnInvoiceReplacedItemDataList = new ArrayList<>();
        QuickDocItem quickDocItem = items.get(position);
        if (quickDocItem.getWasteReturnItem() != null && quickDocItem.getWasteReturnItem().getLots() != null)
            returnInvoiceReplacedItemDataList.addAll(quickDocItem.getWasteReturnItem().getLots());
        if (quickDocItem.getSafeReturnItem() != null && quickDocItem.getSafeReturnItem().getLots() != null)
            returnInvoiceReplacedItemDataList.addAll(quickDocItem.getSafeReturnItem().getLots());

        // Reset to visible on each bind because rows are recycled and an earlier bind may have
        // hidden them.
        holder.quantityContainer.setVisibility(View.VISIBLE);
        holder.quantityIcon.setVisibility(View.VISIBLE);


        if (returnInvoiceReplacedItemDataList.isEmpty()) {
            // No lots: blank quantity and unit and no icon, with the container left visible.
            holder.quantityView.setText("");
            holder.quantityUnitView.setText("");
            holder.quantityIcon.setVisibility(View.GONE);
        } else if (returnInvoiceReplacedItemDataList.size() == 1) {
            // A single lot is shown only when its product unit is the item's safe or waste return
            // unit; otherwise the whole container is hidden.
            if (matchesFirstId(returnInvoiceReplacedItemDataList, quickDocItem)) {
                holder.quantityView.setText(UiHelper.formatDecimalString(
                        String.valueOf(returnInvoiceReplacedItemDataList.get(0).getQuantity())));
                holder.quantityUnitView.setText(returnInvoiceReplacedItemDataList.get(0).getProductUnit().getUnit().getName());
                holder.quantityIcon.setVisibility(View.GONE);
            } else {
                holder.quantityContainer.setVisibility(View.GONE);
                return;
            }
        } else {
            // Several lots are summed only if they share one product unit that also matches the
            // item; lots on mixed units hide the container.
            if (allSameIds(returnInvoiceReplacedItemDataList)) {
                if (matchesFirstId(returnInvoiceReplacedItemDataList, quickDocItem)) {
                    holder.quantityView.setText(UiHelper.formatDecimalString(
                            String.valueOf(sumQuantities(returnInvoiceReplacedItemDataList))));
                    holder.quantityUnitView.setText(returnInvoiceReplacedItemDataList.get(0).getProductUnit().getUnit().getName());
                    holder.quantityIcon.setVisibility(View.GONE);
                } else {
                    holder.quantityContainer.setVisibility(View.GONE);
                    return;
                }
            } else {
                holder.quantityContainer.setVisibility(View.GONE);
            }
        }
    }
    private boolean allSameIds(List<ReturnInvoiceReplacedItemData> quickDocItems) {
        // Compares every pair, so n lots cost n² comparisons; an empty or single-entry list gives
        // true.
        for (SalesDocItem item1 : quickDocItems) {
            for (SalesDocItem item2 : quickDocItems) {
                if (!item1.getProductUnit().getId().equals(item2.getProductUnit().getId())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The safe return item is checked first; the waste return item decides only if the
     * safe one does not match.
     */
    private boolean matchesFirstId(List<ReturnInvoiceReplacedItemData> returnInvoiceReplacedItemDataList, QuickDocItem quickDocItem) {
        // Only entry 0 is compared; for longer lists the caller has already checked allSameIds, so
        // entry 0 stands for all of them.
        if (!returnInvoiceReplacedItemDataList.isEmpty()) {
            if (quickDocItem != null && quickDocItem.getSafeReturnItem() != null
                    && quickDocItem.getSafeReturnItem().getProductUnit() != null
                    && returnInvoiceReplacedItemDataList.get(0).getProductUnit()
                        .getId().equals(quickDocItem.getSafeReturnItem().getProductUnit().getId())) {
                return true;
            }
            if (quickDocItem != null && quickDocItem.getWasteReturnItem() != null
                    && quickDocItem.getWasteReturnItem().getProductUnit() != null) {
                // Check if the first item matches the waste return item
                return returnInvoiceReplacedItemDataList.get(0).getProductUnit().getId().equals(quickDocItem.getWasteReturnItem().getProductUnit().getId());
            }
        }
        // Return false if the list is empty or the IDs don't match
        return false;
    }

    private double sumQuantities(List<ReturnInvoiceReplacedItemData> returnInvoiceReplacedItemDataList) {
        // Adds every lot's quantity as a double, so lots of 2 and 3.5 give 5.5.
        double sum = 0;
        for (ReturnInvoiceReplacedItemData quickDocItem : returnInvoiceReplacedItemDataList) {
            sum += quickDocItem.getQuantity(); // Accumulate the quantities
        }
        return sum;
    }

    private StockAllocator getHelper() {
        // Creates the allocator on first call and reuses it afterwards.
        if (helper == null)
            helper = new StockAllocator();
        return helper;
    }
}
