/*
 * Lets the user pick lines of one earlier invoice to return, collects them, and passes them to the
 * host activity. newInstance stores the invoice, the invoice number and a cache object;
 * onCreateView then builds a search field, a list of chosen lines and two buttons. The search
 * results come from a customer-repository query, kept only for items of the given invoice number
 * in the document's sales area. Picking a result opens a ReturnInvoiceItemWithBaseDialog that
 * receives the same selectedItems list and this dialog as its DoneCallback, and onDone refreshes
 * the list and reopens the search. Confirm hands the collected lines to the DrataNoHost obtained
 * in onAttach.
 */
package app.returninvoice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calc.AutoCompletePair;
import app.calc.PelriVoLineAdapter;
import app.model2.Item;
import app.model2.Brand;
import app.model2.Document4;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.order.cache.OrderPolicyCache;
import app.norrilia.DrataNoHost;
import app.sales.ServiceLocator;
import app.service.CustomerRepository;
import app.service.SalesService2;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceDialog extends DialogFragment implements DoneCallback {

    private SalesService2 salesService = ServiceLocator.getSalesService();
    private CustomerRepository customerRepository = ServiceLocator.getCustomerRepository();
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ReplacedItemsAdapter itemsAdapter;
    /**
     * Created in newInstance; the same list object backs the adapter and is passed to each item
     * dialog, so changes made there show up here after notifyDataSetChanged.
     */
    private ArrayList<ReturnInvoiceItemData> selectedItems;
    private ReturnInvoiceData invoice;
    private PelriVoLineAdapter searchAdapter;
    /**
     * Set in onAttach by casting the context, so the host activity must implement DrataNoHost or
     * attaching throws ClassCastException.
     */
    private DrataNoHost listener;
    private String invoiceNumber;
    /**
     * Not used here beyond being passed unchanged to each item dialog.
     */
    private OrderPolicyCache callback;
    /**
     * The search result last picked; reset to null in onDone so that the same item can be picked
     * again.
     */
    private AutoCompletePair selectedItem;
    private DmAutoCompleteTextView searchField;
    private View rootView;
    /**
     * When true, the search field neither requests focus nor opens its dropdown when the dialog is
     * shown.
     */
    private boolean focusSuppressed = false;

    private void setupSearchField() {
        searchField = rootView.findViewById(R.id.product_search_field_return_invoice);
        searchField.setAutoCompleteDelay(1000);
        // The entry found here is passed to searchCustomers as its method argument.
        NamedEntry METHOD = ServiceLocator.getStockService().findAddress("LATEST_INVOICES_INFO_STATE_TYPE", "2");

        // Contract and policy are optional on the invoice; null ids are passed when they are
        // absent.
        Long contractId = invoice.getContract() == null ? null : invoice.getContract().getId();
        Long policyId = invoice.getPolicy() == null ? null : invoice.getPolicy().getId();

        // Orders for this customer, office, sales area, visitor, tour and document type;
        // buildSearchResults narrows them to single invoice lines.
        List<Order4> searchReturnResults = customerRepository
                .searchCustomers(invoice.getCustomer().getId(), invoice.getSalesOffice().getId(), invoice.getDocumentSalesArea().getId(),
                        invoice.getVisitor() == null ? null : invoice.getVisitor().getId(),
                        invoice.getTour() == null ? null : invoice.getTour().getSrvPk(),
                        invoice.getDocumentType().getId(), METHOD, false, contractId, policyId);
        List<AutoCompletePair> autoCompleteSearchResults = buildSearchResults(searchReturnResults);
        searchAdapter = new PelriVoLineAdapter(getActivity(), R.layout.return_invoice_speechline_list_item, autoCompleteSearchResults);

        // A tap reopens the dropdown even when the field already holds text.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.showDropDown();
            }
        });

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are compared by id, so tapping the line that is already selected does not
                // open a second item dialog.
                if (selectedItem == null || !selectedItem.getItem().getId().equals(((AutoCompletePair) (parent.getItemAtPosition(position))).getItem().getId())) {
                    selectedItem = (AutoCompletePair) (parent.getItemAtPosition(position));
                    openReturnDialog();
                }
            }
        });

        searchField.setAdapter(searchAdapter);
        // Focus is requested now, and the show listener repeats it with the keyboard once the
        // window is visible.
        if (!focusSuppressed) {
            searchField.requestFocus();
        }
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!focusSuppressed) {
                    focusSearchAndShowDropdown();
                }
            }
        });
    }

    /**
     * Seeds a new return line with the picked pair, the invoice's sales area and the item's
     * product before the item dialog edits it.
     */
    private void openReturnDialog() {
        ReturnInvoiceItemData returnDocument = new ReturnInvoiceItemData();
        returnDocument.setUnit(selectedItem);
        returnDocument.setSalesArea(invoice.getDocumentSalesArea());
        returnDocument.setProduct(selectedItem.getItem().getProduct());
        createReturnController(returnDocument)
                .showDialog(requireActivity().getSupportFragmentManager());
    }

    /**
     * Clearing and then requesting focus forces a fresh focus change; the 200 ms delay lets the
     * window settle before the keyboard and dropdown appear, and the activity check skips this if
     * the fragment has been detached meanwhile.
     */
    private void focusSearchAndShowDropdown() {
        searchField.clearFocus();
        searchField.requestFocus();
        searchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, 0);
                    searchField.showDropDown();
                }
            }
        }, 200);
    }

    /**
     * Builds one pair per invoice line, holding both the order and the line. A line is kept only
     * when its sales-area code equals the document's sales-area code and its order's number equals
     * invoiceNumber; for example, two returned orders with three lines each yield at most the
     * three lines of the matching order.
     */
    private List<AutoCompletePair> buildSearchResults(List<Order4> searchReturnResults) {
        List<AutoCompletePair> autoCompleteSearchResults = new ArrayList<>();
        for (Order4 order : searchReturnResults) {
            for (Item item : order.getInvoiceItems()) {
                if (item.getSalesAreaCode().equals(invoice.getDocumentSalesArea().getCode()))
                    if (order.getNumber().equals(invoiceNumber)) {
                        AutoCompletePair singularReturnItem = new AutoCompletePair();
                        singularReturnItem.setInvoice(order);
                        singularReturnItem.setItem(item);
                        autoCompleteSearchResults.add(singularReturnItem);
                    }
            }
        }
        return autoCompleteSearchResults;
    }

    @NonNull
    private ReturnInvoiceItemWithBaseDialog createReturnController(ReturnInvoiceItemData returnDocument) {
        Document4 contract = invoice.getContract();
        Brand policy = invoice.getPolicy();
        // The item dialog gets the shared selection list, the invoice's existing document items
        // and this dialog as its done callback.
        ReturnInvoiceItemWithBaseDialog rc =
                new ReturnInvoiceItemWithBaseDialog(selectedItems,
                        invoice.getDocumentItems(), returnDocument, this, callback,
                        contract != null ? contract.getId() : null, policy != null ? policy.getId() : null);
        return rc;
    }

    /**
     * With nothing selected, the host is not called, but the dialog is still dismissed.
     */
    private void submitReturns(View v) {
        if (!selectedItems.isEmpty()) {
            // The lines are copied into a List of DrataNoItem because a list of the subtype is not
            // assignable to that type.
            List<DrataNoItem> products = new ArrayList<DrataNoItem>();
            for (ReturnInvoiceItemData singularReturnItem : selectedItems) {
                products.add(singularReturnItem);
            }
            listener.addDrataNoItems(products);
        }
        getDialog().dismiss();
    }

    /**
     * setRetainInstance keeps this object and its non-bundle fields across configuration changes.
     * The cast requires the invoice to be a ReturnInvoiceData, otherwise it throws
     * ClassCastException.
     */
    public static ReturnInvoiceDialog newInstance(SalesDocument invoice, OrderPolicyCache callback, String invoiceNumber) {
        ReturnInvoiceDialog frag = new ReturnInvoiceDialog();
        frag.setRetainInstance(true);
        frag.selectedItems = new ArrayList<ReturnInvoiceItemData>();
        frag.invoice = (ReturnInvoiceData) invoice;
        frag.focusSuppressed = false;
        frag.callback = callback;
        frag.invoiceNumber = invoiceNumber;
        return frag;
    }

    private void setupViews() {
        setupSearchField();
        setupRecyclerView();
        setupButtons();
    }

    private void setupButtons() {
        Button confirmButton = rootView.findViewById(R.id.confirm_button_return_invoice);
        confirmButton.setOnClickListener(v -> {
            submitReturns(v);
        });

        Button cancelBtn = rootView.findViewById(R.id.cancel_button_return_invoice);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_selected_return_invoice_products);
        emptyView = rootView.findViewById(R.id.tv_no_selected_products_return_invoice);

        itemsAdapter = new ReplacedItemsAdapter(selectedItems);
        itemsAdapter.setEmptyView(emptyView);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.setAdapter(itemsAdapter);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(itemDecoration);

        // Visibility is decided once here from the list size; onDone switches it afterwards.
        if (selectedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showDialog(FragmentManager manager) {
        // The fragment is added under this fixed tag.
        show(manager, "ReturnInvoiceWithBaseItemsListDialog2");
    }

    @Override
    public void onDone() {
        // Called after an item dialog finishes, so the list is shown unconditionally; the
        // selection and search text are then reset so the next search starts fresh.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        itemsAdapter.notifyDataSetChanged();
        selectedItem = null;
        searchField.setText("");
        focusSearchAndShowDropdown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (DrataNoHost) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_return_products, container, false);
        setupViews();
        // A touch outside the window cannot dismiss the dialog and lose the collected lines.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }
}
