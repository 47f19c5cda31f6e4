/*
 * Shows the host activity's current invoice items in a list and opens a cash payment dialog,
 * either when a cash item row is tapped or when the done button is pressed. The host activity must
 * implement PaymentHost, which supplies the invoice, totals, extra items and item merge lookups.
 * The lifecycle order matters: onAttach stores the host, onCreateView inflates and keeps the root
 * view, and onActivityCreated finds the widgets, builds the adapter, loads the invoice and runs
 * manageList. As the dialog's PaymentChangeListener, it merges items, refreshes the list and hands
 * completion back to the host after each submitted payment.
 */
package com.sg.norsalor.ui.payment;

import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.Ticket;
import app.state.ReadinessChecks;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

public class PaymentFragment extends BaseFragment implements PaymentItemDialog.PaymentChangeListener {
    private ListView listView;
    private Document3 sale;
    private SaleItemAdapter adapter;
    private Button Done;
    /**
     * Recomputed on every done button click and true when any invoice item's product has sort key
     * "1".
     */
    private boolean PaycashFlag;
    /**
     * Set in onAttach; every invoice read and merge lookup in this fragment goes through it.
     */
    private PaymentHost activity;
    /**
     * Root view kept from onCreateView so onActivityCreated can look up the list and button in it.
     */
    private View view;

    private void setSale() {
        this.sale = activity.getCurrentInvoice();
    }

    /**
     * Clamps the host's remaining total at zero, so -5 gives 0 and 12.5 stays 12.5; the dialog
     * uses this value as its default amount and upper limit.
     */
    private double getRemainingAmount() {
        double tot = activity.getRemainingTotal();
        if (tot > 0) {
            return tot;
        }
        return 0;
    }

