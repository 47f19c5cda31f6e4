/*
 * Abstract list fragment that finds a customer's survey assignment and service order, lists the
 * reminders a subclass supplies in a RecyclerView, and reacts to results from background requests.
 * onCreateView calls the subclass's initViews, then loadGarlaTo fills surveyEntity and
 * surveyInstance, and updateSurveyFlags clears their links. onActivityCreated then runs setupList,
 * which needs those fields to build the adapter. While resumed, a local broadcast receiver handles
 * REQUEST_RESULT intents for delete, submit and unexecuted-reason requests, updates tour item or
 * booking state through the services, and calls refresh, which reloads prices in the adapter.
 * Tapping a row opens the group entity list, and onCancel updates assignment statuses through
 * SurveyDialogHelper.
 */
package app.documents.ui;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.PriceInfo;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.model2.Tag2;

import app.ui.helpers.UiHelper;

import app.tour.Refreshable;
import app.tour.TourRules;

import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;

import app.action.ActionItem;

import app.sales.ServiceLocator;

import app.service.AttachmentService;
import documents.Unavailability;
import app.service.DocumentRepository;
import app.service.DocumentService2;

import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.garlato.BaseGarlaToActivity;
import com.sg.norsalor.ui.garlato.CSGroupEntityListActivity;
import com.sg.norsalor.ui.garlato.SurveyExtraRemovingService;

import java.util.Objects;

import java.util.Collection;
import java.util.List;

/**
 * Base class for fragments showing the list of customer survey instances
 */
