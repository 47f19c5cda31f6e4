/*
 * Shows the current tour's service orders in a list and lets the user filter them, search them by
 * typed or spoken text, and mark selected orders as unexecuted with a reason. Every change of
 * filter or text goes through scheduleSearch, a one-second debounce that starts a SearchTask on
 * the UI thread. The task refilters only when the filter differs from appliedFilter and otherwise
 * reuses the host's cached filtered list, then narrows that list by the search words. Multi-select
 * action mode collects sendable orders into a dialog of statuses and reasons; confirming it
 * requests a location, then saves and posts one booking per order. The attached Activity, cast to
 * Navigator in onAttach, holds the order lists and receives the send and search callbacks, and a
 * local broadcast receiver registered in onResume and unregistered in onPause reports
 * location-send results back to it.
 */
package quaveren;

import app.location.policy.LocationPolicyFactory;
import app.location2.ChangeListener;
import app.location2.LocationHelper;
import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Party;
import app.model2.ProductRef;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.util.DateTimeUtils;
import util.StringUtils;

import app.action.ActionItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sg.norsalor.cl.http.rest.RestServiceController;
import filter.TourItemFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.CustomerAddressTourAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import showcase.GuideConfig;
import showcase.GuideHelper;

/**
 * <p>
 * A simple {@link Fragment} subclass to show list of QuaveRen
 */
