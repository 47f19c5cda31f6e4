/*
 * Renders a sales-invoice report grouped per payment agreement as one printable list. onAttach
 * reads an ExtraItemsA from the hosting PrintActivity. onCreateView inflates the layout and binds
 * the model's items through createAdapter, and the list is sized to its content afterwards.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.ExtraItemsA;

import app.listing.NoteAdapter;

import app.ui.helpers.UiHelper;

import app.workflow.Item;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.List;

public class PrintableSalesInvoiceReportPerPaymentAgreementFragment extends BaseFragment {

	private ExtraItemsA reportModel;
	private View rootView;

	protected int getLayoutId() {
		return R.layout.printable_sales_invoice_report_per_payment_agreement_layout;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts throw ClassCastException unless the host is a PrintActivity whose print data
		// is an ExtraItemsA.
		reportModel = (ExtraItemsA) ((PrintActivity) activity)
				.getPrintData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		bindReportList();
		return rootView;
	}

	private void bindReportList() {
		// The list is found by a literal id; a layout without it yields null, and binding is then
		// skipped.
		ListView reportListView = (ListView) rootView.findViewById(2131363451);
		NoteAdapter adapter = createAdapter(reportModel.getItems());
		// The adapter is created before this check, so the model must be set even if no list view
		// exists.
		if (reportListView != null) {
			reportListView.setAdapter(adapter);
			UiHelper.fitListViewToContent(reportListView);
		}
	}

	@Override
	public int getTitleRes() {
		// Returns 0, meaning no title resource is supplied.
		return 0;
	}

	/**
	 * Subclasses can override this to use a different row adapter; getActivity() is null when
	 * detached.
	 */
	protected NoteAdapter createAdapter(List<Item> items) {
		return new NoteAdapter(getActivity(), items);
	}
}
