/*
 * Shows the documents of a tour item in a RecyclerView and reacts to the outcomes of actions on
 * them. The host activity, cast to SurveyHost in onAttach, supplies the ServiceOrder and the
 * guide. setupList runs from onActivityCreated and builds the TourItemDrataNoAdapter, enabling
 * item clicks only for tour status "0". Between onResume and onPause a local receiver handles
 * REQUEST_RESULT replies for deleting instances, submitting survey data, and sending or deleting
 * unexecuted reasons. onDetail opens CSGroupEntityListActivity after the presence flow, and
 * onActivityResult decides from its reply whether the tour item is finished.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.NamedEntry;
import app.model2.PriceInfo;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.model2.Tag2;

import app.action.ActionItem;

import app.documents.ui.SurveyConstants;

import app.sales.ServiceLocator;

import app.service.DocumentRepository;
import app.service.DocumentService2;

import showcase.GuideConfig;
import showcase.GuideHelper;

import app.tour.Refreshable;
import app.tour.TourRules;

import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

import app.ui.helpers.UiHelper;

import presence.PresenceDurations;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.garlato.CSGroupEntityListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TourItemSurveyFragment extends BaseFragment implements Refreshable,ItemSelectionListener,VisibleItemsProvider {

    /**
     * Taken from ServiceLocator when the fragment is constructed. It is used for status updates,
     * removing bookings, and loading orders and activities.
     */
    private DocumentService2 surveyService = ServiceLocator.getDocumentService();
    private RequestResultReceiver resultReceiver;
    /**
     * The assignment given to newInstance. After recreation it is reloaded in onCreate from the
     * saved id and stays null if that lookup throws.
     */
    private Assignment2 surveyInstance;
    private DocumentRepository surveyBiz;
    private RecyclerView recyclerView;
    private TourItemDrataNoAdapter adapter;
    private SurveyHost host;
    private View rootView;
    /**
     * The id read back from saved state, kept so that onSaveInstanceState can write it again when
     * surveyInstance could not be reloaded.
     */
    private long savedSurveyInstanceId;

    /**
     * Fragments need a public no-argument constructor for recreation; newInstance sets
     * surveyInstance only after calling it.
     */
    public TourItemSurveyFragment() {
        surveyBiz = ServiceLocator.getDocumentRepository();
    }

    /**
     * Dispatches on the ACTION_TYPE extra, compared ignoring case. A missing EXTRA_RESULT_CODE
     * reads as 2, so the failure branches run in that case.
     */
    private class RequestResultReceiver extends BroadcastReceiver {
        // Result codes: 1 = succeeded, 2 = failed
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REQUEST_RESULT")) {
                String actionType = intent
                        .getStringExtra("ACTION_TYPE");
                if (actionType != null
                        && actionType
                        .equalsIgnoreCase("DELETE_CUSTOMER_SURVEY_INSTANCE")) {
                    int code = intent.getIntExtra(
                            "EXTRA_RESULT_CODE",
                            2);
                    if (code == 1) {
                        // The callback intent carries the csInstanceId that handleInstanceResult
                        // inspects; without a callback intent a success does nothing.
                        Intent callbackIntent = intent
                                .getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (callbackIntent != null) {
                            handleInstanceResult(callbackIntent);
                        }
                    } else if (code == 2) {
                        String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        // The error dialog appears only for a non-null, non-empty message;
                        // otherwise the failure produces no visible reaction.
                        if (message != null && !message.equalsIgnoreCase("")) {
                            String detailMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showErrorDetails(getActivity(), R.string.delete,
                                    message, detailMessage);
                        }
                    }
                }else if (actionType != null && actionType.equalsIgnoreCase("ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCE_DATA")){
                    int code = intent.getIntExtra("EXTRA_RESULT_CODE",2);
                    if (code == 1) {
                        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (callbackIntent != null) {
                            // A null tag skips the refresh entirely. A missing or empty value list
                            // only reloads prices, and a non-empty one first shows the values as a
                            // message list.
                            Tag2 tag = (Tag2) callbackIntent.getSerializableExtra("SURVEY_PROCESSOR_RESULT");
                            if (tag != null) {
                                if(tag.getValues() == null || tag.getValues().size() == 0){
                                    refresh();
                                } else {
                                    showMessages(tag.getValues().toArray(new String[tag.getValues().size()]));
                                    refresh();
                                }
                            }
                        }
                    } else if (code == 2){
                        String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        if (message != null && !message.equalsIgnoreCase("")) {
                            String detailMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showErrorDetails(getActivity(), R.string.survey_result_title,
                                    message, detailMessage);
                        }
                    }
                }else if(actionType != null && actionType.equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")){
                    int code = intent.getIntExtra("EXTRA_RESULT_CODE",2);
                    Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if(callbackIntent != null){
                        String type = (String) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE");
                        // Only reason types containing "11" are handled, and any other type has no
                        // effect. Because the test is contains, a type such as "110" also matches.
                        if(type != null && type.contains("11")) {
                            if (code == 1) {
                                PriceInfo customer = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                                if (customer != null) {
                                    try {
                                        // On success the tour item of the returned rule is set to
                                        // status "2" and the list is rebuilt; a BusinessException
                                        // is shown as a message instead.
                                        ServiceLocator.getDocumentService().updateTourItemStatus(customer.getRule().getId(), "2");
                                        refreshList();
                                    } catch (BusinessException ex) {
                                        UiHelper.showMessage(getActivity(), R.string.cancel, ex.getMessage());
                                    }
                                }
                            } else if (code == 2) {
                                String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                                // On failure only exception code 1 is acted on: the item is set to
                                // status "4", the list is rebuilt and the server message is shown.
                                // A missing code reads as -1 and does nothing.
                                int exceptionCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);
                                if (exceptionCode == 1) {
                                    PriceInfo customer = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                                    if (customer != null) {
                                        try{
                                        surveyService.updateTourItemStatus(customer.getRule().getId(),"4");
                                        refreshList();
                                        UiHelper.showMessage(getActivity(), R.string.cancel, message);
                                        }
                                        catch (BusinessException ex){
                                            UiHelper.showError(getActivity(), R.string.cancel, ex);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }else if(actionType != null && actionType.equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")){
                    int code = intent.getIntExtra("EXTRA_RESULT_CODE",2);
                    Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if(callbackIntent != null) {
                        String type = (String) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE");
                        if(type != null && type.contains("11")){
                            if (code == 1) {
                                // Removes the booking of the rule's medium from surveyInstance,
                                // then moves that medium to the CUSTOMER_SURVEY_STATUS_TYPE entry
                                // keyed "4". This requires surveyInstance and the result to be
                                // present.
                                PriceInfo customer = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                                try {
                                    surveyService.removeBooking(surveyInstance.getId(), customer.getRule().getMedium().getId());
                                    NamedEntry ne = ServiceLocator.getStockService().findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(4));
                                    surveyBiz.moveItem(customer.getRule().getMedium().getId(), ne.getId());
                                    refreshList();
                                } catch (BusinessException ex) {
                                    UiHelper.showMessage(getActivity(), R.string.delete_unexecuted_reason, ex.getMessage());
                                }
                            } else if (code == 2) {
                                String message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                                int exceptionCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);
                                if (exceptionCode == 1) {
                                    PriceInfo customer = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                                    if (customer != null) {
                                        try{
                                            surveyService.updateTourItemStatus(customer.getRule().getId(),"4");
                                            refreshList();
                                            UiHelper.showMessage(getActivity(), R.string.delete_unexecuted_reason, message);
                                        }
                                        catch (BusinessException ex){
                                            UiHelper.showMessage(getActivity(), R.string.cancel, ex.getMessage());
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                else if (intent.getAction().equals("com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC")) {
                    refreshList();
                }
            }
        }

        /**
         * Joins the messages with newlines and prefixes each with "- "; for example [x, y] becomes
         * "- x" and "- y" on two lines.
         */
        private void showMessages(String[] messages) {
            StringBuilder messagesStringBuilder = new StringBuilder();
            for (String message : messages) {
                if (messagesStringBuilder.length() > 0) {
                    messagesStringBuilder.append("\n");
                }
                messagesStringBuilder.append("- " + message);
            }
            UiHelper.showMessage(getActivity(), R.string.survey_result_title,
                    messagesStringBuilder.toString());
        }
    }

    /**
     * With a positive csInstanceId, prices are reloaded and the last segment whose status sort key
     * is "7" is looked up. If that activity is posted, the host is told the tour item is finished;
     * otherwise refresh() reloads prices again. A missing or zero id skips straight to refresh().
     */
    private void handleInstanceResult(Intent data) {
        boolean postedInstance = false;
        long surveyInstanceId = data.getLongExtra("csInstanceId", 0);
        if (surveyInstanceId > 0) {
            adapter.reloadPrices();
            Long activityId = null;

            // Activity of type "7" decides whether the tour item is already posted
            Iterator<Assignment2> it = getSurvey().getSegments()
                    .iterator();
            while (it.hasNext()) {
                Assignment2 act = it.next();
                // If several segments match, the id of the last one is kept.
                if (act.getStatus().getSortKey()
                        .equalsIgnoreCase("7"))
                    activityId = act.getId();
            }
            if (activityId != null) {
                postedInstance = surveyBiz.isPosted(activityId);
            }
        }

        if (postedInstance) {
            ((TourItemOperationActivity) getActivity()).onTourItemFinished();
        } else {
            refresh();
        }
    }

    private ServiceOrder getSurvey() {
        return host.getSurvey();
    }

    /**
     * Must run after onCreateView has set recyclerView. The activity intent must carry
     * TOUR_STATUS_DATA, because getSortKey is called on it unconditionally.
     */
    private void setupList() {
        adapter = new TourItemDrataNoAdapter(getActivity(), getSurvey(), surveyInstance);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(dividerItemDecoration);

        NamedEntry data = (NamedEntry) getActivity().getIntent().getSerializableExtra("TOUR_STATUS_DATA");
        // Items can be opened only while the tour status is "0"
        if (data.getSortKey().equalsIgnoreCase("0")) {
            adapter.setClickListener(this);
        }
        // The attach listener and divider are added only here. refreshList swaps just the adapter,
        // so they stay in place.
        setupChildAttachListener();
    }

    /**
     * The entity list opens in view mode when the item cannot be deleted. Its reply returns to
     * onActivityResult under request code SurveyConstants.STATUS_OK.
     */
    private void openEntityList(int position, boolean isDeletable) {
        Intent intent = new Intent(getActivity(), CSGroupEntityListActivity.class);
        intent.putExtra("csInstanceId", adapter.getItem(position).getId());
        intent.putExtra("isViewMode", !isDeletable);
        startActivityForResult(intent, SurveyConstants.STATUS_OK);
    }

    /**
     * surveyInstance is stored in a field rather than in the arguments, so after recreation it
     * comes back only through the id saved in onSaveInstanceState.
     */
    public static TourItemSurveyFragment newInstance(Assignment2 surveyInstance) {
        TourItemSurveyFragment tourItemSurveyFragment = new TourItemSurveyFragment();
        tourItemSurveyFragment.surveyInstance = surveyInstance;
        return tourItemSurveyFragment;
    }

    private void setupChildAttachListener() {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (getActivity() instanceof TourItemOperationActivity) {
                    // The guide sequence starts only when the attached child count is exactly one,
                    // and it always targets the first child rather than the view just attached.
                    if (recyclerView.getChildCount() == 1) {
                        view = recyclerView.getChildAt(0);
                        GuideHelper.showSequence(host.getGuide(), view, R.string.tour_sales_contacts, new GuideConfig.Builder()
                                .setText("tabGarlaToActivity").build());
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    public void updateItems(int type, ActionItem.ActionType... items) {
        AdapterHelper.bindItems(this, type, items);
    }

    /**
     * Does nothing until setupList has created the adapter.
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.reloadPrices();
        }
    }

    @Nullable
    @Override
    public List<TourItemAction> getVisibleItems() {
        // Walks the completely visible rows and keys each action by its type. With several rows
        // the last row wins per key, so the result holds at most three actions (10, 11, 12).
        // Status "3" gives 10 on the initials view, "4" gives 11 on the detail button, and any
        // other status gives both 11 and 12.
        SparseArray<TourItemAction> actionViews = null;
        if (adapter.getItemCount() > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            actionViews = new SparseArray<>();
            while (firstVisibleItem <= lastVisibleItem) {
                // With no completely visible row both positions are NO_POSITION;
                // findViewByPosition then yields no ViewGroup, so nothing is added.
                if ((layoutManager.findViewByPosition(firstVisibleItem) instanceof ViewGroup)) {
                    ViewGroup viewGroup = (ViewGroup) layoutManager.findViewByPosition(firstVisibleItem);
                    View logoView = viewGroup.findViewById(R.id.tourItemInitials);
                    View detailBtn = viewGroup.findViewById(R.id.cv_clear_cont);
                    String type = adapter.getItem(firstVisibleItem).getStatus().getSortKey();
                    if (type.equalsIgnoreCase(String.valueOf(3))) {
                        actionViews.put(10, new TourItemAction(10, logoView));
                    } else if (type.equalsIgnoreCase(String.valueOf(4))) {
                        actionViews.put(11, new TourItemAction(11, detailBtn));
                    } else {
                        actionViews.put(11, new TourItemAction(11, detailBtn));
                        actionViews.put(12, new TourItemAction(12, logoView));
                    }
                }
                firstVisibleItem++;
            }
        }
        // SparseArray iterates in ascending key order, so the list comes out as 10, 11, 12 for
        // whichever keys are present. No actions, or an empty adapter, yields null.
        if (actionViews != null && actionViews.size() > 0) {
            List<TourItemAction> actionList = new ArrayList<TourItemAction>();
            for (int i = 0; i < actionViews.size(); i++) {
                actionList.add(actionViews.valueAt(i));
            }
            return actionList;
        } else {
            return null;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.tour_items_document;
    }

    /**
     * Items with status 3 ignore taps. Others first go through the presence flow, which then opens
     * the entity list. isDeletable is computed before the flow starts.
     */
    @Override
    public void onDetail(int position) {
        // The status sort key must be numeric, otherwise Integer.valueOf throws
        // NumberFormatException.
        int type = Integer.valueOf(adapter.getItem(position).getStatus().getSortKey());
        boolean isDeletable = TourRules.canDelete(adapter.getItem(position), getSurvey());
        if (type != 3) {
            PresenceDurations.startTourPresenceFlowNoSchedule(getActivity(), getSurvey(), () -> openEntityList(position, isDeletable));
        }
    }

    /**
     * Reloads the order's documents into getSurvey() and always rebuilds the adapter; if loading
     * fails the previous payments remain. Clicks are re-enabled under the same status-"0" rule as
     * setupList.
     */
    public void refreshList() {
        try {
            getSurvey().setPayments(surveyBiz.listDocuments(getSurvey().getId()));
        } catch (BusinessException ex) {
        }
        adapter = new TourItemDrataNoAdapter(getActivity(), getSurvey(), surveyInstance);
        recyclerView.setAdapter(adapter);
        NamedEntry data = (NamedEntry) getActivity().getIntent().getSerializableExtra("TOUR_STATUS_DATA");
        if (data.getSortKey().equalsIgnoreCase("0")) {
            adapter.setClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED with data is acted on. IS_UNASSIGN finishes the tour item at once;
        // otherwise prices are reloaded.
        if (requestCode == SurveyConstants.STATUS_OK) {
            // Stays 0 unless the child returned RESULT_CANCELED with data.
            Long tourItemId = 0l;
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                tourItemId = data.getLongExtra("tourItemId", 0);
                if (data.getBooleanExtra("IS_UNASSIGN", false)) {
                    ((TourItemOperationActivity) getActivity()).onTourItemFinished();
                } else {
                    if (data.getLongExtra("csInstanceId", 0) > 0) {
                        adapter.reloadPrices();
                    } else {
                        refresh();
                    }
                }
            }
            // A nonzero tourItemId reloads that order. If it has no documents and its last
            // status-"7" segment is posted, the tour item is finished. A failed document load ends
            // the method, and other BusinessExceptions are ignored.
            if (tourItemId != 0) {
                try {
                    ServiceOrder query = surveyService.getServiceOrder(tourItemId, false, false);
                    List<Reminder> sp = null;
                    try {
                        sp = surveyBiz.listDocuments(query.getId());
                    } catch (BusinessException ex) {
                        return;
                    }
                    if (sp == null || sp.size() == 0) {
                        Long activityId = null;

                        Iterator<Assignment2> it = query.getSegments().iterator();
                        while (it.hasNext()) {
                            Assignment2 act = it.next();
                            if (act.getStatus().getSortKey().equalsIgnoreCase("7"))
                                activityId = act.getId();
                        }
                        if (activityId != null) {
                            if (surveyBiz.isPosted(activityId))
                                ((TourItemOperationActivity) getActivity()).onTourItemFinished();
                        }
                    }
                } catch (BusinessException ex) {
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement SurveyHost.
        host = (SurveyHost) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle.getLong returns 0 when the key is absent.
            Long id = savedInstanceState.getLong("TOUR_ITEM_ACTIVITY_ID");
            savedSurveyInstanceId = id;
            try {
                surveyInstance = surveyService.getActivity(id);
            } catch (BusinessException ex) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tour_survey_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.surveys_list);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means results broadcast while the fragment is paused are not
        // handled.
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    resultReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver instance is reused across resumes; it is registered on every resume and
        // removed on every pause.
        if (resultReceiver == null) {
            resultReceiver = new RequestResultReceiver();
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                resultReceiver, intentFilter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Falls back to the restored id when surveyInstance could not be reloaded.
        outState.putLong("TOUR_ITEM_ACTIVITY_ID",surveyInstance != null ? surveyInstance.getId() : savedSurveyInstanceId);
    }
}
