/*
 * List screen for requests, plugged into the generic DrataNo list fragment. createRootView
 * inflates the layout and binds the shared views. loadItems fetches requests from the supplier
 * service for the list selector's start and end dates, and tapping an item opens the detail
 * activity with the request's id. The plus button starts creation through the customer list unless
 * an outdated-information alert is shown. The guide methods attach showcase steps to the search
 * item, the plus button and the first list row.
 */
package com.sg.norsalor.ui.returnpermitrequest;

import app.sales.action.BaseOptionsProvider;

import app.model2.PelriVoRequestData;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.dratano.list.DrataNoListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

import java.util.List;

import app.service.SupplierService;

import app.sales.ServiceLocator;

import showcase.GuideConfig;
import showcase.GuideHelper;

import app.calc.PelriVoActionProvider;

import app.state.ReadinessChecks;

public class PelriVoRequestListFragment extends DrataNoListFragment<PelriVoRequestData> implements View.OnClickListener {

	private final SupplierService pelriVoService = ServiceLocator.getSupplierService();

	/**
	 * Assigned in createRootView; the guide steps and the click handling use it afterwards.
	 */
	private View plusButton;

	/**
	 * No period spinner is set up for this list, yet loadItems still reads the selector's start
	 * and end dates.
	 */
	@Override
	protected void setupPeriodSpinner() {
		// nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isTotalsEnabled() {
		return true;
	}

	/**
	 * open return permit request editor screen
	 */
	public void openCreateScreen() {
		UiHelper.openCustomerList(getActivity(), 9);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(PelriVoRequestData pelriVoRequest) {
		openDetail(pelriVoRequest);
	}

	/**
	 * open return permit request detail screen
	 *
	 * @param pelriVoRequest return permit request
	 */
	private void openDetail(PelriVoRequestData pelriVoRequest) {
		Intent intent = new Intent(getActivity(), PelriVoRequestActivity.class);
		// The detail activity receives only the id under this key, not the request object.
		intent.putExtra("RETURN_PERMIT_REQUEST_ID", pelriVoRequest.getId());
		startActivity(intent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTitleRes() {
		return R.string.return_permit_request_list;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addGuideItems(Guide guide) {
		View optionMenuItem = getCachedView(R.id.menu_item_search);
		// Without a cached search view that step is skipped, and only the plus-button step is
		// added.
		if (optionMenuItem != null) {
			GuideHelper.showSequence(guide, optionMenuItem, R.string.arrange_the_list, new GuideConfig.Builder()
					.setGuideId("sales doc option menu item search")
					.setShape(0)
					.build());
		}
		GuideHelper.showSequence(guide, plusButton, R.string.create_new_request, new GuideConfig.Builder()
				.setGuideId("sales_doc_list_plus")
				.setShape(0)
				.build());

	}

	@Override
	protected void addGuideTargets(Guide guide) {
		// The listener runs on every child attach but acts only when the list holds exactly one
		// child, and then highlights that row. It stays registered, so it can fire again whenever
		// the count drops back to one.
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(@NonNull View view) {
				if (recyclerView.getChildCount() == 1) {
					View child = recyclerView.getChildAt(0);
					GuideHelper.showSequence(guide, child, R.string.complete_item_lock_activity_return_pr, new GuideConfig.Builder()
							.setShape(1).build());
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(@NonNull View view) {
			}
		});

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getTourPosition() {
		return 37;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean hasGuide() {
		// The guide is offered only once at least one request is loaded, because one of its steps
		// targets a list row.
		return items != null && !items.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Nullable
	@Override
	protected List<PelriVoRequestData> loadItems() {
		// Stays null when the service throws, after the error dialog has been shown. The Nullable
		// annotation marks that return.
		List<PelriVoRequestData> pelriVoRequests = null;

		try {
			// The unchecked cast assumes that the service's list holds only request objects.
			pelriVoRequests = (List<PelriVoRequestData>) pelriVoService.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector.getEndDate());
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.cannot_load_return_permit_requests, e);
		}

		return pelriVoRequests;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCancelled() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDeliveryCancelled() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDeleted() {
		// After a deletion the filters are reapplied and the totals recomputed, so the count and
		// sums reflect the removed item before the snackbar appears.
		applyFilters();
		updateTotals();
		UiHelper.showSnackbarLong(requireActivity(), getRootView2(), requireActivity().getString(R.string.item_deleted));
	}

	/**
	 * {@inheritDoc}
	 */
	@NonNull
	@Override
	protected BaseOptionsProvider<PelriVoRequestData> createDataProvider() {
		return new PelriVoActionProvider(getActivity());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Only the plus button registers this listener here; any other view id throws
		// UnsupportedOperationException.
		switch (v.getId()) {
			case R.id.plusButton:
				// When the outdated-information alert is shown (returns true), creation does not
				// start.
				if (!PelriVoSettings.showOutdatedInformationAlert(getActivity())) {
					openCreateScreen();
				}
				break;
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.return_permit_request_list_fragment, container, false);
		recyclerView = rootView.findViewById(R.id.return_permit_request_recycler_view);
		countView = rootView.findViewById(R.id.count_text_view);
		summaryView = rootView.findViewById(R.id.fragment_summary_text_view);
		totalView = rootView.findViewById(R.id.fragment_total_text_view);
		plusButton = rootView.findViewById(R.id.plusButton);
		// The plus button is hidden unless isPelriVoEnabled or canRegisterPelriVoRequestWithoutBase passes; the listener is attached
		// either way.
		if (!ReadinessChecks.isPelriVoEnabled() && !ReadinessChecks.canRegisterPelriVoRequestWithoutBase()) {
			plusButton.setVisibility(View.GONE);
		}
		plusButton.setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.totalTextView)).setText(R.string.total_sales);
		return rootView;
	}

	@Override
	public void setupRecyclerView() {
		super.setupRecyclerView();
		// These two views are hidden after the base setup has run, so the base setup cannot show
		// them again.
		rootView.findViewById(R.id.top_left_view).setVisibility(View.GONE);
		rootView.findViewById(R.id.top_divider_view).setVisibility(View.GONE);
	}

}
