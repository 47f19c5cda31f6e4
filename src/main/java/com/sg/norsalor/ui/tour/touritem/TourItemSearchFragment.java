/*
 * Lists the products, and with feature one enabled also the containers, of the distribution
 * assignment held by BillOfLadingActivity, and lets the user select, search, and act on them. The
 * search box rewrites each query, waits one second after typing stops, and reloads on a background
 * task, then restores selections from the activity's id-keyed map. That map is kept in step by
 * toggleSelection and is compared with totalCount before delivery. The options menu shows start,
 * deliver and delete actions according to the assignment's status, plus a submenu of server
 * reports. Results of the delete request arrive as local broadcasts, which are only received
 * between onResume and onPause.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.DistributionProduct;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.Publication;
import app.model2.Selectable;
import app.model2.SelectableOption;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.ReturnService;
import app.service.StockService;
import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import util.StringUtils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinix.example.util.ToastUtil;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.report.serverside.ReportParameterViewAdapter;
import com.sg.norsalor.ui.report.serverside.ServerSideReportActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A {@link Fragment} that displays and searches the items of a distribution
 * assignment.
 */
public class TourItemSearchFragment extends BaseFragment {

    /**
     * A reference to {@link StockService}
     */
    private StockService settingService = ServiceLocator.getStockService();

    /**
     * A reference to {@link DocumentService2}
     */
    private DocumentService2 lookupService = ServiceLocator.getDocumentService();

    /**
     * A reference to {@link InventoryService2}
     */
    private InventoryService2 configService = ServiceLocator.getInventoryService2();

    /**
     * Id that decides whether all assignment actions are hidden.
     */
    private Long pendingId;

    /**
     * Instance of {@link ReceiptRepository} for loading the items of the
     * assignment.
     */
    private ReceiptRepository itemService = ServiceLocator.getReceiptRepository();

    /**
     * A reference to {@link TourItemActionHandler2}
     */
    private TourItemActionHandler2 actionHelper;

    /**
     * A reference to {@link ActionResultReceiver}
     */
    private ActionResultReceiver resultReceiver;

    /**
     * The voice to text search query.
     */
    private String voiceQuery;

    /**
     * A {@link SearchView} which holds search query text.
     */
    private SearchView searchView;

    /**
     * A {@link MenuItem} which displays search box on action bar.
     */
    private MenuItem searchMenuItem;

    /**
     * A {@link Timer} for prevent doing consecutive search.
     */
    private Timer searchTimer = new Timer();

    /**
     * A {@link String} variable that holds search query.
     */
    private String searchQuery = "";

    /**
     * The request code for starting a new {@link RecognizerIntent} activity.
     */
    private int speechRequestCode = 100;

