/*
 * Builds a printable payment summary from a DocumentOne that onAttach takes from the hosting
 * PrintActivity. onCreateView writes a description holding the summed amount of every item, the
 * current user's name and the document status, then fills three sections by each item's product
 * value: "1" shows the first match's amount and note, while "3" and "2" add one row per match
 * through their adapters. A section with no matching item is hidden entirely. Each section
 * re-filters the full item list on its own.
 */
package com.sg.norsalor.ui.print.layout;

import app.model2.DocumentItem;

import app.util.AppUtils;
import app.util.SessionManager;

import app.ledger.DocumentOne;

import app.listing.ProductListAdapter;
import app.listing.ProductNoteListAdapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PrintablePaymentFragment extends BaseFragment {

	private DocumentOne reportModel;
	private View rootView;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts throw ClassCastException unless the host is a PrintActivity holding a
		// DocumentOne.
		reportModel = (DocumentOne) ((PrintActivity) activity).getPrintData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is stored so the bind methods below can find their views after this returns.
		rootView = inflater.inflate(R.layout.printable_payment_layout, container, false);

		TextView appointmentDate = (TextView) rootView
				.findViewById(R.id.appointment_date);
		Resources res = getActivity().getResources();
		// Each argument is padded with a space on both sides; the order is amount, user name,
		// status, and it must match the placeholders of the localized template.
		String text = String.format(
				res.getString(R.string.cashier_report_description),
				" " + AppUtils.formatPriceDetailed(sumPaymentAmounts()) + " ",
				" " + SessionManager.getInstance().getCurrentUser().getName() + " ",
				" " + reportModel.getStatus().getTitle() + " ");
		appointmentDate.setText(text);

		bindCashSection();
		bindChequeSection();
		bindCreditSection();

		return rootView;
	}

	private void bindCashSection() {
		// Only the first item of type "1" is displayed; any further ones are ignored here,
		// although every item still counts in the total.
		List<DocumentItem> cashItems = filterPaymentsByType("1");

		if (!cashItems.isEmpty()) {
			DocumentItem cashItem = cashItems.get(0);
			TextView cashToBankAmount = (TextView) rootView
					.findViewById(R.id.cash_to_bank_amount);
			TextView cashToBankNote = (TextView) rootView
					.findViewById(R.id.cash_to_bank_note);
			// A null or blank label hides the note view, so no empty note caption is printed.
			if (cashItem.getLabel() == null
					|| cashItem.getLabel().trim().equals("")) {
				cashToBankNote.setVisibility(View.GONE);
			} else {
				cashToBankNote.setText(getString(R.string.document_note) + " "
						+ cashItem.getLabel());
			}
			// getCode carries the amount, the same string sumPaymentAmounts parses.
			cashToBankAmount.setText(AppUtils.formatDecimal(cashItem.getCode()));
		} else {
			LinearLayout cashSectionPlaceHolderLayout = (LinearLayout) rootView
					.findViewById(R.id.cash_section_place_holder_layout);
			// With no item of type "1" the whole cash block disappears, not just its text fields.
			cashSectionPlaceHolderLayout.setVisibility(View.GONE);
		}
	}

	private void bindChequeSection() {
		List<DocumentItem> cheques = filterPaymentsByType("3");
		if (!cheques.isEmpty()) {
			LinearLayout childPlaceHolderLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.child_place_holder_linear_layout);
			ProductListAdapter adapter = new ProductListAdapter(getActivity(),
					cheques);
			// The adapter serves only as a row factory: each getView call with a null convertView
			// builds a fresh row that is appended to the container, so every matching item gets
			// its own row.
			for (int i = 0; i < adapter.getCount(); i++)
				childPlaceHolderLinearLayout.addView(adapter.getView(i, null,
						childPlaceHolderLinearLayout));
		} else {
			LinearLayout chequeSectionPlaceHolderLayout = (LinearLayout) rootView
					.findViewById(R.id.cheque_section_place_holder_layout);
			// With no item of type "3" the whole block, heading included, is removed from the
			// layout.
			chequeSectionPlaceHolderLayout.setVisibility(View.GONE);
		}
	}

	private void bindCreditSection() {
		List<DocumentItem> creditNotes = filterPaymentsByType("2");
		if (!creditNotes.isEmpty()) {
			LinearLayout creditNoteChildPlaceHolderLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.credit_note_child_place_holder_linear_layout);
			ProductNoteListAdapter adapter = new ProductNoteListAdapter(
					getActivity(), creditNotes);
			// Same row-by-row inflation as the cheque section, here with ProductNoteListAdapter
			// for items of type "2".
			for (int i = 0; i < adapter.getCount(); i++)
				creditNoteChildPlaceHolderLinearLayout.addView(adapter.getView(
						i, null, creditNoteChildPlaceHolderLinearLayout));
		} else {
			LinearLayout creditNoteSectionPlaceHolderLayout = (LinearLayout) rootView
					.findViewById(R.id.credit_note_section_place_holder_layout);
			creditNoteSectionPlaceHolderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps payments whose product type (the lookup's CODE, its value) equals paymentType, in their original order; returns
	 * an empty list when nothing matches.
	 */
	private List<DocumentItem> filterPaymentsByType(String paymentType) {
		List<DocumentItem> paymentAgreementsList = new ArrayList<DocumentItem>();
		List<DocumentItem> payments = reportModel.getDocument().getItems();
		for (DocumentItem item : payments) {
			// equals is called on the constant, so a null product value just fails to match, but a
			// null product throws. Example: values "1", "3", "1" filtered by "1" keep the first
			// and third items.
			if (paymentType.equals(item.getProduct().getValue()))
				paymentAgreementsList.add(item);
		}
		return paymentAgreementsList;
	}

	private double sumPaymentAmounts() {
		// Every item is summed whatever its type, so the total can include items not shown in any
		// section. A non-numeric or null code throws and aborts onCreateView. Example: codes
		// "10.5" and "4" give 14.5.
		double total = 0;
		for (DocumentItem payment : reportModel.getDocument().getItems())
			total += Double.parseDouble(payment.getCode());
		return total;
	}

	@Override
	public int getTitleRes() {
		// Returns 0, meaning no title resource is supplied.
		return 0;
	}

}
