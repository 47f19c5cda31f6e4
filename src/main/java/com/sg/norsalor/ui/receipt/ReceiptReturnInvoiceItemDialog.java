/*
 * Lets the user attach an amount from a return invoice to a receipt, choosing the invoice from a
 * spinner. The constructors shrink the supplied invoice list to invoices with an open balance,
 * recording each remaining balance as invoice amount minus amounts already placed on receipts and
 * amounts already returned. Choosing an invoice prefills the amount; on save the amount is checked
 * against that balance and the new step is appended to the receipt. Every item this dialog builds
 * carries the type filter with sort key "4".
 */
package com.sg.norsalor.ui.receipt;

import app.model2.DocumentItem;
import app.model2.Document3;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceData;
import app.model2.Ticket;

import app.util.AppUtils;

import helpers.DialogHelper;

import app.ui.numeric.SpinnerAdapter2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmSpinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.service.InventoryService;
import app.service.OrderService;

import app.sales.ServiceLocator;

public class ReceiptReturnInvoiceItemDialog extends ReceiptItemDialog {

	private DmSpinner spinner;

	/**
	 * Set only by the spinner listener, so it stays null until an invoice is chosen; validateInput
	 * rejects a save in that state.
	 */
	private ReturnInvoiceData selectedItem;

	private final InventoryService receiptService = ServiceLocator.getInventoryService();

	private final OrderService invoiceService = ServiceLocator.getOrderService();

	private final List<ReturnInvoiceData> invoiceItems;

	/**
	 * Remaining balances keyed by invoice id, filled in filterInvoiceItems only for the invoices
	 * kept in the list; lookups use the id of selectedItem, which comes from that same list.
	 */
	private final Map<Long, BigDecimal> remainingAmounts = new HashMap<>();

	/**
	 * In edit mode the amount box shows the item's existing amount; otherwise it shows the smaller
	 * of the invoice's balance and the dialog's initial amount, so a balance of 80 and an initial
	 * amount of 100 prefill 80. The total is refreshed either way.
	 */
	private void refreshAmount() {
		if (editMode) {
			amountInput.getEditText().setText(item.getCode());
		} else {
			if (selectedItem != null) {
				BigDecimal remainingAmount = remainingAmounts
						.get(selectedItem.getId());
				BigDecimal amount = remainingAmount
						.min(initialAmount);
				amountInput.getEditText().setText(AppUtils.formatDecimal(Double.toString(amount.doubleValue())));
			}
		}
		showTotal();
	}

	
	public ReceiptReturnInvoiceItemDialog(ItemDialogListener listener,
			ProcessRecord receipt, Ticket item,
			List<ReturnInvoiceData> invoiceItems, boolean editMode, Order2 document) {
		super(listener, receipt, item, editMode, document);
		this.invoiceItems = invoiceItems;

		// Runs after super has set item and receipt, which the filter and the sums read.
		filterInvoiceItems();
	}

	public ReceiptReturnInvoiceItemDialog(ItemDialogListener listener,
			ProcessRecord receipt, @NonNull BigDecimal initialAmount,
			List<ReturnInvoiceData> invoiceItems, Order2 document) {
		super(listener, receipt, initialAmount, document);
		this.invoiceItems = invoiceItems;

		filterInvoiceItems();
	}

	// Keeps the invoices that still have an open amount, plus the one the edited item refers to.
	private void filterInvoiceItems() {
		// Example: an invoice of 100 with 60 on receipts and 40 returned leaves 0 and is dropped,
		// unless the edited item points at it; any kept invoice gets its balance recorded, even
		// when it is 0 or less.
		List<ReturnInvoiceData> filteredInvoiceItems = new ArrayList<>();
		for (ReturnInvoiceData invoiceItem : invoiceItems) {
			BigDecimal amount = new BigDecimal(invoiceItem.getAmount())
					.subtract(sumReceiptAmount(invoiceItem).add(
							sumReturnedAmount(invoiceItem)));
            boolean sameItem = item != null
                    && item.getAccount() != null
                    && item.getAccount().getId().equals(invoiceItem.getId());
			if (amount.signum() > 0 || sameItem) {
                remainingAmounts.put(invoiceItem.getId(), amount);
				filteredInvoiceItems.add(invoiceItem);
			}
		}
		// Clearing and refilling changes the caller's own list in place, so the caller sees only
		// the kept invoices as well.
		invoiceItems.clear();
		invoiceItems.addAll(filteredInvoiceItems);
	}

