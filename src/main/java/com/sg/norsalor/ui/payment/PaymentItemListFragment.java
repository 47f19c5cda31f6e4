/*
 * Lists summary rows (Order3) for a date range in a RecyclerView, narrowed by an invoice-header
 * spinner, a customer spinner and a free-text or voice search, and shows their count and summed
 * amount. loadPaymentItems does the work: it queries OrderService by period when filterMode is 1,
 * otherwise by customerId. It then drops rows that miss a search term, merges duplicate rows by
 * adding their numeric getType() strings, filters by selectedCustomer and installs a fresh
 * SaleListAdapter. Every trigger (date range change, either spinner, each query keystroke,
 * onResume) calls loadPaymentItems and then updateTotals. The state they share is filterMode,
 * customerId, searchText and selectedCustomer. Tapping a row opens DetailedPaymentItemListActivity
 * for that row and the current range.
 */
package com.sg.norsalor.ui.payment;

import app.model2.Enrollment;
import app.model2.Order2;
import app.model2.Order3;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import collections.CollectionUtils;

import app.ui.helpers.UiHelper;

import app.ui.numeric.SpinnerAdapter2;

import app.daterange.DateRangeFilterView;
import app.daterange.DateRangeListener;

import app.sales.ServiceLocator;

import app.service.CatalogService;
import app.service.DocumentService2;
import app.service.OrderService;