    /**
     * {@link Dialog} listener for onClick action of ok button.
     * 
     * @return the {@link Dialog} listener.
     */
    private DialogInterface.OnClickListener createDeleteConfirmListener() {
        // Used as the confirm button of the dialog shown when fewer items are selected than the
        // assignment holds, so confirming runs the same performDelete as the full-selection path.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                    final int which) {
                TourItemSearchFragment.this.performDelete();
            }
        };
    }

    /**
     * Loads on a background thread and publishes on the main thread; selectedItems and reports are
     * fields so that onPostExecute can hand each list to the adapter with its own view type.
     */
    private class LoadSearchResultsTask extends
            AsyncTask<Void, Void, List<Selectable>> {
        private List<DistributionProduct> selectedItems;
        @Nullable
        private List<SelectableOption> reports;

        @Override
        protected List<Selectable> doInBackground(final Void... params) {
            if (isCancelled()) {
                return null;
            }
            // Splitting on runs of whitespace turns "milk  bread" into two terms, but an empty
            // query yields one empty term and a leading space yields an empty first term, so the
            // repository always receives a non-null array.
            String[] searchTerms = null;
            if (searchQuery.trim() != null) {
                searchTerms = searchQuery.split("\\s+");
            }
            selectedItems = new ArrayList<>();
            reports = null;
            // If either repository call throws, the lists keep the values set just above: an empty
            // product list and null containers, so the screen shows nothing new rather than
            // failing.
            try {
                selectedItems = itemService.listAssignmentProducts(assignment.getId(),
                        searchTerms);
                if (AppUtils.isFeatureOneEnabled()) {
                    reports = itemService.listAssignmentContainers(assignment.getId(),
                            searchTerms);
                }
            } catch (final BusinessException ex) {
            }

            // Products come first and containers follow in one combined list, which is what
            // onPostExecute passes to selectAll and restoreSelection.
            final List<Selectable> solidList = new ArrayList<>(selectedItems);
            if (reports != null && !reports.isEmpty()) {
                solidList.addAll(reports);
            }
            return solidList;
        }

        @Override
        protected void onPostExecute(final List<Selectable> items) {
            // The fragment may have been detached while the task ran; without this check
            // getActivity() below could be null.
            if (isAdded()) {
                // When isStatusTwo holds, every item is marked selected, and toggleSelection
                // refuses to change any of them, so the whole list stays selected.
                if (actionHelper.isStatusTwo(assignment)) {
                    selectAll(items);
                }

                // Copies the selected flag from the items stored in the activity map onto freshly
                // loaded items with the same id, so a new search keeps earlier choices. The map
                // only contains items that were selected when they were stored.
                restoreSelection(new ArrayList<>(((BillOfLadingActivity) getActivity())
                        .getItemsById().values()), items);
                adapter.clearSelection();
                // Products use view type 1 and containers view type 2 of the same layout; when a
                // list is empty its setItems call is skipped.
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    ViewTypeLayout type = new ViewTypeLayout(
                            R.layout.list_item_company_product_container, 1);
                    adapter.setItems(selectedItems, type);
                }

                if (reports != null && !reports.isEmpty()) {
                    ViewTypeLayout type = new ViewTypeLayout(
                            R.layout.list_item_company_product_container, 2);
                    adapter.setItems(reports, type);
                }

                getItemAdapter().notifyDataSetChanged();

                adapter.selectAll();
            }
        }
    }

    /**
     * For each stored item, the first loaded item with an equal id receives its selected flag. The
     * items are changed in place and the same list is returned. Cost grows as stored times loaded
     * items.
     */
    private List<Selectable> restoreSelection(List<Selectable> selected,
            List<Selectable> items) {
        for (Selectable selectable : selected) {
            for (Selectable itemAccount : items) {
                if (selectable.getId().equals(itemAccount.getId())) {
                    itemAccount.setSelected(selectable.isSelected());
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Loads the items of the assignment in the background.
     */
    public void startLoad() {
        // Each call starts a new task, so quick successive calls can run several loads at once.
        // The list shows whichever task finishes last.
        new LoadSearchResultsTask().execute();
    }

    /**
     * Returns the ID of resource string of the title of this Activity.
     * 
     */
    @Override
    public int getTitleRes() {
        return R.string.select_discounts;

    }

    /**
     * Gets called after {@link #onCreate(Bundle)} to get the view.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Order matters: the adapter and its SelectionListener exist before the first load, and
        // actionHelper is assigned before any onPostExecute can use it. onPostExecute runs on the
        // main thread, which this method is still occupying.
        super.onActivityCreated(savedInstanceState);
        assignment = ((BillOfLadingActivity) getActivity())
                .getDistributionAssignment();
        recyclerView = rootView
                .findViewById(R.id.fragment_tour_item_list_recycler_item);
        adapter = new TourItemListAdapter2(assignment);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        final DividerItemDecoration itemDecorator = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecorator);
        adapter.setListener(new SelectionListener(this));
        // totalCount is counted synchronously here and stays 0 if the count fails. That value is
        // later compared with the number of selected items when delivering.
        try {
            totalCount = itemService.countProducts(assignment.getId());
        } catch (BusinessException e) {
        }
        startLoad();
        actionHelper = new TourItemActionHandler2(this, adapter, assignment);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only the result of the speech activity started with speechRequestCode (100) is handled.
        // A cancelled recognition leaves voiceQuery unchanged.
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first, best-ranked recognition result is kept. onCreateOptionsMenu consumes
            // it the next time the menu is built.
            if (!results.isEmpty()) {
                voiceQuery = results.get(0);
            }
        }
    }

    @Override
    public void setArguments(final Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reuses the voice-query path so that, when the menu is rebuilt after a configuration
        // change, the typed query is put back into the search box; an empty query is not restored.
        voiceQuery = searchQuery;
    }

    /**
     * In Android {@link Fragment} lifecycle, the method gets called before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // pendingId is the current tour id. updateMenuVisibility passes it to hasOpenAgreement,
        // and while that returns true all three assignment actions are hidden.
        pendingId = lookupService.getCurrentTourId();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.standard_search_menu, menu);
        // Runs before the listeners below are attached. The same two calls are repeated when the
        // search view collapses, to restore the items that onMenuItemActionExpand hid.
        updateMenuVisibility(menu);

        populateReportMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        final ImageView voiceImageView = searchView
                .findViewById(R.id.image_voice_search);
        voiceImageView.setVisibility(View.VISIBLE);
        // The voice icon inside the search view starts speech recognition. Its result comes back
        // through onActivityResult.
        voiceImageView.setOnClickListener(v -> onVoiceClick(v));

        final SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        UiHelper.styleSearchView(searchView);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(
                    final MenuItem item) {
                updateMenuVisibility(menu);
                populateReportMenu(menu);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                // While the search box is expanded, every other menu item is hidden so the search
                // field can use the action bar.
                UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem,
                        false);
                searchView.requestFocus();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // The query is lower-cased with the device locale and normalized by StringUtils,
                // then apostrophes are removed. Apostrophe removal alone turns o'neil into oneil.
                // The result is stored and scheduled, and submitting does nothing extra because
                // onQueryTextSubmit just returns true.
                searchQuery = newText.toLowerCase(Locale.getDefault());
                searchQuery = StringUtils.normalizeLetters(searchQuery);
                searchQuery = StringUtils.normalizeDigits(searchQuery);
                searchQuery = searchQuery.replaceAll("'", "");
                scheduleSearch(searchQuery);
                return true;
            }
        });
        // When a voice or saved query is pending, the search is expanded and the query submitted,
        // which fires onQueryTextChange and therefore a scheduled search. Clearing voiceQuery
        // afterwards stops the query from being reapplied on every rebuild.
        if (voiceQuery != null && !voiceQuery.isEmpty()) {
            searchMenuItem.expandActionView();
            searchView.setQuery(voiceQuery, true);
            voiceQuery = null;
        }
    }

    private void onVoiceClick(View view) {
        startSpeechRecognition();
    }

    /**
     * Sets the start, deliver and delete actions from the assignment's status. Later checks
     * override earlier ones: a status eight check after the first block leaves only delete, and a
     * status six check hides all three.
     */
    private void updateMenuVisibility(final Menu menu) {
        final MenuItem startAssignmentAction = menu.findItem(R.id.action_start);
        final MenuItem deliverAssignmentAction = menu
                .findItem(R.id.action_deliver);
        final MenuItem deleteAssignmentAction = menu.findItem(R.id.action_delete);
        if (!configService.hasOpenAgreement(pendingId)) {
            // With status two or three, only start is shown and enabled. Deliver and delete keep
            // whatever state the menu resource or an earlier call gave them.
            if (!actionHelper.isStatusTwo(assignment)
                    && !actionHelper.isStatusThree(assignment)) {
                // Status nine hides everything, status one offers deliver and delete but not
                // start, and any other status hides all three.
                if (actionHelper.isStatusNine(assignment)) {
                    startAssignmentAction.setVisible(false);
                    deliverAssignmentAction.setVisible(false);
                    startAssignmentAction.setEnabled(false);
                    deliverAssignmentAction.setEnabled(false);
                    deleteAssignmentAction.setVisible(false);
                    deleteAssignmentAction.setEnabled(false);
                } else if (actionHelper.isStatusOne(assignment)) {
                    startAssignmentAction.setVisible(false);
                    deliverAssignmentAction.setVisible(true);
                    deleteAssignmentAction.setVisible(true);
                    startAssignmentAction.setEnabled(false);
                    deliverAssignmentAction.setEnabled(true);
                    deleteAssignmentAction.setEnabled(true);
                } else {
                    startAssignmentAction.setVisible(false);
                    deliverAssignmentAction.setVisible(false);
                    deleteAssignmentAction.setVisible(false);
                    startAssignmentAction.setEnabled(false);
                    deliverAssignmentAction.setEnabled(false);
                    deleteAssignmentAction.setEnabled(false);
                }
            } else {
                startAssignmentAction.setVisible(true);
                startAssignmentAction.setEnabled(true);
            }
            if (actionHelper.isStatusEight(assignment)) {
                startAssignmentAction.setVisible(false);
                deliverAssignmentAction.setVisible(false);
                deleteAssignmentAction.setVisible(true);
                startAssignmentAction.setEnabled(false);
                deliverAssignmentAction.setEnabled(false);
                deleteAssignmentAction.setEnabled(true);
            } else if (actionHelper.isStatusSix(assignment)) {
                startAssignmentAction.setVisible(false);
                deliverAssignmentAction.setVisible(false);
                deleteAssignmentAction.setVisible(false);
                startAssignmentAction.setEnabled(false);
                deliverAssignmentAction.setEnabled(false);
                deleteAssignmentAction.setEnabled(false);
            }
        } else {
            // An open agreement for the current tour overrides every status and hides all
            // assignment actions.
            startAssignmentAction.setVisible(false);
            deliverAssignmentAction.setVisible(false);
            startAssignmentAction.setEnabled(false);
            deliverAssignmentAction.setEnabled(false);
            deleteAssignmentAction.setVisible(false);
            deleteAssignmentAction.setEnabled(false);
        }
    }

    /**
     * Returns the view that contains all graphical components of the
     * {@link Fragment}.
     * 
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_search,
                container, false);
        return rootView;

    }

    /**
     * Returns true if the action bar interaction are handled otherwise returns
     * false.
     * 
     * @return A boolean value
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Delivery is blocked with an error dialog until actionHelper reports every item
        // confirmed. Unlike the other checks, this branch returns early.
        if (item.getItemId() == R.id.action_deliver) {
            if (!actionHelper.allItemsConfirmed()) {
                UiHelper.showErrorDialog(getActivity(),
                        R.string.remain_not_confirmed_items_found,
                        R.string.confirm_all_before_assignment_deleting);
                return true;
            }
            // The size of the activity's selection map is compared with the assignment's product
            // count. For example, 8 selected of 10 asks for confirmation first, while 10 of 10
            // calls performDelete directly.
            final int size = ((BillOfLadingActivity) getActivity())
                    .getItemsById().size();
            if (size != totalCount) {
                UiHelper.showOptionalDialog(getActivity(),
                        R.string.assignment_does_not_contain_full_items,
                        R.string.confirm_deleting_assignment,
                        R.string.delete_assignment,
                        createDeleteConfirmListener(),
                        R.string.cancel, createCancelListener());
            } else {
                performDelete();
            }
        } else if (item.getItemId() == R.id.action_start) {
            // Start and delete fall through to the superclass after acting, like the deliver
            // branch that reached a dialog or performDelete.
            actionHelper.startAssignment();
        } else if (item.getItemId() == R.id.action_delete) {
            deleteAssignment();
        } else if (handleReportItem(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private DialogInterface.OnClickListener createCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // just do nothing
            }
        };
    }

    /**
     * Stops listening for the results of the assignment actions.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are detached while paused, so delete results broadcast during that time
        // are not handled here.
        actionHelper.unregisterReceiver();
        unregisterResultReceiver();
    }


    /**
     * Starts listening for the results of the assignment actions.
     */
    @Override
    public void onResume() {
        super.onResume();
        actionHelper.registerReceiver();
        registerResultReceiver();
    }

    @Override
    public void onDestroy() {
        // Cancels any search still waiting in the timer and ends the timer's thread. A load
        // already posted to the main thread can still run, but its onPostExecute checks isAdded.
        searchTimer.cancel();
        super.onDestroy();
    }

    /**
     * Clears selection form all selected items.
     */
    protected void clearAllSelections() {
        ((BillOfLadingActivity) getActivity()).getItemsById()
                .clear();
        // The activity map is cleared before the reload, so restoreSelection finds nothing to
        // restore. The flags are also reset on the items the adapter holds now, and the menu is
        // rebuilt.
        clearSelections();
        getItemAdapter().notifyDataSetChanged();
        startLoad();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Stores the query and runs the search one second later, cancelling any
     * search that is still pending.
     * 
     * @param newText
     */
    public void scheduleSearch(final String newText) {
        // Debounces typing: a cancelled Timer cannot schedule again, so a new one is created for
        // every keystroke. Typing "a" then "ab" within a second cancels the first task, and one
        // load runs a second after "ab".
        searchQuery = newText;
        searchTimer.cancel();
        searchTimer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the load is posted to the main thread, where
                // AsyncTask must be executed.
                new Handler(Looper.getMainLooper()).post(() -> startLoad());
            }
        };
        searchTimer.schedule(task, 1000);
    }

    private List<Publication> loadReports() {
        List<Publication> reports = new ArrayList<>();
        final ReturnService returnService = ServiceLocator.getReturnService();
        // Looks up the entry for the given key and value. When none exists no reports are
        // requested and the list stays empty, which keeps the report submenu hidden.
        final NamedEntry reportType = settingService.findAddress(
                "REPORT_OBJECT_TYPE", "6");
        if (reportType != null) {
            final Long currentDistributionCenterId = SessionManager
                    .getInstance()
                    .getCurrentSalesOffice().getId();
            final List<NamedEntry> categories = new ArrayList<NamedEntry>();
            categories.add(reportType);
            try {
                // Reports are requested for the current sales office of the session, limited to
                // the one category found above. A failure leaves the empty list.
                reports = returnService
                        .listOfficeReportsByObjectTypes(currentDistributionCenterId,
                                categories, true);
            } catch (final BusinessException e) {
            }
        }
        return reports;
    }

    /**
     * Toggles the selection of the item at the given position.
     */
    public static void toggleItem(TourItemSearchFragment fragment, int position) {
        // Static entry point used by SelectionListener.onDetail to reach the private toggle.
        fragment.toggleSelection(position);
    }

    private void toggleSelection(int position) {
        // Selection is frozen under status two, where onPostExecute has already selected every
        // item.
        if (!actionHelper.isStatusTwo(assignment)) {
            Selectable item = adapter.getItem(position);
            item.setSelected(!item.isSelected());
            adapter.notifyItemChanged(position);
            // Keeps the activity map in step with the item's flag: selected items are stored by id
            // and deselected ones removed. That map drives restoreSelection and the delivery count
            // check.
            if (item.isSelected()) {
                ((BillOfLadingActivity) getActivity()).getItemsById().put(
                        item.getId(), item);
            } else {
                ((BillOfLadingActivity) getActivity()).getItemsById().remove(
                        item.getId());
            }
        }
    }

    /**
     * A {@link BroadcastReceiver} class for listening to the request process
     * actions and responses.
     */
    private class ActionResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only REQUEST_RESULT broadcasts for the delete-assignment action type are handled;
            // the action type is matched without regard to case.
            if (intent.getAction() != null
                    && intent.getAction().equals("REQUEST_RESULT")) {
                final String actionType = intent
                        .getStringExtra("ACTION_TYPE");
                if (actionType != null
                        && actionType
                                .equalsIgnoreCase("ACTION_TYPE_DELETE_DISTRIBUTION_ASSIGNMENT")) {
                    // A missing result code defaults to 2. Any value other than 1 only rebuilds
                    // the menu and does not reload.
                    final int result = intent.getIntExtra(
                            "EXTRA_RESULT_CODE", 2);
                    if (result == 1) {
                        final Intent callbackIntent = intent
                                .getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (callbackIntent != null
                                && callbackIntent.getSerializableExtra(
                                        "DISTRIBUTION_ASSIGNMENT_STATUS_CODE") != null) {
                            // The status code is read only when the callback intent carries it, so
                            // the default of 1 here is not used when the extra is absent.
                            final int statusCode = callbackIntent.getIntExtra(
                                    "DISTRIBUTION_ASSIGNMENT_STATUS_CODE", 1);
                            NamedEntry category = null;
                            // Each known status code shows its own message and looks up a status
                            // type entry by a fixed value. An unknown code leaves category null,
                            // and the assignment keeps its category.
                            switch (statusCode) {
                            case 2:
                                ToastUtil.show(getContext(),
                                        R.string.wrong_time);
                                category = settingService.findAddress(
                                        "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                                        "10");
                                break;
                            case 1:
                                ToastUtil.show(getContext(),
                                        R.string.current_date_delivered);
                                category = settingService.findAddress(
                                        "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                                        "8");
                                break;
                            case 0:
                                UiHelper.showSimpleDialog(getContext(),
                                        R.string.operation_not_permitted,
                                        R.string.assignments_delivered,
                                        R.string.ok, null);
                                category = settingService.findAddress(
                                        "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                                        "9");
                                break;
                            default:
                            }
                            // Updating the shared assignment's category changes which menu actions
                            // updateMenuVisibility shows when the menu is rebuilt right after.
                            if (category != null) {
                                assignment.setCategory(category);
                            }

                            getActivity().invalidateOptionsMenu();
                            startLoad();
                        }
                    } else {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }
        }
    }

    private void deleteAssignment() {
        // Sends the assignment's server key and local id and asks for progress and confirmation
        // dialogs. The outcome is handled by ActionResultReceiver, but only while the fragment is
        // resumed.
        final Intent extras = new Intent();
        extras.putExtra("DISTRIBUTION_ASSIGNMENT_SRV_PK",
                assignment.getSecondIdValue());
        extras.putExtra("DISTRIBUTION_ASSIGNMENT_ID",
                assignment.getId());
        extras.putExtra("SHOW_PROGRESS_DIALOG", true);
        extras.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(getActivity(),
                "ACTION_TYPE_DELETE_DISTRIBUTION_ASSIGNMENT",
                extras, null);

    }

    private void performDelete() {
        // When the assignment is active, the vehicle is kept, or feature one is enabled, a receive
        // request is sent. Otherwise the assignment is marked received locally, and a
        // BusinessException is shown in a dialog.
        if (assignment.isActive() || actionHelper.hasKeepVehicle()
                || AppUtils.isFeatureOneEnabled()) {
            actionHelper.sendReceiveRequest();
        } else {
            try {
                actionHelper.onAssignmentReceived();
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(getActivity(),
                        R.string.cannot_delete_assignment, e);
            }
        }
    }

    private void populateReportMenu(final Menu menu) {
        // When the menu has no action_order item nothing is done. Otherwise it starts hidden and
        // is shown only when at least one report is loaded.
        final MenuItem order = menu.findItem(R.id.action_order);
        if (order != null) {
            order.setVisible(false);
            final List<Publication> reports = loadReports();
            if (!reports.isEmpty()) {
                order.setVisible(true);
                final Menu items = order.getSubMenu();
                items.clear();
                for (final Publication report : reports) {
                    // Each report becomes a submenu item whose id is the report id's int value, so
                    // handleReportItem can map a click back to the report.
                    items.add(Menu.NONE, report.getId().intValue(),
                            Menu.NONE, report.getSubtitle());
                }
            }
        }
    }

    public void registerResultReceiver() {
        // A single receiver instance is created once and reused across pause and resume cycles. It
        // is registered for REQUEST_RESULT with the local broadcast manager.
        if (resultReceiver == null) {
            resultReceiver = new ActionResultReceiver();
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                resultReceiver, filter);
    }

    public void unregisterResultReceiver() {
        // Does nothing if register was never called.
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(resultReceiver);
        }
    }

    protected boolean handleReportItem(final MenuItem item) {
        // Reports are loaded again, synchronously, on every menu click. A click is matched by
        // comparing each report id's int value with the item id.
        final List<Publication> reports = loadReports();
        if (!reports.isEmpty()) {
            for (final Publication report : reports) {
                if (report.getId().intValue() == item.getItemId()) {
                    actionHelper.setListener(report);
                    // This local adapter holds the report's parameters and shadows the list
                    // adapter field. It is filled from the assignment before being checked.
                    final ReportParameterViewAdapter adapter = new ReportParameterViewAdapter(getActivity(), report, null);
                    adapter.applyOrderValues(assignment);
                    // With all required parameters filled, the report is submitted directly.
                    // Otherwise, if an error message exists, a dialog lets the user open the
                    // report screen to enter them.
                    if (adapter.isRequiredFilled()) {
                        adapter.submitReport();
                    } else {
                        final String errorMessage = adapter.getErrorMessage();
                        if (errorMessage != null) {
                            UiHelper.showMessageDialogWithCancel(getActivity(),
                                    R.string.fill_parameters,
                                    errorMessage, R.string.dont_send,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openServerReport(report, adapter);
                                        }
                                    }, R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                    }
                    // Returns true for any matched report, whether it was submitted, shown in a
                    // dialog, or left alone because no error message was given.
                    return true;
                }
            }
        }
        return false;
    }

    public void openServerReport(final Publication report, final ReportParameterViewAdapter adapter) {
        // Opens the server-side report screen with the report id and the parameter values the
        // adapter has gathered so far.
        final Intent intent = new Intent(getActivity(), ServerSideReportActivity.class);
        intent.putExtra("REPORT_ID", report.getId());
        intent.putExtra("REPORT_PARAMETERS_MAP", (Serializable) adapter
                .getParameterValues());
        startActivity(intent);
    }

    /**
     * Marks all given items as selected.
     * 
     * @param items
     *            the items to select
     */
    protected void selectAll(final List<Selectable> items) {
        // Only the flags are changed; the caller is responsible for any adapter refresh.
        for (final Selectable selectable : items) {
            selectable.setSelected(true);
        }
    }

    /**
     * Starts an activity for speech recognition to get the user's voice input.
     */
    private void startSpeechRecognition() {
        // Requests free-form recognition with a prompt and language from resources. The result
        // returns to onActivityResult under speechRequestCode.
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.language_tag));
        startActivityForResult(intent, speechRequestCode);
    }

    private void clearSelections() {
        // Only resets items the adapter currently holds; the activity map is cleared separately by
        // clearAllSelections.
        for (Selectable selectable : adapter.getItems()) {
            selectable.setSelected(false);
        }
    }

    /**
     * Product count of the assignment from countProducts; it stays 0 if that call fails.
     */
    private long totalCount;

    private TourItemListAdapter2 adapter;

    /**
     * The assignment is shared with the adapter and actionHelper. ActionResultReceiver updates its
     * category in place.
     */
    private OrderDocument assignment;

    private RecyclerView recyclerView;

    private View rootView;

    /**
     * Returns the list adapter that onPostExecute and clearAllSelections refresh.
     */
    public TourItemListAdapter2 getItemAdapter() {
        return adapter;
    }
}
