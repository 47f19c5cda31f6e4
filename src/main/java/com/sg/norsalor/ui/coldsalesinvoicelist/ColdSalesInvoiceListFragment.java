/*
 * A list fragment that shows cold definitive invoices, taken from SalesService2, together with
 * cold non-definitive invoices, taken from CustomerService, as one SalesDocument list. Both
 * loading paths query either the whole date range of the list selector or, outside period mode 1,
 * the range narrowed by getSelectedId. loadItems returns its list to the base class, while
 * loadInvoices fills the adapter directly after a cancel, delivery-cancel or delete callback.
 * Clicking an item fetches it again for update and opens the matching editor activity with the
 * invoice id, the tour item activity id and the IS_FROM_TOUR flag.
 */
package com.sg.norsalor.ui.coldsalesinvoicelist;

import app.sales.action.BaseOptionsProvider;
import app.sales.action.DocumentActions;
import app.sales.action.ReturnInvoiceActions;
import app.sales.action.UnexecutedReasonActions;

import app.model2.ColdDefinitiveInvoiceData;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesDocument;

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

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;

import java.util.ArrayList;
import java.util.List;

import app.service.CustomerService;

import app.sales.ServiceLocator;

import app.service.SalesService2;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class ColdSalesInvoiceListFragment extends DrataNoListFragment<SalesDocument> {

	/**
	 * Both services are looked up once, when the fragment instance is constructed.
	 */
	private final SalesService2 definitiveService = ServiceLocator.getSalesService2();
	private final CustomerService nonDefinitiveService = ServiceLocator.getCustomerService();

	/**
	 * The clicked item is fetched again through findClientForUpdate, and the editor opens with
	 * that fresh copy. When the status type is COLD_DEFINITIVE_INVOICE_STATUS_TYPE and the code is
	 * "3", nothing happens and no message is shown. With the same type and code "2", the editor
	 * opens.
	 */
	private void openDefinitiveInvoice(ColdDefinitiveInvoiceData data) {
		try {
			ColdDefinitiveInvoiceData invoice = (ColdDefinitiveInvoiceData) definitiveService.findClientForUpdate(data.getId(), true, true);
			String statusType = invoice.getStatus().getType();
			String statusCode = invoice.getStatus().getCode();
			if (!(statusType.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE") && statusCode.equals("3"))) {
				Intent i = new Intent(getActivity(), ColdDefinitiveSalesInvoiceActivity.class);
				i.putExtra("COLD_DEFINITIVE_INVOICE_ID", invoice.getId());
				i.putExtra("TOUR_ITEM_ACTIVITY_ID", invoice.getTourItemActivity().getId());
				i.putExtra("IS_FROM_TOUR", true);
				requireActivity().startActivity(i);
			}
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
		}
	}

	/**
	 * This follows the same flow as the definitive case but has no status check, so every invoice
	 * the service finds is opened.
	 */
	private void openNonDefinitiveInvoice(NonDefinitiveInvoice data) {
		try {
			NonDefinitiveInvoice invoice = (NonDefinitiveInvoice) nonDefinitiveService.findClientForUpdate(data.getId(), true, true);
			Intent i = new Intent(getActivity(), ColdNonDefinitiveSalesInvoiceActivity.class);
			i.putExtra("COLD_NON_DEFINITIVE_INVOICE_ID", invoice.getId());
			i.putExtra("TOUR_ITEM_ACTIVITY_ID", invoice.getTourItemActivity().getId());
			i.putExtra("IS_FROM_TOUR", true);
			startActivity(i);
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
		}
	}

	private void loadInvoices() {
		List<SalesDocument> invoices = new ArrayList<>();
		try {
			// In period mode 1 every invoice within the list's date range is loaded. Any other mode
			// narrows the results by getSelectedId as well. Definitive invoices always come before
			// non-definitive ones.
			if (getPeriodMode() == 1) {
				invoices.addAll(definitiveService.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector.getEndDate()));
				invoices.addAll(nonDefinitiveService.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector.getEndDate()));
			} else {
				invoices.addAll(definitiveService.listClientRecordsByRoute(getSelectedId(), listSelector.getStartDate(), listSelector.getEndDate()));
				invoices.addAll(nonDefinitiveService.listClientRecordsByRoute(getSelectedId(), listSelector.getStartDate(), listSelector.getEndDate()));

			}
			// When a service throws, the error dialog is shown and the adapter keeps its previous
			// items.
			adapter.setItems(invoices);
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
		}
		// The notify runs on both success and failure.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean isTotalsEnabled() {
		return true;
	}

	@Override
	public void onItemClick(SalesDocument item) {
		// Items of any other SalesDocument type are ignored.
		if (item instanceof ColdDefinitiveInvoiceData) {
			openDefinitiveInvoice((ColdDefinitiveInvoiceData) item);
		} else if (item instanceof NonDefinitiveInvoice) {
			openNonDefinitiveInvoice((NonDefinitiveInvoice) item);
		}
	}

	@Override
	public int getTitleRes() {
		return R.string.cold_sales_title;
	}

	@Override
	protected void addGuideItems(Guide guide) {
		// The options view can be absent. In that case the guide step is skipped, and the guide id
		// and shape are not applied.
		View optionsButton = this.getCachedView(R.id.mnu_option);
		if (optionsButton != null)
			GuideHelper.showSequence(guide, optionsButton, R.string.message_guide_cold_invoices_list_options,
					new GuideConfig.Builder().setGuideId("sales doc option menu item search")
							.setShape(0).build());
	}

	@Override
	protected void addGuideTargets(Guide guide) {
	}

	@Override
	public void onDeliveryCancelled() {
		// Each of the three callbacks reloads the list, updates the totals and shows a snackbar.
		// They differ only in the snackbar message.
		loadInvoices();
		updateTotals();
		UiHelper.showSnackbarLong(requireActivity(), getRootView2(), requireActivity().getString(R.string.cancel_delivery_done));
	}

	@Override
	public void onCancelled() {
		loadInvoices();
		updateTotals();
		UiHelper.showSnackbarLong(requireActivity(), getRootView2(), requireActivity().getString(R.string.cancel_done));
	}

	@Override
	public void onDeleted() {
		loadInvoices();
		updateTotals();
		UiHelper.showSnackbarLong(requireActivity(), getRootView2(), requireActivity().getString(R.string.delete_done));
	}

	@NonNull
	@Override
	protected BaseOptionsProvider<SalesDocument> createDataProvider() {
		// ReturnInvoiceActions is given an UnexecutedReasonActions built with two null arguments
		// and a DocumentActions. The result is returned as the fragment's options provider.
		BaseOptionsProvider<SalesDocument> updateActions = new ReturnInvoiceActions(getActivity(), new UnexecutedReasonActions(
				getActivity(), null, null), new DocumentActions(getActivity()));

		return updateActions;
	}

	@Override
	public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fills the base-class view fields from this layout. The total-price label is relabelled
		// with the invoice_cold string.
		rootView = inflater.inflate(R.layout.coreui_fragment_base_sales_doc_list, container, false);
		recyclerView = rootView.findViewById(R.id.sales_doc_list_item);
		countView = rootView.findViewById(R.id.sales_doc_list_count);
		summaryView = rootView.findViewById(R.id.sales_doc_list_total_weight);
		totalView = rootView.findViewById(R.id.sales_doc_list_total);

		TextView txtTotalPrice = rootView.findViewById(R.id.sales_doc_list_total_price);
		txtTotalPrice.setText(R.string.invoice_cold);

		return rootView;
	}

	@Override
	protected int getTourPosition() {
		return 30;
	}

	@Nullable
	@Override
	protected List<SalesDocument> loadItems() {
		// Runs the same queries as loadInvoices, with definitive invoices first, but returns the
		// list instead of setting it. On failure it shows the error dialog and returns null, as
		// the Nullable annotation allows.
		try {
			List<SalesDocument> invoices = new ArrayList<>();
			if (getPeriodMode() == 1) {
				invoices.addAll(definitiveService.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector.getEndDate()));
				invoices.addAll(nonDefinitiveService.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector.getEndDate()));
			} else {
				invoices.addAll(definitiveService.listClientRecordsByRoute(getSelectedId(), listSelector.getStartDate(), listSelector.getEndDate()));
				invoices.addAll(nonDefinitiveService.listClientRecordsByRoute(getSelectedId(), listSelector.getStartDate(), listSelector.getEndDate()));
			}
			return invoices;
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
			return null;
		}
	}

	@Override
	protected boolean hasGuide() {
		// The guide is offered only when items have been loaded and at least one exists.
		return items != null && !items.isEmpty();
	}
}
