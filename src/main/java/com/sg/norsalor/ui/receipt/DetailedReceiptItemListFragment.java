/*
 * Lists one customer's receipt items that share a reference item's payment details within a date
 * range, and shows the reference item's details above the list. onCreate reads the dates, customer
 * and reference item from the host activity's intent, and onActivityCreated wires the list, loads
 * items, fills the details, then builds the currency spinner. Picking a currency, or returning
 * RESULT_OK from a receipt screen opened here, reloads the list and refreshes the details. Tapping
 * an item opens a receipt screen chosen by which document that item's receipt refers to.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.ExtendedSalesDocument;
import app.model2.InvoiceSummary2;
import app.model2.Order2;
import app.model2.Order4;
import app.model2.ProcessRecord;
import app.model2.ServiceOrder;
import app.model2.Ticket;

import app.listing.PartyListAdapter;
import app.receipt.ReceiptCalculator;
import app.service.AttachmentService;
import app.service.CatalogService;
import app.service.InventoryService;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.util.AppUtils;
import collections.CollectionUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Manages the list of receipt items
 */
public class DetailedReceiptItemListFragment extends BaseFragment {

    /**
     * Request code for every receipt screen started here; onActivityResult compares against the
     * literal 100, so both must change together.
     */
    private final int requestCode = 100;
    private final AttachmentService customerService = ServiceLocator.getAttachmentService();
    private final InventoryService receiptService = ServiceLocator.getInventoryService();
    private final CatalogService settingsService = ServiceLocator.getCatalogService();
    private View rootView;
    private ListView listView;
    private Customer2 customer;
    private Ticket receiptItem;
    private Date fromDate;
    private Date toDate;
    private Order2 receiptCurrency;
    /**
     * Items currently shown. reloadItems replaces this list, and filterItemsByCurrency narrows it;
     * the count and sum in the details header are taken from it.
     */
    private List<Ticket> receiptItems = new ArrayList<>();
    /**
     * Currencies of the current sales office, with null inserted at index 0 so that a spinner
     * position maps directly to an entry here.
     */
    private List<Order2> currencies;
    private DmSpinner spinner;
    /**
     * Null means no currency filter, which is the state of the empty first spinner entry.
     */
    private Order2 selectedCurrency = null;

    /**
     * Keeps only the items whose receipt's calculation id matches the selected currency and
     * replaces receiptItems with the result. It only narrows the list, so it is applied right
     * after each fresh load in reloadItems.
     */
    private void filterItemsByCurrency() {
        if (selectedCurrency != null) {
            List<Ticket> filteredItems = new ArrayList<>();
            for (Ticket item : receiptItems) {
                if (((ProcessRecord) item.getType()).getCalculation().getId() == selectedCurrency.getId()) {
                    filteredItems.add(item);
                }

            }
            receiptItems = filteredItems;
        }
    }

    /**
     * Sums the shown items by parsing each code as a decimal; codes "40" and "60.25" give 100.25.
     * A non-numeric code throws NumberFormatException.
     */
    private BigDecimal sumItemAmounts() {

        BigDecimal amount = BigDecimal.ZERO;
        for (Ticket item : receiptItems) {
            amount = amount.add(new BigDecimal(item.getCode()));
        }
        return amount;
    }