	/**
	 * Adds up the amounts of all items on the return document linked to this invoice; with no such
	 * document the sum is 0.
	 */
	private BigDecimal sumReturnedAmount(ReturnInvoiceData invoiceItem) {
		BigDecimal sum = BigDecimal.ZERO;
		try {
			Document3 invoice = invoiceService
					.findPaymentByInvoice(invoiceItem.getId(), "RETURN_INVOICE");
			if (invoice != null) {
				for (DocumentItem item : invoice.getItems()) {
					sum = sum.add(new BigDecimal(item.getCode()));
				}
			}
		} catch (BusinessException e) {
			// Unknown, so counted as the whole invoice: it is not offered as still open.
			return new BigDecimal(invoiceItem.getAmount());
		}
		return sum;
	}

	/**
	 * Entries of other receipts count with their stored amount. Entries of the open receipt count
	 * with the amount of the matching in-memory step, so a stored 30 edited to 50 counts as 50,
	 * and a stored entry with no matching step counts as 0.
	 */
	private BigDecimal sumReceiptAmount(ReturnInvoiceData invoiceItem) {
		BigDecimal sum = BigDecimal.ZERO;
		try {
			List<Ticket> receiptItems = receiptService
					.listTaxEntriesInPeriod(null, null, invoiceItem.getAccount()
							.getId(), "4", null, null, null, null, null,
							invoiceItem.getId());
			for (Ticket item : receiptItems) {
                if (receipt != null && receipt.getId() != null && ((ProcessRecord) item.getType()).getId().equals(receipt.getId())) {
                    for (Ticket processingItem : receipt.getSteps()) {
                        if (item.getId().equals(processingItem.getId())) {
                            sum = sum.add(new BigDecimal(processingItem.getCode()));
                            break;
                        }
                    }
                } else {
                    sum = sum.add(new BigDecimal(item.getCode()));
                }
            }

            // Steps not yet saved have no id and are missing from the query, so they are added
            // here when their account id matches the invoice id.
            for (Ticket item : receipt.getSteps()) {
				if (item.getId() == null
						&& item.getAccount() != null
						&& item.getAccount().getId()
								.equals(invoiceItem.getId())) {
					sum = sum.add(new BigDecimal(item.getCode()));
				}
			}
		} catch (BusinessException e) {
			// Unknown, so counted as the whole invoice: it is not offered as still open.
			return new BigDecimal(invoiceItem.getAmount());
		}
		return sum;
	}

	@Override
	protected BigDecimal getPaidAmount() {
		// The filter's sort key is always "4", so the query runs only once an invoice is chosen;
		// before that, or when the query fails, the result is 0.
		BigDecimal amount = BigDecimal.ZERO;
		List<Ticket> receiptItems = new ArrayList<>();
		String type = getItemTypeFilter().getSortKey();
		try {
			if (type.equals("4") && selectedItem != null) {
				Long billId = selectedItem.getId();
				receiptItems = receiptService.listTaxEntriesInPeriod(null, null,
						receipt.getAnswer().getId(),
						type, null, null, null, null, null, billId);
			}
		} catch (BusinessException e) {
		}
		for (Ticket item :receiptItems) {
            // Same rule as sumReceiptAmount: entries of the open receipt take their amount from
            // the in-memory step.
            if (receipt != null && receipt.getId() != null && ((ProcessRecord) item.getType()).getId().equals(receipt.getId())) {
                for (Ticket processingItem : receipt.getSteps()) {
                    if (item.getId().equals(processingItem.getId())) {
                        amount = amount.add(new BigDecimal(processingItem.getCode()));
                        break;
                    }
                }
            } else {
                amount = amount.add(new BigDecimal(item.getCode()));
            }
        }
		return amount;
	}

