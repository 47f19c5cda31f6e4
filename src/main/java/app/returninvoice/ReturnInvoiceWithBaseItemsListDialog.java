/*
 * Lets the user build a list of return invoice items from lines of the customer's earlier
 * documents and hands that list to the host. A search field offers those lines, filtered to the
 * invoice's sales area; picking one creates a new item and opens ReturnInvoiceItemWithBaseDialog,
 * which receives this dialog's items list and reports back through onDone. onDone refreshes the
 * list and resets the search for the next pick, and the add button passes the collected items to
 * the host before closing. Instances must come from newInstance, because the invoice, items and
 * settings fields are set there and every setup step reads them.
 */
package app.returninvoice;

import app.calc.AutoCompletePair;
import app.calc.PelriVoLineAdapter;
import app.model2.Item;
import app.model2.Document4;
import app.model2.FormSection;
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

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;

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

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceWithBaseItemsListDialog extends DialogFragment implements DoneCallback {

    private DmAutoCompleteTextView searchField;
    private PelriVoLineAdapter searchAdapter;

    private DrataNoHost host;
    private View dialogView;
    private RecyclerView recyclerView;
    private ReplacedItemsAdapter listAdapter;

    /**
     * Collected items: the same list is shown by listAdapter, passed to each add dialog and handed
     * to the host by confirmItems.
     */
    private ArrayList<ReturnInvoiceItemData> items;
    private OrderPolicyCache settingsProvider;
    private ReturnInvoiceData invoice;
    private TextView emptyView;
    /**
     * Always false from newInstance, so the search field takes focus and opens its dropdown when
     * the dialog is shown.
     */
    private boolean isFromSearch = false;
    /**
     * Last picked search line; onDone resets it to null so the same line can be picked again.
     */
    private AutoCompletePair selectedBaseItem;
    private CustomerRepository customerRepository = ServiceLocator.getCustomerRepository();

    private void setupSearch() {
        searchField = (DmAutoCompleteTextView) dialogView.findViewById(R.id.items_add_search);
        searchField.setAutoCompleteDelay(1000);
        NamedEntry selectedStateType = ServiceLocator.getStockService().findAddress("LATEST_INVOICES_INFO_STATE_TYPE", "2");
        Long payment = invoice.getPayment() != null ? invoice.getPayment().getId() : null;
        Long shipment = invoice.getShipment() != null ? invoice.getShipment().getId() : null;
        // The search uses the invoice's customer, sales office, sales area and document type plus
        // the state type above, with null for an absent user, payment or shipment; the results are
        // built once when the dialog is set up.
        List<AutoCompletePair> localSearchItems = toSearchItems(customerRepository.searchCustomers(invoice.getCustomer().getId(), invoice.getSalesOffice().getId(),
                invoice.getSalesArea().getId(), invoice.getUserCyvoTro() != null ? invoice.getUserCyvoTro().getId() : null,
                invoice.getUser() != null ? invoice.getUser().getSrvPk() : null, invoice.getDocumentType().getId(), selectedStateType,false,payment,shipment));
        searchAdapter = new PelriVoLineAdapter(getActivity(), R.layout.return_permit_line_auto_complete, localSearchItems);

        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.showDropDown();
            }
        });

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the line already picked, compared by item id, does nothing; any other
                // line becomes the pick and opens the add dialog.
                if (selectedBaseItem == null || !selectedBaseItem.getItem().getId().equals(((AutoCompletePair)parent.getItemAtPosition(position)).getItem().getId())) {
                    selectedBaseItem = (AutoCompletePair) parent.getItemAtPosition(position);
                    addSelectedItem();
                }
            }
        });

        searchField.setAdapter(searchAdapter);

        if (!isFromSearch) {
            searchField.requestFocus();
        }

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!isFromSearch) {
                    focusSearch();
                }
            }
        });
    }

    private void addSelectedItem() {
        ReturnInvoiceItemData itemData = new ReturnInvoiceItemData();
        // The new item takes its unit from the picked pair, the invoice's sales area and the
        // product of the picked line.
        itemData.setUnit(selectedBaseItem);
        itemData.setSalesArea(invoice.getSalesArea());
        itemData.setProduct(selectedBaseItem.getItem().getRoom().getProduct());
        createAddDialog(itemData).showDialog(getActivity().getSupportFragmentManager());
    }

    private void focusSearch() {
        // Clearing and then requesting focus retriggers focus on the field; keyboard and dropdown
        // appear 200 ms later, and only while the dialog is still attached to an activity.
        searchField.clearFocus();
        searchField.requestFocus();
        searchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager keyboard = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(searchField, 0);
                    searchField.showDropDown();
                }
            }
        },200);
    }

    private List<AutoCompletePair> toSearchItems(List<Order4> data) {
        List<AutoCompletePair> list = new ArrayList<AutoCompletePair>();
        for (Order4 c : data) {
            for( Item i : c.getItems()) {
                // Only lines whose limit equals the invoice's sales area code are kept, each
                // paired with its document: a document with three lines, two of them matching,
                // yields two pairs.
                if(i.getLimit().equals(invoice.getSalesArea().getCode())) {
                    AutoCompletePair p = new AutoCompletePair();
                    p.setDocument(c);
                    p.setItem(i);
                    list.add(p);
                }
            }
        }
        return list;
    }

    @NonNull
    private ReturnInvoiceItemWithBaseDialog createAddDialog(ReturnInvoiceItemData item) {
        Document4 payment = invoice.getPayment();
        FormSection shipment = invoice.getShipment();

        // Payment and shipment ids are null when the invoice has none.
        return new ReturnInvoiceItemWithBaseDialog(
                items,
                invoice.getDrataNoItems(),
                item,
                this,
                settingsProvider,
                payment != null ? payment.getId() : null,
                shipment != null ? shipment.getId() : null);
    }

    private void confirmItems(View v) {
        // With no items the host is left unchanged, but the dialog closes either way; the copy is
        // needed because a List of ReturnInvoiceItemData is not a List of DrataNoItem in Java
        // generics.
        if (!items.isEmpty()) {
            List<DrataNoItem> list = new ArrayList<>();
            for (ReturnInvoiceItemData i : items) {
                list.add(i);
            }
            host.setItems(list);
        }
        this.getDialog().dismiss();
    }

    /**
     * Fields are set directly rather than through arguments, so they are not restored if the
     * system recreates this fragment; onCreateView then closes it.
     */
    public static ReturnInvoiceWithBaseItemsListDialog newInstance(SalesDocument doc, OrderPolicyCache settingsProvider) {
        ReturnInvoiceWithBaseItemsListDialog dialog = new ReturnInvoiceWithBaseItemsListDialog();
        dialog.items = new ArrayList<>();
        dialog.invoice = (ReturnInvoiceData) doc;
        dialog.isFromSearch = false;
        dialog.settingsProvider = settingsProvider;
        return dialog;
    }

    private void initDialog() {
        // Search setup runs first and needs dialogView and invoice; setupList then creates the
        // adapter over items.
        setupSearch();
        setupList();
        setupButtons();
    }

    private void setupButtons() {
        ((Button) dialogView.findViewById(R.id.replaced_items_add_button)).setOnClickListener(this::confirmItems);

        ((Button) dialogView.findViewById(R.id.replaced_items_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    private void setupList() {
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.returnInvoiceRecyclerView);
        emptyView = (TextView) dialogView.findViewById(R.id.replaced_items_empty_list);
        listAdapter = new ReplacedItemsAdapter(items);
        listAdapter.setEmptyView(emptyView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);

        // Sets the starting visibility of the list and the empty message from the items already
        // collected.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDone() {
        // Shows the list without checking whether items is empty, redraws it from the shared list,
        // then clears the pick and the search text and refocuses for the next search.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        listAdapter.notifyDataSetChanged();
        selectedBaseItem = null;
        searchField.setText("");
        focusSearch();
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "ReturnInvoiceWithBaseItemsListDialog");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement DrataNoHost, or this cast throws.
        this.host = (DrataNoHost) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature must be requested before the dialog's content is set, which happens
        // after this method returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (invoice == null) {
            dismissAllowingStateLoss();
            return null;
        }
        dialogView = inflater.inflate(R.layout.return_permit_missing_item_dialog, container, false);
        initDialog();
        getDialog().setCanceledOnTouchOutside(false);
        // The keyboard starts hidden; focusSearch shows it explicitly once the dialog is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialogView;
    }
}
