/*
 * Lists the payment items that match one payment item's filters for a customer and period, under a
 * header describing that payment item. onCreate reads FROM_DATE, TO_DATE, CUSTOMER_ID and
 * PAYMENT_ITEM_ID from the host activity's intent and looks up the customer and payment item.
 * loadItems queries matching items into the shared items list and a new adapter, and bindDetails
 * then fills the header from customer, paymentItem and items. Both run in onActivityCreated and
 * again in onResume, so on first display the query runs twice. Tapping a row whose document
 * carries return-invoice data opens ReturnInvoicePaymentActivity.
 */
package com.sg.norsalor.ui.payment;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.ReturnInvoiceData;
import app.model2.ServiceOrder;

import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.payment.DrataNoListAdapter;
import app.service.AttachmentService;
import app.service.OrderService;

import app.sales.ServiceLocator;

public class DetailedPaymentItemListFragment extends BaseFragment {

	private Customer2 customer;
	private DocumentItem paymentItem;
	private Date fromDate;
    private Date toDate;
	private View rootView;
	private ListView listView;



	/**
	 * Adds each item's code parsed as a double: codes "10.5" and "4.5" give 15.0, an empty list
	 * gives 0, and a non-numeric code throws NumberFormatException.
	 */
	private double sumItemAmounts() {
		double amountSum = 0;
		for (DocumentItem item : items) {
			amountSum += Double.parseDouble(item.getCode());
		}
		return amountSum;
	}

	/**
	 * Passes the return-invoice data, the id of the document contact's grade and the customer as
	 * extras.
	 */
	private void openReturnInvoicePayment(ReturnInvoiceData ri, Document3 d) {
		Assignment2 debitData = d.getContact();
		ServiceOrder to = debitData.getGrade();
		to.setState(debitData.getGrade().getState());
		Intent intent = new Intent(getActivity(), ReturnInvoicePaymentActivity.class);
		intent.putExtra("RETURN_INVOICE_DATA", ri);
		intent.putExtra("TOUR_ITEM_ID", to.getId());
		intent.putExtra("CUSTOMER_DATA", customer);
		startActivity(intent);
	}

	/**
	 * Both services come from ServiceLocator when the fragment is constructed, so onCreate can use
	 * them before any view exists.
	 */
	private AttachmentService listService = ServiceLocator.getAttachmentService();
	private OrderService paymentService = ServiceLocator.getOrderService();;
	/**
	 * Starts empty, so bindDetails shows a count and total of 0 until a load succeeds; loadItems
	 * replaces the whole list.
	 */
	private List<DocumentItem> items = new ArrayList<DocumentItem>();

	@Override
	public int getTitleRes() {
		return R.string.Invoicelist;
	}

	/**
	 * Does nothing until both customer and paymentItem are loaded. Views are found in the host
	 * activity, not in rootView. The product value picks one of three kind layouts; all three are
	 * hidden first, so any other value shows none.
	 */
	public void bindDetails() {
		if (paymentItem == null || customer == null) {
			return;
		}
		String kindStr = paymentItem.getProduct().getValue();

		TextView tvCustomerName = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_customer_name);
		tvCustomerName.setText(customer.getName());