	@Override
	protected void buildNewItem() {
		super.buildNewItem();
		// Appending the step to the receipt makes sumReceiptAmount count it later as an unsaved
		// step.
		newItem.setContact(getItemTypeFilter());
		newItem.setReturnInvoice(selectedItem);
		if (selectedItem != null) {
			newItem.setNumber(selectedItem.getNumber());
		}
		receipt.getSteps().add(newItem);
	}

	@Override
	protected void updateItem() {
		super.updateItem();
		// With no invoice chosen the item keeps its previous invoice and number.
		if (selectedItem != null) {
			item.setNumber(selectedItem.getNumber());
			item.setReturnInvoice(selectedItem);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_item_receipt_returned_invoice;
	}

	@Override
	protected NamedEntry getItemTypeFilter() {
		// Builds a new instance on each call with sort key "4", which getPaidAmount relies on to
		// run its query.
		NamedEntry itemType = new NamedEntry();
		itemType.setCode("RECEIPT_ITEM_TYPE");
		itemType.setSortKey("4");
		return itemType;
	}

	@Override
	protected void fillFields() {
		super.fillFields();
		// Falls back to the first invoice when the item's account id matches no kept invoice.
		int selection = 0;
		for (int i = 0; i < invoiceItems.size(); i++) {
			if (invoiceItems.get(i).getId()
					.equals(item.getAccount().getId())) {
				selection = i;
				break;
			}
		}
		spinner.setSelection(selection);
		// Once the item exists, or the dialog is read-only, the invoice cannot be changed; only
		// the amount can.
		if (isReadOnly() || editMode) {
			spinner.setEnabled(false);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		spinner = rootView.findViewById(R.id.dialog_item_receipt_assign_code);
		String spinnerItemFormat = getActivity().getString(
				R.string.sim_receipt_dialog_spinner_code_format);
		List<String> spinnerItems = new ArrayList<>();
		for (ReturnInvoiceData item : invoiceItems) {
			BigDecimal remainingAmount = remainingAmounts
					.get(item.getId());
			// Each label shows the invoice number, the invoice amount and the remaining balance,
			// followed by a space and the currency title.
			spinnerItems.add(String.format(spinnerItemFormat, item.getNumber(),
					AppUtils.formatDecimal(item.getAmount()), AppUtils
							.formatDecimal(String
									.valueOf(remainingAmount)))
					+ " " + item.getCurrency().getTitle());
		}
		ArrayAdapter<String> adapter = new SpinnerAdapter2<>(
				getActivity(),
				R.layout.spinner_selection_item, spinnerItems);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedItem = invoiceItems.get(position);
				refreshAmount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Selecting the first entry lets the listener set selectedItem and prefill the amount once
		// the spinner reports the selection.
		spinner.setSelection(0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature is called here, before the dialog's content is set, as Android requires.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view that super builds is stored in rootView and returned from there.
		return rootView;
	}

	@Override
	protected boolean validateInput() {
		if (!super.validateInput()) {
			return false;
		}
		if (selectedItem == null) {
			DialogHelper.showErrorDialog(getActivity(),
					R.string.validation_failed_title,
					R.string.validation_failed_return_invoice_selection_message);
			return false;
		}
		BigDecimal amount = null;
		// The text is parsed only when it is numeric; otherwise amount stays null.
		if (AppUtils.isNumeric(((DmCurrencyEditText)amountInput.getEditText()).getCurrencyText())) {
			amount = new BigDecimal(((DmCurrencyEditText)amountInput.getEditText()).getCurrencyText());
		}
		// In edit mode the balance already subtracts this item's own saved amount, so that amount
		// is added back: a balance of 20 and an item amount of 30 allow up to 50.
		if (editMode) {
			if (amount.compareTo(new BigDecimal(item.getCode()).add(remainingAmounts
					.get(selectedItem.getId()))) > 0) {
				DialogHelper.showErrorDialog(getActivity(),
						R.string.validation_failed_title,
						R.string.validation_failed_invoice_amount_message);
				return false;
			}
		} else {
			if (amount.compareTo(remainingAmounts
					.get(selectedItem.getId())) > 0) {
				DialogHelper.showErrorDialog(getActivity(),
						R.string.validation_failed_title,
						R.string.validation_failed_return_invoice_amount_message);
				return false;
			}
		}
		return true;
	}
}