public abstract class GarlaToListFragment extends BaseFragment
    implements Refreshable, SurveyCallback, ItemSelectionListener {

    /**
     * Used by the receiver to move a medium to the CUSTOMER_SURVEY_STATUS_TYPE entry with code 4
     * after its booking is removed.
     */
    protected DocumentRepository instanceRepository = ServiceLocator.getInstanceRepository();
    protected SurveyDialogHelper surveyHelper;
    /**
     * Filled once by setupList from loadInstances; onSubmit and onCancel iterate over it, so they
     * rely on setupList having run.
     */
    protected List<Reminder> items;
    /**
     * Loaded in loadGarlaTo from the grade of surveyEntity; setupList reads its segments to pick
     * the assignment handed to the adapter.
     */
    protected ServiceOrder surveyInstance;
    /**
     * Assignment found for the customer and the actType extra; loadGarlaTo replaces its grade with
     * surveyInstance, and the receiver uses its id to remove bookings.
     */
    protected Assignment2 surveyEntity;
    protected RecyclerView recyclerView;
    protected View rootView;
    /**
     * Created only when setupList finds items, so it stays null for an empty list; refresh checks
     * for null, while onDetail and handleInstanceIntent expect it to be set.
     */
    PriceRefreshAdapter adapter;
    /**
     * Created on the first onResume and reused after that; registered in onResume and unregistered
     * in onPause.
     */
    protected SurveyResultReceiver resultReceiver;
    private DocumentService2 surveyService = ServiceLocator.getSurveyService();
    /**
     * True when the hosting intent carried IS_UNEXECUTED; read in loadGarlaTo.
     */
    protected boolean unexecuted;
    /**
     * The hosting activity, cast in onAttach; it supplies the guide shown for the first attached
     * row.
     */
    private GuideProvider listener;

    /**
     * Supplies the reminders to show; called once from setupList, after loadGarlaTo has set
     * surveyInstance and surveyEntity.
     */
    protected abstract List<Reminder> loadInstances();

    /**
     * Called from onCreateView after rootView and recyclerView are set and before loadGarlaTo
     * runs.
     */
    protected abstract void initViews();

    /**
     * Dispatches REQUEST_RESULT broadcasts on their ACTION_TYPE extra, compared ignoring case. A
     * missing EXTRA_RESULT_CODE defaults to 2, so it takes the branch that reads the exception
     * message.
     */
    private class SurveyResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "REQUEST_RESULT")) {

                String actionType = intent
                        .getStringExtra("ACTION_TYPE");
                if (actionType != null
                        && actionType
                        .equalsIgnoreCase("DELETE_CUSTOMER_SURVEY_INSTANCE")) {

                    int resultCode = intent
                            .getIntExtra("EXTRA_RESULT_CODE",
                                    2);

                    // On code 1 the callback intent goes to handleInstanceIntent, which reloads
                    // prices and refreshes the list.
                    if (resultCode == 1) {

                        Intent resultData = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (resultData != null) {
                            handleInstanceIntent(resultData);
                        }

                    } else if (resultCode == 2) {
                        String ex_message = intent
                                .getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");

                        // A dialog appears only for a non-null, non-empty exception message, with
                        // the detailed message shown alongside it.
                        if (ex_message != null && !ex_message.equalsIgnoreCase("")) {
                            String detailex = intent
                                    .getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showDetailedDialog(getActivity(), R.string.delete_heading, ex_message, detailex);
                        }
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCE_DATA")) {

                    int resultCode = intent
                            .getIntExtra("EXTRA_RESULT_CODE",
                                    2);

                    if (resultCode == 1) {

                        Intent resultData = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (resultData != null) {

                            // The processor result holds the error strings; when it or the
                            // callback intent is absent, nothing is refreshed.
                            Tag2 tag = (Tag2) resultData
                                    .getSerializableExtra("SURVEY_PROCESSOR_RESULT");

                            if (tag != null) {

                                Collection<String> errors = tag.getValues();

                                // Both branches refresh. When there are errors, they are first
                                // shown as a bullet list through showErrors.
                                if (errors == null || errors.size() == 0) {

                                    refresh();

                                } else {

                                    String[] messages = errors
                                            .toArray(new String[errors.size()]);

                                    showErrors(messages);
                                    refresh();
                                }
                            }
                        }
                    } else if (resultCode == 2) {
                        String ex_message = intent
                                .getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");

                        if (ex_message != null && !ex_message.equalsIgnoreCase("")) {
                            String detailex = intent
                                    .getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showDetailedDialog(getActivity(), R.string.transfer_error, ex_message, detailex);
                        }
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")) {
                    int resultCode = intent
                            .getIntExtra("EXTRA_RESULT_CODE",
                                    2);
                    // Unlike the delete and submit branches, the callback intent is read before
                    // the result code is checked, and every step below needs it to be non-null.
                    Intent resultData = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if (resultData != null) {
                        String reasontypes = (String) resultData
                                .getSerializableExtra("UNEXECUTED_REASON_TYPE");
                        // Continues only when the reason type occurs within the text "11"; other
                        // reason types are ignored without a refresh.
                        if (reasontypes != null && "11".contains(reasontypes)) {
                            if (resultCode == 1) {
                                PriceInfo info = (PriceInfo) resultData
                                        .getSerializableExtra("UNEXECUTED_REASON_RESULT");

                                if (info != null) {
                                    try {

                                        // Sets the tour item of the reason's rule to status "2"
                                        // and refreshes. A BusinessException shows its message and
                                        // skips the refresh.
                                        ServiceLocator.getSurveyService()
                                                .updateTourItemStatus(info.getRule().getId(), "2");
                                        refresh();

                                    } catch (BusinessException e) {
                                        UiHelper.showSimpleMessageDialog(getActivity(), R.string.save_heading,
                                                e.getMessage());
                                    }
                                }
                            } else if (resultCode == 2) {
                                String response = intent
                                        .getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");

                                int errorCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);
                                // Only exception code 1 is handled: the tour item gets status "4",
                                // the list refreshes, and the server message appears in a dialog.
                                // A missing code defaults to -1 and does nothing.
                                if (errorCode == 1) {
                                    PriceInfo info = (PriceInfo) resultData
                                            .getSerializableExtra("UNEXECUTED_REASON_RESULT");

                                    if (info != null) {
                                        try {

                                            ServiceLocator.getSurveyService()
                                                    .updateTourItemStatus(info.getRule().getId(), "4");
                                            refresh();
                                            UiHelper.showSimpleMessageDialog(getActivity(), R.string.save_heading,
                                                    response);

                                        } catch (BusinessException e) {
                                            UiHelper.showSimpleMessageDialog(getActivity(), R.string.save_heading,
                                                    e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")) {
                    int resultCode = intent
                            .getIntExtra("EXTRA_RESULT_CODE",
                                    2);
                    Intent resultData = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                    if (resultData != null) {
                        String reasontypes = (String) resultData
                                .getSerializableExtra("UNEXECUTED_REASON_TYPE");
                        if (reasontypes != null && "11".contains(reasontypes)) {
                            if (resultCode == 1) {
                                PriceInfo info = (PriceInfo) resultData
                                        .getSerializableExtra("UNEXECUTED_REASON_RESULT");
                                try {

                                    // Only reason type "11" removes the booking of surveyEntity
                                    // for the rule's medium and moves that medium to the status
                                    // entry with code 4. Other accepted types just refresh.
                                    if (reasontypes
                                            .equalsIgnoreCase("11")) {
                                        surveyService.removeBooking(
                                                surveyEntity.getId(),
                                                info.getRule().getMedium().getId());

                                        NamedEntry status = ServiceLocator
                                                .getEntryService().findAddress(
                                                        "CUSTOMER_SURVEY_STATUS_TYPE",
                                                        String.valueOf(4));

                                        instanceRepository
                                                .moveItem(
                                                        info.getRule().getMedium()
                                                                .getId(),
                                                        status.getId());
                                    }

                                    refresh();

                                } catch (BusinessException e) {
                                    // Any service failure here shows the exception and skips the
                                    // refresh.
                                    UiHelper.showExceptionDialog(getActivity(),
                                            R.string.delete_heading, e);
                                }
                            } else if (resultCode == 2) {
                                // The list is refreshed before any error dialog, even when the
                                // message is empty and no dialog follows.
                                refresh();
                                String ex_message = intent
                                        .getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");

                                if (ex_message != null && !ex_message.equalsIgnoreCase("")) {
                                    String detailex = intent
                                            .getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                                    UiHelper.showDetailedDialog(getActivity(), R.string.delete_heading, ex_message, detailex);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * add a listener when the list view is created and populated
     */
    private void addAttachListener() {
        // The guide is shown on attach only while exactly one child is attached. The first row
        // triggers it; later rows attach with a higher count.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (recyclerView.getChildCount() == 1) {

                    // for the first item, if present
                    view = recyclerView.getChildAt(0);

                    // The attached view is replaced by child 0. The listener must already be set
                    // by onAttach, or this call fails.
                    GuideHelper.showSequence(listener.getGuide(), view, R.string.guide_survey, new GuideConfig.Builder().setPosition(0)
                            .build());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * csInstanceId defaults to 0, so only a positive id triggers the explicit price reload;
     * refresh then reloads again if the adapter exists.
     */
    private void handleInstanceIntent(Intent intent) {

        long instanceId = intent.getLongExtra("csInstanceId", 0L);
        if (instanceId > 0) {
            adapter.reloadPrices();
        }
        refresh();
    }

    /**
     * setup the instance list
     */
    private void setupList() {

        // A null and an empty result take the same path: no adapter, and a dialog saying there is
        // no instance.
        items = loadInstances();

        if (items != null && items.size() > 0) {

            // Starts from surveyEntity and is overwritten by each segment whose status sort key is
            // "7", so the last such segment wins. With no match, surveyEntity goes to the adapter.
            Assignment2 documentAssignment = surveyEntity;
            // get the selected assignment from survey instance
            for (Assignment2 asg : surveyInstance.getSegments()) {

                if (asg.getStatus().getSortKey().equalsIgnoreCase("7"))
                    documentAssignment = asg;
            }

            adapter = new PriceRefreshAdapter(getActivity(), surveyInstance, documentAssignment, items);
            // Row clicks come back to this fragment through the ItemSelectionListener callbacks
            // such as onDetail.
            adapter.setClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(decoration);
        } else {

            // Pressing the dialog button dismisses it and runs onCancel, which checks the item
            // statuses.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onCancel();

                }
            };

            UiHelper
                    .createDialog(
                            getActivity(),
                            R.string.survey_heading,
                            R.string.no_customer_survey_instance,
                            listener);
        }
        // Added in both branches; with no adapter no rows attach, so the guide never appears.
        addAttachListener();
    }

    /**
     * Passes null to clear the assignment link of each segment and the grade link of the service
     * order. A BusinessException stops at the failing call and is swallowed.
     */
    private void updateSurveyFlags() {
        try {
            if (surveyInstance != null) {
                for (Assignment2 a : surveyInstance.getSegments()) {
                    surveyService.setAssignmentLink(a.getId(), null);
                }
                if (surveyInstance != null)
                    surveyService.setGradeLink(
                            surveyInstance.getId(), null);
            }
        } catch (BusinessException ex) {

        }
    }

    /**
     * Joins the messages as lines prefixed with "- "; for example {"a","b"} becomes "- a\n- b".
     */
    private void showErrors(String[] messages) {
        StringBuilder b = new StringBuilder();
        for (String error : messages) {
            if (b.length() > 0) {
                b.append("\n");
            }
            b.append("- " + error);
        }

        UiHelper.showSimpleMessageDialog(getActivity(), R.string.transfer_error,
                b.toString());
    }

    /**
     * start removing the survey extras of every listed instance
     */
    @Override
    public void onSubmit() {

        // Starts one SurveyExtraRemovingService request for each listed reminder, carrying its id
        // and tour item id.
        for (Reminder i : items) {
            Intent requestIntent = new Intent(getActivity(), SurveyExtraRemovingService.class);
            requestIntent.putExtra("csInstanceId",
                    i.getId());
            requestIntent.putExtra("TOUR_ITEM_ID", i.getTourItemId());
            getActivity().startService(requestIntent);
        }
    }

    @Override
    public void updateItems(int resid, ActionItem.ActionType... action) {
        // Hands action item binding to AdapterHelper, with this fragment as the target.
        AdapterHelper.bindItems(this, resid, action);
    }

    @Override
    public void refresh() {
        // Does nothing while the adapter is null, as when setupList found no items; onResume and
        // the receiver both call it.
        if (adapter != null) {
            adapter.reloadPrices();
        }
    }

    @Override
    public void onDetail(int itemPosition) {
        // The status sort key must parse as an integer, or a NumberFormatException is thrown.
        int assignmentStatus = Integer.valueOf(adapter
                .getItem(itemPosition).getStatus().getSortKey());

        boolean enabled = TourRules.canDelete(adapter
                .getItem(itemPosition), surveyInstance);
        // Rows with status 3 open nothing. Other rows open CSGroupEntityListActivity, in view mode
        // when TourRules.canDelete returns false.
        if (assignmentStatus != 3) {
            Intent requestIntent = new Intent(getActivity(),
                    CSGroupEntityListActivity.class);
            requestIntent.putExtra(
                    "csInstanceId", adapter
                            .getItem(itemPosition).getId());
            requestIntent.putExtra("isViewMode", !enabled);
            startActivity(requestIntent);
        }
    }

    protected void loadGarlaTo() {

        // Reads customerId from the hosting activity's intent extras; the extras bundle must
        // exist, and a missing key gives 0.
        long customerId = getActivity().getIntent()
                .getExtras().getLong("customerId");

        AttachmentService customerService = ServiceLocator.getAttachmentService();
        Customer2 customer = null;
        // A BusinessException is swallowed. The customer then stays null, or is kept without extra
        // info if only the details call failed.
        try {
            customer = customerService
                    .getCustomer(customerId, false);

            customer.setExtraInfo(customerService.getCustomerDetails(
                    customerId));
        } catch (BusinessException ex) {
        }

        String activitytype = getActivity()
                .getIntent().getExtras()
                .getString("actType");

        // load the survey
        surveyEntity = SurveyDialogHelper.findSurvey(getActivity(), customer,
                activitytype);

        // Loads the service order from the assignment's grade id and stores it back as the grade,
        // so both fields refer to the same order. On BusinessException surveyInstance keeps its
        // previous value.
        try {
            surveyInstance = surveyService.getServiceOrder(
                    surveyEntity.getGrade().getId(), false,
                    false);

            surveyEntity.setGrade(surveyInstance);

        } catch (BusinessException ex) {

        }

        this.unexecuted = getActivity().getIntent()
                .getBooleanExtra("IS_UNEXECUTED", false);
    }

    /**
     * check whether the given reminder is in the shared list
     */
    protected boolean containsInstance(Reminder reminder) {
        // Searches the shared Unavailability singleton, not items. Ids are compared with
        // Objects.equals, so two null ids count as a match.
        for (Reminder r : Unavailability.INSTANCE.getItems()) {
            if (Objects.equals(reminder.getId(), r.getId()))
                return true;
        }
        return false;
    }

    @Override
    public void onCancel() {
        // the statuses are updated only when every instance has status 4
        boolean allInStatus = true;
        // The scan does not stop at the first mismatch, but the outcome is the same. An empty
        // items list leaves allInStatus true, so the statuses are updated.
        for (Reminder reminder : this.items) {
            if (!reminder.getStatus().getSortKey().equalsIgnoreCase(String.valueOf(4))) {
                allInStatus = false;
            }
        }
        if (allInStatus) {
            String activityType = getActivity().getIntent().getExtras().getString("actType");
            SurveyDialogHelper.updateStatuses(getActivity(), surveyInstance, surveyEntity, activityType);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement GuideProvider, or this cast throws
        // ClassCastException.
        listener = (GuideProvider) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_customer_survey_list, container, false);

        // The inflated layout must contain garlaToRecyclerView; initViews and setupList use this
        // field.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.garlaToRecyclerView);

        setHasOptionsMenu(true);

        ((BaseGarlaToActivity) getActivity()).setListener(this);

        initViews();

        loadGarlaTo();
        // Runs after loadGarlaTo because it needs surveyInstance. It is skipped when that
        // is null.
        updateSurveyFlags();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first onResume, in which case there is nothing to unregister.
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    resultReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prices reload on every resume, because local broadcasts sent while paused reach no
        // registered receiver.
        refresh();
        if (resultReceiver == null) {
            resultReceiver = new SurveyResultReceiver();
        }
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                resultReceiver, statusIntentFilter);
    }

    @Override
    public void setArguments(Bundle savedState) {
        super.setArguments(savedState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);

        // setupList runs here rather than in onCreateView, after loadGarlaTo has filled
        // surveyInstance and surveyEntity.
        setupList();
    }

}
