/*
 * Lists delivery-container records (OrderGroupData) for a date range inside the
 * DrataNoListFragment framework, and opens DeliveryLanriMexActivity for a tapped record. loadItems
 * chooses between a period-wide query and a per-route query using the list selector's dates. The
 * add button passes an outdated-information alert and a distribution permission check before a
 * customer list opens. Guide steps highlight the search menu item, the add button and the first
 * list row. Totals are switched off, and after a deletion the list is filtered again and a
 * snackbar is shown.
 */
package com.sg.norsalor.ui.container.delivery;

import app.model2.OrderGroupData;

import app.sales.ServiceLocator;

import app.sales.action.BaseOptionsProvider;
import app.sales.action.DeleteOnlyActions;

import app.dratano.list.DrataNoListFragment;

import app.service.SaleService;

import app.tour.DistributionGuard;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.guide.Guide;

import showcase.GuideConfig;
import showcase.GuideHelper;

import android.app.Activity;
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

/**
 * Delivery Container List Fragment
 */
public class DeliverContainerListFragment extends DrataNoListFragment<OrderGroupData> implements View.OnClickListener {
    private final SaleService service;
    private View addButton;


    public DeliverContainerListFragment() {
        // The sale service is fetched once, when the fragment is constructed, and is used by every
        // loadItems call.
        service = ServiceLocator.getSaleService();
    }

    @Override
    protected boolean isTotalsEnabled() {
        return false;
    }

    @Override
    protected int getTourPosition() {
        return 34;
    }

    @Override
    @Nullable
    protected List<OrderGroupData> loadItems() {
        try {
            // In period mode 1, all client records between the selector's start and end dates are
            // queried. Any other mode limits the query to the route from getSelectedId over the
            // same dates.
            return getPeriodMode() == 1 ? service.listClientRecordsInPeriod(listSelector.getStartDate(), listSelector
                    .getEndDate()) : service.listClientRecordsByRoute(getSelectedId(), listSelector.getStartDate(), listSelector.getEndDate());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error, e);
            // When a BusinessException occurs, the error is shown in a dialog and null is returned
            // rather than an empty list.
            return null;
        }
    }

    @Override
    protected boolean hasGuide() {
        // The guide is offered only when loaded items exist; a null or empty list disables it.
        return items != null && !items.isEmpty();
    }

    private boolean checkPermissions() {
        // openCustomerMenu continues only when this returns true. The guard is given the
        // not-available message resource.
        return DistributionGuard.updateWithMessage(getActivity(), R.string.message_functionality_is_not_available);
    }

    @Override
    public void onItemClick(OrderGroupData item) {
        openDocument(item);
    }

    private void openDocument(OrderGroupData deliveryContainerData) {
        Intent intent = new Intent(getActivity(), DeliveryLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA", deliveryContainerData.getCustomer());
        // A record without a tour item activity is sent with -1 as its activity id; otherwise the
        // activity's id is unboxed to a long.
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", deliveryContainerData.getTourItemActivity() != null ? deliveryContainerData.getTourItemActivity().getId().longValue() : -1L);
        intent.putExtra("DELIVERY_CONTAINER_DOC_ID", deliveryContainerData.getId());
        startActivity(intent);
    }

    @Override
    protected void addGuideItems(Guide guide) {
        // If the search action view is not cached, its guide step is skipped. The add-button step
        // is added in either case, so addButton must already be inflated by createRootView.
        View optionsMenuItem = getCachedView(R.id.action_search);
        if (optionsMenuItem != null) {
            GuideHelper.showSequence(guide, optionsMenuItem, R.string.showcase_menu_item_find_customer, new GuideConfig.Builder().setGuideId(
                    "sales doc option menu item search").setShape(0).build());
        }
        GuideHelper.showSequence(guide, addButton, R.string.showcase_sales_doc_plus, new GuideConfig.Builder().setGuideId("sales_doc_list_plus")
                .setShape(0).build());
    }

    @Override
    protected void addGuideTargets(final Guide guide) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The row step is queued when the newly attached view is the only child, which is
                // normally the first row shown. Attaches that happen while more children are
                // present add nothing.
                if (recyclerView.getChildCount() == 1) {
                    View firstChild = recyclerView.getChildAt(0);
                    GuideHelper.showSequence(guide, firstChild, R.string.showcase_action_plus, new GuideConfig.Builder().setShape(1).build());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
    }

    @Override
    public void onDeliveryCancelled() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onDeleted() {
        // The list is filtered again and the totals refreshed before the confirmation snackbar is
        // shown on the root view.
        applyFilters();
        updateTotals();
        Activity activity = requireActivity();
        UiHelper.showSnackbarLong(activity, getRootView2(), activity.getString(R.string.message_sales_doc_deleted));
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.add_entity) {
            // When showOutdatedInformationAlert returns true, nothing further happens; the
            // customer menu opens only when it returns false.
            if (!PelriVoSettings.showOutdatedInformationAlert(getActivity()))
                openCustomerMenu();
        }
    }

    public void openCustomerMenu() {
        if (checkPermissions())
            UiHelper.openCustomerListType19(getActivity());
    }

    @NonNull
    @Override
    protected BaseOptionsProvider<OrderGroupData> createDataProvider() {
        // The row options offer deletion only, built on the hosting activity.
        return new DeleteOnlyActions(getActivity());
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the base class's view fields (root, list, title, subtitle, total) from this
        // layout. addButton is assigned and wired to this fragment's onClick, so it is ready
        // before any guide items refer to it.
        rootView = inflater.inflate(R.layout.fragment_list_delivery_container, container, false);
        recyclerView = rootView.findViewById(R.id.list_items);
        titleTextView = rootView.findViewById(R.id.documentTitle);
        subtitleTextView = rootView.findViewById(R.id.dateTotalLabel);
        totalTo = rootView.findViewById(R.id.totalValue);
        addButton = rootView.findViewById(R.id.add_entity);
        addButton.setOnClickListener(this);
        TextView title = rootView.findViewById(R.id.documentSubTitle);
        title.setText(R.string.list_of_delivery_containers);
        return rootView;
    }
}