		TextView tvCustomerCode = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_customer_number);
		tvCustomerCode.setText(customer.getCode());

		TextView tvCustomerCity = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_customer_last_visit);
		tvCustomerCity.setText(customer.getLastVisit());

		TextView tvBillCount = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_total_bills);
		tvBillCount.setText(String.valueOf(items.size()));

		TextView tvAmount = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_total_amount);
		tvAmount.setText(AppUtils.formatDecimal(String.valueOf(sumItemAmounts())));

		RelativeLayout rlKind1 = (RelativeLayout) getActivity().findViewById(R.id.detailed_payment_item_list_layout_kind_1);
		RelativeLayout rlKind2 = (RelativeLayout) getActivity().findViewById(R.id.detailed_payment_item_list_layout_kind_2);
		RelativeLayout rlKind3 = (RelativeLayout) getActivity().findViewById(R.id.detailed_payment_item_list_layout_kind_3);

		rlKind1.setVisibility(View.GONE);
		rlKind2.setVisibility(View.GONE);
		rlKind3.setVisibility(View.GONE);

		if (kindStr.equals("1")) {
			rlKind1.setVisibility(View.VISIBLE);
			TextView tvNote = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_note);
			// For every kind, the label line shows only for a non-blank label, prefixed with the
			// payment_label string.
			if(paymentItem.getLabel() == null || paymentItem.getLabel().trim().equals("")){
				tvNote.setVisibility(View.GONE);
			}
			else{
				tvNote.setText(getActivity().getString(R.string.payment_label)+" "+paymentItem.getLabel());
				tvNote.setVisibility(View.VISIBLE);
			}

		} else if (kindStr.equals("2")) {
			rlKind2.setVisibility(View.VISIBLE);

			TextView tvNumber = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_number_2);
			TextView tvLabel = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_label_2);

			tvNumber.setText(paymentItem.getNumber());
			
			if(paymentItem.getLabel() == null || paymentItem.getLabel().trim().equals("")){
				tvLabel.setVisibility(View.GONE);
			}
			else{
				tvLabel.setText(getActivity().getString(R.string.payment_label)+" "+paymentItem.getLabel());
				tvLabel.setVisibility(View.VISIBLE);
			}
		} else if (kindStr.equals("3")) {
			rlKind3.setVisibility(View.VISIBLE);

			TextView tvNumber = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_number_3);
			TextView tvBank = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_bank);
			TextView tvFinalBalance = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_final_balance_3);
			TextView tvPOSName = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_pos);
			TextView tvPOSMachineCode = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_pos_machine_code);
			TextView tvLabel = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_label_3);
			TextView tvDate = (TextView) getActivity().findViewById(R.id.detailed_payment_item_list_date_3);

			// Kind 3 shows the fields loadItems filters by (number, unit name as bank, note,
			// remark, summary), plus the date; a null unit leaves the bank blank.
			tvNumber.setText(paymentItem.getNumber());
			tvBank.setText(paymentItem.getUnit() == null ? null : paymentItem.getUnit().getName());
			tvFinalBalance.setText(paymentItem.getNote());
			tvPOSName.setText(paymentItem.getRemark());
			tvPOSMachineCode.setText(paymentItem.getSummary());
			if(paymentItem.getLabel() == null || paymentItem.getLabel().trim().equals("")){
				tvLabel.setVisibility(View.GONE);
			}
			else{
				tvLabel.setText(getActivity().getString(R.string.payment_label)+" "+paymentItem.getLabel());
				tvLabel.setVisibility(View.VISIBLE);
			}
			tvDate.setText(paymentItem.getDate() != null ? DateTimeUtils.formatDate(paymentItem.getDate()) : null);
		}
	}

	/**
	 * Reloads items for the period, customer and payment-item filters and replaces the adapter. A
	 * BusinessException leaves the previous items and adapter in place, and nothing is loaded when
	 * customer, paymentItem or its product is null.
	 */
	public void loadItems() {
		try {
			if(customer != null && paymentItem != null && paymentItem.getProduct() != null){
				String docType = paymentItem.getProduct().getValue();
				Long code = paymentItem.getUnit() != null? paymentItem.getUnit().getId(): null;
				// Filters by period, customer, document type and the payment item's number,
				// summary, unit id (null without a unit), note and remark.
				items = paymentService.listPaymentItemsInPeriod(fromDate, toDate, customer.getId(),docType, paymentItem.getNumber(), paymentItem.getSummary(), code, paymentItem.getNote(), paymentItem.getRemark());
	
				DrataNoListAdapter adapter = new DrataNoListAdapter(getActivity(), items);
				// A new adapter on each successful call makes the list show exactly the latest
				// result.
				listView.setAdapter(adapter);
			}
		} catch (BusinessException e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.detailed_payment_item_list_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose document has no return-invoice data do nothing on tap.
				DocumentItem selectedPayment = (DocumentItem) parent.getAdapter().getItem(position);
				final Document3 d = selectedPayment.getDocument();
				if (d.getBranch() != null) {
					ReturnInvoiceData ri = d.getBranch();
					openReturnInvoicePayment(ri, d);
					return;
				}
			}
		});

		// loadItems must run before bindDetails, which reads items for the bill count and total
		// amount.
		loadItems();
		bindDetails();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras come from the host activity's intent, not fragment arguments, and are read before
		// super.onCreate; missing ids default to -1.
		fromDate = (Date) getActivity().getIntent().getSerializableExtra("FROM_DATE");
        toDate = (Date) getActivity().getIntent().getSerializableExtra("TO_DATE");
        Long customerId = getActivity().getIntent().getLongExtra("CUSTOMER_ID", -1);
		try {
			customer = listService.getCustomer(customerId, false);
		} catch (BusinessException e) {
			// A failed customer lookup leaves customer null, so loadItems and bindDetails then do
			// nothing.
			customer = null;
		}
		Long paymentItemId = getActivity().getIntent().getLongExtra("PAYMENT_ITEM_ID", -1);
		try {
			paymentItem = paymentService.findPaymentItem(paymentItemId);
		} catch (BusinessException e) {
			// On failure paymentItem stays null, so loadItems does nothing and bindDetails binds
			// nothing.
			paymentItem = null;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_detailed_payment_item_list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list and header after returning from another
		// screen, such as ReturnInvoicePaymentActivity.
		loadItems();
		bindDetails();
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
}