import showcase.GuideConfig;
import showcase.GuideHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseFragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentItemListFragment extends BaseFragment implements DateRangeListener, SaleListAdapter.SaleSelectListener {
    private DmSpinner customerSpinner;
    private DmSpinner invoiceSpinner;
    private RecyclerView recyclerView;

    /**
     * Services are fetched from ServiceLocator when the fragment instance is constructed, before
     * any lifecycle callback.
     */
    private final OrderService paymentService = ServiceLocator.getOrderService();
    private final DocumentService2 invoiceService = ServiceLocator.getDocumentService();

    /**
     * Rows currently shown; rebuilt by loadPaymentItems, possibly replaced by filterByCustomer,
     * and read by updateTotals and hasItems.
     */
    private List<Order3> paymentItems = new ArrayList<>();

    private TextView countView;

    private TextView totalAmountView;

    /**
     * 1 loads every summary in the date range; any other value (the code uses 3) loads by
     * customerId.
     */
    private int filterMode;

    /**
     * Holds the id of the chosen invoice header (or the current tour id at start) passed to
     * listSalesSummaries; set to null when "select all" is picked.
     */
    private Long customerId;

    /**
     * Taken from getCurrentTourId in onActivityCreated; setupInvoiceSpinner selects the header
     * with this id when it is in range.
     */
    private Long preselectedInvoiceId;

    private DateRangeFilterView dateRange;

    private View dateFilterView;

    private View customerFilterView;

    private View invoiceFilterView;

    private View searchFilterView;

    private View spinnerFilterView;

    private View optionsView;

    private View voiceSearchView;

    /**
     * Lowercased, normalized query text; null until the first text change, in which case
     * loadPaymentItems applies no search.
     */
    private String searchText;

    /**
     * Keep track of query typed before configuration change (rotation).
     */
    private String pendingSearchQuery;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    private final CatalogService customerService = ServiceLocator.getCatalogService();

    /**
     * Sentinel ids for the synthetic spinner entries built in setupCustomerSpinner: -2 for "select
     * all" at position 0, -1 for "no customer" at the end; filterByCustomer checks the selection
     * against them.
     */
    private final long noCustomerId = -1;
    private final long allCustomersId = -2;

    /**
     * Stays null until the customer spinner reports a selection, and null skips customer
     * filtering.
     */
    private Order2 selectedCustomer = null;
    /**
     * Kept index-aligned with the customer spinner's names, so a spinner position is also an index
     * here.
     */
    private List<Order2> customers;

    /**
     * Walks paymentItems in order and keeps the first row of each group that findDuplicateItem
     * matches, adding each later match's amount into that kept row. Example: matching rows with
     * "10.0" and "5.5" become one row with "15.5". Amounts are strings parsed as doubles, so a
     * non-numeric value throws NumberFormatException.
     */
    private void mergeDuplicateItems() {
        List<Order3> mergedItems = new ArrayList<>();
        for (Order3 payItem : paymentItems) {
            Order3 existingItem = findDuplicateItem(payItem, mergedItems);
            if (existingItem == null) {
                mergedItems.add(payItem);
            } else {
                existingItem.setType(String.valueOf(
                        Double.parseDouble(payItem.getType()) + Double.parseDouble(existingItem.getType())));
            }

        }
        // Contents are replaced in place, so the list object itself is kept.
        paymentItems.clear();
        paymentItems.addAll(mergedItems);
    }

    /**
     * Two nulls count as equal, null against non-null does not, and otherwise first.equals(second)
     * decides.
     */
    private boolean equalsNullSafe(Object first, Object second) {
        if (first == null) {
            return second == null;
        } else {
            return first.equals(second);
        }
    }

    /**
     * Does nothing when no customer has been picked or "select all" is chosen. "No customer" keeps
     * rows whose getAddress() is null. Any other choice keeps rows whose address id equals the
     * selected id. Example: selected id 7 keeps a row with address id 7 and drops rows with id 8
     * or no address. A new list is assigned, unlike mergeDuplicateItems.
     */
    private void filterByCustomer() {
        if (selectedCustomer == null || selectedCustomer.getId() == allCustomersId) {
            return;
        }
        List<Order3> filteredItems = new ArrayList<>();
        if (selectedCustomer.getId() == noCustomerId) {
            for (Order3 payItem : paymentItems) {
                if (payItem.getAddress() == null)
                    filteredItems.add(payItem);
            }
        } else {
            for (Order3 payItem : paymentItems) {
                if (payItem.getAddress() != null && Objects.equals(payItem.getAddress().getId(), selectedCustomer.getId()))
                    filteredItems.add(payItem);
            }
        }
        paymentItems = filteredItems;
    }

    // Items of the same customer and code "1" always match; codes "2" and "3" also compare their details.
    private Order3 findDuplicateItem(Order3 payItem, List<Order3> anotherList) {

        // The first earlier row that matches is returned, so later duplicates all fold into one
        // row. Contact codes other than "1", "2" and "3" never match.
        for (Order3 anotherPayItem : anotherList) {
            // getTotal() is compared with equals, so values match only by equal contents.
            if (payItem.getTotal().equals(anotherPayItem.getTotal())) {
                if (anotherPayItem.getContact().getCode().equals("1")) {
                    if (payItem.getContact().getCode().equals("1"))
                        return anotherPayItem;
                } else if (anotherPayItem.getContact().getCode().equals("2")) {
                    if (payItem.getContact().getCode().equals("2")) {
                        if ((equalsNullSafe(payItem.getNumber(), anotherPayItem.getNumber())))
                            return anotherPayItem;
                    }
                } else if (anotherPayItem.getContact().getCode().equals("3")) {
                    if (payItem.getContact().getCode().equals("3")) {
                        if ((equalsNullSafe(payItem.getNumber(), anotherPayItem.getNumber())) &&
                                (equalsNullSafe(payItem.getReference(), anotherPayItem.getReference())) &&
                                (equalsNullSafe(payItem.getStatus(), anotherPayItem.getStatus())) &&
                                (equalsNullSafe(payItem.getShippingNote(), anotherPayItem.getShippingNote())) &&
                                (equalsNullSafe(payItem.getBillingNote(), anotherPayItem.getBillingNote())))
                            return anotherPayItem;
                    }
                }
            }
        }
        // No match; mergeDuplicateItems then appends the row as a new entry.
        return null;
    }

    /**
     * Sums each row's getType() parsed as a double; an empty list gives 0.0.
     */
    private double getTotalAmount() {
        double total = 0;
        for (Order3 payItem : paymentItems) {
            total += Double.parseDouble(payItem.getType());
        }
        return total;
    }

    private void onVoiceSearchClick(View view) {
        startVoiceRecognition();
    }

    /**
     * Lowercases with the default locale, then normalizes Persian characters, then converts
     * digits. This is the same order onQueryTextChange applies to searchText, so both sides are
     * compared in one form. Null passes through unchanged.
     */
    private String normalizeForSearch(String text) {
        if (text == null) return null;
        return AppUtils.toEnglishDigits(AppUtils.normalizePersianChars(text.toLowerCase(Locale.getDefault())));
    }

    /**
     * Rebuilds paymentItems from the service and the current filters, then hands them to a new
     * adapter; callers follow it with updateTotals.
     */
    private void loadPaymentItems() {
        try {
            // Returns early before onCreateView has bound the list.
            if (recyclerView == null) return;

            // With no search text the array stays empty, the term loop never runs and every row is
            // kept.
            String[] searchTerms = new String[0];
            if (searchText != null)
                searchTerms = searchText.split("\\s+");

            List<Order3> tmpPaymentItems;
            // filterMode 1 ignores customerId and lists the whole period.
            if (filterMode == 1)
                tmpPaymentItems = paymentService.listSummariesInPeriod(dateRange.getStartDate(), dateRange.getEndDate());
            else tmpPaymentItems = paymentService.listSalesSummaries(customerId,
                    dateRange.getStartDate(), dateRange.getEndDate());

            // A fresh list on each call, so rows from earlier loads never accumulate.
            paymentItems = new ArrayList<>();
            for (Order3 payItem : tmpPaymentItems) {
                Long id = payItem.getTotal();
                String name = normalizeForSearch(payItem.getCurrency());
                String address = normalizeForSearch(payItem.getNotes());

                boolean add = true;
                // Every term must occur in the row's normalized currency text or notes text. A
                // term found in the first is not checked against the second, and the first term
                // found in neither rejects the row. Example: terms "ab" and "cd" keep a row with
                // currency "ab x" and notes "cd y".
                for (String searchTerm : searchTerms) {
                    add = name.contains(searchTerm);
                    if (add) continue;
                    add = address.contains(searchTerm);
                    if (!add) break;
                }
                if (!add) continue;

                // First, exact duplicates are merged: an earlier row with the same getTotal() that
                // is equal() gets this row's amount added to it. mergeDuplicateItems then applies
                // the looser matching.
                boolean found = false;
                for (Order3 item : paymentItems) {
                    if (id.equals(item.getTotal()) && payItem.equals(item)) {
                        item.setType(Double.toString(Double.parseDouble(item.getType()) + Double.parseDouble(payItem.getType())));
                        found = true;
                        break;
                    }

                }
                if (!found)
                    paymentItems.add(payItem);
            }

            // Merging runs before the customer filter, so amounts are summed across all rows
            // before any are dropped.
            mergeDuplicateItems();
            filterByCustomer();
            // The adapter reports taps back through onSaleSelected.
            SaleListAdapter adapter = new SaleListAdapter(paymentItems);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.title_data_not_loaded, e);
        }
    }

    /**
     * Loads entries for the current sales office, then puts "select all" first and "no customer"
     * last in both the names list and customers, keeping positions aligned. Example: three loaded
     * entries give position 0 for all, 1 to 3 for the entries and 4 for no customer.
     */
    private void setupCustomerSpinner() {
        customers = customerService.listSalesOfficeCurrencies(SessionManager.getInstance().
                getCurrentSalesOfficeId());

        List<String> customerNames = CollectionUtils.toStringList(customers);

        customerNames.add(0, getString(R.string.message_select_all));
        Order2 allCustomers = new Order2();
        allCustomers.setFirstId(allCustomersId);
        customers.add(0, allCustomers);

        customerNames.add(getString(R.string.item_no_customer));
        Order2 noCustomer = new Order2();
        noCustomer.setFirstId(noCustomerId);
        customers.add(noCustomer);

        ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<>(getActivity(),
                R.layout.spinner_item,
                customerNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        customerSpinner.setAdapter(spinnerAdapter);
        customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {

                // The position indexes customers directly because both lists were built in step.
                selectedCustomer = customers.get(position);
                loadPaymentItems();
                updateTotals();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shown from onToolbarAttached, and only if rows are already loaded. Each step is queued on
     * one Guide, and show() runs them in the order they were added.
     */
    private void showTutorial() {
        if (!hasItems()) return;

        Guide helper = new Guide(getActivity(), true);

        View menuItem = getCachedView(R.id.action_search);
        // The search step is left out when no view is found for the search action.
        if (menuItem != null) {
            GuideHelper.showSequence(helper, menuItem, R.string.guide_search,
                    new GuideConfig.Builder().setGuideId("sales doc option menu item search")
                            .setShape(0)
                            .build());
        }

        if (dateFilterView != null)
            GuideHelper.showSimple(helper, dateFilterView, R.string.guide_select_date);

        GuideHelper.showSimple(helper, customerFilterView, R.string.guide_select_customer);

        if (invoiceSpinner != null)
            GuideHelper.showSimple(helper, invoiceSpinner, R.string.guide_select_invoice);

        GuideHelper.showSimple(helper, invoiceFilterView, R.string.guide_select_invoice_filter);
        GuideHelper.showSimple(helper, searchFilterView, R.string.guide_select_search_bar);
        GuideHelper.showSimple(helper, spinnerFilterView, R.string.guide_select_customer_dropdown);
        GuideHelper.showSequence(helper, optionsView, R.string.guide_copy_to_clipboard,
                new GuideConfig.Builder().setShape(0).build());
        GuideHelper.showSequence(helper, voiceSearchView, R.string.guide_use_voice_search,
                new GuideConfig.Builder().setShape(0).build());

        helper.show();
    }

    /**
     * Passes the current range, plus the row's getTotal() under CUSTOMER_ID and getId() under
     * PAYMENT_ITEM_ID, to the detail screen.
     */
    private void openDetails(Order3 payItem) {
        Intent intent = new Intent(getActivity(), DetailedPaymentItemListActivity.class);
        intent.putExtra("FROM_DATE", dateRange.getStartDate());
        intent.putExtra("TO_DATE", dateRange.getEndDate());
        intent.putExtra("CUSTOMER_ID", payItem.getTotal());
        intent.putExtra("PAYMENT_ITEM_ID", payItem.getId());
        getActivity().startActivity(intent);
    }

    /**
     * Identifies the speech result in onActivityResult.
     */
    private static final int SPEECH_REQUEST_CODE = 100;

    /**
     * Free-form recognition with a prompt and language taken from resources; the text comes back
     * through onActivityResult.
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.language_code));

        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    /**
     * Invoice headers depend on the range, so the spinner is rebuilt first, which also resets
     * filterMode, before rows and totals are reloaded.
     */
    @Override
    public void onRangeChanged() {
        setupInvoiceSpinner();
        loadPaymentItems();
        updateTotals();
    }

    @Override
    public void onSaleSelected(Order3 sale) {
        openDetails(sale);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_detailed_payment_items;
    }

    @Override
    public void onToolbarAttached(Toolbar toolbar) {
        super.onToolbarAttached(toolbar);

        showTutorial();
    }

    /**
     * Starts filtered by the current tour id in mode 3. setupInvoiceSpinner switches to mode 1 if
     * that id is not among the headers in range. dateRange already exists here because
     * onCreateView runs before onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preselectedInvoiceId = invoiceService.getCurrentTourId();
        customerId = preselectedInvoiceId;
        filterMode = 3;

        setupInvoiceSpinner();
        setupCustomerSpinner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the first recognition result is kept. It is applied only when onCreateOptionsMenu
        // next runs, which expands the search view and submits it.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!results.isEmpty()) {
                pendingSearchQuery = results.get(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Saves the live query so a recreated menu restores it.
        pendingSearchQuery = searchText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_options, menu);

        MenuItem copyItem = menu.findItem(R.id.action_copy);
        // Copying is not offered on this screen.
        copyItem.setVisible(false);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // Reveals the SearchView's own mic button and routes it to startVoiceRecognition.
        ImageView micIcon = searchView.findViewById(R.id.search_voice_btn);
        micIcon.setVisibility(View.VISIBLE);
        micIcon.setOnClickListener(view -> onVoiceSearchClick(view));

        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        UiHelper.styleSearchView(searchView);

        // While search is expanded the other menu items are hidden; collapsing shows them again.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem, true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem, false);
                searchView.requestFocus();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-queries the service and refreshes the totals.
                searchText = AppUtils.normalizePersianChars(newText.toLowerCase(Locale.getDefault()));
                searchText = AppUtils.toEnglishDigits(searchText);
                loadPaymentItems();
                updateTotals();

                return true;
            }
        });

        // Restores a saved or spoken query once: setQuery feeds the text listener, which reloads
        // rows. The value is then cleared so a later menu rebuild does not apply it again.
        if (pendingSearchQuery != null && !pendingSearchQuery.isEmpty()) {
            searchMenuItem.expandActionView();
            searchView.setQuery(pendingSearchQuery, true);
            pendingSearchQuery = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_item_list, container, false);
        // The layout is PaymentFragment's too; its list and cash button (linear_layout) are bound there only.
        view.findViewById(R.id.linear_layout).setVisibility(View.GONE);

        invoiceSpinner = view.findViewById(R.id.invoice_spinner);
        customerSpinner = view.findViewById(R.id.customer_spinner);

        // The fragment is passed as the listener, so date changes arrive in onRangeChanged.
        dateRange = new DateRangeFilterView(this, view, this, true);
        recyclerView = view.findViewById(R.id.recycler_view);

        countView = view.findViewById(R.id.count);
        totalAmountView = view.findViewById(R.id.sale_amount);

        dateFilterView = view.findViewById(R.id.button_date_range_filter_menu);
        customerFilterView = view.findViewById(R.id.customer_filter_layout);
        invoiceFilterView = view.findViewById(R.id.invoice_filter_layout);
        searchFilterView = view.findViewById(R.id.search_filter_layout);
        spinnerFilterView = view.findViewById(R.id.customer_filter_spinner);
        optionsView = view.findViewById(R.id.imgSaleListOptions);
        voiceSearchView = view.findViewById(R.id.imgSaleListVoiceSearch);

        // Vertical list with dividers between rows.
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(verticalLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, e.g. after returning from the detail screen.
        loadPaymentItems();
        updateTotals();
    }

    protected boolean hasItems() {
        return paymentItems != null && paymentItems.size() != 0;
    }

    /**
     * Entry 0 is "select all", followed by one entry per header of the current user's sales office
     * in the range, formatted with name, date and time. Headers are fetched only when the start
     * date is before the end date, so an equal start and end leaves only "select all". Position i
     * > 0 maps to enrolls.get(i - 1).
     */
    protected void setupInvoiceSpinner() {
        Resources res = getResources();
        String showAllItem = res.getString(R.string.message_select_all);
        String invoiceItem = res.getString(R.string.item_spinner_invoice);

        invoiceSpinner.setSaveSelectedItem(false);

        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(showAllItem);

        List<Enrollment> enrolls = new ArrayList<>();

        try {
            if (dateRange.getStartDate().before(dateRange.getEndDate())) {
                enrolls = new ArrayList<>(invoiceService.listDocumentHeadersBetween(
                        SessionManager.getInstance().getCurrentUserSalesOfficeId(),
                        dateRange.getStartDate(), dateRange.getEndDate()));
                for (Enrollment enroll : enrolls) {
                    spinnerItems.add(String.format(invoiceItem, enroll.getName(),
                            DateTimeUtils.formatDate(enroll.getCreatedDate()),
                            DateTimeUtils.formatTime(enroll.getCreatedDate().getTime())));
                }
            }

            SpinnerAdapter2<String> invoiceAdapter =
                    new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item, spinnerItems);

            int[] attrs = new int[]{R.attr.customAttrSpinnerTextColor};

            // Reads the spinner text color from the theme, defaulting to 0. The TypedArray is
            // recycled right after use.
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            int color = ta.getColor(0, 0);
            ta.recycle();
            invoiceAdapter.setTextColor(color);
            invoiceAdapter.setPadding(0, 0, 30, 0);
            invoiceAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);

            invoiceSpinner.setAdapter(invoiceAdapter);
            boolean selected = false;
            // Entry positions are offset by one for "select all". Example: the preselected id at
            // index 2 selects position 3 and mode 3; if it is absent, position 0 and mode 1 are
            // used.
            for (int i = 0; i < enrolls.size(); i++) {
                if (enrolls.get(i).getId().equals(preselectedInvoiceId)) {
                    invoiceSpinner.setSelection(i + 1);
                    filterMode = 3;
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                filterMode = 1;
                invoiceSpinner.setSelection(0);
            }

            // Copied into a final local so the anonymous listener can read it.
            final List<Enrollment> finalEnrolls = enrolls;

            invoiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // "Select all" clears customerId and lists the whole period; any other entry
                    // filters by that header's id.
                    if (position == 0) {
                        filterMode = 1;
                        customerId = null;
                    } else {
                        filterMode = 3;
                        customerId = finalEnrolls.get(position - 1).getId();
                    }
                    loadPaymentItems();
                    updateTotals();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (BusinessException e) {
            // On failure the spinner keeps whatever adapter it had before.
            UiHelper.showExceptionDialog(getActivity(), R.string.title_data_not_loaded, e);
        }
    }

    /**
     * Reads paymentItems, so it must run after loadPaymentItems to match the list shown.
     */
    public void updateTotals() {
        countView.setText(String.valueOf(paymentItems.size()));
        String amount = AppUtils.formatDecimal(String.valueOf(getTotalAmount()));
        totalAmountView.setText(amount);
    }

}