    private void manageList() {
        boolean invoiceModifiable = ReadinessChecks.canModifyInvoice();
        NamedEntry pt = sale.getKind();
        // The list is hidden and made inert when the kind's sort key is "2" or "5", the invoice is
        // printed or cancelled, or the user may not modify invoices; the condition reads as (kind check) OR
        // printed OR cancelled OR not modifiable.
        if (pt != null && (pt.getSortKey().equals("2") || pt.getSortKey().equals("5")) || sale.isPrinted() || sale.isCancelled() || !invoiceModifiable) {
            // This layout is looked up in the activity's view hierarchy, not in this fragment's
            // own view.
            LinearLayout mainLayout = (LinearLayout) getActivity().findViewById(R.id.linear_layout);
            listView.setOnItemClickListener(null);
            mainLayout.setVisibility(View.GONE);
        } else if (!sale.isPrinted() && !sale.isCancelled() && activity.isItemAdditionAllowed()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {
                    // Rows at or past the invoice's item count are ignored.
                    if (position < PaymentFragment.this.sale.getItems().size()) {
                        DocumentItem item = PaymentFragment.this.sale.getItems().get(
                                position);
                        DialogFragment dialog = null;
                        // Only items whose product sort key is "1" open a dialog; taps on any
                        // other item do nothing.
                        if (item.getProduct().getSortKey().equals("1")) {
                            dialog = new PaymentCashItemDialog(PaymentFragment.this, PaymentFragment.this.sale, item,
                                    getRemainingAmount());
                        }
                        if (dialog != null) {
                            dialog.show(getActivity().getFragmentManager(), null);
                        }
                    }
                }
            });
            // The cash button shows only here, where it is bound; otherwise it stays hidden.
            Done.setVisibility(View.VISIBLE);
            Done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaycashFlag = false;
                    DocumentItem cashItem = null;
                    // The loop keeps the last match, so with two cash items the dialog edits the
                    // later one.
                    for (DocumentItem item : PaymentFragment.this.sale.getItems()) {
                        if (item.getProduct().getSortKey().equals("1")) {
                            PaycashFlag = true;
                            cashItem = item;
                        }
                    }
                    DialogFragment dialog = null;
                    // An existing cash item opens the dialog in edit mode; without one, the dialog
                    // creates a new item.
                    if (PaycashFlag)
                        dialog = new PaymentCashItemDialog(PaymentFragment.this, PaymentFragment.this.sale,
                                cashItem, getRemainingAmount());
                    else
                        dialog = new PaymentCashItemDialog(PaymentFragment.this, PaymentFragment.this.sale,
                                getRemainingAmount());
                    dialog.show(getActivity().getFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Combines each item with a mergeable later item, summing their amounts.
     */
    @Override
    public void mergeItems() {
        // Codes are parsed as numbers and summed, so "10.0" and "5.5" become "15.5"; every code
        // must parse as a double.
        List<DocumentItem> newItems = new ArrayList<>();
        if (sale != null) {
            for (int i = 0; i < sale.getItems().size(); i++) {
                DocumentItem documentItem1 = sale.getItems().get(i);
                List<DocumentItem> docItems = new ArrayList<>();
                for (int j = i + 1; j < sale.getItems().size(); j++) {
                    DocumentItem documentItem2 = sale.getItems().get(j);
                    docItems.add(documentItem2);
                }
                // Only the items after index i are offered, and the host returns one of them to
                // fold in, or null.
                DocumentItem addedItem = activity.findMergeableItem(documentItem1, docItems);
                if (addedItem != null) {
                    Double codeTotal = Double.parseDouble(documentItem1.getCode())
                            + Double.parseDouble(addedItem.getCode());
                    String finalCode = codeTotal.toString();
                    documentItem1.setCode(finalCode);
                    // Removing the match shortens the invoice list, so it is not visited again as
                    // its own i.
                    sale.getItems().remove(addedItem);
                }
                newItems.add(documentItem1);
            }
            // The invoice's list is replaced in place with the kept items, so the adapter sees the
            // merged contents.
            sale.getItems().clear();
            sale.getItems().addAll(newItems);
        }
    }

    @Override
    public int getTitleRes() {
        return 0;
    }


    /**
     * Needs onActivityCreated to have run first, because the adapter is created there.
     */
    public void setInvoice(Document3 invoice) {
        sale = invoice;
        adapter.setSale(invoice);
        adapter.notifyDataSetChanged();
        manageList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        Done = (Button) view.findViewById(R.id.done_button);
        // The adapter starts with the host's order and customer; setSale then points it at the
        // current invoice document.
        adapter = new SaleItemAdapter(getActivity(), activity.getSale(), activity.getCustomer());
        setSale();
        adapter.setSale(sale);
        adapter.setExtraItems(activity.getExtraItems());
        listView.setAdapter(adapter);
        manageList();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement PaymentHost fails here with a ClassCastException.
        this.activity = (PaymentHost) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment_item_list, container, false);
        // The layout is PaymentItemListFragment's too; its filters, list, totals and date range are bound there only.
        for (int id : new int[]{R.id.filters_layout, R.id.recycler_view, R.id.totals_layout})
            view.findViewById(id).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void refreshAfterPayment() {
        // Called after mergeItems when a dialog is submitted; manageList re-evaluates visibility
        // and listeners before the host's invoice is reloaded.
        adapter.notifyDataSetChanged();
        manageList();
        refreshContent();
    }

    /**
     * Reloads the host's current invoice and extra items into the list.
     */
    private void refreshContent() {
        setSale();
        adapter.setSale(sale);
        adapter.setExtraItems(activity.getExtraItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPaymentFinished() {
        // Called last in the dialog's submit, just before the dialog dismisses itself.
        activity.finishPayment();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Contract the hosting activity fulfils; onAttach casts the activity to it.
     */
    interface PaymentHost {

        Document3 getCurrentInvoice();

        Order2 getSale();

        Enrollment getCustomer();

        double getRemainingTotal();

        List<Ticket> getExtraItems();

        boolean isItemAdditionAllowed();

        void finishPayment();

        /**
         * Returns an item from remaining to be combined with documentItem1, or null when none
         * matches.
         */
        DocumentItem findMergeableItem(DocumentItem documentItem1,
                                       List<DocumentItem> remaining);
    }

}