public class QuaveRenFragment extends BaseFragment implements TourItemFilterDialog.FilterListener, VisibleItemsProvider,
        ItemSelectionListener {

    /**
     * Inflated in onCreateView; used to find the filter header and as the anchor for snackbars and
     * keyboard hiding.
     */
    private View rootView;

    private RecyclerView quaveRenRecyclerView; // RecyclerView
    private ProgressBar progressBar; // Reusable progress bar
    /**
     * Reason chosen in the dialog's second spinner. It is reset to null whenever the status
     * spinner changes, and both onPositiveButtonClick and sendWithReason refuse to proceed while
     * it is null.
     */
    private ProductRef selectedReasonType;
    /**
     * Text typed in the dialog's description field, copied into each booking's remark.
     * showSendDialog resets it to null each time it builds the dialog.
     */
    private String description;
    /**
     * Status chosen in the dialog's first spinner. It decides which reasons fillReasonTypes loads
     * and which location policy is built, and canSendUnexecuted uses it in sendUnexecutedLogs to
     * skip operations of any other status.
     */
    private NamedEntry selectedTourStatus;
    /**
     * Filter currently chosen by the user; null means no filter. isFilterChanged compares it with
     * appliedFilter.
     */
    private TourItemFilter filter;
    /**
     * Read from the arguments in onCreate. While it is null, setupList builds no adapter, refresh
     * schedules no search and onPrepareOptionsMenu leaves the filter icon alone.
     */
    private Long currentTourId;
    /**
     * showSendDialog reads its sort key to decide whether sending is allowed for this tour.
     */
    private NamedEntry currentTourStatus;
    private SearchView searchView;
    private MenuItem searchItem;

    /**
     * Source of assignments, bookings, reason types, service orders and the current tour id.
     */
    private final DocumentService2 tourManager = ServiceLocator.getDocumentService();
    /**
     * Attached Activity, cast in onAttach. It holds the full and filtered order lists and receives
     * the send and search callbacks.
     */
    private Navigator host;
    /**
     * Used only to look up the final phase set on unexecuted bookings.
     */
    private final app.service.StockService settingsManager = ServiceLocator.getStockService();
    /**
     * Stays null until setupList runs with a tour id, which is why most handlers check it first.
     */
    private CustomerAddressTourAdapter adapter;
    /**
     * Created once in onResume and then reused across every pause and resume.
     */
    private RequestResultReceiver requestResultReceiver;
    /**
     * Handles REQUEST_RESULT broadcasts for the send-locations action. Result code 1 is success;
     * 2, which is also the default when the extra is missing, is failure and shows a detail dialog
     * only when a non-empty message is present. Both codes tell the host that sending finished,
     * and any other code is ignored.
     */
    private class RequestResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REQUEST_RESULT")) {
                String type = intent.getStringExtra("ACTION_TYPE");
                if (type != null && type.equalsIgnoreCase("SEND_CUSTOMERS_ADDRESSES_LOCATIONS")) {
                    int result = intent
                            .getIntExtra("EXTRA_RESULT_CODE",
                                    2);
                    if (result == 1) {
                        host.onSendLocationsFinished();
                    } else if (result == 2) {
                        String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        if (message != null && !message.equalsIgnoreCase("")) {
                            String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showDetailedDialog(getActivity(), R.string.send_operation_service_failure, message, detailedMessage);
                        }
                        host.onSendLocationsFinished();
                    }
                }
            }
        }
    }

    /**
     * Query waiting to be applied the next time onCreateOptionsMenu runs. It is filled from speech
     * recognition or from searchText on a configuration change, and cleared once it has been
     * applied.
     */
    private String voiceQuery;
    // filter that was used for the last search
    private TourItemFilter appliedFilter = new TourItemFilter();
    /**
     * Result of one search run with three lists: every order from the host, those that pass the
     * filter, and those among them that match the words. onPostExecute stores the first two on the
     * host and shows the third.
     */
    private class SearchResult {
        private final List<ServiceOrder> allQuaveRen;
        private final List<ServiceOrder> searchedQuaveRen;
        private final List<ServiceOrder> queriedQuaveRen;

        public SearchResult(List<ServiceOrder> allQuaveRen, List<ServiceOrder> searchedQuaveRen, List<ServiceOrder> queriedQuaveRen) {
            this.allQuaveRen = allQuaveRen;
            this.searchedQuaveRen = searchedQuaveRen;
            this.queriedQuaveRen = queriedQuaveRen;
        }

        public List<ServiceOrder> getSearchedQuaveRen() {
            return searchedQuaveRen;
        }

        public List<ServiceOrder> getQueriedQuaveRen() {
            return queriedQuaveRen;
        }

        public List<ServiceOrder> getAllQuaveRen() {
            return allQuaveRen;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, SearchResult> {

        /**
         * params[0] is the search text, and a null or missing text means no word search; for
         * example "main st" splits into two words. An empty string still splits into one empty
         * word, so it takes the filtering branch rather than the fast path.
         */
        @Override
        protected SearchResult doInBackground(String... params) {

            host.setSearching(true);
            String[] words = null;
            if (params != null && params.length > 0) {
                String input = params[0];
                if (input != null) {
                    words = input.split("\\s+");
                }
            }
            List<ServiceOrder> allQuaveRen = new ArrayList<>();
            List<ServiceOrder> searchedQuaveRen = new ArrayList<>();
            List<ServiceOrder> query = new ArrayList<>();
            // Reads filter once, so the filter used for filtering and the one recorded in
            // appliedFilter are the same object even if the user changes the filter while this
            // runs.
            final TourItemFilter usedFilter = filter;

            try {

                // Fast path: with no filter and no text, all three lists are the host's full list,
                // and appliedFilter becomes null afterwards.
                if (usedFilter == null && words == null) {

                    allQuaveRen = host.getQuaveRen();
                    searchedQuaveRen.addAll(allQuaveRen);
                    query.addAll(allQuaveRen);

                } else {

                    // Refilters only when the filter differs from the last applied one. Otherwise
                    // it reuses the host's filtered list, which is valid only because the previous
                    // run stored it in onPostExecute.
                    if (isFilterChanged()) {
                        allQuaveRen = host.getQuaveRen();

                        for (ServiceOrder tourItem : allQuaveRen) {
                            // Operations are loaded lazily and stored on the item, because
                            // filterQuaveRen needs them and later runs reuse them.
                            if (tourItem.getActivities() == null) {

                                tourItem.setActivities(tourManager.listAssignments(
                                        tourItem.getId(), true, true));
                            }
                        }
                        // Filtering needs every item's operations, which the loop above loads and
                        // keeps on the items.
                        searchedQuaveRen = TourItemFilter.filterQuaveRen(
                                allQuaveRen, usedFilter);
                    } else {
                        // Reuses the filtered list stored on the host by the last completed run.
                        allQuaveRen = host.getQuaveRen();
                        searchedQuaveRen = host.getSearchedQuaveRen();
                    }
                    // Words are matched only within the filtered list, so a text search never
                    // brings back orders the filter removed.
                    if (words != null) {
                        query = TourItemFilter.searchQuaveRen(searchedQuaveRen, words);
                    } else {
                        query.addAll(searchedQuaveRen);
                    }
                }
                // Recording the filter used by this run lets the next run's isFilterChanged skip
                // refiltering when only the words change.
                appliedFilter = (usedFilter);
            } catch (BusinessException ex) {
                // A failed run leaves no trusted cached list, so the next run filters again.
                appliedFilter = new TourItemFilter();

                UiHelper.showError(getActivity(), R.string.send_tour_item_operation_log_failed,
                        ex);
            }
            // After an exception the lists hold whatever was assigned before it; if
            // listAssignments throws, the full list is filled while the filtered and queried lists
            // stay empty, so the list shows nothing until the next run.
            return new SearchResult(allQuaveRen,
                    searchedQuaveRen, query);
        }

        @Override
        protected void onPostExecute(SearchResult result) {

            // Clearing the timer marks that no search is pending. onDetail opens an order only
            // while the timer is null, so taps made while a search is scheduled or running are
            // ignored.
            timer = (null);
            // Once the fragment is detached, the results are dropped, but the host is still told
            // that searching has stopped.
            if (QuaveRenFragment.this.isAdded()) {
                if (adapter != null)

                {
                    host.setAllQuaveRen(result.getAllQuaveRen());
                    host.setSearchedQuaveRen(result.getSearchedQuaveRen());
                    adapter.setItems(result.getQueriedQuaveRen());
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            }
            host.setSearching(false);
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the background work; the bar is hidden again only when
            // results are applied to the adapter.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Normalized query text from the search view. It stays null until the user types and is
     * captured by scheduleSearch for each run.
     */
    private String searchText = null;
    /**
     * Debounce timer. scheduleSearch replaces it and onPostExecute sets it to null. It starts
     * non-null, so detail taps are ignored until the first search completes.
     */
    private Timer timer = new Timer();
    /**
     * Given to the adapter to drive the contextual action mode. action_delete opens the send
     * dialog for the checked rows, select_all_items checks every row, and any other item returns
     * false so it is not consumed.
     */
    private final AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            try {
                int id = item.getItemId();
                if (id == R.id.action_delete) {

                    if (adapter != null) {

                        // showSendDialog reads only this array's keys, as adapter positions.
                        SparseBooleanArray result = adapter.getSelection();
                        showSendDialog(mode, result);
                    }
                } else if (id == R.id.select_all_items) {

                    int size = adapter != null ? adapter.getItemCount() : 0;
                    if (adapter != null) {

                        for (int i = 0; i < size; i++) {

                            adapter.setSelected(i, true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    return false;
                }
            } catch (BusinessException e) {

                UiHelper.showError(getActivity(), R.string.delete_tour_item,
                        e);
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_options, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clears the selection whenever the mode ends, whether through the dialog's
            // mode.finish or the back button.
            if (adapter != null) {
                adapter.clearSelection();
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {

            if (adapter != null) {
                adapter.setSelected(position, checked);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false means the menu is left unchanged after creation.
            return false;
        }
    };


    /**
     * Gives the guide overlay its target: the linear_button of the first fully visible row, or of
     * the first partly visible row when no row is fully visible. Returns null when the list is
     * empty.
     */
    private List<TourItemAction> findHelperTargets() {
        List<TourItemAction> helperTargets = null;
        if (adapter.getItemCount() > 0) {
            helperTargets = new ArrayList<>();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) quaveRenRecyclerView.getLayoutManager();
            View item;
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                item = linearLayoutManager.findViewByPosition(firstVisiblePosition);
            } else {
                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                item = linearLayoutManager.findViewByPosition(firstVisiblePosition);
            }
            helperTargets.add(new TourItemAction(13, item.findViewById(R.id.linear_button)));
        }
        return helperTargets;
    }

    /**
     * Only inside TourActivity: whenever the recycler has exactly one attached child, the guide
     * sequence is shown on that first child.
     */
    private void setupHelper() {
        if (getActivity() instanceof TourActivity) {
            quaveRenRecyclerView
                    .addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

                        @Override
                        public void onChildViewAttachedToWindow(
                                @NonNull View view) {

                            if (quaveRenRecyclerView.getChildCount() == 1) {
                                ViewGroup group = (ViewGroup) quaveRenRecyclerView.getChildAt(0);
                                GuideHelper.showSequence(host.getShowcaseSequence(), group,
                                        R.string.more_option_tour_item_helper_text,
                                        new GuideConfig.Builder().setPosition(9).build());

                            }
                        }

                            @Override
                            public void onChildViewDetachedFromWindow(
                                    @NonNull View view) {

                            }
                    });
        }
    }

    /**
     * For each order, walks its operations and handles at most one: the first that has no recorded
     * state and passes canSendUnexecuted for the chosen status. That one gets a booking saved
     * locally and then posted. Afterwards every order passed in is removed from the host,
     * including orders where nothing was sent or the save failed; the search is rescheduled and a
     * confirmation is shown.
     */
    private void sendUnexecutedLogs(final LocationRecord location,
                      final List<ServiceOrder> quaveRen) {

        for (final ServiceOrder tourItem : quaveRen) {

            for (Assignment2 tourItemOperation : tourItem.getActivities()) {

                try {
                    String executor = getOperationExecutor(tourItemOperation);
                    // An operation with something recorded on it ("2" or "4") is skipped.
                    // Operations with no state, or with nothing recorded ("1"), go on to the send check.
                    if (executor != null
                            && !executor.equals("1")) {

                    } else {

                        if (canSendUnexecuted(tourItem,
                                tourItemOperation, selectedTourStatus)) {

                            // The booking lookup key is the tour id, the order's place id and the
                            // operation's place id, the same triple canSendUnexecuted checks.
                            Long tourId = tourManager.getCurrentTourId();
                            List<Booking> operationLogs = tourManager
                                    .findBookings(tourId, tourItem
                                            .getPlace().getId(), tourItemOperation
                                            .getPlace().getId());
                            if (!operationLogs.isEmpty()) {
                                // Only the first matching booking is updated. The update and
                                // create paths set the same reason, remark, final phase, location
                                // and issue time; only the create path also sets the operation as
                                // owner and clears source, route and term.
                                Booking tourItemOperationLog = operationLogs.get(0);
                                tourItemOperationLog.setApprover(selectedReasonType);
                                tourItemOperationLog.setFallbackPhase(null);
                                tourItemOperationLog.setRemark(description);
                                tourItemOperationLog.setFinalPhase(settingsManager
                                        .findAddress(
                                                "SENDING_UNEXECUTED_REASON_TYPE",
                                                "1"));
                                tourItemOperationLog.setClassification(location);
                                tourItemOperationLog.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                                try {
                                    tourManager.updateBooking(tourItemOperationLog);
                                    // The booking is posted only after the local update succeeds;
                                    // on a failure the message is shown and the loop moves on to
                                    // the next order.
                                    sendOperationLog(tourItemOperationLog);
                                } catch (BusinessException e) {
                                    UiHelper.showErrorMessage(
                                            getActivity(),
                                            R.string.send_tour_item_operation_log_failed,
                                            e.getUserMessage(getActivity()));
                                }
                            } else {
                                Booking tourItemOperationLog = new Booking();
                                tourItemOperationLog.setOwner(tourItemOperation);
                                tourItemOperationLog.setApprover(selectedReasonType);
                                tourItemOperationLog.setSource(null);
                                tourItemOperationLog.setRoute(null);
                                tourItemOperationLog.setTerm(null);
                                tourItemOperationLog.setRemark(description);
                                tourItemOperationLog.setFinalPhase(settingsManager
                                        .findAddress(
                                                "SENDING_UNEXECUTED_REASON_TYPE",
                                                "1"));
                                tourItemOperationLog.setClassification(location);
                                tourItemOperationLog.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                                try {
                                    tourManager
                                            .saveBooking(tourItemOperationLog);
                                    sendOperationLog(tourItemOperationLog);
                                } catch (BusinessException e) {

                                    UiHelper.showErrorMessage(
                                            getActivity(),
                                            R.string.send_tour_item_operation_log_failed,
                                            e.getUserMessage(getActivity()));
                                }
                            }
                            // Stops after the first handled operation, so each order yields at
                            // most one booking per send.
                            break;
                        }
                    }
                } catch (BusinessException e) {

                    UiHelper.showError(getActivity(),
                            R.string.send_tour_item_operation_log_failed, e);
                }
            }
        }
        // Collects the ids of every order passed in, not only those that got a booking.
        ArrayList<Long> ids = new ArrayList<>();
        for (ServiceOrder tourItem : quaveRen) {
            ids.add(tourItem.getId());
        }
        host.removeQuaveRen(ids);
        // Refreshes the list after the debounce, so the removed orders disappear.
        scheduleSearch();
        host.onQuaveRenSent();
        UiHelper.showSnackbarLong(requireActivity(), rootView, getString(R.string.QuaveRenSent));
    }

    /**
     * Sends one saved log to the server (SEND_UNEXECUTED_REASON_DATA, as a visit's own reason is
     * sent).
     */
    private void sendOperationLog(Booking log) {
        Intent intent = new Intent();
        intent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", log);
        RestServiceController.getInstance().sendRequest(getActivity(),
                "SEND_UNEXECUTED_REASON_DATA", intent, null);
    }

    /**
     * The state of an operation as the tour pages show it (DocumentService2.describeActivity: "1"
     * nothing recorded yet, "2" a reason kept, "4" documents registered). Only status codes "1"
     * and "2" have a state. Any other code returns null and is treated as having no state to wait
     * for.
     */
    private @Nullable
    String getOperationExecutor(Assignment2 tourItemOperation) {
        // Only sort keys "1" and "2" are asked for a state.
        switch (tourItemOperation.getPlace().getSortKey()) {
            case "1":
            case "2":
                return tourManager.describeActivity(tourItemOperation);
            default:
                return null;
        }
    }

    /**
     * With no applied filter, a change exists only when a filter is now set; otherwise the answer
     * comes from TourItemFilter.equals. appliedFilter starts as an empty filter and goes back to
     * one after a failed run.
     */
    private boolean isFilterChanged() {
        if (appliedFilter == null) {
            return filter != null;
        } else {
            return !appliedFilter.equals(filter);
        }
    }

    /**
     * True only when the status matches, with a null tourStatus accepting any status; no booking
     * exists yet for the tour, order place and operation place; the operation is active; its
     * status sort key is "1" or "2"; and it has no files. A failed booking lookup shows an error
     * and falls through to the remaining checks instead of rejecting.
     */
    private boolean canSendUnexecuted(ServiceOrder tourItem,
                        Assignment2 tourItemOperation, NamedEntry tourStatus) {

        NamedEntry requestTourStatus = tourItemOperation.getPlace();

        if (tourStatus != null && !tourStatus.equals(requestTourStatus)) {
            return false;
        }

        try {

            Long tourId = tourManager.getCurrentTourId();

            List<Booking> operationLogs = tourManager.findBookings(
                    tourId, tourItem.getPlace().getId(),
                    tourItemOperation.getPlace().getId());
            if (!operationLogs.isEmpty()) {
                return false;
            }
        } catch (BusinessException e) {

            UiHelper.showError(getActivity(), R.string.send_tour_item_operation_log_failed, e);
        }

        return tourItemOperation.isActive() && (requestTourStatus.getSortKey().equalsIgnoreCase("1") || requestTourStatus.getSortKey().equalsIgnoreCase("2"))
                && (tourItemOperation.getFiles() == null || tourItemOperation.getFiles().isEmpty());
    }

    /**
     * When no tour is passed, falls back to the service's current tour. If none is found, or the
     * lookup throws, which is swallowed, no arguments are set, so currentTourId stays null and no
     * list is built.
     */
    public static QuaveRenFragment newInstance(Party currentTour) {

        final Bundle bundle = new Bundle();
        QuaveRenFragment fragment = new QuaveRenFragment();
        if (currentTour == null) {
            try {
                currentTour = ServiceLocator.getDocumentService()
                        .getCurrentTour(false, false);
            } catch (BusinessException e) {
            }
        }
        if (currentTour != null) {
            bundle.putLong("currentTourId", currentTour.getId());
            bundle.putSerializable("currentTourStatus", currentTour.getStatus());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void onRemoveFilterClick(View v) {

        onFilterCleared();
    }

    /**
     * Replaces the default dismiss of the positive button, so the dialog stays open while no
     * reason is chosen. On success it ends the action mode, which clears the selection, before
     * sending starts.
     */
    private void onPositiveButtonClick(final ActionMode mode, final AlertDialog alertDialog,
                                final List<ServiceOrder> quaveRen, View view) {

        if (selectedReasonType == null) {
            UiHelper.showAlert(getActivity(), R.string.delete_tour_item,
                    R.string.reason_type_list_empty);
        } else {
            mode.finish();
            sendWithReason(alertDialog, quaveRen);
        }
    }

    /**
     * The listener can only be attached here: the positive button was created with a null
     * listener, and getButton returns the button only after the dialog is shown.
     */
    private void onDialogShown(final AlertDialog alertDialog, final ActionMode mode,
                                final List<ServiceOrder> quaveRen, DialogInterface dialog) {

        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        b.setOnClickListener(view -> onPositiveButtonClick(mode, alertDialog, quaveRen, view));
    }

    /**
     * Loads the reasons for selectedTourStatus and binds their text, so spinner positions index
     * tourReasonTypes. On an error it shows the message and leaves the spinner's previous adapter
     * in place.
     */
    private void fillReasonTypes(Spinner tourReasonTypeSpinner) {

        final List<ProductRef> tourReasonTypes;

        try {

            tourReasonTypes = tourManager
                    .listProductRefsByAddress(selectedTourStatus);
        } catch (BusinessException e) {

            UiHelper
                    .showError(getActivity(), R.string.send_tour,
                            e);
            return;
        }

        List<String> items = new ArrayList<>();
        for (ProductRef tourReasonType : tourReasonTypes) {
            String text;
            text = tourReasonType.getText();
            items.add(text);
        }

        ArrayAdapter<String> dataAdapter = new SpinnerAdapter2<String>(
                getActivity(), R.layout.spinner_tour_reason_type_selected_item_view, items);
        dataAdapter.setDropDownViewResource(R.layout.spinner_reason_type_dropdown_item);

        tourReasonTypeSpinner.setAdapter(dataAdapter);
        tourReasonTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                            @Override
                                                            public void onItemSelected(
                                                                    AdapterView<?> adapter,
                                                                    View view, int position,
                                                                    long id) {

                                                                selectedReasonType = (tourReasonTypes.get(position));
                                                            }

                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                            }
                                                        }
        );
    }

    /**
     * Checks again that a reason is set and dismisses the dialog when it is not. Otherwise it
     * builds a location policy for the chosen status and requests a location; when the location
     * arrives, onLocationReceived sends the logs and dismisses the dialog. An empty order list
     * throws, and showSendDialog returns before opening the dialog in that case.
     */
    private void sendWithReason(final AlertDialog alertDialog,
                                final List<ServiceOrder> quaveRen) {

        if (selectedReasonType == null) {
            UiHelper.showAlert(requireActivity(),
                    R.string.send_tour_item_operation_log_failed,
                    2131889168);
            alertDialog.dismiss();
        } else {
            LocationFetcher locationObserver = LocationPolicyFactory.create(
                    requireActivity(), selectedTourStatus);
            ChangeListener onLocationReady = location -> onLocationReceived(quaveRen, alertDialog, location);
            if (quaveRen == null || quaveRen.isEmpty()) {
                throw new IllegalStateException("quaveRen must have value");
            }
                    LocationHelper.handleLocationRequest(onLocationReady, getActivity(),
                            selectedReasonType, locationObserver, null, quaveRen);
        }
    }

    /**
     * The adapter starts with the host's full list, and later searches replace its items. This
     * runs from onActivityCreated, after onCreateView has set up the recycler.
     */
    private void setupList() {
        if (currentTourId != null) {
            adapter = new CustomerAddressTourAdapter(getActivity(), host
                    .getQuaveRen(), multiChoiceModeListener);
            quaveRenRecyclerView.setAdapter(adapter);
            adapter.setClickListener(this);
            adapter.setLongClickListener(index -> onItemLongClick(index));
        }

        setupHelper();
        quaveRenRecyclerView.setOnTouchListener(this::onListTouch);
    }

    /**
     * Hides the header when no filter is set. Otherwise it shows the filter description, makes the
     * label reopen the filter dialog and the clear button remove the filter.
     */
    private void updateFilterHeader() {
        View filterView = rootView.findViewById(R.id.filter_header);
        if (filter == null) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
            TextView tourItemFilterTextView = rootView
                    .findViewById(R.id.lbl_applied_filter);
            tourItemFilterTextView.setText(filter.getDescription(requireActivity()));
            tourItemFilterTextView.setOnClickListener(this::onFilterLabelClick);
            ImageButton clearFilterImageButton = rootView
                    .findViewById(R.id.remove_filter);
            clearFilterImageButton.setOnClickListener(this::onRemoveFilterClick);
        }
    }

    /**
     * Prefills the dialog with the current filter; the result comes back through onFilterApplied
     * or onFilterCleared, because this fragment is the dialog's listener.
     */
    private void showFilterDialog() {
        TourItemFilterDialog filterTourDialog = new TourItemFilterDialog(getActivity(), this);
        filterTourDialog.showFilter(requireActivity().getSupportFragmentManager(), filter);
    }

    /**
     * This method shows a dialog that asks user to choose a tourItem and send it to the server
     *
     * @param mode       ActionMode instance
     * @param spareArray array of tourItem
     */
    private void showSendDialog(ActionMode mode, SparseBooleanArray spareArray) throws BusinessException {

        // When the tour's status does not allow sending, only the action mode is ended.
        if (!UiHelper.checkStatusAllowed(requireActivity(), currentTourStatus.getSortKey())) {
            mode.finish();
        } else {
            final List<ServiceOrder> quaveRenWithOperation = new ArrayList<>();

            final List<NamedEntry> tourStatuses = new ArrayList<>();

            boolean isAllLogsSent = false;

            // Each selected order is reloaded with its operations. Orders with no sendable
            // operation are left out, and tourStatuses collects the distinct statuses of the
            // sendable operations; for example, two orders each with one sendable operation of the
            // same status give two orders and one status.
            for (int i = 0; i < spareArray.size(); i++) {
                int pos = spareArray.keyAt(i);

                ServiceOrder tourItem = adapter.getItem(pos);
                ServiceOrder tourItemWithOperation = tourManager.getServiceOrder(tourItem.getId(),
                        true, false);
                for (Assignment2 tourItemOperation : tourItemWithOperation.getActivities()) {
                    String executor = getOperationExecutor(tourItemOperation);
                    if (executor != null
                            && !executor.equals("1")) {
                        // Remembers that some selected operation has something recorded, so the message says
                        // logs were already sent instead of reporting nothing to send.
                        isAllLogsSent = true;
                        continue;
                    }

                    // A null status lets any status pass here; the status chosen in the dialog is
                    // applied later in sendUnexecutedLogs.
                    if (canSendUnexecuted(tourItemWithOperation,
                            tourItemOperation, null)) {
                        if (!tourStatuses.contains(tourItemOperation.getPlace())) // happen for combine
                            tourStatuses.add(tourItemOperation.getPlace());
                        if (!quaveRenWithOperation
                                .contains(tourItemWithOperation)) // happen for combine
                            quaveRenWithOperation
                                    .add(tourItemWithOperation);
                    }

                }

            }
            // Returns before building any dialog, so sendWithReason never gets an empty list from
            // here.
            if (quaveRenWithOperation.isEmpty()) {
                UiHelper.showSnackbarLong(requireActivity(), rootView, isAllLogsSent?
                  getString(R.string.tour_item_logs_already_sent):  getString(R.string.no_unregistered_tour_items));
                return;
            }
            // Sorting by NamedEntry's natural order fixes the spinner order. Spinner positions
            // then index this sorted list.
            Collections.sort(tourStatuses);
            final List<String> stringTourStatuses = new ArrayList<>();
            for (NamedEntry tourStatus : tourStatuses) {
                String text = tourStatus.getName();
                stringTourStatuses.add(text);
            }
            LayoutInflater factory = requireActivity()
                    .getLayoutInflater();
            // Inflated without a parent because the dialog supplies it through setView.
            @SuppressLint("InflateParams") View view = factory.inflate(R.layout.spinner_method_dialog, null);
            Spinner tourTypeSpinner = view
                    .findViewById(2131361870);

            final Spinner tourReasonTypeSpinner = view.findViewById(2131363162);


            ArrayAdapter<String> dataAdapter = new SpinnerAdapter2<String>(
                    getActivity(), R.layout.spinner_tour_reason_type_selected_item_view, stringTourStatuses);
            dataAdapter.setDropDownViewResource(R.layout.spinner_reason_type_dropdown_item);
            tourTypeSpinner.setAdapter(dataAdapter);
            // Changing the status clears the chosen reason and reloads the reasons for the new
            // status.
            tourTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                          @Override
                                                          public void onItemSelected(
                                                                  AdapterView<?> adapter,
                                                                  View view, int position, long id) {

                                                              selectedReasonType = (null);
                                                              selectedTourStatus = (tourStatuses
                                                                      .get(position));
                                                              fillReasonTypes(tourReasonTypeSpinner);
                                                          }

                                                          @Override
                                                          public void onNothingSelected(AdapterView<?> parent) {

                                                          }
                                                      }
            );
            // The first status is set and its reasons are loaded directly, so the reason spinner
            // is filled before the status spinner's callback fires.
            selectedTourStatus = tourStatuses.get(0);
            fillReasonTypes(tourReasonTypeSpinner);

            TextInputLayout descriptionTxt = view
                    .findViewById(R.id.til_description);
            EditText descriptionEtx = descriptionTxt.getEditText();
            // Reset so text from an earlier dialog is not carried into this send.
            description = null;

            descriptionEtx.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    description = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setCustomTitle(
                            UiHelper.createDialogTitleView(
                                    getActivity(),
                                    R.string.logged_actions)).setPositiveButton(
                            2131886432, null).setNegativeButton(2131886268,
                            null).create();

            // The positive button's handler is attached once the dialog shows, which keeps the
            // dialog open while no reason is chosen.
            dialog.setOnShowListener((d) -> onDialogShown(dialog, mode, quaveRenWithOperation, d));

            dialog.show();
            UiHelper.styleDialog(dialog,
                    getActivity());
        }
    }

    /**
     * Request code 100 is matched in onActivityResult, which keeps only the first recognized
     * phrase.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speak_for_search));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                getString(R.string.language_pref));
        startActivityForResult(intent, 100);
    }

    @Override
    public void updateItems(int operation, ActionItem.ActionType... parameters) {
        AdapterHelper.bindItems(this, operation, parameters);
    }

    @Override
    public void onFilterApplied(TourItemFilter params) {

        filter = (params);
        scheduleSearch();
        requireActivity().invalidateOptionsMenu();
        updateFilterHeader();
    }

    /**
     * Debounce: cancels any pending timer and schedules one SearchTask 1000 ms later, using the
     * text captured now. For example, typing "a" and then "b" quickly cancels the first run, so
     * one search for "ab" runs a second after the last key. The timer thread hands the work to the
     * UI thread before executing the task, and nothing runs once the fragment has no Activity.
     */
    public void scheduleSearch() {

        final String s = searchText;

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Activity activity = QuaveRenFragment.this.
                        getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                            new SearchTask()
                                    .execute(s);

                    });
                }
            }
        };
        timer.schedule(timerTask, 1000);
    }

    /**
     * Used by the guide overlay; returns null when the list is empty.
     */
    @Nullable
    @Override
    public List<TourItemAction> getVisibleItems() {
        return findHelperTargets();
    }

    @Override
    public int getTitleRes() {
        return R.string.tour_operation_title;
    }

    @Override
    public void onDetail(int position) {

        if (adapter != null) {

            if (timer == null) {

                if (position >= 0) {

                    Intent intent = new Intent(getActivity(),
                            TourItemOperationActivity.class);
                    ServiceOrder tourItem = adapter.getItem(position);
                    intent.putExtra(
                            "TOUR_ITEM_ID", tourItem.getId());
                    NamedEntry tourStatusData = null;
                    try {
                        tourStatusData = ServiceLocator.getDocumentService().findDocumentHeader(currentTourId, false, false).getStatus();
                    } catch (BusinessException e) {

                    }
                    intent.putExtra("TOUR_STATUS_DATA", tourStatusData);
                    startActivity(intent);

                }
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (currentTourId != null && quaveRenRecyclerView != null) {
                scheduleSearch();
        }
    }

    @Override
    public void onFilterCleared() {

        filter = (null);
        requireActivity().invalidateOptionsMenu();
        scheduleSearch();
        updateFilterHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setupList();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!results.isEmpty()) {
                voiceQuery = results.get(0);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity must implement Navigator, or this cast throws a ClassCastException.
        host = (Navigator) activity;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        voiceQuery = searchText;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            currentTourId = args.getLong("currentTourId");
            currentTourStatus = (NamedEntry) args.getSerializable("currentTourStatus");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter_menu, menu);
        searchItem = menu
                .findItem(R.id.search);
        searchView = (SearchView) searchItem
                .getActionView();
        // The search view's own voice button (appcompat's SearchView layout carries no R.id.microphone).
        ImageView microphoneImageView = searchView
                .findViewById(R.id.search_voice_btn);
        microphoneImageView.setVisibility(View.VISIBLE);
        microphoneImageView.setOnClickListener(this::onMicrophoneClick);
        SearchManager searchManager = (SearchManager) requireActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        UiHelper.styleSearchView(searchView);
        final Menu finalMenu = menu;

        // Expanding the search hides the other menu items; collapsing invalidates the menu so it
        // is rebuilt with them visible again.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                                        @Override
                                        public boolean onMenuItemActionExpand(
                                                @NonNull MenuItem item) {
                                            UiHelper.setOtherMenuItemsVisible(
                                                    finalMenu,
                                                    searchItem, false);
                                            searchView.requestFocus();
                                            return true;
                                        }

                                        @Override
                                        public boolean onMenuItemActionCollapse(
                                                @NonNull MenuItem item) {
                                            requireActivity().invalidateOptionsMenu();
                                            return true;
                                        }
                                    }
        );
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                     @Override
                                     public boolean onQueryTextSubmit(String query) {

                                         return true;
                                     }

                                     @Override
                                     public boolean onQueryTextChange(String newText) {

                                         // The text is trimmed, lowercased, has its digits and
                                         // letters normalized and its apostrophes removed before
                                         // matching.
                                         searchText = (StringUtils
                                                 .normalizeDigits(newText.trim().toLowerCase(
                                                         Locale.getDefault())));
                                         searchText = (StringUtils
                                                 .normalizeLetters(searchText));
                                         searchText = (searchText
                                                 .replaceAll("'", ""));
                                         scheduleSearch();

                                         return true;
                                     }
                                 }
        );
        if (voiceQuery != null && !voiceQuery.isEmpty()) {
            searchItem.expandActionView();
            searchView.setQuery(voiceQuery, true);
            voiceQuery = null;
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the layout manager and dividers are set here; the adapter is attached later in
        // setupList.
        rootView = inflater.inflate(R.layout.tour_items_display_list,
                container, false);

        progressBar = rootView.findViewById(R.id.progress_bar);
        quaveRenRecyclerView = rootView.findViewById(R.id.tour_items);
        LinearLayoutManager quaveRenLayoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration decoration = new DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL);
        quaveRenRecyclerView.setLayoutManager(quaveRenLayoutManager);
        quaveRenRecyclerView.addItemDecoration(decoration);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves other menu items to the Activity.
        if (item.getItemId() == R.id.filter) {
            showFilterDialog();
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return false; // proceed with other options
    }

    @Override
    public void onPause() {

        super.onPause();
        if (requestResultReceiver != null) {
            LocalBroadcastManager.getInstance(requireActivity())
                    .unregisterReceiver(requestResultReceiver);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (currentTourId != null) {
            MenuItem filterItem = menu.findItem(R.id.filter);
            if (filter != null) {
                filterItem
                        .setIcon(R.drawable.filter_of_list_icon_sg);
            } else {
                int[] attrs = new int[]{
                        R.attr.menu_tour_item_filter_icon};
                TypedArray typedArray = requireActivity().obtainStyledAttributes(
                        attrs);
                int id = typedArray.getResourceId(0, -1);
                Drawable drawable = AppCompatResources.getDrawable(requireContext(), id);
                typedArray.recycle();
                filterItem.setIcon(drawable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (requestResultReceiver == null)
            requestResultReceiver = new RequestResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(requestResultReceiver, intentFilter);

            scheduleSearch();
        requireActivity().invalidateOptionsMenu();
        updateFilterHeader();
        refresh();
    }
    private void onMicrophoneClick(View view) {

        startVoiceSearch();
    }

    private void onLocationReceived(final List<ServiceOrder> quaveRen,
                         final AlertDialog alertDialog, final LocationRecord location) {

        sendUnexecutedLogs(
                location, quaveRen);
        alertDialog.dismiss();
    }

    private void onItemLongClick(int index) {

        adapter.setSelected(index, true);
        adapter.notifyDataSetChanged();
    }

    private boolean onListTouch(View v, MotionEvent event) {

        UiHelper.hideKeyboardFor(requireContext(), rootView);
        return false;
    }

    private void onFilterLabelClick(View view) {

        showFilterDialog();
    }
}
