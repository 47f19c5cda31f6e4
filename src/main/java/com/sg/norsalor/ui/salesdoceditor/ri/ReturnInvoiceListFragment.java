/*
 * Shows return invoices in a list with totals. Rows are loaded either for a date period or for the
 * selected id within that period. Tapping a row opens ReturnInvoiceActivity with the invoice id.
 * The add button must first pass the outdated-information alert, then need a current tour and pass
 * distribution validation before the customer list opens. After a cancel or delete, the fragment
 * reapplies filters, refreshes totals and shows a snackbar. The guide marks the search action, the
 * add button and the first list row.
 */
package com.sg.norsalor.ui.salesdoceditor.ri;

import app.model2.ReturnInvoiceData;

import app.returninvoice.ItemPositionListener;
import app.returninvoice.ReturnInvoiceActions;

import app.dratano.list.DrataNoListFragment;

import app.sales.action.BaseOptionsProvider;

import app.service.ClientService;

import app.sales.ServiceLocator;

import app.tour.DistributionGuard;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import showcase.GuideConfig;
import showcase.GuideHelper;

import com.sg.norsalor.guide.Guide;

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

import java.util.List;

public class ReturnInvoiceListFragment extends
		DrataNoListFragment<ReturnInvoiceData> implements
		ItemPositionListener, View.OnClickListener {
	/**
	 * The client service that loadItems uses to fetch return invoices.
	 */
	private final ClientService returnInvoiceService = ServiceLocator
			.getClientService();
	/**
	 * Bound in createRootView, so it is null until the view exists; the guide's add step and the
	 * click listener rely on it.
	 */
	private View addButton;

	@Override
	protected boolean isTotalsEnabled() {
		return true;
	}

	private void openReturnInvoice(ReturnInvoiceData drataNo) {
		Intent intent = new Intent(getActivity(),
				ReturnInvoiceActivity.class);
		intent.putExtra("RETURN_INVOICE_ID", drataNo.getId());
		startActivity(intent);
	}

	public void onAddClicked() {
		// With no current tour, an error dialog is shown instead. With a tour, the customer list
		// opens only if distribution validation passes.
		if (ServiceLocator.getDocumentService().getCurrentTourId() != null) {
			if (DistributionGuard.validateDistribution(getActivity())) {
				UiHelper.openCustomerList(getActivity(), 6);
			}
		} else {
			UiHelper.showErrorDialog(getActivity(),
					R.string.shipment_or_payment_dose_not_exist_title,
					R.string.shipment_or_payment_dose_not_exist);
		}
	}

	@Override
	public void onItemClick(ReturnInvoiceData item) {
		openReturnInvoice(item);
	}

	public int getEmptyMessageResId() {
		return R.string.return_invoice_list_no_data_error;
	}

	@Override
	public void onItemPositionChanged(final int position) {
		// Any position change redraws the whole list rather than a single row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void addGuideItems(final Guide guide) {
		// The search step is added only when its view is cached, but the add-button step is always
		// added.
		View view = getCachedView(R.id.action_search);
		if (view != null) {
			GuideHelper.showSequence(
					guide,
					view,
					R.string.guide_search,
					new GuideConfig.Builder()
							.setGuideId("sales doc option menu item search")
							.setShape(0).build());
		}

		GuideHelper.showSequence(
				guide,
				addButton,
				R.string.guide_add,
				new GuideConfig.Builder().setGuideId("sales_doc_list_plus")
						.setShape(0).build());
	}

	@Override
	protected void addGuideTargets(final Guide guide) {
		recyclerView
				.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
					@Override
					public void onChildViewAttachedToWindow(
							@NonNull final View view) {
						// The list step fires whenever an attach leaves exactly one child, that
						// is, on the first row shown.
						if (recyclerView.getChildCount() == 1) {
							final View child = recyclerView.getChildAt(0);
							GuideHelper
									.showSequence(
											guide,
											child,
											R.string.guide_list,
											new GuideConfig.Builder()
													.setShape(1)
													.build());
						}
					}

					@Override
					public void onChildViewDetachedFromWindow(
							@NonNull final View view) {

					}
				});
	}

	@Override
	public void onDeliveryCancelled() {

	}

	@Override
	public void onCancelled() {
		// The list is refreshed and totals recomputed before the message is shown, so the snackbar
		// appears over current data.
		applyFilters();
		updateTotals();
		UiHelper.showSnackbarLong(requireActivity(), getRootView2(), requireActivity()
				.getString(R.string.return_invoice_info_cancelled));
	}

	@Override
	public void onDeleted() {
		applyFilters();
		updateTotals();
		UiHelper.showSnackbarLong(requireActivity(), getRootView2(), requireActivity()
				.getString(R.string.return_invoice_info_deleted));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.action_add) {
			// The add flow continues only when showOutdatedInformationAlert returns false.
			if (!PelriVoSettings.showOutdatedInformationAlert(getActivity())) {
				onAddClicked();
			}
		}
	}

	@NonNull
	@Override
	protected BaseOptionsProvider<ReturnInvoiceData> createDataProvider() {
		return new ReturnInvoiceActions(getActivity(), null, null, this);
	}

	@Override
	public View createRootView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		// Binds the inherited recycler, count, summary and total views that the base list uses,
		// and sets this fragment as the add button's click listener.
		rootView = inflater.inflate(R.layout.return_invoice_list_fragment, container, false);
		recyclerView = rootView.findViewById(2131363627);
		countView = rootView.findViewById(R.id.return_invoice_item_count);
		summaryView = rootView.findViewById(R.id.return_invoice_summary);
		totalView = rootView.findViewById(R.id.return_invoice_total);
		addButton = rootView.findViewById(R.id.action_add);
		addButton.setOnClickListener(this);
		TextView headerLabel = rootView.findViewById(R.id.return_invoice_count_label);
		headerLabel.setText(R.string.title_return_invoice);
		return rootView;
	}

	@Override
	protected int getTourPosition() {
		return 36;
	}

	@Override
	@Nullable
	protected List<ReturnInvoiceData> loadItems() {
		try {
			// Period mode 1 loads records in the date range. Any other mode also filters by the
			// selected id. On failure an error dialog is shown and null is returned.
			if (getPeriodMode() == 1) {
				return returnInvoiceService
						.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector.getEndDate());
			} else {
				return returnInvoiceService
						.listClientRecordsByRoute(getSelectedId(),
								listSelector.getStartDate(),
								listSelector.getEndDate());
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.return_invoice_list_download_fail, e);
		}
		return null;
	}

	@Override
	protected boolean hasGuide() {
		// The guide runs only when at least one item is loaded.
		return items != null && !items.isEmpty();
	}
}
