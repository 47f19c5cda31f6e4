/*
 * Shows hot sales invoices for a date range and lets the user open one, start a new one, or follow
 * a guided tour of the screen. The base list fragment calls createRootView to inflate the shared
 * sales doc layout and bind the count, summary and total views, then loadItems to fetch records
 * either for the whole period or for the selected id, depending on getPeriodMode. Tapping a row
 * opens HotSalesInvoiceActivity with the record id. The plus button first checks for an
 * outdated-information alert, then for a selected customer and a valid distribution, before the
 * customer list is opened. After a cancel or a delete, the filters are re-applied and the totals
 * updated before a snackbar confirms the action.
 */
package com.sg.norsalor.ui.hotsalesinvoicelist;

import app.sales.ServiceLocator;
import app.sales.action.BaseOptionsProvider;
import app.sales.action.CopyableDocumentActions;

import app.model2.ListContainer;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.tour.DistributionGuard;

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
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import app.service.ReportRepository;

import showcase.GuideConfig;
import showcase.GuideHelper;

import java.util.List;

public class HotSalesInvoiceListFragment extends
        DrataNoListFragment<ListContainer> implements View.OnClickListener {

    /**
     * Repository from ServiceLocator; both branches of loadItems query it.
     */
    private final ReportRepository biz = ServiceLocator.getReportRepository();
    /**
     * Assigned in createRootView and passed to the guide by addGuideItems, so it is null until the
     * root view has been created.
     */
    private View plusButton;

    private void openInvoiceDetail(ListContainer hotSalesInvoice) {
        Intent intent = new Intent(getActivity(),
                HotSalesInvoiceActivity.class);
        // The record id travels under the HOT_SALES_INVOICE_ID key, so the receiving activity must
        // read that same key.
        intent.putExtra("HOT_SALES_INVOICE_ID", hotSalesInvoice.getId());
        startActivity(intent);
    }

    @Override
    protected boolean isTotalsEnabled() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.hot_sales_invoice_list;
    }

    /**
     * With no current customer, the method shows an error dialog and stops. Otherwise it opens the
     * customer list, passing 3, and does so only when DistributionGuard accepts the distribution.
     */
    public void startCreateInvoice() {
        if (ServiceLocator.getCustomerLookup().getCurrentCustomerId() == null) {
            UiHelper.showErrorDialog(getActivity(),
                    R.string.customer_not_selected_hot_sales_invoice_errorTitle,
                    R.string.customer_not_selected_hot_sales_invoice_errorBody);
            return;
        }

        if (DistributionGuard.validateDistribution(getActivity())) {
            UiHelper.openCustomerList(getActivity(), 3);
        }
    }

    @Override
    public void onItemClick(ListContainer item) {
        openInvoiceDetail(item);
    }

    @Override
    protected void addGuideItems(Guide menu) {
        // getCachedView can return null; in that case the search step is skipped and only the
        // plus-button step is added.
        View view = getCachedView(R.id.menu_list_search);
        if (view != null) {
            GuideHelper.showSequence(menu, view, R.string.hint_search_doc_list,
                    new GuideConfig.Builder()
                            .setGuideId("sales doc option menu item search")
                            .setShape(0).build());

        }
        GuideHelper.showSequence(menu, plusButton, R.string.hint_add_sales_doc,
                new GuideConfig.Builder()
                        .setGuideId("sales_doc_list_plus")
                        .setShape(0).build());
    }

    @Override
    protected void addGuideTargets(Guide guide) {
        // Rows exist only once RecyclerView attaches them, so the guide target is set from an
        // attach listener. The step is added whenever an attach leaves exactly one child, as
        // happens when the first row appears. The listener is never removed.
        recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View view) {
                        if (recyclerView.getChildCount() == 1) {
                            View firstChild = recyclerView.getChildAt(0);
                            GuideHelper.showSequence(guide, firstChild,
                                    R.string.hint_target_hot_sales_invoice,
                                    new GuideConfig.Builder().setShape(1).build()
                            );
                        }
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(
                            @NonNull View view) {
                        // does nothing
                    }
                });
    }

    @Override
    public void onDeliveryCancelled() {
    }

    @Override
    public void onCancelled() {
        // refresh sales doc list
        applyFilters();
        // Totals are updated after the filters are re-applied; onDeleted keeps the same order.
        updateTotals();
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // this callback arrives.
        UiHelper.showSnackbarLong(requireActivity(), getRootView2(),
                requireActivity().getString(R.string.cancel_hot_sales_invoice_success_message));
    }

    @Override
    public void onDeleted() {
        // refresh sales doc list
        applyFilters();
        updateTotals();
        UiHelper.showSnackbarLong(requireActivity(), getRootView2(),
                requireActivity().getString(R.string.delete_hot_sales_invoice_success_message));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_add:
                // When showOutdatedInformationAlert returns true, creation is not started.
                if (!PelriVoSettings.showOutdatedInformationAlert(getActivity())){
                    startCreateInvoice();
                }
                break;
            default:
                // Only container_add gets this fragment as its click listener, in createRootView.
                // Any other view wired to it ends up here and throws.
                throw new UnsupportedOperationException();
        }
    }

    @NonNull
    @Override
    protected BaseOptionsProvider<ListContainer> createDataProvider() {
        // Row actions come from CopyableDocumentActions, bound to the host activity.
        return new CopyableDocumentActions(getActivity());
    }

    @Override
    protected @Nullable List<ListContainer> loadItems() {
        try {
            // Period mode 1 lists every record between the selector's start and end dates. Any
            // other mode also restricts the records to the id from getSelectedId.
            if (getPeriodMode() == 1) {
                return biz.listClientRecordsInPeriod(listSelector.getStartDate(),
                        listSelector.getEndDate());
            } else {
                return biz.listClientRecordsByRoute(getSelectedId(),
                        listSelector.getStartDate(), listSelector.getEndDate());
            }
        } catch (BusinessException e) {
            // On failure an error dialog is shown and null is returned instead of a list; hasGuide
            // also treats null items as having nothing to guide.
            UiHelper.showExceptionDialog(getActivity(),
                    R.string.error_happened, e);
            return null;
        }
    }

    @Override
    protected boolean hasGuide() {
        // The guide is offered only when at least one item has loaded, since addGuideTargets
        // points at the first row.
        return  items != null && !items.isEmpty();
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sales_doc_list, container, false);
        recyclerView = rootView.findViewById(R.id.sales_doc_list_recycler);
        countView = rootView.findViewById(R.id.income_list_count);
        summaryView = rootView.findViewById(R.id.income_list_summary);
        totalView = rootView.findViewById(R.id.caption_total_value);

        plusButton = rootView.findViewById(R.id.container_add);
        plusButton.setOnClickListener(this);

        TextView textView = rootView.findViewById(R.id.sales_doc_label_subject);
        // The layout is shared with other sales doc lists, so the subject label is set here to the
        // hot sales invoice text.
        textView.setText(R.string.hot_sales_invoice_subject);
        return rootView;
    }

    @Override
    protected int getTourPosition() {
        return 32;
    }
}
