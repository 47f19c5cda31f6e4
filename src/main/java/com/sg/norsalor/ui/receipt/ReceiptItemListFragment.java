/*
 * Shows a searchable, filterable list of receipt items for a date range. Every refresh goes
 * through reloadItems. It picks item types from the active StatusFlagFilter and queries
 * InventoryService either across the whole range or for one enrollment chosen in the date spinner.
 * It keeps items whose currency and notes contain every search word, combines matching items,
 * narrows them by the customer spinner and hands the list to ReceiptItemAdapter. The spinners,
 * search view, voice input, filter dialog and date range view each set shared fields (dateMode,
 * selectedCustomerId, selectedCustomer, searchText, filter) and then call reloadItems before
 * updateTotals, because the totals read the reloaded list.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Enrollment;
import app.model2.Invoice;
import app.model2.NamedEntry;
import app.model2.Order2;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import app.invoice.filter.StatusFlagFilter;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;

import app.daterange.DateRangeFilterView;
import app.daterange.DateRangeListener;

import app.sales.ServiceLocator;

import app.service.CatalogService;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.StockService;

import app.ui.numeric.SpinnerAdapter2;

import collections.CollectionUtils;

import showcase.GuideConfig;
import showcase.GuideHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives applied or cleared filters from the dialog, range changes from the date range view,
 * clicks on the filter label and row actions from the adapter.
 */
