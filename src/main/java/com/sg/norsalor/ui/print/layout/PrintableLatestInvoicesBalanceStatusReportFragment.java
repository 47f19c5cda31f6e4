/*
 * Renders a balance-status report as one printable list. onAttach takes the report model from the
 * hosting PrintActivity, so the host must be one whose print data is an ExtraItemsC. onCreateView
 * then inflates the layout and binds the model's contacts through createAdapter, which a subclass
 * can override to change the row type.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.ExtraItemsC;

import app.ui.helpers.UiHelper;

import app.workflow.Contact;

import app.listing.StatusListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.List;

public class PrintableLatestInvoicesBalanceStatusReportFragment extends BaseFragment {

	private ExtraItemsC reportModel;
	private View rootView;

	protected int getLayoutId() {
		return R.layout.printable_latest_invoices_balance_status_report_layout;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host is not a PrintActivity or its print data
		// is of another type.
		reportModel = (ExtraItemsC) ((PrintActivity) activity).getPrintData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept in a field because bindReportList looks the list up in it right after
		// inflation.
		rootView = inflater.inflate(getLayoutId(), container, false);
		bindReportList();
		return rootView;
	}

	private void bindReportList() {
		ListView reportListView = (ListView) rootView
				.findViewById(R.id.layout_list_view);
		StatusListAdapter adapter = createAdapter(reportModel.getItems());
		// The adapter is built even when the layout lacks the list view; in that case binding and
		// resizing are skipped.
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

	protected StatusListAdapter createAdapter(List<Contact> items) {
		return new StatusListAdapter(getActivity(), items);
	}
}
