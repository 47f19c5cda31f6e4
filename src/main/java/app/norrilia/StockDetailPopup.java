/*
 * Builds a drop-down stock summary popup for a list of line items: for a chosen tag category it
 * totals quantity, price, weight and volume per tag and shows one row per tag in a RecyclerView.
 * showStockPopup loads each product's tags and fetches one profile per distinct category for the
 * spinner; the spinner listener then calls aggregateItems to fill the list. A second dialog,
 * opened by tapping filter_celluar_telNo, lets the user tick rows, and refreshItems re-aggregates
 * and drops the unticked ones. The static fields items, adapter and selectedOption are shared by
 * all these paths and outlive a single popup. aggregateItems reads selectedOption.getId(), so a
 * category must have been selected before the list is built or filtered.
 */
package app.norrilia;

import app.model2.Attribute;
import app.model2.BookInfo;
import app.model2.ContactProfile;
import app.model2.MeasurementRecord;
import app.model2.DrataNoItem;
import app.product.expiry.PriceHelper;
import app.service.SalesService;
import app.service.SettingsService;
import app.ui.numeric.SpinnerAdapter2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StockDetailPopup {

    /**
     * Adapter currently attached to the list. It is replaced, not updated, each time the rows
     * change.
     */
    private static NorriLiaSummaryAdapter adapter;
    /**
     * Rows currently shown. It starts empty and keeps the last popup's rows until a spinner
     * selection rebuilds it.
     */
    private static List<BookInfo> items = new ArrayList<>();
    /**
     * Category chosen in the spinner. refreshItems and showFilterPopup read it, so a category must
     * have been selected before filtering.
     */
    private static ContactProfile selectedOption = null;

    static List getItems() {
        return items;
    }

    static NorriLiaSummaryAdapter getAdapter() {
        return adapter;
    }

    static void setItems(List items) {
        StockDetailPopup.items = items;
    }

    static void setAdapter(NorriLiaSummaryAdapter adapter) {
        StockDetailPopup.adapter = adapter;
    }

    static void setSelectedOption(ContactProfile selectedOption) {
        StockDetailPopup.selectedOption = selectedOption;
    }


    /**
     * Entry point for aggregateItems that other classes in the package can call, with the same
     * inputs and result.
     */
    static List collectItems(Activity mActivity, ContactProfile selectedOption, List<DrataNoItem> list, boolean isPriceChanged) {

        return aggregateItems(mActivity, selectedOption, list, isPriceChanged);
    }


    /**
     * Builds the rows for the filter dialog: every tag of the category is listed unticked, then
     * each tag whose id is also in items (the rows now shown) is ticked. Passing the shown rows
     * keeps an earlier filter's choices when the dialog reopens.
     */
    private static List<SelectableItem> buildSelectableItems(Activity mActivity, ContactProfile selectedOption, List<BookInfo> items, List<DrataNoItem> list, boolean isPriceChanged) {

        List<BookInfo> allItems2 = aggregateItems(mActivity, selectedOption, list, isPriceChanged);

        List<SelectableItem> selectableItems = new ArrayList<>();

        for (BookInfo item : allItems2) {

            SelectableItem selectableItem = new SelectableItem();
            selectableItem.setChecked(false);

            selectableItem.setName(item.getTitle());
            selectableItem.setId(item.getId());
            selectableItems.add(selectableItem);
        }

        // Nested scan that matches ids with compareTo, so rows count as the same tag by id value,
        // not by object identity.
        for (BookInfo item : items) {
            for (int i = 0; i < selectableItems.size(); i++) {
                if (selectableItems.get(i).getId().compareTo(item.getId()) == 0) {
                    selectableItems.get(i).setChecked(true);
                }
            }

        }


        return selectableItems;

    }

    /**
     * Keeps the input order, so a spinner position indexes the same entry in the categories list;
     * the spinner listener depends on this.
     */
    private static List<String> extractNames(List<ContactProfile> categories) {
        List<String> nameList = new ArrayList<>();
        for (ContactProfile category : categories) {
            nameList.add(category.getName());
        }
        return nameList;
    }

    /**
     * Sums the non-deleted items per tag of the given category, one BookInfo per tag id, with its
     * fields reused as totals: author holds the quantity, publisher the unit name, genre the
     * price, isbn the volume and language the weight. Example: two items tagged with tag 7,
     * quantities 2 and 3, unit prices 1.5 and 2.0, both in "kg", weights 0.5 and 1.0 per unit. The
     * result is quantity 5, price 2*1.5 + 3*2.0 = 9.0, weight 2*0.5 + 3*1.0 = 4.0 and publisher
     * "kg".
     */
    private static List<BookInfo> aggregateItems(Activity mActivity, ContactProfile selectedOption, List<DrataNoItem> list, boolean isPriceChanged) {
        List<BookInfo> allItems = new ArrayList<>();
        HashMap<Long, BookInfo> totalsByAttributeId = new HashMap<>();
        // ids whose weight, volume or price total could not be computed
        HashMap<Long, Boolean> isEmpty = new HashMap<>();
        // Same role as isEmpty, but for volume (isbn); isEmpty3 does this for price (genre). Once
        // an id is flagged it stays flagged, and the final pass overwrites that total.
        HashMap<Long, Boolean> isEmpty2 = new HashMap<>();
        HashMap<Long, Boolean> isEmpty3 = new HashMap<>();

        for (DrataNoItem item : list) {
            if (item.isDeleted()) {
                continue;
            }
            // getImages holds the tags that showStockPopup loaded and stored on the product; a
            // product tagged twice in the category adds to both tags' rows.
            for (Attribute attribute : item.getProductUnit().getProduct().getImages()) {
                if (attribute.getCategory().getId().compareTo(selectedOption.getId()) == 0) {
                    if (totalsByAttributeId.containsKey(attribute.getId())) {
                        // This is the same object held in the map, so its getters return the
                        // running totals that the setters below update.
                        BookInfo bookInfo = totalsByAttributeId.get(attribute.getId());
                        totalsByAttributeId.get(attribute.getId()).setAuthor(String.valueOf(item.getQuantity().doubleValue() + Double.valueOf(bookInfo.getAuthor()).doubleValue()));

                        // When items under one tag use different units, the unit column shows "-"
                        // instead of mixing names.
                        if (!bookInfo.getPublisher().equalsIgnoreCase(item.getProductUnit().getUnit().getName())) {
                            totalsByAttributeId.get(attribute.getId()).setPublisher("-");
                        }

                        // With isPriceChanged the stored line amount is summed. Otherwise the
                        // price is computed as unitPrice × quantity, or the PriceHelper price ×
                        // quantity when there is no unit price.
                        if (isPriceChanged) {
                            totalsByAttributeId.get(attribute.getId()).setGenre(String.valueOf(Double.valueOf(bookInfo.getGenre()).doubleValue() + Double.valueOf(item.getAmount()).doubleValue()));
                        } else {
                            // Once any item of this tag had no price, later prices are no longer
                            // added, because the final pass sets the total to "0" anyway.
                            if (isEmpty3.containsKey(attribute.getId())) {
                            } else {
                                if (item.getUnitPrice() != null) {
                                    totalsByAttributeId.get(attribute.getId()).setGenre(String.valueOf(Double.valueOf(bookInfo.getGenre()).doubleValue() + (Double.valueOf(item.getUnitPrice()).doubleValue() * item.getQuantity().doubleValue())));
                                } else {
                                    Double price = PriceHelper.getPrice(item.getProductUnit().getProduct(), item.getProductUnit().getUnit());
                                    if (price != null) {
                                        totalsByAttributeId.get(attribute.getId()).setGenre(String.valueOf(Double.valueOf(bookInfo.getGenre()).doubleValue() + (price.doubleValue() * item.getQuantity().doubleValue())));
                                    } else {
                                        isEmpty3.put(attribute.getId(), true);
                                    }
                                }
                            }
                        }

                        // A null isbn means an earlier item lacked a volume, so the total cannot
                        // be completed and the tag stays flagged.
                        if (item.getProductUnit().getVolume() == null || totalsByAttributeId.get(attribute.getId()).getIsbn() == null) {
                            isEmpty2.put(attribute.getId(), true);
                        } else {
                            totalsByAttributeId.get(attribute.getId()).setIsbn(String.valueOf(Double.valueOf(bookInfo.getIsbn()).doubleValue() + (item.getQuantity().doubleValue() * item.getProductUnit().getVolume().doubleValue())));
                        }

                        if (item.getProductUnit().getWeight() == null || totalsByAttributeId.get(attribute.getId()).getLanguage() == null) {
                            isEmpty.put(attribute.getId(), true);
                        } else {
                            totalsByAttributeId.get(attribute.getId()).setLanguage(String.valueOf(Double.valueOf(bookInfo.getLanguage()).doubleValue() + (item.getQuantity().doubleValue() * item.getProductUnit().getWeight().doubleValue())));
                        }

                    } else {
                        // First item seen for this tag: it seeds every total, and any total it
                        // cannot supply is flagged instead of set.
                        BookInfo newItem = new BookInfo();
                        newItem.setAuthor(String.valueOf(item.getQuantity()));
                        newItem.setPublisher(item.getProductUnit().getUnit().getName());

                        if (isPriceChanged) {
                            newItem.setGenre(item.getAmount());
                        } else {
                            if (item.getUnitPrice() != null) {
                                newItem.setGenre(String.valueOf(Double.valueOf(item.getUnitPrice()).doubleValue() * item.getQuantity().doubleValue()));
                            } else {
                                Double price = PriceHelper.getPrice(item.getProductUnit().getProduct(), item.getProductUnit().getUnit());
                                if (price != null) {
                                    newItem.setGenre(String.valueOf(price.doubleValue() * item.getQuantity().doubleValue()));
                                } else {
                                    isEmpty3.put(attribute.getId(), true);
                                }
                            }
                        }

                        newItem.setId(attribute.getId());
                        newItem.setTitle(attribute.getDescription());

                        if (item.getProductUnit().getWeight() == null) {
                            isEmpty.put(attribute.getId(), true);
                        } else {
                            newItem.setLanguage(String.valueOf(item.getQuantity().doubleValue() * item.getProductUnit().getWeight().doubleValue()));
                        }

                        if (item.getProductUnit().getVolume() == null) {
                            isEmpty2.put(attribute.getId(), true);
                        } else {
                            newItem.setIsbn(String.valueOf(item.getQuantity().doubleValue() * item.getProductUnit().getVolume().doubleValue()));
                        }
                        totalsByAttributeId.put(attribute.getId(), newItem);
                    }
                }
            }
        }

        // Finishing pass: flagged weight and volume totals show the string_empty text, and a
        // flagged price shows "0". Rows come out in HashMap key order, which is not the order the
        // items arrived in.
        for (Long key : totalsByAttributeId.keySet()) {
            if (isEmpty2.containsKey(key)) {
                totalsByAttributeId.get(key).setIsbn(mActivity.getString(R.string.string_empty));
            }

            if (isEmpty.containsKey(key)) {
                totalsByAttributeId.get(key).setLanguage(mActivity.getString(R.string.string_empty));
            }

            if (isEmpty3.containsKey(key)) {
                totalsByAttributeId.get(key).setGenre("0");
            }
            allItems.add(totalsByAttributeId.get(key));
        }

        return allItems;
    }


    /**
     * Applies the filter dialog's choice: it re-aggregates the full category into items, then
     * removes each row whose id is not in selectedIds and rebuilds the adapter.
     */
    private static void refreshItems(Activity mActivity, List<DrataNoItem> list, boolean isPriceChanged, TextView filter_celluar_telNo, RecyclerView list_product_pack, Set<Long> selectedIds) {

        items = aggregateItems(mActivity, selectedOption, list, isPriceChanged);

        // The plain icon is set first, so clearing a filter also clears the red marker.
        Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.dropdown2);
        // Set the drawable to the right compound drawable
        filter_celluar_telNo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // When the selection is as large as the full list, every row counts as selected and the
        // list stays whole. Otherwise unselected rows are removed and the red icon marks that a
        // filter is active.
        if (items.size() != selectedIds.size()) {

            for (Iterator<BookInfo> it = items.iterator(); it.hasNext(); ) {
                Long id = it.next().getId();
                if (!selectedIds.contains(id)) {
                    it.remove();
                }
            }

            Drawable drawable2 = AppCompatResources.getDrawable(mActivity, R.drawable.dropdown_red);
            // Set the drawable to the right compound drawable
            filter_celluar_telNo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);

        }
        adapter = new NorriLiaSummaryAdapter(items);

        list_product_pack.setAdapter(adapter);
    }


    /**
     * Opens the multi-select dialog over the current category; its callback hands the ticked ids
     * to refreshItems, which replaces the list content. anchorView is not used.
     */
    private static void showFilterPopup(Activity mActivity, List<DrataNoItem> list, boolean isPriceChanged, TextView filter_celluar_telNo, RecyclerView list_product_pack, View anchorView) {

        List<SelectableItem> allItems = buildSelectableItems(mActivity, selectedOption, items, list, isPriceChanged);

        ItemSelectionDialog multiSelectPopup = new ItemSelectionDialog(mActivity, allItems, new SelectionCallback() {
            @Override
            public void onSelected(Set<Long> selectedIds) {

                refreshItems(mActivity, list, isPriceChanged, filter_celluar_telNo, list_product_pack, selectedIds);

            }
        });

        multiSelectPopup.show();
    }


    /**
     * The unit lookups only supply the labels in the weight and volume column headers; "-" is
     * shown when a unit is unknown. Attributes are reloaded for each product and stored on it,
     * because aggregateItems reads product.getImages().
     */
    public static void showStockPopup(Activity mActivity, List<DrataNoItem> list, String contactName, boolean isPriceChanged) {

        SalesService mSaleService = app.sales.ServiceLocator.getSalesService();
        List<ContactProfile> stockItems = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View popupView = inflater.inflate(R.layout.alertdialog_select_product_pack, null);


        DmSpinner filter_spinner_produt_pack = popupView.findViewById(R.id.filter_spinner_produt_pack);
        RecyclerView list_product_pack = popupView.findViewById(R.id.list_product_pack);
        LinearLayout filter_spinner_produt_pack_llayout = popupView.findViewById(R.id.filter_spinner_produt_pack_llayout);
        TextView txt_filter_spinner_produt_pack = popupView.findViewById(2131364265);
        TextView txtmsg_filter_spinner_produt_pack = popupView.findViewById(R.id.filter_spinner_produt_pack_msg);
        TextView getLabelStockData_priceTC = popupView.findViewById(R.id.getLabelStockData_measventname_price);
        TextView getLabelStockData_priceTC2 = popupView.findViewById(R.id.getLabelStockData_measvenname_count);
        TextView txt_cus_name = popupView.findViewById(R.id.txt_cus_name);

        TextView filter_celluar_telNo = popupView.findViewById(R.id.filter_celluar_telNo);


        SettingsService mSettingsService = app.sales.ServiceLocator.getSettingsService();
        // Setting ids of the handheld weight and volume units. Both lookups run when either id is
        // set, and a lookup that fails leaves its unit null, so that header shows "-".
        Long selectedWeightUnit = mSettingsService.getSettingLong("HandheldWeightUnit");
        Long selectedVolumeUnit = mSettingsService.getSettingLong("HandheldVolumeUnit");


        MeasurementRecord dbWeightUnitItem = null;
        MeasurementRecord dbVolumeUnitItem = null;

        Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.dropdown2);
        // Set the drawable to the right compound drawable
        filter_celluar_telNo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);


        if (selectedWeightUnit != null || selectedVolumeUnit != null) {
            try {
                dbWeightUnitItem = mSaleService.findMeasurementUnitOrNull(selectedWeightUnit);

            } catch (BusinessException e) {
            }


            try {
                dbVolumeUnitItem = mSaleService.findMeasurementUnitOrNull(selectedVolumeUnit);


            } catch (BusinessException e) {

            }
        }


        if (list != null && !list.isEmpty()) {


            // Each header string is expected to contain a line break; the text after the first one
            // is drawn at 75% size. The same is done for the volume header and the customer title.
            String getLabelStockData_total = String.format(mActivity.getString(R.string.getLabelStockData_measventname), dbWeightUnitItem != null ? dbWeightUnitItem.getName() : "-");
            SpannableString spannableString = new SpannableString(getLabelStockData_total);
            spannableString.setSpan(new RelativeSizeSpan(0.75f), getLabelStockData_total.indexOf("\n"), spannableString.length(), 0);
            getLabelStockData_priceTC.setText(spannableString);


            String getLabelStockData_measvenname = String.format(mActivity.getString(R.string.getLabelStockData_measvenname), dbVolumeUnitItem != null ? dbVolumeUnitItem.getName() : "-");
            SpannableString spannableString2 = new SpannableString(getLabelStockData_measvenname);
            spannableString2.setSpan(new RelativeSizeSpan(0.75f), getLabelStockData_measvenname.indexOf("\n"), spannableString2.length(), 0);
            getLabelStockData_priceTC2.setText(spannableString2);


            String getLabelStockData_measvenname2 = String.format(mActivity.getString(R.string.title_activity_stock_check_customer), contactName);
            SpannableString spannableString3 = new SpannableString(getLabelStockData_measvenname2);
            spannableString3.setSpan(new RelativeSizeSpan(0.75f), getLabelStockData_measvenname2.indexOf("\n"), spannableString3.length(), 0);
            txt_cus_name.setText(spannableString3);


            // A set, so a category shared by several products yields one spinner entry.
            HashSet<Long> getCategorys = new HashSet<>();

            List<Attribute> categories = null;
            for (DrataNoItem item : list) {

                if (item.isDeleted()) {
                    continue;
                }

                // When one product's tag lookup fails, that product is skipped and keeps whatever
                // tags it had, and the loop goes on with the next item.
                try {
                    categories = app.sales.ServiceLocator.getReportService2().listProductTags(item.getProductUnit().getProduct().getId());
                    item.getProductUnit().getProduct().setImages(categories);
                    if (categories != null && !categories.isEmpty()) {
                        for (Attribute category : categories) {
                            getCategorys.add(category.getCategory().getId());
                        }
                    }
                } catch (BusinessException ex) {
                    ex.printStackTrace();

                }
            }


            for (Long getCategory : getCategorys) {

                try {
                    stockItems.add(app.sales.ServiceLocator.getReportService2().getContactProfile(getCategory, true));
                } catch (final BusinessException ex) {
                    // A failure fetching any category profile ends the method before the
                    // PopupWindow is created, so nothing is shown.
                    return;
                }

            }

            if (!stockItems.isEmpty()) {


                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

                // The list starts with whatever items holds from earlier calls; the spinner
                // listener replaces it once a category is selected.
                adapter = new NorriLiaSummaryAdapter(items);
                list_product_pack.setLayoutManager(linearLayoutManager);

                list_product_pack.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
                list_product_pack.setAdapter(adapter);

                SpinnerAdapter2<String> spinnerAdapterContact = new SpinnerAdapter2<>(popupView.getContext(), R.layout.spinner_list_item_matbua_selection_matches, extractNames(stockItems));
                spinnerAdapterContact.setDropDownViewResource(R.layout.spinner_dropdown_item);
                filter_spinner_produt_pack.setAdapter(spinnerAdapterContact);
                filter_spinner_produt_pack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // selectedOption must be set here because refreshItems and showFilterPopup
                        // read it later; position indexes stockItems because extractNames keeps
                        // its order.
                        selectedOption = stockItems.get(position);

                        items = collectItems(mActivity, stockItems.get(position), list, isPriceChanged);

                        adapter = new NorriLiaSummaryAdapter(items);
                        list_product_pack.setAdapter(adapter);

                        // Picking another category drops any filter, so the icon goes back to the
                        // plain one.
                        Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.dropdown2);
                        // Set the drawable to the right compound drawable
                        filter_celluar_telNo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Preselects the first active category. The spinner then reports that choice to
                // the listener above, which fills the list; if no category is active, the spinner
                // keeps its first entry.
                for (int i = 0; i < stockItems.size(); i++) {
                    if (stockItems.get(i).isActive()) {
                        filter_spinner_produt_pack.setSelection(i);
                        break;
                    }
                }


                filter_celluar_telNo.setOnClickListener(view -> showFilterPopup(mActivity, list, isPriceChanged, filter_celluar_telNo, list_product_pack, view));


            } else {
                // No tagged categories were found, so the list, spinner and filter controls are
                // hidden and only the message is shown. The outer else does the same for a null or
                // empty list.
                filter_spinner_produt_pack.setVisibility(View.GONE);
                list_product_pack.setVisibility(View.GONE);
                filter_spinner_produt_pack_llayout.setVisibility(View.GONE);
                txt_filter_spinner_produt_pack.setVisibility(View.GONE);
                filter_celluar_telNo.setVisibility(View.GONE);
                txtmsg_filter_spinner_produt_pack.setVisibility(View.VISIBLE);

            }

        } else {
            filter_spinner_produt_pack.setVisibility(View.GONE);
            list_product_pack.setVisibility(View.GONE);
            filter_spinner_produt_pack_llayout.setVisibility(View.GONE);
            txt_filter_spinner_produt_pack.setVisibility(View.GONE);
            filter_celluar_telNo.setVisibility(View.GONE);
            txtmsg_filter_spinner_produt_pack.setVisibility(View.VISIBLE);
        }

        // Passing true makes the popup focusable, so it takes input and a tap outside dismisses
        // it. It is anchored below the crp_popup view of the activity, not inside popupView.
        PopupWindow mPopupMatches = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ImageView crp_popup = mActivity.findViewById(R.id.crp_popup);

        mPopupMatches.setElevation(20.0f);
        mPopupMatches.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.rounded_rect_black));
        mPopupMatches.showAsDropDown(crp_popup, 28, 0, Gravity.BOTTOM);


    }

    /**
     * Receives the ids the user ticked in ItemSelectionDialog; showFilterPopup passes them on to
     * refreshItems.
     */
    interface SelectionCallback {
        void onSelected(Set<Long> selectedIds);
    }

}