public class ReceiptItemListFragment extends BaseFragment implements ReceiptItemsFilterDialog.FilterDialogListener,
        DateRangeListener, View.OnClickListener, ReceiptItemAdapter.ItemActionListener {

    private final StockService baseInfoService = ServiceLocator.getStockService();
    private final InventoryService receiptService = ServiceLocator.getInventoryService();
    /**
     * reloadItems replaces this list, and mergeDuplicateItems and filterByCustomer then rewrite or
     * reassign it; the adapter gets whichever list results.
     */
    private List<Invoice> receiptItems = new ArrayList<>();
    protected DocumentService2 receiptQueryService = ServiceLocator.getDocumentService();
    /**
     * Ties the speech recognizer's answer back to this fragment in onActivityResult.
     */
    private final int speechRequestCode = 100;
    private SearchView searchView;
    /**
     * Text waiting to be put into the search view the next time the options menu is built; it
     * comes from speech results or from searchText on a configuration change and is cleared once
     * applied.
     */
    private String voiceQuery;
    /**
     * Null means no filter is active: reloadItems then asks for all three item types and the
     * filter bar is hidden.
     */
    private StatusFlagFilter filter;
    private TextView itemCountText;
    private TextView totalText;
    private DmSpinner dateSpinner;
    private DmSpinner customerSpinner;
    /**
     * Tour id read in onActivityCreated; setupDateSpinner preselects the enrollment with this id.
     */
    protected Long currentCustomerId;
    /**
     * Enrollment id passed to listRouteSummaries; it is null while the date spinner is on either
     * of its first two entries.
     */
    protected Long selectedCustomerId;
    private final CatalogService customerService = ServiceLocator.getCatalogService();
    private List<Order2> customers;
    /**
     * Sentinel id given to the last customer spinner entry; when that entry is selected,
     * filterByCustomer keeps only items whose delivery address is null.
     */
    private final long allCustomersId = -1L;
    /**
     * Stays null until the customer spinner reports a selection; while it is null, no customer
     * filtering runs and updateTotals leaves the sum blank.
     */
    private Order2 selectedCustomer = null;
    /**
     * 1 lists the whole date range, 2 is the today entry, 3 is one enrollment from the date
     * spinner; reloadItems only tells 1 apart from the rest.
     */
    protected int dateMode;
    protected String searchText;
    protected DateRangeFilterView dateRange;
    protected List<String> spinnerItems;
    private RecyclerView recyclerView;
    private ReceiptItemAdapter adapter;
    private View totalContainer;
    private TextView filterLabel;
    private ImageButton filterIconButton;
    private MenuItem searchMenuItem;
    /**
     * Sentinel id given to the first customer spinner entry; filterByCustomer returns without
     * removing anything when it is selected.
     */
    private final long noCustomerId = -2L;
    private View summaryButtonView;
    private View dateHeaderView;
    private View customerHeaderView;
    private View amountHeaderView;
    private View typeHeaderView;
    private View numberHeaderView;
    private View filterButtonView;

    /**
     * Combines matching items into one, summing their amounts; matches with a different
     * address id are reset to zero.
     */
    private void mergeDuplicateItems() {
        List<Invoice> merged = new ArrayList<>();
        for (Invoice item : receiptItems) {
            // Each item is matched only against items already kept, so the first of each group
            // keeps its place and absorbs the later ones.
            Invoice existing = findMatchingItem(item, merged);
            if (existing == null) {
                merged.add(item);
                // The delivery address marks the group as tied to one address; filterByCustomer
                // reads this field.
                item.setDeliveryAddress(item.getAddress());
            } else if (existing.getDeliveryAddress() != null
                    && existing.getAddress().getId() == item.getAddress().getId()) {
                // Same address as the kept item: both type strings are read as decimals and
                // summed, so "10" and "20" become "30".
                existing.setType(String.valueOf(new BigDecimal(item.getType()).add(new BigDecimal(existing.getType()))));
                existing.setDeliveryAddress(existing.getAddress());
            } else {
                // Different address, or a group already marked mixed: the amount becomes 0 and the
                // delivery address is cleared. It stays null, so later matches land here too: 10
                // at address 5, then 4 at address 7, then 1 at address 5 ends as 0 with no
                // delivery address.
                existing.setType(String.valueOf(0));
                existing.setDeliveryAddress(null);
            }
        }
        // Refills the same list object instead of assigning a new one.
        receiptItems.clear();
        receiptItems.addAll(merged);
    }

    /**
     * Lowercases with the default locale and then applies the same Persian character and digit
     * normalization that onQueryTextChange applies to searchText, so both sides compare in one
     * form; null is returned as null.
     */
    private String normalizeForSearch(String text) {
        if (text == null) return null;
        return AppUtils.toEnglishDigits(AppUtils.normalizePersianChars(text.toLowerCase(Locale.getDefault())));
    }

    /**
     * Two nulls count as equal; a null and a non-null do not.
     */
    private boolean equalsNullable(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Must run after mergeDuplicateItems, because it reads the delivery addresses that method
     * sets.
     */
    private void filterByCustomer() {
        if (selectedCustomer != null) {
            // First spinner entry: the list is left as it is.
            if (selectedCustomer.getId() == noCustomerId) {
                return;
            }
            // Last spinner entry: keeps only items that were marked mixed or had no delivery
            // address.
            if (selectedCustomer.getId() == allCustomersId) {
                List<Invoice> filtered = new ArrayList<>();
                for (Invoice item : receiptItems) {
                    if (item.getDeliveryAddress() == null) {
                        filtered.add(item);
                    }
                }
                receiptItems = filtered;
            } else {
                // Any real customer: keeps items whose delivery address id equals the selected
                // entry's id.
                List<Invoice> filtered = new ArrayList<>();
                for (Invoice item : receiptItems) {
                    if (item.getDeliveryAddress() != null
                            && item.getDeliveryAddress().getId() == selectedCustomer.getId()) {
                        filtered.add(item);
                    }
                }
                receiptItems = filtered;
            }
        }
    }

    /**
     * Returns the first candidate with the same total and the same contact sort key that also
     * agrees on the fields that key requires, or null if none does.
     */
    private Invoice findMatchingItem(Invoice item, List<Invoice> items) {
        Invoice current = null;
        for (Invoice candidate : items) {
            // The total must match for every kind.
            if (!item.getTotal().equals(candidate.getTotal())) {
                continue;
            }
            final String sortKey = candidate.getContact().getSortKey();
            // A null sort key on the candidate throws NullPointerException in this string switch;
            // keys other than "1" to "4" never match.
            switch (sortKey) {
                // Kind "1" matches on total and kind alone.
                case "1": {
                    String typeKey = item.getContact().getSortKey();
                    if (typeKey.equals("1")) {
                        current = candidate;
                        return current;
                    }
                    break;
                }
                case "3": {
                    String typeKey = item.getContact().getSortKey();
                    if (typeKey.equals("3")) {
                        // Kind "3" needs all six fields to agree, with two nulls counted as equal.
                        if (equalsNullable(item.getNumber(), candidate.getNumber())
                                && equalsNullable(item.getReference(), candidate.getReference())
                                && equalsNullable(item.getStatus(), candidate.getStatus())
                                && equalsNullable(item.getShippingNote(), candidate.getShippingNote())
                                && equalsNullable(item.getTrackingNumber(), candidate.getTrackingNumber())
                                && equalsNullable(item.getBillingNote(), candidate.getBillingNote())) {
                            current = candidate;
                            return current;
                        }
                    }
                    break;
                }
                case "2": {
                    String typeKey = item.getContact().getSortKey();
                    if (typeKey.equals("2")) {
                        // Kind "2" needs the same number as well.
                        if (equalsNullable(item.getNumber(), candidate.getNumber())) {
                            current = candidate;
                            return current;
                        }
                    }
                    break;
                }
                case "4": {
                    String typeKey = item.getContact().getSortKey();
                    if (typeKey.equals("4")) {
                        // Kind "4" compares the numbers of the two items' shipments, so both
                        // shipments must be non-null.
                        if (equalsNullable(item.getShipment().getNumber(), candidate.getShipment().getNumber())) {
                            current = candidate;
                            return current;
                        }
                    }
                    break;
                }
            }
        }
        return current;
    }

    /**
     * Adds the type string of every shown item as a decimal; a non-numeric string throws
     * NumberFormatException. For example, "30" and "0" give 30.
     */
    private BigDecimal sumAmounts() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Invoice item : receiptItems) {
            sum = sum.add(new BigDecimal(item.getType()));
        }
        return sum;
    }

    /**
     * Tapping the magnifier in the search view starts speech input instead of a text search.
     */
    private void onSearchIconClick(View view) {
        startVoiceRecognition();
    }

    /**
     * The icon in the filter bar removes the filter rather than editing it.
     */
    private void onFilterClick(View view) {
        onFilterCleared();
    }

    private void reloadItems() {
        try {
            // Returns if onCreateView has not yet bound the list; the adapter is created in that
            // same method.
            if (recyclerView == null) {
                return;
            }
            // Looks up the three item types under RECEIPT_ITEM_TYPE; the filter flags decide which
            // of them are sent to the query.
            NamedEntry systemItem = baseInfoService.findAddress(
                    "RECEIPT_ITEM_TYPE", "1");
            NamedEntry userItem = baseInfoService.findAddress("RECEIPT_ITEM_TYPE",
                    "2");
            NamedEntry allItem = baseInfoService.findAddress("RECEIPT_ITEM_TYPE",
                    "3");
            List<NamedEntry> flagItemsList = new ArrayList<>();
            // A filter with every flag off sends an empty type list.
            if (filter != null) {
                if (filter.getFlagOne()) {
                    flagItemsList.add(systemItem);
                }
                if (filter.getFlagTwo()) {
                    flagItemsList.add(userItem);
                }
                if (filter.getFlagThree()) {
                    flagItemsList.add(allItem);
                }
            } else {
                flagItemsList.add(systemItem);
                flagItemsList.add(userItem);
                flagItemsList.add(allItem);
            }
            // With no search text there are no words, so every item passes the search check.
            String[] searchWords = new String[0];
            if (searchText != null) {
                // "ab  cd" splits into [ab, cd]; an empty text gives one empty word, which every
                // string contains.
                searchWords = searchText.split("\\s+");
            }
            // Mode 1 queries zone summaries for the whole range; modes 2 and 3 query route
            // summaries for selectedCustomerId, which is null in mode 2.
            List<Invoice> addList = dateMode == 1
                    ? receiptService.listSummariesForZones(dateRange.getStartDate(),
                            dateRange.getEndDate(), flagItemsList)
                    : receiptService.listRouteSummaries(selectedCustomerId,
                            dateRange.getStartDate(), dateRange.getEndDate(),
                            flagItemsList);
            receiptItems = new ArrayList<>();
            for (Invoice item : addList) {
                Long total = item.getTotal();
                String currency = normalizeForSearch(item.getCurrency());
                String notes = normalizeForSearch(item.getNotes());
                boolean allMatch = true;
                for (String s : searchWords) {
                    // An item passes only if each word occurs in its normalized currency or notes;
                    // a single missing word rejects it.
                    if (!currency.contains(s) && !notes.contains(s)) {
                        allMatch = false;
                        break;
                    }
                }
                if (allMatch) {
                    boolean added = false;
                    for (Invoice existingItem : receiptItems) {
                        // An item equal to a kept one with the same total is folded into it, and
                        // the types are summed through double, so "10" plus "5" becomes "15.0".
                        if (total.equals(existingItem.getTotal()) && item.equals(existingItem)) {
                            existingItem.setType(Double.toString(new BigDecimal(existingItem.getType())
                                    .add(new BigDecimal(item.getType())).doubleValue()));
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        receiptItems.add(item);
                    }
                }
            }
            // The order matters: mergeDuplicateItems sets the delivery addresses that
            // filterByCustomer reads.
            mergeDuplicateItems();
            filterByCustomer();
            adapter.setItems(receiptItems);
            adapter.notifyDataSetChanged();
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
        }
    }

    private void setupCustomerSpinner() {
        // Loads the customer entries for the current sales office. The display titles and the
        // customers list are kept at matching positions, so the listener can index customers by
        // spinner position.
        customers = customerService
                .listSalesOfficeCurrencies(SessionManager.getInstance().getCurrentSalesOfficeId());
        List<String> display = CollectionUtils.toStringList(customers);
        String allCustomersTitle = getString(R.string.CommonFilterAll);
        // Position 0 shows the "all" title and pairs with an entry carrying noCustomerId, which
        // filterByCustomer treats as no filtering.
        display.add(0, allCustomersTitle);
        Order2 allcustomers = new Order2();
        allcustomers.setFirstId(noCustomerId);
        customers.add(0, allcustomers);

        String noCustomerTitle = getString(R.string.receipt_items_without_customer);
        // The last position shows the "without customer" title and pairs with an entry carrying
        // allCustomersId, which keeps only items without a delivery address.
        display.add(noCustomerTitle);
        Order2 noCustomer = new Order2();
        noCustomer.setFirstId(allCustomersId);
        customers.add(noCustomer);

        ArrayAdapter<String> adapter = new SpinnerAdapter2<>(
                getActivity(), R.layout.text_box_spinner, display);
        adapter.setDropDownViewResource(R.layout.text_box_spinner);
        customerSpinner.setAdapter(adapter);
        customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting any entry makes selectedCustomer non-null, which also turns on the sum
                // in updateTotals.
                selectedCustomer = customers.get(position);
                reloadItems();
                updateTotals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Hides the bar when no filter is active. Otherwise it shows the filter's description; the
     * label opens the dialog through onClick and the icon clears the filter.
     */
    private void updateFilterBar() {
        if (filter == null) {
            totalContainer.setVisibility(View.GONE);
        } else {
            totalContainer.setVisibility(View.VISIBLE);
            filterLabel.setText(filter.describe(getActivity()));
            filterLabel.setOnClickListener(this);
            filterIconButton.setOnClickListener(v -> onFilterClick(v));
        }
    }

    /**
     * Walks the user through the list controls when there are items to show.
     */
    private void showGuide() {
        // Each step is anchored to a view bound in onCreateView; the search item, date header and
        // date spinner are checked for null, and the other views are passed as they are.
        if (hasItems()) {
            Guide guide = new Guide(getActivity(), true);
            View searchItemView = getCachedView(R.id.action_search);
            if (searchItemView != null) {
                GuideHelper.showSequence(guide, searchItemView, R.string.guide_receipt_items_search,
                        new GuideConfig.Builder().setGuideId("sales doc option menu item search").setShape(0).build());
            }
            if (dateHeaderView != null) {
                GuideHelper.showSimple(guide, dateHeaderView, R.string.guide_receipt_items_date);
            }
            GuideHelper.showSimple(guide, customerHeaderView, R.string.guide_receipt_items_customer);
            if (dateSpinner != null) {
                GuideHelper.showSimple(guide, dateSpinner, R.string.guide_receipt_items_date_filter);
            }
            GuideHelper.showSimple(guide, amountHeaderView, R.string.guide_receipt_items_amount);
            GuideHelper.showSimple(guide, typeHeaderView, R.string.guide_receipt_items_type);
            GuideHelper.showSimple(guide, numberHeaderView, R.string.guide_receipt_items_number);
            // filterButtonView holds the view bound from sum_button and summaryButtonView the one
            // from filter_button, as set in onCreateView.
            GuideHelper.showSequence(guide, filterButtonView, R.string.guide_receipt_items_sum,
                    new GuideConfig.Builder().setShape(0).build());
            GuideHelper.showSequence(guide, summaryButtonView, R.string.guide_receipt_items_filter,
                    new GuideConfig.Builder().setShape(0).build());
            // The steps queued above run in order once the guide starts.
            guide.start();
        }
    }

    private void showFilterDialog() {
        ReceiptItemsFilterDialog filterDialog = new ReceiptItemsFilterDialog(this);
        // With no active filter, the dialog opens with all three flags set. That filter is stored
        // in the field before the user applies anything.
        if (filter == null) {
            filter = new StatusFlagFilter();
            filter.setFlagOne(true);
            filter.setFlagTwo(true);
            filter.setFlagThree(true);
        }
        filterDialog.showWithFilter(requireActivity().getSupportFragmentManager(), filter);
    }

    private void startVoiceRecognition() {
        // Asks the system recognizer for free-form speech in the language string lang_fa; the
        // answer arrives in onActivityResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_hint));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.lang_fa));
        startActivityForResult(intent, speechRequestCode);
    }

    private void openDetail(Invoice item) {
        // Passes the date range and the item's fields under the keys the detail screen reads: the
        // address goes under RECEIPT_CURRENCY and the total under CUSTOMER_ID.
        Intent intent = new Intent(getActivity(), DetailedReceiptItemListActivity.class);
        intent.putExtra("FROM_DATE", dateRange.getStartDate());
        intent.putExtra("TO_DATE", dateRange.getEndDate());
        intent.putExtra("RECEIPT_CURRENCY", item.getAddress());
        intent.putExtra("CUSTOMER_ID", item.getTotal());
        intent.putExtra("RECEIPT_ITEM_ID", item.getId());
        requireActivity().startActivity(intent);
    }

    @Override
    public void onRangeChanged() {
        // The date spinner is rebuilt first, because its enrollment entries depend on the new
        // range.
        setupDateSpinner();
        reloadItems();
        updateTotals();
    }

    @Override
    public void onItemAction(Invoice item) {
        openDetail(item);
    }

    @Override
    public int getTitleRes() {
        return R.string.receipt_items;
    }

    @Override
    public void onToolbarAttached(Toolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // The guide runs here because the toolbar must exist for the search item view to be found.
        showGuide();
    }

    /**
     * Refreshes the results whenever the filter is cleared.
     */

    @Override
    public void onFilterCleared() {
        // Does the same as onFilterApplied with a null filter, and ends by rebuilding the menu so
        // the filter icon is redrawn.
        filter = null;
        reloadItems();
        updateTotals();
        updateFilterBar();
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Reports whether the list currently has any receipt items.
     */
    protected boolean hasItems() {
        return receiptItems != null && !receiptItems.isEmpty();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current tour id is both the enrollment to preselect and the initial query id.
        currentCustomerId = receiptQueryService.getCurrentTourId();
        selectedCustomerId = currentCustomerId;
        // Setting mode 3 before setupDateSpinner means that, if no enrollment matches the tour,
        // the fallback chooses mode 1 rather than the today entry.
        dateMode = 3;
        setupDateSpinner();
        // Both spinners were bound in onCreateView, which runs before this callback.
        setupCustomerSpinner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!results.isEmpty()) {
                // Only the first recognition result is kept; it goes into the search view the next
                // time onCreateOptionsMenu runs.
                voiceQuery = results.get(0);
            }
        }
    }

    /**
     * Handles clicks on the active-filter label.
     */

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filter_label) {
            showFilterDialog();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the typed search so onCreateOptionsMenu can put it back into the rebuilt search
        // view.
        voiceQuery = searchText;
    }

    /**
     * Enables the options menu for this fragment.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.receipt_item_list, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.VISIBLE);
        // The magnifier is made visible and wired to speech input.
        searchIcon.setOnClickListener(v -> onSearchIconClick(v));

        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        UiHelper.styleSearchView(searchView);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                // Other toolbar items are hidden while the search is expanded and shown again when
                // it collapses.
                UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem, true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem, false);
                searchView.requestFocus();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because each change of text already reloads the
                // list.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Normalized the same way as the item fields in normalizeForSearch, so the
                // contains checks in reloadItems compare like with like.
                searchText = AppUtils.normalizePersianChars(newText.toLowerCase(Locale.getDefault()));
                searchText = AppUtils.toEnglishDigits(searchText);
                reloadItems();
                updateTotals();
                return true;
            }
        });

        // Restores pending text from voice input or a configuration change. Setting the query
        // fires onQueryTextChange, which reloads the list, and the text is then cleared so it is
        // applied only once.
        if (voiceQuery != null && !voiceQuery.isEmpty()) {
            searchMenuItem.expandActionView();
            searchView.setQuery(voiceQuery, true);

            voiceQuery = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receipt_items_list, container, false);
        // The date range view reports changes to this fragment through onRangeChanged.
        dateRange = new DateRangeFilterView(this, v, this, true);
        dateSpinner = v.findViewById(R.id.dateSpinner);
        customerSpinner = v.findViewById(R.id.customerSpinner);
        itemCountText = v.findViewById(R.id.receipt_items_count_text);
        totalText = v.findViewById(R.id.receipt_items_total_text);
        totalContainer = v.findViewById(R.id.bottomActionButtonsContainer);
        filterLabel = v.findViewById(R.id.filter_label);
        filterIconButton = v.findViewById(R.id.filter_icon_button);
        dateHeaderView = v.findViewById(R.id.date_header);
        customerHeaderView = v.findViewById(R.id.customer_header);
        amountHeaderView = v.findViewById(R.id.amount_header);
        typeHeaderView = v.findViewById(R.id.type_header);
        numberHeaderView = v.findViewById(R.id.number_header);
        filterButtonView = v.findViewById(R.id.sum_button);
        summaryButtonView = v.findViewById(R.id.filter_button);

        recyclerView = v.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter sends row actions back through onItemAction, which opens the detail screen.
        adapter = new ReceiptItemAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        return v;
    }

    /**
     * Opens the filter dialog from the toolbar filter action.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_filter) {
            return super.onOptionsItemSelected(item);
        }
        showFilterDialog();
        // Rebuilds the menu at once; showFilterDialog has just made filter non-null, so the filled
        // icon appears.
        requireActivity().invalidateOptionsMenu();
        return true;
    }

    /**
     * Shows a filled filter icon while a filter is active.
     */

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem actionFilter = menu.findItem(R.id.action_filter);

        if (filter != null) {
            actionFilter.setIcon(R.drawable.ic_filter_fill);
        } else {

            // With no filter, the resource id stored in the toolbarIconColor theme attribute is
            // loaded as a drawable; -1 is used when the attribute holds no resource.
            int toolbarIconColorAttr = R.attr.toolbarIconColor;
            TypedArray typedArray = requireActivity().obtainStyledAttributes(
                    new int[] { toolbarIconColorAttr });
            int toolbarIconColorResId = typedArray.getResourceId(0, -1);
            Drawable drawable = AppCompatResources.getDrawable(requireContext(),
                    toolbarIconColorResId);
            typedArray.recycle();
            actionFilter.setIcon(drawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the fragment runs a fresh query.
        reloadItems();
        updateTotals();
    }

    protected void setupDateSpinner() {
        Resources resources = getResources();
        String all = resources.getString(R.string.CommonFilterAll);
        String today = resources.getString(R.string.DocumentsToday);
        String visitPattern = resources.getString(R.string.DocumentsVisit);
        dateSpinner.setSaveSelectedItem(false);
        spinnerItems = new ArrayList<>();
        // Positions 0 (all) and 1 (today) are fixed; enrollments follow from position 2 in the
        // order the service returns them.
        spinnerItems.add(all);
        spinnerItems.add(today);
        List<Enrollment> enrollments = new ArrayList<>();
        try {
            // Enrollments are listed only when the start is strictly before the end; otherwise
            // only the two fixed entries appear.
            if (dateRange.getStartDate().before(dateRange.getEndDate())) {
                long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
                enrollments = new ArrayList<>(receiptQueryService.listDocumentHeadersBetween(salesOfficeId,
                        dateRange.getStartDate(),
                        dateRange.getEndDate()));
                for (Enrollment e : enrollments) {
                    // Each entry is the visit pattern filled with the enrollment's name and its
                    // creation date and time.
                    spinnerItems.add(String.format(visitPattern, e.getName(),
                            DateTimeUtils.formatDate(e.getCreatedDate()),
                            DateTimeUtils.formatTime(e.getCreatedDate().getTime())));
                }
            }
            SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(
                    getActivity(), R.layout.text_box_spinner,
                    spinnerItems);
            int[] attrs = new int[] { R.attr.background };
            TypedArray typedArray = requireActivity().obtainStyledAttributes(attrs);
            // The text color comes from the theme's background attribute, or 0 if it is missing.
            int textBoxBackground = typedArray.getColor(0, 0);
            typedArray.recycle();
            adapter.setTextColor(textBoxBackground);
            adapter.setPadding(0, 0, 30, 0);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            dateSpinner.setAdapter(adapter);

            boolean found = false;
            for (int i = 0; i < enrollments.size(); i++) {
                Enrollment e = enrollments.get(i);
                Long id = e.getId();
                // Preselects the enrollment whose id equals the current tour. For example, the
                // enrollment at index 1 goes to position 3 and sets mode 3.
                if (id.equals(currentCustomerId)) {
                    dateSpinner.setSelection(i + 2);
                    dateMode = 3;
                    found = true;
                    break;
                }
            }
            // Without a match, mode 2 keeps the today entry; any other mode falls back to mode 1
            // and the first entry.
            if (!found) {
                if (dateMode == 2) {
                    dateSpinner.setSelection(1);
                } else {
                    dateMode = 1;
                    dateSpinner.setSelection(0);
                }
            }
            // A final copy for the listener, whose positions from 2 onward index back into this
            // list.
            List<Enrollment> finalEnrollments = enrollments;
            dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        dateMode = 1;
                        selectedCustomerId = null;
                    } else if (position == 1) {
                        dateMode = 2;
                        selectedCustomerId = null;
                    } else {
                        dateMode = 3;
                        // Position 3, for example, selects the enrollment at index 1.
                        selectedCustomerId = finalEnrollments.get(position - 2).getId();
                    }
                    reloadItems();
                    updateTotals();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
        }
    }

    /**
     * Shows the item count and, when a customer is selected, the total amount.
     */

    public void updateTotals() {
        // The count is always shown; the sum appears only after a customer entry has been
        // selected.
        itemCountText.setText(String.valueOf(receiptItems.size()));
        if (selectedCustomer != null) {
            totalText.setText(AppUtils.formatDecimal(String.valueOf(sumAmounts())));
        } else {
            totalText.setText("");
        }
    }

    /**
     * Stores the chosen filter and refreshes the list.
     */

    @Override
    public void onFilterApplied(StatusFlagFilter appliedFilter) {
        filter = appliedFilter;
        reloadItems();
        updateTotals();
        updateFilterBar();
        // Rebuilds the menu so onPrepareOptionsMenu shows the filled filter icon.
        requireActivity().invalidateOptionsMenu();
    }
}
