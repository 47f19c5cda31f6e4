/*
 * Lets the user build a list of return items from a customer's recent invoice lines and pass that
 * list to the host activity. newInstance supplies the request and a fresh items list, onAttach
 * takes the host as a DrataNoHost, and onCreateView wires the search field, the item list and the
 * buttons. Picking a line in the search drop-down opens a PelriVoItemDialog that shares the same
 * items list and calls onFinished when it is done. onFinished refreshes the list and reopens the
 * keyboard and drop-down for the next pick. The confirm button copies the collected items to the
 * host.
 */
package app.calc;

import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.SalesDocument;
import app.model2.Item;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;

import app.norrilia.DrataNoHost;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sales.ServiceLocator;
import app.service.CustomerRepository;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick invoice lines from a searchable list and collects the chosen return items in
 * items, which it hands to the host activity on confirm. Only newInstance sets items and
 * permitRequest, so a default-constructed instance (the system's, on recreation) closes itself
 * in onCreateView.
 */
public class PelriVoRequestWithBaseItemDialog extends DialogFragment implements OnFinishedListener {
    /**
     * The same list instance goes to PelriVoItemAdapter and to every PelriVoItemDialog, so the
     * adapter shows whatever those dialogs leave in it without any copying.
     */
    private ArrayList<PelriVoRequestItemData> items;
    private PelriVoRequestData permitRequest;
    private View rootView;
    private DmAutoCompleteTextView itemSearchView;
    private TextView emptyText;
    private DrataNoHost listener;
    private PelriVoLineAdapter itemAdapter;
    private PelriVoItemAdapter itemListAdapter;
    /**
     * Holds the last picked invoice line, so a repeated click on a line with the same item id is
     * ignored until onFinished resets this to null.
     */
    private AutoCompletePair selectedItem;
    private RecyclerView itemRecyclerView;
    private CustomerRepository ruleService = ServiceLocator.getCustomerRepository();
    private boolean dropDownShown = false;

    private void setupAutoComplete() {
        itemSearchView = rootView.findViewById(R.id.return_product_auto_complete);
        itemSearchView.setAutoCompleteDelay(1000);
        // This looked-up entry is passed as one of the search arguments below.
        NamedEntry materialListInfo = ServiceLocator.getStockService().findAddress("LATEST_INVOICES_INFO_STATE_TYPE", "2");
        Long customer2Id = null;
        // Customer4, plant and user are optional and become null arguments when absent, while
        // customer, sales office, sales area and agent are dereferenced directly and must be set
        // on the request.
        if (permitRequest.getCustomer4() != null) {
            customer2Id = permitRequest.getCustomer4().getId();
        }
        List<Order4> resultList =
                ruleService.searchCustomers(permitRequest.getCustomer().getId(), permitRequest.getSalesOffice().getId(), permitRequest.getSalesArea().getId(),
                        permitRequest.getPlant() != null ? permitRequest.getPlant().getId() : null,
                        permitRequest.getUser() != null ? permitRequest.getUser().getSrvPk() : null, permitRequest.getAgent().getId(), materialListInfo, false, customer2Id, null);


        // The search returns whole documents, and buildItemList flattens them into one pair per
        // matching line for the adapter.
        List<AutoCompletePair> pairList = buildItemList(resultList);

        itemAdapter = new PelriVoLineAdapter(getActivity(), R.layout.autocomplete_invoice, pairList);
        // A tap opens the full drop-down without any typing.
        itemSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSearchView.showDropDown();
            }
        });

        itemSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lines are compared by item id through equals, so a new dialog opens only for a
                // first pick or for a line different from the current one.
                if (selectedItem == null || !selectedItem.getItem().getId().equals(((AutoCompletePair) parent.getItemAtPosition(position)).getItem().getId())) {
                    selectedItem = (AutoCompletePair) parent.getItemAtPosition(position);
                    openNewItemDialog();
                }

            }
        });

        itemSearchView.setAdapter(itemAdapter);

        // Focus is requested here, but the keyboard is opened only from the show listener, after
        // the dialog window is visible.
        if (!dropDownShown) {
            itemSearchView.requestFocus();
        }
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (!dropDownShown) {
                    showKeyboardAndDropDown();
                }


            }
        });

    }

    /**
     * Starts a new return item priced from the chosen invoice line. PelriVoItemDialog
     * receives the shared items list and this dialog as its finish listener, so onFinished runs
     * once it is done.
     */
    private void openNewItemDialog() {
        PelriVoRequestItemData item = new PelriVoRequestItemData();
        item.setUnit(selectedItem);
        item.setSalesArea(permitRequest.getSalesArea());
        // A missing price stays null, and otherwise the price's toString is used as the initial
        // text.
        item.setPrice(selectedItem.getItem().getPrice() != null ? selectedItem.getItem().getPrice().toString() : null);
        new PelriVoItemDialog(items, permitRequest.getItems(), item, this).showDialog(getActivity().getSupportFragmentManager());
    }


    private void showKeyboardAndDropDown() {
        // Clearing and re-requesting focus triggers a fresh focus change, and the 200 ms delay
        // lets the view settle before the keyboard and drop-down are shown. The getActivity check
        // skips the work if the fragment was detached during the delay.
        itemSearchView.clearFocus();
        itemSearchView.requestFocus();
        itemSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(itemSearchView, 0);
                    itemSearchView.showDropDown();
                }
            }
        }, 200);

    }

    private List<AutoCompletePair> buildItemList(List<Order4> resultList) {
        List<AutoCompletePair> pairList = new ArrayList<>();
        for (Order4 result : resultList) {
            for (Item resultItem : result.getItems()) {
                // Only lines whose limit equals the sales area's second id are kept, and each pair
                // keeps a reference to its invoice. For example, two invoices holding 3 and 2
                // lines, with one match each, give 2 pairs. getLimit must not return null, or
                // equals throws.
                if (resultItem.getLimit().equals(permitRequest.getSalesArea().getSecondId())) {
                    AutoCompletePair pair = new AutoCompletePair();
                    pair.setDocument(result);
                    pair.setItem(resultItem);
                    pairList.add(pair);
                }
            }

        }
        return pairList;
    }

    /**
     * An empty list leaves the host untouched rather than clearing its items. The copy is needed
     * because items is typed as PelriVoRequestItemData while setItems takes DrataNoItem.
     */
    private void confirmSelection(View v) {
        if(!items.isEmpty()){
            List<DrataNoItem> drataNoItemList = new ArrayList<>();
            drataNoItemList.addAll(items);
            listener.setItems(drataNoItemList);
        }

        getDialog().dismiss();
    }

    public static PelriVoRequestWithBaseItemDialog newInstance(SalesDocument permitRequest) {
        PelriVoRequestWithBaseItemDialog dialog = new PelriVoRequestWithBaseItemDialog();
        // A new empty list is created per instance, and the cast throws ClassCastException if the
        // document is not a PelriVoRequestData.
        dialog.items = new ArrayList<>();
        dialog.permitRequest = (PelriVoRequestData) permitRequest;
        dialog.dropDownShown = false;
        return dialog;
    }

    /**
     * All three steps use rootView, so they run only after onCreateView inflates it. setupList
     * must run before any onFinished call, which uses its views.
     */
    private void setupViews() {
        setupAutoComplete();
        setupList();
        setupButtons();

    }

    private void setupButtons() {
        Button submit = rootView.findViewById(R.id.return_permit_confirm);
        submit.setOnClickListener(this::confirmSelection);

        Button cancel = rootView.findViewById(R.id.return_permit_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

            }
        });

    }

    private void setupList() {
        itemRecyclerView = rootView.findViewById(R.id.return_permit_item_list);
        emptyText = rootView.findViewById(R.id.return_permit_no_item_text);
        itemListAdapter = new PelriVoItemAdapter(items);
        itemListAdapter.setEmptyView(emptyText);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemRecyclerView.setAdapter(itemListAdapter);
        itemRecyclerView.setLayoutManager(layoutManager);
        itemRecyclerView.addItemDecoration(dividerItemDecoration);
        // This sets the initial state only. Later changes come through onFinished.
        if (items.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            itemRecyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            itemRecyclerView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onFinished() {
        // The list is switched to visible without checking the size of items.
        emptyText.setVisibility(View.GONE);
        itemRecyclerView.setVisibility(View.VISIBLE);
        itemListAdapter.notifyDataSetChanged();
        selectedItem = null;
        // Clearing the text and selectedItem lets the same invoice line be picked again for
        // another item.
        itemSearchView.setText("");
        showKeyboardAndDropDown();
    }


    public void showDialog(FragmentManager fragmentManager) {
        // The tag is the class name, which lets the fragment manager find this dialog again.
        this.show(fragmentManager, "PelriVoRequestWithBaseItemDialog");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DrataNoHost, otherwise attaching throws
        // ClassCastException.
        listener = (DrataNoHost) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the window gets its content, which is why it is
        // done when the dialog is created, before onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (permitRequest == null) {
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(R.layout.return_permit_request_base_dialog, container, false);
        setupViews();
        // Taps outside the dialog do not close it. The keyboard starts hidden and is opened
        // explicitly by showKeyboardAndDropDown.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }

}
