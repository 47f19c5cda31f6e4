/*
 * Lists a customer's latest invoices, keeping only inactive ones with positive gross in phase sort
 * key "2" whose agent is absent or unmarked, and lets collectors multi-select them for settlement
 * through ActionModeCallback. That callback calls back into the helpers here for receipt lookups,
 * the same-customer check and launching the single- or multi-invoice receipt activities. While
 * resumed, the fragment listens for local "REQUEST_RESULT" broadcasts about server requests:
 * sending or deleting an unexecuted reason, deleting a receipt, or fetching a modified invoice. It
 * reacts by updating tour item status, cancelling receipts or opening the invoice editor, then
 * refreshes. The receiver is registered in onResume and unregistered in onPause, and each resume
 * also resets the adapter's action mode and selection.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.association.ui.InvoiceActionsDelegate;
import app.ui.helpers.UiHelper;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.PriceInfo;
import app.model2.ProcessRecord;
import app.model2.SelectedSaleDocument;
import app.model2.Ticket;
import app.policy.MissingPolicyHelper;
import app.receipt.ReceiptCalculator;
import app.receipt.SettlementCalculator;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.DrataNoLookup;
import app.state.ReadinessChecks;
import app.util.UserRoles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.receipt.MultiLatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.salesdoceditor.mi.ModifyInvoiceActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationPresenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LatestInvoicesListFragment extends InvoiceListFragment {
    /**
     * Services are fetched once, when the fragment instance is created; ActionModeCallback reaches
     * them through the package-private getters below.
     */
    private InventoryService invoiceService2 = ServiceLocator.getInventoryService();
    private DocumentService2 settings = ServiceLocator.getDocumentService();
    private RequestResultReceiver requestReceiver;
    /**
     * One callback instance serves every action mode this fragment starts.
     */
    private final AbsListView.MultiChoiceModeListener actionModeListener = new ActionModeCallback(this);

    InventoryService getInvoiceService() {
        return invoiceService2;
    }

    DocumentService2 getSettings() {
        return settings;
    }

    /**
     * True when the invoice's latest receipt on the current tour has at least one active step; a
     * missing receipt or a BusinessException from the lookup counts as false.
     */
    private boolean hasPaymentItem(final Order4 receipt) {
        try {
            final ProcessRecord inventory = invoiceService2.findLatestInvoiceReceipt(receipt.getId(),
                    settings.getCurrentTourId());
            if (inventory != null) {
                for (final Ticket payment : inventory.getSteps()) {
                    if (payment.getActive()) {
                        return true;
                    }
                }
            }
        } catch (BusinessException e) {
            // no payment Item found!
        }
        return false;
    }

    boolean anyHasPaymentItem(final List<Order4> invoices) {
        for (final Order4 list : invoices) {
            if (hasPaymentItem(list)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first invoice's getRule() id is the reference, so the list must be non-empty and the
     * rule ids non-null; a single invoice always passes.
     */
    boolean allSameCustomer(final List<Order4> invoices) {
        final long customerId = invoices.get(0).getRule().getId().longValue();
        for (final Order4 list : invoices) {
            if (customerId != list.getRule().getId().longValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the code of every step, active or not, parsed as a BigDecimal; a null record gives
     * zero. Example: codes "30" and "20.5" sum to 50.5. A code that is not a decimal number makes
     * the BigDecimal constructor throw NumberFormatException.
     */
    BigDecimal sumPayments(final ProcessRecord inventory) {
        BigDecimal payments = BigDecimal.ZERO;
        if (inventory != null) {
            for (Ticket payment : inventory.getSteps()) {
                payments = payments.add(new BigDecimal(payment.getCode()));
            }
        }
        return payments;
    }

    // region actions

    private void openSingleReceipt(final Order4 localInvoice, final int position) {
        // An invoice without an agent gets an error dialog instead of the receipt screen.
        if (localInvoice.getAgent() == null) {
            UiHelper.showErrorDialog(getActivity(),
                    2131888520, 2131887400);
        } else {
            final Intent intent = new Intent(getActivity(), LatestInvoiceReceiptActivity.class);
            intent.putExtra("LATEST_INVOICE_INFO_DATA", localInvoice);
            intent.putExtra("CUSTOMER_DATA", this.customerData);
            intent.putExtra("IS_FROM_TOUR", false);
            final Date date = ReceiptCalculator.getLatestInvoiceDate(localInvoice);
            final int period = ReceiptCalculator.getLatestInvoicePeriod(localInvoice);
            // The date travels as epoch milliseconds, so getLatestInvoiceDate must not return null
            // here.
            intent.putExtra("SETTLEMENT_DATE", new Long(date.getTime()));
            intent.putExtra("SETTLEMENT_PERIOD", period);
            intent.putExtra("POSITION", position);
            // Started from the activity, not the fragment, so the result for request code 10
            // arrives in the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 10);
        }
    }

    void launchSingleReceipt(final Order4 localInvoice, final int position) {
        openSingleReceipt(localInvoice, position);
    }

    /**
     * Any invoice without an agent aborts the whole launch before an intent is built. Only ids go
     * into the intent; MULTI_POSITION_LIST carries the positions in the same order as the
     * invoices.
     */
    void launchMultiReceipt(final List<Order4> localInvoices,
                                    final SettlementCalculator settlementCalculator, ArrayList<Integer> selectedPositions) {

        ArrayList<Long> invoiceIds = new ArrayList<Long>();
        for (Order4 invoice : localInvoices) {
            if (invoice.getAgent() == null) {
                UiHelper.showErrorDialog(getActivity(),
                        2131888520, 2131887400);
                return;
            } else {
                invoiceIds.add(invoice.getId());
            }
        }
        Intent intent = new Intent(getActivity(), MultiLatestInvoiceReceiptActivity.class);
        intent.putExtra("LATEST_INVOICES_INFO_ID_LIST", invoiceIds);
        intent.putExtra("CUSTOMER_DATA", this.customerData);
        intent.putExtra("IS_FROM_TOUR", false);
        // With no calculator, the date and period extras are left out.
        if (settlementCalculator != null) {
            intent.putExtra("SETTLEMENT_DATE",
                    new Long(settlementCalculator.getSettlementDate().getTime()));
            intent.putExtra("SETTLEMENT_PERIOD", settlementCalculator.getSettlementPeriod());
        }
        intent.putIntegerArrayListExtra("MULTI_POSITION_LIST", selectedPositions);
        // Request code 30 tells the activity's result handler this came from the multi-receipt
        // screen.
        getActivity().startActivityForResult(intent, 30);
    }

    // endregion

    // region base methods
    @Override
    public void refresh() {
        // Closing the action mode before the base refresh keeps an old selection from outliving
        // the reload.
        if (adapter != null) {
            adapter.finishActionMode();
        }
        super.refresh();
    }

    @Override
    public int getTitleRes() {
        return 2131889194;
    }

    @Override
    public void onDetail(final int position) {
        // If the linked server id exists locally, the stored document with its items opens in the
        // editor; otherwise the items screen gets this list index and the filter flag.
        Order4 guiInvoice = getItemAt(position);
        final DrataNoLookup drataNoLookup = ServiceLocator.getDrataNoLookup();
        final boolean existsLocal = drataNoLookup.existsBySrvPk(guiInvoice.getLinkedId());
        if (existsLocal) {

            SelectedSaleDocument localInvoice =
                    (SelectedSaleDocument) drataNoLookup.findDrataNoWithItems(guiInvoice.getId(), true);

            final Intent intent = new Intent(getActivity(), ModifyInvoiceActivity.class);
            intent.putExtra("MODIFY_SALE_DOC", localInvoice);
            intent.putExtra("INVOICE_MODIFIED_ID", localInvoice.getId());
            startActivity(intent);
        } else {
            final Intent intent = new Intent(getActivity(), LatestInvoicesItemsActivity.class);
            // isUnsettledFilter() returns false here, so this extra is always true for this
            // fragment.
            intent.putExtra("FILTER_UNSETTLED_INVOICES", !isUnsettledFilter());
            intent.putExtra("LATEST_INVOICES_INFO_LIST_INDEX", position);
            intent.putExtra("CUSTOMER_DATA", this.customerData);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected void onInvoicesLoaded() {
        // Replaces the inherited invoices list's contents in place. Example: an active invoice, or
        // one with gross 0, is dropped; an inactive one with gross 50 stays only if its phase has
        // code LATEST_INVOICES_INFO_STATE_TYPE and sort key "2" and its agent is absent or
        // unmarked.
        final List<Order4> invoiceList = new ArrayList<Order4>();
        for (final Order4 invoice : invoices) {
            final BigDecimal amount = invoice.getGross();
            boolean markedCustomer = invoice.getAgent() != null && invoice.getAgent().isMarked();
            if (!invoice.isActive() && amount.signum() > 0) {
                NamedEntry invoicePhase = invoice.getPhase();
                if (invoicePhase != null && invoicePhase.getCode()
                        .equals("LATEST_INVOICES_INFO_STATE_TYPE") && invoicePhase.getSortKey().equals("2") && !markedCustomer) {
                    invoiceList.add(invoice);
                }
            }
        }
        invoices.clear();
        invoices.addAll(invoiceList);
    }

    @Override
    protected AbsListView.MultiChoiceModeListener createMultiChoiceListener() {
        return actionModeListener;
    }

    @Override
    protected int getLayoutResId() {
        return 2131558622;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();

        // Long-press selection is enabled only when a store is set, the user is a collector, and
        // canOnlyReceiptAutomaticallyInGroup() is false.
        if (settings.getCurrentTourId() != null) {
            if (UserRoles.isCollector() && !ReadinessChecks.canOnlyReceiptAutomaticallyInGroup()) {
                // The long-press handler only sets the adapter selection and redraws, through
                // setItemChecked.
                adapter.setLongClickListener((position) -> setItemChecked(position));
            }
        }
    }

    @Override
    protected boolean isUnsettledFilter() {
        return false;
    }

    private void setItemChecked(int position) {
        adapter.setItemSelected(position, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so results arriving while paused are not
        // handled by this fragment.
        if (requestReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(requestReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver instance is kept across resumes, so onPause unregisters exactly the
        // one that was registered.
        if (requestReceiver == null) {
            requestReceiver = new RequestResultReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(requestReceiver, filter);
        // Any action mode or selection left from before the pause is discarded on every resume.
        adapter.finishActionMode();
        adapter.clearSelection();
    }

    public void clearItemById(long invoiceId) {
        adapter.selectReceiptById(invoiceId);
    }

    public void clearItemAt(int position) {
        adapter.refreshItem(position);
    }

    /**
     * The position indexes the filtered invoices list as rebuilt by onInvoicesLoaded.
     */
    public Order4 getItemAt(int position) {
        return invoices.get(position);
    }

    public Order4 findItemById(long receiptId) {
        return adapter.findReceiptByItemId(receiptId);
    }

    /**
     * ACTION_TYPE selects which block below reacts; EXTRA_RESULT_CODE defaults to 2, so a result
     * without a code takes the error path.
     */
    private class RequestResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String roleId = null;

            if (intent.getAction().equals("REQUEST_RESULT")) {
                // the request's "Please wait..." (SHOW_PROGRESS_DIALOG) ends with its result
                ((com.sg.norsalor.ui.base.BaseActivity) requireActivity()).hideProgressDialog();

                roleId = intent.getStringExtra("ACTION_TYPE");
                // Only reason type "10" is handled. Result 1 sets the reason's tour item status to
                // "2". Result 2 with exception code 1 sets it to "4" and shows the server message;
                // other exception codes show nothing.
                if (roleId != null && roleId.equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")) {
                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                    Intent callbackIntent = intent.getParcelableExtra(
                            "com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if (callbackIntent != null) {
                        String type = (String) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE");

                        if (type != null && type.equals("10")) {

                            // handle response
                            if (resultCode == 1) {

                                PriceInfo result = (PriceInfo) callbackIntent.getSerializableExtra(
                                        "UNEXECUTED_REASON_RESULT");

                                if (result != null) {
                                    try {
                                        settings.updateTourItemStatus(
                                                result.getRule().getId(), "2");
                                        // refresh2() runs only when the status update succeeds; a
                                        // BusinessException shows its message and leaves the list
                                        // as it was.
                                        refresh2();
                                    } catch (BusinessException ex) {
                                        UiHelper.showSimpleMessageDialog(getActivity(), 2131889174,
                                                ex.getMessage());
                                    }
                                }

                            } else if (resultCode == 2) {

                                String exception =
                                        intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                                int excpetionCode =
                                        intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);
                                if (excpetionCode == 1) {
                                    PriceInfo result = (PriceInfo) callbackIntent.getSerializableExtra(
                                            "UNEXECUTED_REASON_RESULT");

                                    if (result != null) {
                                        try {
                                            settings.updateTourItemStatus(
                                                    result.getRule().getId(), "4");

                                            refresh2();

                                            UiHelper.showSimpleMessageDialog(getActivity(), 2131889174,
                                                    exception);
                                        } catch (BusinessException ex) {
                                            UiHelper.showSimpleMessageDialog(getActivity(), 2131889174,
                                                    ex.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // On success the reason is confirmed through an InvoiceActionsDelegate built from
                // its rule's owner, grade and term. On failure the list refreshes first, and a
                // missing or empty message shows no dialog.
                if (roleId != null && roleId.equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")) {

                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                    Intent callbackIntent = intent.getParcelableExtra(
                            "com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if (callbackIntent != null) {
                        String type = (String) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE");

                        if (type != null && type.equals("10")) {

                            // handle response
                            if (resultCode == 1) {
                                PriceInfo unexecutedReason = (PriceInfo) callbackIntent.getSerializableExtra(
                                        "UNEXECUTED_REASON_RESULT");
                                try {
                                    TourItemOperationPresenter actionDelegate;
                                    if (type.equalsIgnoreCase("10")) {
                                        CustomerAccountReceiptActions receiptActions =
                                                new CustomerAccountReceiptActions(getActivity(), customerData,
                                                        unexecutedReason.getRule().getOwner().getGrade(),
                                                        unexecutedReason.getRule().getOwner(), adapter, false);
                                        actionDelegate = new InvoiceActionsDelegate(getActivity(),
                                                unexecutedReason.getRule().getOwner().getGrade(),
                                                unexecutedReason.getRule().getOwner(), adapter, receiptActions,
                                                unexecutedReason.getRule().getTerm(),
                                                unexecutedReason.getRule().getTerm().getDocument());
                                    } else {
                                        actionDelegate = null;
                                    }
                                    actionDelegate.confirmReason(unexecutedReason.getRule());

                                    refresh2();
                                } catch (BusinessException ex) {
                                    UiHelper.showSimpleMessageDialog(getActivity(), 2131886728,
                                            ex.getMessage());
                                }
                            } else if (resultCode == 2) {
                                refresh2();

                                String exception =
                                        intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                                if (exception != null && !exception.equalsIgnoreCase("")) {
                                    String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");

                                    UiHelper.showDetailedDialog(
                                            getActivity(),
                                            2131886728, exception, message);
                                }
                            }
                        }
                    }
                }

                // On success the receipt's payment supplies grade and owner to
                // CustomerAccountReceiptActions, which receives the live invoices list before
                // cancelling. The cancel index comes from RECEIPT_DATA_LIST_INDEX, -1 when the
                // extra is absent.
                if (roleId != null && roleId.equalsIgnoreCase("DELETE_RECEIPT_DATA")) {

                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                    Intent callbackIntent = intent.getParcelableExtra(
                            "com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if (callbackIntent != null) {
                        // handle response
                        if (resultCode == 1) {

                            // DeleteReceiptProcessor answers with the one receipt it deleted
                            List<ProcessRecord> receiptResult = Collections.singletonList((ProcessRecord) callbackIntent.getSerializableExtra(
                                    "RECEIPT_RESULT"));
                            int position = callbackIntent.getIntExtra("RECEIPT_DATA_LIST_INDEX", -1);

                            CustomerAccountReceiptActions actionDelegate =
                                    new CustomerAccountReceiptActions(
                                            getActivity(), customerData,
                                            receiptResult.get(0).getPayment().getGrade(),
                                            receiptResult.get(0).getPayment(), adapter, false);

                            actionDelegate.setInvoices(invoices);

                            // With several receipts, each is matched to its row through the
                            // adapter and cancelled by its index in invoices; receipts the adapter
                            // does not find are skipped.
                            if (receiptResult.size() > 1) {
                                List<Integer> moIds = new ArrayList<>();
                                for (ProcessRecord receipt : receiptResult) {
                                    Order4 moModel = adapter.findReceiptByItemId(receipt.getId());
                                    if (moModel != null) {
                                        moIds.add(invoices.indexOf(moModel));
                                    }
                                }
                                if (!moIds.isEmpty()) {
                                    for (Integer position1 : moIds) {
                                        actionDelegate.cancelReceipt(position1);
                                    }
                                }
                            } else {
                                actionDelegate.cancelReceipt(position);
                            }
                            adapter.reload();
                            refresh2();
                        } else if (resultCode == 2) {
                            // The failure path refreshes before any error dialog, and a missing or
                            // empty message shows none.
                            refresh2();

                            String exception = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                            if (exception != null && !exception.equalsIgnoreCase("")) {
                                String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                                UiHelper.showDetailedDialog(
                                        getActivity(),
                                        2131888335, exception, message);
                            }
                        }
                    }
                }

                // Result 2 shows the missing-policy dialog when the serialized exception is a
                // sales-policy finder error, otherwise the plain message. Result 1 opens the
                // editor for the returned document with request code 40.
                if (roleId != null && roleId.equalsIgnoreCase("GET_MODIFIED_INVOICE")) {

                    // handle response
                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);

                    if (resultCode == 2) {

                        if (intent.hasExtra("SERVICE_RESULT_EXCEPTION")) {
                            Exception error = (Exception) intent.getSerializableExtra(
                                    "SERVICE_RESULT_EXCEPTION");
                            if (MissingPolicyHelper.isSalesPolicyFinderError(error)) {
                                MissingPolicyHelper.showMissPoliciesDialog(error, requireActivity());
                            } else {
                                String exception =
                                        intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                                UiHelper.showSimpleMessageDialog(getActivity(), 2131888916,
                                        exception);
                            }
                        } else {
                            String exception = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                            UiHelper.showSimpleMessageDialog(getActivity(), 2131888916,
                                    exception);
                        }
                    } else if (resultCode == 1) {
                        Intent callbackIntent = intent.getParcelableExtra(
                                "com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (callbackIntent != null) {

                            Bundle b = callbackIntent.getExtras();
                            SelectedSaleDocument torroFenData = (SelectedSaleDocument) b.getSerializable(
                                    "MODIFIED_INVOICE_DATA_LIST");

                            if (torroFenData != null) {
                                // the server's invoice (its server key as its id, as toData gives it) modifies the
                                // highlighted row's stored latest invoice
                                torroFenData.setSrvPk(torroFenData.getId());
                                torroFenData.setId(getItemAt(adapter.highlightPosition).getId());
                                final Intent intentMod = new Intent(getActivity(), ModifyInvoiceActivity.class);
                                intentMod.putExtra("MODIFY_SALE_DOC", torroFenData);
                                // highlightPosition supplies both the id and the POSITION extra,
                                // so it must still point at the row that asked for the modified
                                // invoice.
                                intentMod.putExtra("POSITION", adapter.highlightPosition);

                                getActivity().startActivityForResult(intentMod, 40);
                            }
                        }

                    }
                } else {
                    // This else pairs only with the GET_MODIFIED_INVOICE check, so every other
                    // action type, including the three handled above, is also passed to
                    // handleMissPoliciesResult.
                    MissingPolicyHelper.handleMissPoliciesResult(requireActivity(), intent);
                }

            }
        }
    }
}
