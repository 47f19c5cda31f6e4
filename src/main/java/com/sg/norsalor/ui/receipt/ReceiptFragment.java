/*
 * Shows the payment items (steps) of the host's receipt and lets the user add cash, deposit,
 * cheque or return-invoice entries through dialogs, or take card payments from external payment
 * apps. onAttach takes the host activity as ReceiptHost, onCreateView inflates the layout, and
 * onActivityCreated builds the list, currency spinner, empty view, buttons and device listener in
 * a fixed order. Payment results come in through onActivityResult, the ResultListener callback
 * onResult, or a device broadcast. A successful result is turned into a Ticket, parked as
 * pendingItem, and flagged with pendingPayment. The next onResume commits it to the receipt,
 * merges duplicate steps and refreshes the list. The currency spinner stays editable only while
 * the receipt has no items and no initial currency was forced.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.PersonName;
import app.model2.ExtendedSalesDocument;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.model2.ReturnInvoiceData;

import app.util.UserSession;

import dialogs.DialogHelper;

import app.payment.PaymentDevice;

import app.payment.ResultListener;

import app.payment2.PaymentLauncher;

import app.payment.response.PaymentResultData;

import app.payment.response.ResultParser;

import app.payment.intent.TransactionLauncher;

import payment.techno.TechnoPaymentHelper;

import payment.external.ExternalPaymentHelper;

import app.service.CatalogService;

import app.service.StockService;

import app.sales.ServiceLocator;

import app.list.ReceiptSelectionListener;

import app.ui.numeric.SpinnerAdapter2;

import ui.tint.CollectionUtils;

import showcase.GuideConfig;

import showcase.GuideHelper;

import com.sg.norsalor.R;

import com.sg.norsalor.guide.Guide;

import com.sg.norsalor.ui.payment.bp_mellat.BPMellatPayment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.payment.fanapAmp8200Pasargadpayment.FanapAmp8200PaymentHelper;
import com.sg.norsalor.ui.payment.pahpat.PahpatPaymentHelper;
import com.sg.norsalor.ui.payment.pax_sadad.SadadPaymentHelper;
import com.sg.norsalor.ui.payment.sayanpayment.SayanPaymentHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptFragment extends BaseFragment implements ReceiptItemDialog.ItemDialogListener, ResultListener {

    /**
     * createReceiptItem tags every ticket built from a payment-app result with this code and sort
     * key. isReceiptValid compares contact codes against the same literal text.
     */
    private static final String RECEIPT_ITEM_TYPE_CODE = "RECEIPT_ITEM_TYPE";
    /**
     * This has the same value as RECEIPT_TYPE_DEPOSIT, so showItemDialog opens tickets from
     * payment apps in the deposit dialog.
     */
    private static final String RECEIPT_ITEM_TYPE_SORT = "2";
    /**
     * The four sort keys below sit on a ticket's contact and pick the kind of payment;
     * showItemDialog and isReceiptValid switch on them.
     */
    private static final String RECEIPT_TYPE_CASH = "1";
    private static final String RECEIPT_TYPE_DEPOSIT = "2";
    private static final String RECEIPT_TYPE_CHEQUE = "3";
    private static final String RECEIPT_TYPE_RETURN = "4";
    /**
     * Used to start the scanner activity; onActivityResult matches the same value through its
     * local QR_PAYMENT_ACTION.
     */
    private static final int QR_REQUEST_CODE = 1;
    /**
     * A receipt whose status sort key equals either of these two counts as finished, and
     * loadReceiptItems then makes its items non-removable.
     */
    private static final String STATUS_COMPLETED = "2";
    private static final String STATUS_CANCELLED = "5";
    /**
     * Settings key whose long value is handed to every payment-result parser; in
     * handleElectronicResult, 1 stores the reference code and 0 stores the trace number as the
     * deposit number.
     */
    private static final String PREF_DEPOSIT_TYPE = "ReceiptDepositNoType";
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment; it is passed to the deposit dialogs and the payment confirmation.
     */
    private final Handler handler = new Handler();
    private final CatalogService settings = ServiceLocator.getCatalogService();
    private DmSpinner currencySpinner;
    /**
     * Currency for the receipt; every item dialog receives it. It is written back to the receipt
     * from the spinner listener.
     */
    private Order2 selectedItem = null;
    /**
     * Spinner positions map one-to-one onto this list, because the spinner adapter is built from
     * the titles of the same list in the same order.
     */
    private List<Order2> items;
    /**
     * Set by onSelected and returned by getSelectedKey; two result handlers accept a payment only
     * when the reference number the app returns equals it.
     */
    private String resNum;
    private Guide guide;
    private ReceiptHost host;
    private View rootView;
    private RecyclerView recyclerView;
    private ReceiptItemAdapter2 adapter;
    /**
     * Once setInitialItem sets this, the spinner ignores selections, skips saving its choice, and
     * stays disabled.
     */
    private boolean selectionLocked = false;
    /**
     * Recomputed from scratch on each call to showCashItemDialog.
     */
    private boolean hasCashItem;
    /**
     * The five buttons live in whichever empty-view layout showEmptyView inflated, so findViewById
     * returns null for any id that layout lacks.
     */
    @Nullable
    private Button cashButton;
    @Nullable
    private Button depositButton;
    @Nullable
    private Button chequeButton;
    @Nullable
    private Button returnInvoiceButton;
    @Nullable
    private Button bankPartnerButton;

    /**
     * A payment result waiting to be committed; a second result that arrives before onResume
     * replaces the first.
     */
    Ticket pendingItem = null;
    /**
     * Set only after a payment succeeds; onResume reads it to commit pendingItem and then resets
     * it.
     */
    Boolean pendingPayment = false;

    private ProcessRecord receipt;
    private final StockService dataService = ServiceLocator.getStockService();
    /**
     * Read in onActivityCreated; the device type decides whether a broadcast listener is
     * registered there and removed in onDestroy.
     */
    @Nullable
    private PaymentDevice paymentDevice;

    /**
     * Reads an epoch-millisecond extra from the activity's launch intent; an absent extra defaults
     * to 0 and yields null.
     */
    private Date getSettlementDate() {
        long mills = requireActivity().getIntent().getLongExtra("SETTLEMENT_DATE", 0);
        return mills != 0 ? new Date(mills) : null;
    }

    /**
     * Success needs a non-null response code, the group "SystemGroup", and the code "00"; anything
     * else only shows the error toast.
     */
    private void onDeviceBroadcast(Context context, Intent intent) {
        PaymentResultData resultData = ResultParser.fromIntent(intent);

        if (resultData.responseCode != null && resultData.group.equals("SystemGroup")) {
            if (resultData.responseCode.equals("00")) {
                Ticket ticket = ResultParser.toReceipt(resultData,
                        ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
                addPaymentItem(ticket);

                // Deferred: the ticket reaches the receipt only in onResume, through
                // commitPendingItem.
                pendingPayment = true;

                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scans all steps for a cash ticket; if there are several, the last one wins.
     */
    private void showCashItemDialog(View v) {
        hasCashItem = false;
        DialogFragment itemDialog;

        Ticket cashItem = null;

        for (Ticket item : receipt.getSteps()) {
            if (item.getContact().getSortKey().equals(RECEIPT_TYPE_CASH)) {
                hasCashItem = true;
                cashItem = item;
            }
        }

        // With no cash ticket, the dialog starts from the host's default amount. Otherwise it
        // opens the existing ticket with the same constructor showItemDialog uses when the user
        // taps an item.
        if (!hasCashItem) {
            itemDialog = new ReceiptCashItemDialog(this, receipt, host.getDefaultAmount(), selectedItem);
        } else {
            itemDialog = new ReceiptCashItemDialog(this, receipt, cashItem, true, selectedItem);
        }

        itemDialog.show(requireActivity().getFragmentManager(), null);
    }

    /**
     * The "receipt method" preference defaults to 2. A value of 1 launches the QR scanner and 2
     * opens the deposit dialog; any other value does nothing.
     */
    private void onReceiptMethodClick(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        int method = pref.getInt("receipt method", 2);
        switch (method) {
            case 1:
                Intent qrScanner = new Intent(getActivity(), ReceiptQrCodeScannerActivity.class);
                requireActivity().startActivityForResult(qrScanner, QR_REQUEST_CODE);
                break;
            case 2:
                showDepositDialog();
                break;
        }
    }

    /**
     * The cheque dialog gets the intent's settlement date, which may be null, and not the host's
     * date.
     */
    private void showChequeItemDialog(View v) {
        ReceiptChequeItemDialog dialog = new ReceiptChequeItemDialog(this, receipt,
                host.getDefaultAmount(), getSettlementDate(), selectedItem);
        dialog.show(requireActivity().getFragmentManager(), null);
    }

    /**
     * Two gates come first: isReceiptValid must pass. Then, when the host forbids returns, at
     * least one return invoice must exist.
     */
    private void showReturnInvoiceDialog(View v) {
        if (!isReceiptValid()) {
            DialogHelper.showErrorDialog(getActivity(), R.string.invalid_receipt,
                    R.string.invalid_receipt_payment_type);
            return;
        }
        List<ReturnInvoiceData> warehousedInvoices = host.getReturnInvoices();
        if (!host.isReturnAllowed()) {
            if (warehousedInvoices == null || warehousedInvoices.isEmpty()) {
                DialogHelper.showErrorDialog(getActivity(), R.string.invalid_receipt,
                        R.string.return_money_not_available);
                return;
            }
        }
        // When returns are allowed, the invoice list goes to the dialog as is, even if it is null
        // or empty.
        ReceiptReturnInvoiceItemDialog dialog = new ReceiptReturnInvoiceItemDialog(
                this, receipt, host.getDefaultAmount(), warehousedInvoices, selectedItem);
        dialog.show(requireActivity().getFragmentManager(), null);
    }

    private void onBankPartnerClick(View v) {
        host.sendToBankPartner();
    }

    /**
     * Reached through showItemDialogAt with a list position. It opens the dialog that matches the
     * tapped step's sort key, in edit mode. The deposit dialog is told whether any deposit entries
     * exist.
     */
    private void showItemDialog(List deposits, int position) {
        DialogFragment itemDialog;
        ProcessRecord receipt;
        receipt = this.receipt;
        Ticket item = receipt.getSteps().get(position);

        switch (item.getContact().getSortKey()) {
            case RECEIPT_TYPE_CASH:
                itemDialog = new ReceiptCashItemDialog(this, this.receipt, item, true, selectedItem);
                break;

            case RECEIPT_TYPE_DEPOSIT:
                itemDialog = new ReceiptDepositeItemDialog(this, this, this.receipt, item, true,
                        !deposits.isEmpty(), handler, selectedItem);
                break;

            case RECEIPT_TYPE_CHEQUE:
                itemDialog = new ReceiptChequeItemDialog(this, this.receipt, item, true, selectedItem);
                break;

            case RECEIPT_TYPE_RETURN:
                List<ReturnInvoiceData> invoices = host.getReturnInvoices();
                itemDialog = new ReceiptReturnInvoiceItemDialog(this, this.receipt, item, invoices, true, selectedItem);
                break;

            default:
                itemDialog = null;
        }
        itemDialog.show(requireActivity().getFragmentManager(), null);
    }

    /**
     * With no deposit entries, the method preference is reset to 2, so the next deposit click
     * skips the scanner.
     */
    private void showDepositDialog() {
        List<PersonName> deposits = dataService.listPersonNames();
        if (deposits.isEmpty()) {
            saveReceiptMethodDefault();
        }
        ReceiptDepositeItemDialog depositeItemDialog =
                new ReceiptDepositeItemDialog(this, this, this.receipt,
                        host.getDefaultAmount(), !deposits.isEmpty(), handler, selectedItem);
        depositeItemDialog.show(requireActivity().getFragmentManager(), null);
    }

    /**
     * Success needs request result code 0 and a true "STATUS" flag; then the bundle is parsed into
     * a ticket and parked as pending.
     */
    private void handleAmp8200Result(int resultCode, Bundle data) {
        if (resultCode == 0) {
            boolean status = data.getBoolean("STATUS");

            if (status) {
                Long depositTypeNo = ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE);
                Ticket res = FanapAmp8200PaymentHelper.parseResult(data, depositTypeNo);
                addPaymentItem(res);
                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request 1001 with result code 1 adds the ticket only when its "ResNum" matches resNum. It
     * then starts a confirmation with this fragment as listener. That confirmation returns as 1002
     * through onResult, and only then is pendingPayment set. A 1001 result with any other code is
     * ignored.
     */
    private void handlePahpatResult(int requestCode, int resultCode, Bundle data) {
        final int PAHPAT_RESULT_CODE = 1001;
        final int PAHPAT_PAYMENT_CONFIRM_CODE = 1002;
        switch (requestCode) {
            case PAHPAT_RESULT_CODE:
                if (resultCode == 1) {
                    String res = data.getString("ResNum");

                    if (res != null && res.equals(getSelectedKey())) {
                        Ticket ticket = PahpatPaymentHelper.extractResult(data,
                                ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
                        addPaymentItem(ticket);

                        String approvalCode = data.getString("ApprovalCode");

                        PahpatPaymentHelper.startConfirmPayment(requireActivity(), handler, approvalCode, true, this);
                    } else {
                        showToast(R.string.error_message);
                    }
                }
                break;
            case PAHPAT_PAYMENT_CONFIRM_CODE:
                showToast(R.string.pahpat_successfull_msg);
                pendingPayment = true;
                break;
        }
    }

    /**
     * The "PaymentResult" extra holds JSON; resultCode 0 means success. A parse failure is only
     * printed, with no toast.
     */
    private void handleMellatResult(Intent data) {
        try {
            JSONObject paymentResult = new JSONObject(data.getExtras().getString("PaymentResult"));
            if (paymentResult.getInt("resultCode") == 0) {
                Long depositTypeNo = ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE);
                addPaymentItem(BPMellatPayment.parseResult(paymentResult, depositTypeNo));
                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON "Status" field is compared without case, so "OK" and "ok" both count as success.
     */
    private void handleQ3Result(Intent data) {
        try {
            JSONObject result = new JSONObject(data.getExtras().getString("Result"));
            if (result.getString("Status").equalsIgnoreCase("ok")) {
                Long depositTypeNo = ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE);
                addPaymentItem(TransactionLauncher.buildResult(result, depositTypeNo));
                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bundle or a missing "result" key is ignored silently. A "succeed" result is accepted
     * only if "res_num" matches resNum; otherwise the error toast shows.
     */
    private void handleSadadResult(Bundle result) {
        if (result == null) {
            return;
        }
        String res_num;

        if (result.containsKey("result")) {
            if (result.getString("result") != null && result.getString("result").equals("succeed")) {
                res_num = result.getString("res_num");

                if (res_num != null && res_num.equals(getSelectedKey())) {
                    Ticket ticket = SadadPaymentHelper.extractResult(result,
                            ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
                    addPaymentItem(ticket);

                    if (result.getString("result") != null && !result.getString("result").equals("succeed")) {
                        showToast(R.string.error_message);
                    } else {
                        showToast(R.string.pahpat_successfull_msg);
                        pendingPayment = true;
                    }
                } else {
                    showToast(R.string.error_message);
                }
            }
        }
    }

    /**
     * Same acceptance rule as request 3003: result code 0 and a true "STATUS" flag.
     */
    private void handleSayanResult(int resultCode, Bundle data) {
        if (resultCode == 0) {
            boolean status = data.getBoolean("STATUS");

            if (status) {
                Ticket res = SayanPaymentHelper.parseResult(data,
                        ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
                addPaymentItem(res);
                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs RESULT_OK, and also a non-null ticket from the parser; a null parse result counts as a
     * failure.
     */
    private void handleCardResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Ticket ticket =
                    PaymentLauncher.parseResult(requireContext(), data,
                            ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
            if (ticket != null) {
                addPaymentItem(ticket);
                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * equalsIgnoreCase returns false for a null code, so a missing "resultCode" extra falls
     * through to the error toast.
     */
    private void handleElectronicResult(Intent data) {
        final String RESULT_SUCCESS = "00";
        String code = data.getStringExtra("resultCode");
        if (RESULT_SUCCESS.equalsIgnoreCase(code)) {
            String traceCode = data.getStringExtra("traceNo");
            String referenceCode = data.getStringExtra("refrenceCode");
            String totalAmount = data.getStringExtra("amount");

            Ticket ticket = new Ticket();
            // The ticket's code field carries the amount string; onDataChanged later adds these
            // codes up as BigDecimal.
            ticket.setCode(totalAmount);

            // The setting decides whether the reference code or the trace number is stored
            Long typeNo = ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE);
            // Any setting other than 1 or 0 leaves the deposit number unset.
            if (typeNo == 1) ticket.setDepositNo(referenceCode);
            else if (typeNo == 0) ticket.setDepositNo(traceCode);

            addPaymentItem(ticket);

            Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
            pendingPayment = true;
        } else
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Receives every result code from onActivityResult; anything but RESULT_OK shows the error
     * toast.
     */
    private void handleR3Result(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String paymentResult = data.getStringExtra("transaction");
            if (TechnoPaymentHelper.isSuccessful(paymentResult)) {
                Ticket ticket = TechnoPaymentHelper.toPaymentResult(paymentResult,
                        ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
                addPaymentItem(ticket);
                Toast.makeText(getActivity(), R.string.pahpat_successfull_msg, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The payment app's own "message" extra is shown on both success and failure; a response code
     * of "0" means success.
     */
    private void handleS3Result(Intent data) {
        if (data.hasExtra("txResponseCode")) {
            String resultCode = data.getStringExtra("txResponseCode");
            if (resultCode.equals("0")) {
                Ticket ticket = ExternalPaymentHelper.toPaymentResult(
                        data, ServiceLocator.getSettingsService().getSettingLong(PREF_DEPOSIT_TYPE));
                addPaymentItem(ticket);

                String message = data.getStringExtra("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                pendingPayment = true;
            } else {
                String message = data.getStringExtra("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the device type checked here reports through a broadcast. The cast requires the host
     * activity to be a ReceiptActivity, and onDestroy clears the same receiver's listener.
     */
    private void registerDeviceListener() {
        if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_PARSIAN_P1000) {
            ((ReceiptActivity) requireActivity()).getPaymentReceiver()
                    .setListener((context, intent) -> this.onDeviceBroadcast(context, intent));
        }
    }

    /**
     * Replaces the ticket's contact with the generic receipt-item tag and parks the ticket;
     * nothing is added to the receipt until commitPendingItem.
     */
    private void addPaymentItem(Ticket ticket) {
        ticket.setContact(createReceiptItem());
        pendingItem = ticket;
    }

    /**
     * Moves the first enabled entry to index 0 in place; for example, [A disabled, B enabled, C
     * enabled] becomes [B, A, C]. With no enabled entry, the list is unchanged.
     */
    private void moveSelectedToTop(List<Order2> adapterItems) {
        Order2 selected = null;

        for (Order2 item : adapterItems) {
            if (item.getEnabled()) {
                selected = item;
                break;
            }
        }
        if (selected != null) {
            adapterItems.remove(selected);
            adapterItems.add(0, selected);
        }
    }

    /**
     * The bank-partner layout takes precedence. Otherwise the restricted layout is used only when
     * returns are forbidden and there are no return invoices; every other case gets the payment
     * layout. Which buttons bindButtons can find depends on this choice.
     */
    @SuppressLint("WrongViewCast")
    private void showEmptyView() {
        List<ReturnInvoiceData> warehousedInvoices = host.getReturnInvoices();

        View v;
        if (host.getBankPartnerInfo() != null && host.getBankPartnerInfo().isBankPartner()) {
            final int id = R.layout.item_receipt_empty_view_bank_partner;
            v = LayoutInflater.from(requireContext()).inflate(id, null);
        } else if (!host.isReturnAllowed()) {
            if (warehousedInvoices == null || warehousedInvoices.isEmpty()) {
                final int id = R.layout.item_receipt_empty_view_restricted;
                v = LayoutInflater.from(requireContext()).inflate(id, null);
            } else {
                final int id = R.layout.item_receipt_empty_view_with_payment;
                v = LayoutInflater.from(requireContext()).inflate(id, null);
            }
        } else {
            final int id = R.layout.item_receipt_empty_view_with_payment;
            v = LayoutInflater.from(requireContext()).inflate(id, null);
        }
        FrameLayout emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.addView(v);
    }

    /**
     * Listeners are attached only while the receipt is neither active nor closed, and the host is
     * editable or isDeviceConnected is true. In any other case the buttons stay inert.
     */
    private void bindButtons() {
        cashButton = rootView.findViewById(R.id.click_cash);
        depositButton = rootView.findViewById(R.id.click_deposite);
        chequeButton = rootView.findViewById(R.id.click_check);
        returnInvoiceButton = rootView.findViewById(R.id.click_return_invoice);
        bankPartnerButton = rootView.findViewById(R.id.click_send_bank_partner);

        if (!receipt.isActive() && !receipt.isClosed() && (host.isEditable() || isDeviceConnected())) {
            if (cashButton != null) {
                cashButton.setOnClickListener(this::showCashItemDialog);
            }
            if (depositButton != null) {
                depositButton.setOnClickListener(this::onReceiptMethodClick);
            }
            if (chequeButton != null) {
                chequeButton.setOnClickListener(this::showChequeItemDialog);
            }
            if (returnInvoiceButton != null) {
                returnInvoiceButton.setOnClickListener(this::showReturnInvoiceDialog);
            }
            if (bankPartnerButton != null) {
                bankPartnerButton.setOnClickListener(this::onBankPartnerClick);
            }
        }
    }

    /**
     * Decides whether the list's items can be tapped and edited. If they can, it wires the item
     * click listener and the buttons. If not, it hides the empty view found in the activity.
     */
    private void loadReceiptItems() {
        ReceiptSelectionListener receiptSelectionListener;
        List<PersonName> deposits = dataService.listPersonNames();

        if (deposits.isEmpty()) {
            saveReceiptMethodDefault();
        }
        NamedEntry status = receipt.getStatus();
        boolean receiptCompleted = status != null
                && (status.getSortKey().equals(STATUS_COMPLETED)
                || status.getSortKey().equals(STATUS_CANCELLED));
        boolean hasLocked = host.hasLockedItems();
        // The bank-partner clause fails only for a bank-partner document that has no partner
        // assigned yet.
        boolean isRemovable =
                !receiptCompleted
                        && !receipt.isActive()
                        && !receipt.isClosed()
                        && !hasLocked
                        && (
                        host.getBankPartnerInfo() == null ||
                                !host.getBankPartnerInfo().isBankPartner()
                                ||
                                host.getBankPartnerInfo().getBankPartner() != null
                );


        if (isRemovable) {

            receiptSelectionListener = new ReceiptSelectionListener(this, deposits);

            adapter.setItemClickListener(receiptSelectionListener);
            bindButtons();


        } else {
            View v = requireActivity().findViewById(R.id.empty_view);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the list adapter is set, because it reads the adapter's item count to decide
     * whether to restore the last saved currency.
     */
    private void setupCurrencySpinner() {
        items = settings.listSalesOfficeCurrencies(UserSession.getInstance().getCurrentSalesOfficeId());
        moveSelectedToTop(items);
        currencySpinner = rootView.findViewById(R.id.currency_spinner);

        // Saving and restoring the selection under "LastReceiptCurrency" applies only to an
        // unlocked, empty receipt.
        if (!selectionLocked && this.adapter.getItemCount() == 0) {
            currencySpinner.setLoadPreSelectedItem(true);
            currencySpinner.setNodeKey("LastReceiptCurrency");
            currencySpinner.setSaveSelectedItem(true);
        }

        // Unless a currency was forced, the receipt's own stored currency becomes the current
        // selection.
        if (!selectionLocked) {
            selectedItem = receipt.getCalculation();

        }

        // This local adapter shadows the list adapter field; the listener below reaches the list
        // adapter through ReceiptFragment.this.
        ArrayAdapter adapter =
                new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item, CollectionUtils.titlesOf(items));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        currencySpinner.setAdapter(adapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The currency can only change while the receipt has no items
                if (!selectionLocked && ReceiptFragment.this.adapter.getItemCount() == 0)
                    selectedItem = items.get(position);
                // Runs even when the selection was ignored, so the receipt is reset to the current
                // selectedItem.
                receipt.setCalculation(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showToast(int message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Digits only: "12500" passes, while "12.5", "-3", "" and null fail.
     */
    private boolean isNumeric(String s) {
        return s != null && !s.isEmpty() && s.matches("[0-9]+");
    }

    /**
     * Static entry point that lets other classes open the edit dialog for the step at a list
     * position.
     */
    public static void showItemDialogAt(ReceiptFragment fragment, List deposits, int position) {
        fragment.showItemDialog(deposits, position);
    }

    /**
     * Freezes the spinner once the list has items or a currency is locked, and selects the current
     * currency by its index in items.
     */
    private void updateSpinnerSelection() {
        if (adapter.getItemCount() > 0 || selectionLocked) {
            currencySpinner.setEnabled(false);
            currencySpinner.setClickable(false);
            int selectedIndex = items.indexOf(selectedItem);
            currencySpinner.setSelection(selectedIndex);
        }
    }

    /**
     * Button tips are queued only while the empty view is visible. The first-item tip comes at
     * once if a row exists; otherwise it waits for the first row to attach. Needs guide to be set,
     * which onToolbarAttached does before calling this.
     */
    private void setupGuide() {
        View emptyView = requireActivity().findViewById(R.id.empty_view);
        if (emptyView.getVisibility() == View.VISIBLE) {
            if (cashButton != null) {
                GuideHelper.showSequence(guide, cashButton, R.string.guide_active_receipt_option_cash,
                        new GuideConfig.Builder().setGuideId("receipt cash").build());
            }
            if (depositButton != null) {
                GuideHelper.showSequence(guide, depositButton, R.string.guide_active_receipt_option_deposite,
                        new GuideConfig.Builder().setGuideId("receipt deposite").build());
            }
            if (chequeButton != null) {
                GuideHelper.showSequence(guide, chequeButton, R.string.guide_active_receipt_option_cheque,
                        new GuideConfig.Builder().setGuideId("receipt cheque").build());
            }
            if (returnInvoiceButton != null) {
                GuideHelper.showSequence(guide, returnInvoiceButton, R.string.guide_active_receipt_option_return_invoice,
                        new GuideConfig.Builder().setGuideId("receipt return invoice").build());
            }
            if (bankPartnerButton != null) {
                GuideHelper.showSequence(guide, bankPartnerButton, R.string.guide_active_receipt_option_send_to_bank_partner,
                        new GuideConfig.Builder().setGuideId("receipt send to bank partner company").build());
            }
        }

        if (recyclerView.getChildCount() >= 1) {
            showFirstItemGuide();
        } else {
            recyclerView.addOnChildAttachStateChangeListener(
                    new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(@NonNull View view) {
                            // The listener stays registered, so it fires each time an attach
                            // brings the child count to exactly one.
                            if (recyclerView.getChildCount() == 1) {
                                onFirstItemAttached(ReceiptFragment.this);
                            }
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(@NonNull View view) {

                        }
                    }
            );
        }
        guide.start();
    }

    /**
     * Static bridge used by the anonymous attach listener above.
     */
    static void onFirstItemAttached(ReceiptFragment fragment) {
        fragment.showFirstItemGuide();
    }

    /**
     * The scanned text's first word is looked up as a deposit entry, and the result configures the
     * parser before the amount, reference and note are read from it. A null first word shows a
     * template-format error.
     */
    private void handleScannedResult(String result) {
        try {

            ReceiptTemplateParser parser = new ReceiptTemplateParser(result);

            String firstWord = parser.extractFirstWord();
            if (firstWord != null) {

                PersonName depositItem = parseDepositItem(firstWord);

                parser.init(depositItem);

                Ticket ticket = new Ticket();

                NamedEntry contact = createReceiptItem();

                ticket.setContact(contact);

                String totalPrice = parser.findSelectedValue();
                String referenceCode = parser.findPrimaryValue();

                if (isNumeric(totalPrice))
                    ticket.setCode(totalPrice);

                if (isNumeric(referenceCode))
                    ticket.setDepositNo(referenceCode);

                String depositNumber = parser.formatTemplate();

                if (depositNumber != null) ticket.setNote(depositNumber);

                // A fully numeric amount and reference go straight into the steps. Otherwise the
                // deposit dialog opens on the partly filled ticket so the user can complete it.
                if (isNumeric(totalPrice) && isNumeric(referenceCode)) {
                    this.receipt.getSteps().add(ticket);
                } else {
                    DialogFragment dialog = new ReceiptDepositeItemDialog(this, this, receipt, ticket,
                            false, true, handler, selectedItem);

                    dialog.show(getActivity().getFragmentManager(), null);
                }
            } else {
                DialogHelper.showErrorDialog(getActivity(),
                        R.string.invalid_template_format, R.string.receipt_qr_code_error2);
            }

        } catch (BusinessException e) {
            e.printStackTrace();
            DialogHelper.showExceptionDialog(getActivity(), R.string.application_error, e);
        }
    }

    /**
     * Points at row 0 of the list; callers first make sure at least one row is attached.
     */
    private void showFirstItemGuide() {
        View first = recyclerView.getChildAt(0);
        GuideHelper.showSequence(guide, first, R.string.guide_active_receipt_click_for_details,
                new GuideConfig.Builder().setGuideId("receipt item option").build());
    }

    /**
     * Writes the value that makes deposit clicks open the dialog rather than the scanner; apply
     * saves asynchronously.
     */
    private void saveReceiptMethodDefault() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("receipt method", 2);
        editor.apply();
    }

    /**
     * Applies only when the host has restricted items. Then no steps is valid and two or more is
     * invalid. A single step is invalid only if it carries the receipt-item type code and one of
     * the four sort keys; for example, one cash step returns false.
     */
    private boolean isReceiptValid() {
        if (!host.hasRestrictedItems()) return true;
        List<Ticket> steps = receipt.getSteps();
        if (steps == null || steps.isEmpty()) {
            return true;
        } else if (steps.size() != 1) {
            return false;
        } else {
            Ticket step = steps.get(0);
            NamedEntry contact = step.getContact();
            if (!contact.getCode().equals("RECEIPT_ITEM_TYPE")) {
                return true;
            }
            String key = contact.getSortKey();
            switch (key) {
                case RECEIPT_TYPE_CASH:
                case RECEIPT_TYPE_DEPOSIT:
                case RECEIPT_TYPE_CHEQUE:
                case RECEIPT_TYPE_RETURN:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * The order matters: append the ticket, merge duplicates, refresh the list and spinner, notify
     * the host, and only then clear the pending slot.
     */
    private void commitPendingItem() {
        if (this.pendingItem != null) {
            receipt.getSteps().add(pendingItem);
            this.onDataChanged();
            this.onItemSubmitted();
            this.onItemRemoved();
            this.pendingItem = null;
        } else {
            DialogHelper.showErrorDialog(getActivity(), R.string.payment_item_is_null, R.string.error_message);
        }
    }

    /**
     * True only when an active tour exists and its sort key is "0".
     */
    private boolean isDeviceConnected() {
        // The status of the user's open tour (DocumentService2.getActiveTour); null when none.
        NamedEntry info = ServiceLocator.getTourService().getActiveTour();
        return info != null && info.getSortKey().equals("0");
    }

    /**
     * A lookup failure propagates as BusinessException to handleScannedResult's catch.
     */
    private PersonName parseDepositItem(@NonNull String depositNumber)
            throws BusinessException {
        return dataService.findPersonName(depositNumber);
    }

    /**
     * A fresh contact each call, so tickets never share one; its sort key makes showItemDialog
     * treat the ticket as a deposit.
     */
    private NamedEntry createReceiptItem() {
        NamedEntry contact = new NamedEntry();
        contact.setCode(RECEIPT_ITEM_TYPE_CODE);
        contact.setSortKey(RECEIPT_ITEM_TYPE_SORT);
        return contact;
    }

    /**
     * Holds null until onSelected runs, so until then every reference-number match fails.
     */
    @Override
    public String getSelectedKey() {
        return this.resNum;
    }

    /**
     * Results from helpers that call back through ResultListener. Request codes 1001 and 1002
     * share one handler, and unknown codes are ignored.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        final int AMP8200_PAYMENT_CODE = 3003;
        final int SAYAN_PAYMENT_CODE = 3001;
        final int SADAD_PAYMENT_CODE = 2001;
        final int PAHPAT_PAYMENT_CODE = 1001;
        final int PAHPAT_PAYMENT_CONFIRM_CODE = 1002;
        switch (requestCode) {
            case AMP8200_PAYMENT_CODE:
                handleAmp8200Result(resultCode, data);
                break;
            case SAYAN_PAYMENT_CODE:
                handleSayanResult(resultCode, data);
                break;
            case SADAD_PAYMENT_CODE:
                handleSadadResult(data);
                break;
            case PAHPAT_PAYMENT_CODE:
            case PAHPAT_PAYMENT_CONFIRM_CODE:
                handlePahpatResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Needs the list adapter, so it works only after onActivityCreated.
     */
    public void setReceipt(ProcessRecord receipt) {
        this.receipt = receipt;
        adapter.setReceiptData(receipt);
        adapter.notifyDataSetChanged();
        loadReceiptItems();
    }

    /**
     * Folds duplicate steps. host.mergeItem returns an already kept ticket to merge into, or null
     * to keep this one. Merged amounts are added as BigDecimal; for example, codes "1000" and
     * "2500" become one ticket with "3500". A code that is not numeric throws
     * NumberFormatException.
     */
    @Override
    public void onDataChanged() {
        List<Ticket> tickets = new ArrayList<>();
        if (receipt != null) {
            for (Ticket ticket : receipt.getSteps()) {
                Ticket merged = host.mergeItem(ticket, tickets);
                if (merged == null) {
                    tickets.add(ticket);
                } else {
                    BigDecimal newAttachmentAmount = new BigDecimal(ticket.getCode());
                    BigDecimal mergedAmount = new BigDecimal(merged.getCode());
                    BigDecimal sum = newAttachmentAmount.add(mergedAmount);
                    merged.setCode(String.valueOf(sum));
                }
            }
            // Clears and refills the receipt's own list, so anything holding that list sees the
            // merged result.
            receipt.getSteps().clear();
            receipt.getSteps().addAll(tickets);
        }
    }

    /**
     * Takes effect in setupCurrencySpinner and updateSpinnerSelection, so it must be called before
     * onActivityCreated to lock the spinner from the start.
     */
    public void setInitialItem(Order2 item) {
        selectionLocked = true;
        this.selectedItem = item;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    /**
     * Builds a new guide and queues tips for whichever of print, save, send and delete are
     * present, in that order. setupGuide then adds the button and item tips and starts it.
     */
    @Override
    public void onToolbarAttached(Toolbar toolbar) {
        guide = new Guide(getActivity(), true);
        View saveView = getCachedView(R.id.save);
        View deleteView = getCachedView(R.id.delete);
        View printView = getCachedView(R.id.print);
        View sendView = getCachedView(R.id.send);

        if (printView != null) {
            GuideHelper.showSequence(guide, printView, R.string.guide_active_sales_doc_option_print,
                    new GuideConfig.Builder()
                            .setGuideId("sales doc option menu item print")
                            .setShape(0)
                            .build());
        }

        if (saveView != null) {
            GuideHelper.showSequence(guide, saveView, R.string.guide_active_sales_doc_option_save,
                    new GuideConfig.Builder()
                            .setGuideId("sales doc option menu item save")
                            .setShape(0)
                            .build());
        }

        if (sendView != null) {
            GuideHelper.showSequence(guide, sendView, R.string.guide_active_sales_doc_option_send,
                    new GuideConfig.Builder()
                            .setShape(0)
                            .setGuideId("sales doc option menu item send")
                            .build());
        }

        if (deleteView != null) {
            GuideHelper.showSequence(guide, deleteView, R.string.guide_active_sales_doc_option_delete,
                    new GuideConfig.Builder()
                            .setShape(0)
                            .setGuideId("sales doc option menu item delete")
                            .build());
        }
        setupGuide();
    }

    /**
     * Uses a separate guide with the same four tip ids and starts it at once, independent of the
     * field guide.
     */
    @Override
    public void onToolbarDetached(Toolbar toolbar) {
        super.onToolbarDetached(toolbar);
        Guide mGuide = new Guide(getActivity(), true);
        View saveView = getCachedView(R.id.save);
        View deleteView = getCachedView(R.id.delete);
        View printView = getCachedView(R.id.print);
        View sendView = getCachedView(R.id.send);

        if (printView != null) {
            GuideHelper.showSequence(mGuide, printView, R.string.guide_active_sales_doc_option_print,
                    new GuideConfig.Builder()
                            .setGuideId("sales doc option menu item print")
                            .setShape(0)
                            .build());
        }

        if (saveView != null) {
            GuideHelper.showSequence(mGuide, saveView, R.string.guide_active_sales_doc_option_save,
                    new GuideConfig.Builder()
                            .setGuideId("sales doc option menu item save")
                            .setShape(0)
                            .build());
        }

        if (sendView != null) {
            GuideHelper.showSequence(mGuide, sendView, R.string.guide_active_sales_doc_option_send,
                    new GuideConfig.Builder()
                            .setShape(0)
                            .setGuideId("sales doc option menu item send")
                            .build());
        }

        if (deleteView != null) {
            GuideHelper.showSequence(mGuide, deleteView, R.string.guide_active_sales_doc_option_delete,
                    new GuideConfig.Builder()
                            .setShape(0)
                            .setGuideId("sales doc option menu item delete")
                            .build());
        }
        mGuide.start();
    }

    @Override
    public void onSelected(String key) {
        this.resNum = key;
    }

    /**
     * Counterpart of updateSpinnerSelection: the spinner comes back only when the list is empty
     * and no currency is locked.
     */
    @Override
    public void onDismissed() {
        if (this.adapter.getItemCount() == 0 && !selectionLocked) {
            currencySpinner.setEnabled(true);
            currencySpinner.setClickable(true);
        }
    }

    /**
     * Uses the host's settlement date, unlike getSettlementDate, which reads the launch intent.
     */
    @Override
    public Date getDate() {
        return host.getSettlementDate();
    }

    /**
     * Needs rootView from onCreateView and host from onAttach. The adapter must exist before
     * setupCurrencySpinner reads its count. showEmptyView must inflate the buttons before
     * loadReceiptItems binds them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        paymentDevice = UserSession.getInstance().getCurrentUser().getPaymentDevice();

        recyclerView = rootView.findViewById(R.id.rv);
        receipt = host.getReceipt();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), layoutManager.getOrientation());
        adapter = new ReceiptItemAdapter2(getActivity(), host, this, receipt);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        setupCurrencySpinner();
        showEmptyView();
        loadReceiptItems();
        updateSpinnerSelection();
        registerDeviceListener();
    }

    /**
     * Most payment results count only with RESULT_OK, so a cancellation is ignored silently;
     * requests 1008 and 1010 hand any result code to their handlers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int QR_PAYMENT_ACTION = 1;
        final int PAX_SADAD_PAYMENT_CODE = 1005;
        final int AYA_PAYMENT_CODE = 1007;
        final int SEPEHR_PAYMENT_CODE = 1006;
        final int R3_PAYMENT_CODE = 1008;
        final int S3_PAYMENT_CODE = 1010;

        if (requestCode == QR_PAYMENT_ACTION) {

            if (resultCode == Activity.RESULT_OK) {
                // The "ram" extra defaults to 1. Source 1 opens the deposit dialog by hand; source
                // 2 parses the scanned text, then merges, refreshes and notifies as
                // commitPendingItem does.
                int scannerSource = data.getIntExtra("ram", 1);

                if (scannerSource == 1) {

                    saveReceiptMethodDefault();
                    showDepositDialog();

                } else if (scannerSource == 2) {
                    handleScannedResult(data.getStringExtra("result"));
                    onDataChanged();
                    onItemSubmitted();
                    onItemRemoved();
                }
            }

        } else if (requestCode == PAX_SADAD_PAYMENT_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                handleQ3Result(data);
            }

        } else if (requestCode == AYA_PAYMENT_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                handleMellatResult(data);
            }

        } else if (requestCode == SEPEHR_PAYMENT_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                handleElectronicResult(data);
            }

        } else if (requestCode == R3_PAYMENT_CODE) {

            handleR3Result(resultCode, data);


        } else if (requestCode == S3_PAYMENT_CODE && data != null && data.hasExtra("txResponseCode")) {

            handleS3Result(data);


        } else if (requestCode == S3_PAYMENT_CODE) {

            handleCardResult(resultCode, data);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ReceiptHost, or this cast throws ClassCastException.
        host = (ReceiptHost) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_receipt, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener that registerDeviceListener set for the same device type.
        if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_PARSIAN_P1000) {
            ((ReceiptActivity) requireActivity()).getPaymentReceiver().setListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Payment results parked while the fragment was not resumed are committed here, once each.
        if (this.pendingPayment) {
            commitPendingItem();
            pendingPayment = false;
        }
    }

    @Override
    public void onItemSubmitted() {
        // Rebinds clickability, reloads the receipt from the host, and freezes the spinner once
        // items exist.
        adapter.notifyDataSetChanged();
        loadReceiptItems();
        refreshContent();
        updateSpinnerSelection();
    }

    @Override
    public void onItemRemoved() {
        host.notifyChanged();

    }

    /**
     * Reloads the host's current receipt into the list.
     */
    private void refreshContent() {
        receipt = host.getReceipt();
        adapter.setReceiptData(receipt);
        adapter.notifyDataSetChanged();
    }

    /**
     * Contract the host activity fulfils: it supplies the receipt, default amount, dates and
     * permission flags, decides when two tickets merge, and is notified of changes.
     */
    interface ReceiptHost {

        ProcessRecord getReceipt();

        Date getSettlementDate();

        @NonNull
        BigDecimal getDefaultAmount();

        Enrollment getPosInfo();

        boolean isEditable();

        void notifyChanged();

        boolean isReturnAllowed();

        List<ReturnInvoiceData> getReturnInvoices();

        boolean hasRestrictedItems();

        String getDepositNo();

        boolean hasLockedItems();

        Ticket mergeItem(Ticket ticket, List<Ticket> tickets);

        @Nullable
        ExtendedSalesDocument getBankPartnerInfo();

        void sendToBankPartner();
    }
}
