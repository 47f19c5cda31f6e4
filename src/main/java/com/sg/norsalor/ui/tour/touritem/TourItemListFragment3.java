/*
 * Lists the assignments of one tour in a RecyclerView backed by TourBrokerAdapter, and opens
 * BillOfLadingActivity for a tapped row. newInstance stores only the tour id. setArguments reads
 * that id back and loads the tour header, onAttach keeps the host as a Navigator, and
 * onActivityCreated loads assignments and brokers and builds the list. refresh reloads the same
 * data and hands the new assignments to the existing adapter. Inside a TourActivity, a guide tip
 * is attached to the first row when rows exist; with no rows, the matching showcase step is
 * removed instead.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.action.ActionItem;
import app.model2.Party;
import app.model2.OrderDocument;
import com.sg.norsalor.ui.base.BaseFragment;
import quaveren.Navigator;
import app.sales.ServiceLocator;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.service.ReceiptRepository;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;
import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.tour.TourActivity;

import java.util.ArrayList;
import java.util.List;

public class TourItemListFragment3 extends BaseFragment implements ItemSelectionListener, VisibleItemsProvider {

    /**
     * Services are taken from ServiceLocator when the fragment object is built, so they already
     * exist inside setArguments, which newInstance calls before the fragment is attached.
     */
    private DocumentService2 tourService = ServiceLocator.getDocumentService();

    private ReceiptRepository assignmentService = ServiceLocator.getReceiptRepository();

    private BrokerRepository brokerService = ServiceLocator.getBrokerRepository();

    /**
     * Stays null when the lookup in setArguments throws; setUpList then builds nothing.
     */
    private Party tour;

    private View rootView;

    /**
     * Adapter rows line up with this list, and onDetail indexes it by row number.
     */
    private List<OrderDocument> assignments;

    private List<MainBrokerData> brokers;

    private TourBrokerAdapter adapter;

    private RecyclerView recyclerView;

    private Navigator navigator;

    private void addTooltipListener() {
        // Only a TourActivity host gets the tip.
        if (getActivity() instanceof TourActivity) {
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // The check passes while exactly one child is attached, which anchors the tip
                    // to the child at index 0.
                    if (recyclerViewOf(TourItemListFragment3.this).getChildCount() == 1) {
                        GuideConfig config = new GuideConfig.Builder()
                                .setCancelable(true)
                                .setPosition(7)
                                .build();
                        GuideHelper.showSequence(navigatorOf(TourItemListFragment3.this).getShowcaseSequence(), recyclerViewOf(TourItemListFragment3.this).getChildAt(0), R.string.tour_item__execute_status_tip, config);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            });
        }
    }

    private void loadData() {
        // The lists are reset first so they are never null. If the assignment call throws, both
        // lists stay empty; if only the broker call throws, only brokers stays empty.
        assignments = new ArrayList<>();
        brokers = new ArrayList<>();
        if (tour == null)
            return;
        Long id = tour.getId();
        try {
            assignments = assignmentService.listAssignmentsByTour(id, false);
            brokers = brokerService.listBrokers(id);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.tour_exception, e);
        }
    }

    /**
     * Only the tour id goes into the arguments. The tour is looked up again in setArguments,
     * which also runs when the system recreates the fragment.
     */
    public static TourItemListFragment3 newInstance(Party tour) {
        Bundle args = new Bundle();
        TourItemListFragment3 fragment = new TourItemListFragment3();
        // tour must be non-null, since its id is read here.
        args.putSerializable("TOUR_ID", tour.getId());
        fragment.setArguments(args);
        return fragment;
    }

    private void setUpList() {
        if (tour != null) {
            loadData();

            // rootView was assigned in onCreateView, which runs before onActivityCreated calls
            // this method.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.tour_bill_of_ladings_recycler_view);
            adapter = new TourBrokerAdapter(assignments, brokers);

            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(getContext());
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(getContext(),
                            DividerItemDecoration.VERTICAL);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(dividerItemDecoration);

            adapter.setListener(this);

            // With no assignments there is no row to anchor the tip, so step 7 is dropped from the
            // navigator's showcase sequence. Otherwise the tip listener waits for the first row to
            // attach.
            if (assignments.size() == 0)
                navigator.getShowcaseSequence().removeStep(7);
            else
                addTooltipListener();
        }
    }

    @Override
    public void updateItems(int index, ActionItem.ActionType... actions) {
        AdapterHelper.bindItems(this, index, actions);
    }

    @Nullable
    @Override
    public List<TourItemAction> getVisibleItems() {
        // Prefers the first fully visible row, and falls back to the first partly visible one when
        // findFirstCompletelyVisibleItemPosition returns -1 because no row fits entirely on
        // screen. Only that one row's operation button is returned; with an empty adapter the
        // result is null.
        if (adapter.getItemCount() > 0) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            View firstVisibleChild = (llm.findFirstCompletelyVisibleItemPosition() != -1) ?
                    llm.findViewByPosition(llm.findFirstCompletelyVisibleItemPosition())
                    : llm.findViewByPosition(llm.findFirstVisibleItemPosition());
            List<TourItemAction> visibleItems = new ArrayList<>();
            visibleItems.add(
                    new TourItemAction(
                            14,
                            firstVisibleChild.findViewById(R.id.tour_item_list_operation_button)));
            return visibleItems;
        }
        return null;
    }

    @Override
    public int getTitleRes() {
        return 2131886815;
    }

    @Override
    public void onDetail(int rowNumber) {
        Intent intent = new Intent(getActivity(), BillOfLadingActivity.class);
        // The row number indexes assignments directly, which holds because setUpList and refresh
        // both give the adapter this same list.
        intent.putExtra("DISTRIBUTION_ASSIGNMENT_ID", assignments.get(rowNumber).getId());
        startActivity(intent);
    }


    @Override
    public void refresh() {
        super.refresh();
        // loadData replaces assignments with a new list, so the adapter must be handed the new
        // reference before it is notified.
        loadData();
        // adapter is still null if refresh runs before setUpList has built the list, or when no
        // tour was found.
        if (adapter != null) {
            adapter.setItems(assignments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Navigator, or this cast throws while the fragment is
        // attaching.
        navigator = (Navigator) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.tour_bill_of_ladings_fragment_sg_v2, container, false);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        Long tourId = (Long) args.getSerializable("TOUR_ID");
        // A failed lookup is ignored and leaves tour null, which setUpList treats as nothing to
        // show.
        try {
            tour = tourService.findDocumentHeader(tourId, false, false);
        } catch (BusinessException e) {
            // bypass
        }
        setHasOptionsMenu(true);
    }

    /**
     * Static accessors that let the anonymous attach listener reach the private fields through the
     * outer instance.
     */
    static RecyclerView recyclerViewOf(TourItemListFragment3 tourItemListFragment3) {
        return tourItemListFragment3.recyclerView;
    }

    static Navigator navigatorOf(TourItemListFragment3 tourItemListFragment3) {
        return tourItemListFragment3.navigator;
    }
}