    /**
     * Opens the collection receipt screen for an invoice. It passes the invoice, customer,
     * settlement date as epoch milliseconds, settlement period from ReceiptCalculator, and the
     * tour item id taken from the receipt payment's grade. The result returns through
     * onActivityResult with requestCode.
     */
    private void openCollectionReceipt(InvoiceSummary2 invoice, ProcessRecord receipt) {
        Assignment2 payment = receipt.getPayment();
        ServiceOrder tourItem = payment.getGrade();
        tourItem.setCustomer(payment.getGrade().getCustomer());
        Intent intent = new Intent(requireActivity(), CollectionListReceiptActivity.class);
        intent.putExtra("SALES_INVOICE_DATA", invoice);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("IS_FROM_TOUR", false);
        intent.putExtra("SETTLEMENT_DATE", Long.valueOf(ReceiptCalculator.getSettlementDate(invoice).getTime()));
        intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getSettlementPeriodDays(invoice));
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Before opening the invoice receipt screen, an InvoiceSummary2 must have a non-null count and
     * any other document a payment agreement. Otherwise an error dialog is shown and nothing is
     * started. The extras match openCollectionReceipt.
     */
    private void openInvoiceReceipt(ExtendedSalesDocument salesInvoice, ProcessRecord receipt) {
        if (salesInvoice instanceof InvoiceSummary2) {
            if (((InvoiceSummary2) salesInvoice).getCount() == null) {
                UiHelper.showErrorDialog(requireActivity(), R.string.error, R.string.create_receipt_error);
                return;
            }
        } else if (salesInvoice.getPaymentAgreement() == null) {
            UiHelper.showErrorDialog(requireActivity(), R.string.error, R.string.create_receipt_error);
            return;
        }

        Assignment2 payment = receipt.getPayment();
        ServiceOrder tourItem = payment.getGrade();
        tourItem.setCustomer(payment.getGrade().getCustomer());
        Intent intent = new Intent(requireActivity(), InvoiceReceiptActivity.class);
        intent.putExtra("SALES_INVOICE_DATA", salesInvoice);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("IS_FROM_TOUR", false);
        intent.putExtra("SETTLEMENT_DATE", Long.valueOf(ReceiptCalculator.getSettlementDate(salesInvoice).getTime()));
        intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getSettlementPeriodDays(salesInvoice));
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Requires an agent on the latest invoice. Unlike the other screens, this one gets the receipt
     * id instead of a tour item id, and dates from the latest-invoice helpers of
     * ReceiptCalculator.
     */
    private void openLatestInvoiceReceipt(Order4 latestInvoice, ProcessRecord receipt) {
        if (latestInvoice.getAgent() == null) {
            UiHelper.showErrorDialog(requireActivity(), R.string.error, R.string.create_receipt_error);
            return;
        }

        Intent intent = new Intent(requireActivity(), LatestInvoiceReceiptActivity.class);
        intent.putExtra("LATEST_INVOICE_INFO_DATA", latestInvoice);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("IS_FROM_TOUR", false);
        intent.putExtra("SETTLEMENT_DATE", Long.valueOf(ReceiptCalculator.getLatestInvoiceDate(latestInvoice).getTime()));
        intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getLatestInvoicePeriod(latestInvoice));
        intent.putExtra("RECEIPT_ID", receipt.getId());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Unplanned receipts carry no document, so only the customer, the tour item id and the tour
     * flag are passed.
     */
    private void openUnplannedReceipt(ProcessRecord receipt) {
        Assignment2 payment = receipt.getPayment();
        ServiceOrder tourItem = payment.getGrade();
        tourItem.setCustomer(payment.getGrade().getCustomer());
        Intent intent = new Intent(requireActivity(), UnplannedReceiptActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
        intent.putExtra("IS_FROM_TOUR", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Checks the receipt's references in a fixed order (container, address, contact, bank,
     * document) and opens the screen for the first non-null one. A receipt with both a container
     * and a bank therefore opens the invoice receipt screen. With none set, the unplanned receipt
     * screen is used.
     */
    private void onReceiptItemClicked(AdapterView<?> parent, View view, int position, long id) {
        Ticket receiptItem = (Ticket) parent.getAdapter().getItem(position);
        ProcessRecord receipt = (ProcessRecord) receiptItem.getType();
        if (receipt.getContainer() != null) {
            openInvoiceReceipt(receipt.getContainer(), receipt);
        } else if (receipt.getAddress() != null) {
            openInvoiceReceipt(receipt.getAddress(), receipt);
        } else if (receipt.getContact() != null) {
            openInvoiceReceipt(receipt.getContact(), receipt);
        } else if (receipt.getBank() != null) {
            openCollectionReceipt(receipt.getBank(), receipt);
        } else if (receipt.getDocument() != null) {
            openLatestInvoiceReceipt(receipt.getDocument(), receipt);
        } else {
            openUnplannedReceipt(receipt);
        }
    }


    /**
     * Builds the currency spinner from the sales office currencies. Index 0 holds the empty label
     * in the names list and null in currencies, so both lists stay index-aligned and choosing the
     * first entry clears the filter. The spinner field must already be assigned by
     * updateReceiptDetails, which onActivityCreated calls first.
     */
    private void setupCurrencySpinner() {
        currencies = settingsService.listSalesOfficeCurrencies(SessionManager.getInstance().getCurrentSalesOfficeId());
        List<String> currencyNames = CollectionUtils.toStringList(currencies);

        currencyNames.add(0, getString(R.string.empty));
        currencies.add(0, null);

        ArrayAdapter<String> adapter = new SpinnerAdapter2<>(requireActivity(), R.layout.spinner_item_layout, currencyNames);
        adapter.setDropDownViewResource(R.layout.spinner_item_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes currencies directly thanks to the aligned insertion above; the
                // list is reloaded before the details so the header count and sum reflect the new
                // filter.
                selectedCurrency = currencies.get(position);
                reloadItems();
                updateReceiptDetails();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Intent values are read before the base onCreate. A missing customer id defaults to -1 and is
     * still passed to loadCustomer. A BusinessException when finding the reference item leaves it
     * null, which makes reloadItems do nothing and updateReceiptDetails only assign the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fromDate = (Date) requireActivity().getIntent().getSerializableExtra("FROM_DATE");
        toDate = (Date) requireActivity().getIntent().getSerializableExtra("TO_DATE");
        receiptCurrency = (Order2) requireActivity().getIntent().getSerializableExtra("RECEIPT_CURRENCY");
        Long customerId = requireActivity().getIntent().getLongExtra("CUSTOMER_ID", -1);
        customer = customerService.loadCustomer(customerId, false);
        Long receiptItemId = requireActivity().getIntent().getLongExtra("RECEIPT_ITEM_ID", -1);
        try {
            receiptItem = receiptService.findTaxEntry(receiptItemId);
        } catch (BusinessException e) {
            receiptItem = null;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_detailed_receipt_item_list, container, false);
        return rootView;
    }

    /**
     * Fills the customer name, code and last name plus the count and sum of the shown items, then
     * shows the one payment layout that matches the reference item's contact sort key: "1" cash,
     * "2" deposit, "3" cheque, "4" transfer. Any other key leaves all four hidden.
     */
    public void updateReceiptDetails() {
        // Without receiptItem or its contact only the spinner field is assigned, as in
        // reloadItems.
        if (receiptItem == null || receiptItem.getContact() == null) {
            spinner = (DmSpinner) requireActivity().findViewById(R.id.calculationSpinner);
            return;
        }
        String kind = receiptItem.getContact().getSortKey();
        ((TextView) requireActivity().findViewById(R.id.customerName)).setText(customer.getName());
        ((TextView) requireActivity().findViewById(R.id.customerCode)).setText(customer.getRegistrationCode());
        ((TextView) requireActivity().findViewById(R.id.customerLastName)).setText(customer.getLastName());
        ((TextView) requireActivity().findViewById(R.id.itemsCountTextView)).setText(String.valueOf(receiptItems.size()));
        ((TextView) requireActivity().findViewById(R.id.itemsSumTextView))
                .setText(AppUtils.formatDecimal(String.valueOf(sumItemAmounts())));

        spinner = (DmSpinner) requireActivity().findViewById(R.id.calculationSpinner);
        RelativeLayout cashLayout = (RelativeLayout) requireActivity().findViewById(R.id.cashLayout);
        RelativeLayout depositLayout = (RelativeLayout) requireActivity().findViewById(R.id.depositLayout);
        RelativeLayout chequeLayout = (RelativeLayout) requireActivity().findViewById(R.id.chequeLayout);
        RelativeLayout transferLayout = (RelativeLayout) requireActivity().findViewById(R.id.transferLayout);

        // All four layouts are hidden first because this method runs again after reloads, so only
        // the matching one ends up visible.
        cashLayout.setVisibility(View.GONE);
        depositLayout.setVisibility(View.GONE);
        chequeLayout.setVisibility(View.GONE);
        transferLayout.setVisibility(View.GONE);

        if (kind.equals("1")) {
            cashLayout.setVisibility(View.VISIBLE);
            TextView noteTextView = (TextView) requireActivity().findViewById(R.id.cashNoteTextView);
            // A note is shown only when it is non-blank after trimming, prefixed by the note
            // string; otherwise its view is hidden.
            if (receiptItem.getNote() != null && !receiptItem.getNote().trim().isEmpty()) {
                noteTextView.setText(requireActivity().getString(R.string.note) + " " + receiptItem.getNote());
                noteTextView.setVisibility(View.VISIBLE);
            } else {
                noteTextView.setVisibility(View.GONE);
            }
        } else if (kind.equals("2")) {
            depositLayout.setVisibility(View.VISIBLE);
            TextView numberTextView = (TextView) requireActivity().findViewById(R.id.paymentNumberTextView);
            TextView noteTextView = (TextView) requireActivity().findViewById(R.id.depositNoteTextView);
            numberTextView.setText(receiptItem.getNumber());
            if (receiptItem.getNote() != null && !receiptItem.getNote().trim().isEmpty()) {
                noteTextView.setText(requireActivity().getString(R.string.note) + " " + receiptItem.getNote());
                noteTextView.setVisibility(View.VISIBLE);
            } else {
                noteTextView.setVisibility(View.GONE);
            }
        } else if (kind.equals("3")) {
            chequeLayout.setVisibility(View.VISIBLE);
            TextView numberTextView = (TextView) requireActivity().findViewById(R.id.chequeNumberTextView);
            TextView ownerTextView = (TextView) requireActivity().findViewById(R.id.ownerTextView);
            TextView bankTextView = (TextView) requireActivity().findViewById(R.id.bankTextView);
            TextView branchTextView = (TextView) requireActivity().findViewById(R.id.branchTextView);
            TextView accountNumberTextView = (TextView) requireActivity().findViewById(R.id.accountNumberTextView);
            TextView dueDateTextView = (TextView) requireActivity().findViewById(R.id.dueDateTextView);
            TextView paymentDateTextView = (TextView) requireActivity().findViewById(R.id.paymentDateTextView);
            TextView noteTextView = (TextView) requireActivity().findViewById(R.id.chequeNoteTextView);
            numberTextView.setText(receiptItem.getNumber());
            ownerTextView.setText(receiptItem.getComment());
            // A missing bank (state) leaves the field empty instead of failing.
            bankTextView.setText(receiptItem.getState() == null ? null : receiptItem.getState().getName());
            branchTextView.setText(receiptItem.getTag());
            accountNumberTextView.setText(receiptItem.getLabel());
            dueDateTextView.setText(receiptItem.getName());
            if (receiptItem.getNote() != null && !receiptItem.getNote().trim().isEmpty()) {
                noteTextView.setText(requireActivity().getString(R.string.note) + " " + receiptItem.getNote());
                noteTextView.setVisibility(View.VISIBLE);
            } else {
                noteTextView.setVisibility(View.GONE);
            }

            // A null payment date is shown as empty text, not formatted.
            paymentDateTextView.setText(receiptItem.getDate() == null ? null : DateTimeUtils.formatDate(receiptItem
                    .getDate()));
        } else if (kind.equals("4")) {
            transferLayout.setVisibility(View.VISIBLE);
            TextView numberTextView = (TextView) requireActivity().findViewById(R.id.trackingNumberTextView);
            TextView noteTextView = (TextView) requireActivity().findViewById(R.id.transferNoteTextView);
            numberTextView.setText(receiptItem.getAccount().getNumber());
            if (receiptItem.getNote() != null && !receiptItem.getNote().trim().isEmpty()) {
                noteTextView.setText(requireActivity().getString(R.string.note) + " " + receiptItem.getNote());
                noteTextView.setVisibility(View.VISIBLE);
            } else {
                noteTextView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getTitleRes() {
        return R.string.detailed_receipt;
    }

    /**
     * Does nothing without a reference item and contact. Otherwise it queries the customer's
     * entries in the date range that match the reference kind, number, name, bank id, tag, label
     * and account id. Bank and account ids are passed as null when absent. The result is then
     * currency-filtered and set in a new adapter. A BusinessException is swallowed, leaving the
     * previous list and adapter.
     */
    public void reloadItems() {
        try {
            if (receiptItem != null && receiptItem.getContact() != null) {
                String kind = receiptItem.getContact().getSortKey();
                Long bankId = receiptItem.getState() == null ? null : receiptItem.getState().getId();
                Long accountId = receiptItem.getAccount() == null ? null : receiptItem.getAccount().getId();
                receiptItems = receiptService.listTaxEntriesInPeriod(fromDate, toDate, customer.getId(), kind,
                        receiptItem.getNumber(), receiptItem.getName(), bankId, receiptItem.getTag(), receiptItem.getLabel(), accountId);
                filterItemsByCurrency();
                listView.setAdapter(new PartyListAdapter(requireActivity(), receiptItems));
            }
        } catch (BusinessException ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView must be set before reloadItems, which sets its adapter.
        listView = (ListView) rootView.findViewById(R.id.receiptItemsListView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onReceiptItemClicked(parent, view, position, id);
        });
        reloadItems();
        updateReceiptDetails();
        // Runs last because it uses the spinner field that updateReceiptDetails assigns.
        setupCurrencySpinner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK from a screen started with code 100 refreshes the list; a cancelled
        // screen leaves it unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            reloadItems();
            updateReceiptDetails();
        }
    }
}
