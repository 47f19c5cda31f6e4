/*
 * Drives the screen for one tour stop, where the user either starts a sales document for the
 * customer or records an unexecuted reason, stored as a Booking. The tour item's title holds a
 * status code ("1" to "4"), and updateUiForStatus maps it to one of three ActionMode values and a
 * matching set of visible views and button icons. onClick then branches on that mode. Saving a
 * reason runs through the presence flow and a location fetch before saveUnexecutedReason stores
 * the Booking and, if sendRequested is set, posts a REST request. Request results and document
 * changes arrive as local broadcasts, which ActionResultReceiver routes to overridable handlers
 * that update stored status and redraw.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.InvoiceSummary;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.PriceInfo;
import app.model2.ProductRef;
import app.model2.ServiceOrder;
import app.model2.Settings2;

import app.ui.helpers.UiHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;

import app.action.ActionItem;
import app.documents.ui.SurveyDialogHelper;
import app.location.policy.LocationPolicyFactory;
import app.location2.ChangeListener;
import app.location2.LocationHelper;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.StockService;
import app.tour.DistributionGuard;
import app.tour.Refreshable;
import app.tour.TourRules;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.util.DateTimeUtils;
import presence.BaseDeliveryFragment;
import presence.PresenceDurations;
import showcase.GuideConfig;
import showcase.GuideHelper;
import app.documents.ui.SurveyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * D is the row type of the document list: getItems supplies the rows, and onTourItemSelected
 * receives the row that was tapped. Subclasses also supply the reasons, the adapter, the document
 * activity class, the survey guard and the error titles.
 */
public abstract class TourItemBaseFragment<D extends InvoiceSummary> extends BaseFragment implements Refreshable, ItemSelectionListener, View.OnClickListener {
    protected TextView reasonTextView;
    protected View reasonContainer;
    protected TextView reasonLabel;
    protected TextView commentText;
    /**
     * Starts false and is set true only by button clicks, so showAddGuide and showEditGuide do
     * nothing until the user has tapped one of the two floating buttons.
     */
    private boolean showGuide;
    /**
     * Decides whether saving a reason also sends it to the server. The two dialog send listeners
     * set it, and sendUnexecutedReason clears it after posting.
     */
    private boolean sendRequested = false;
    protected TourItemAdapter4<D> adapter;
    private DocumentService2 dataService = ServiceLocator.getDocumentService();
    protected Assignment2 tourItem;
    protected RecyclerView itemList;

    protected RelativeLayout resultLayout ;
    protected View statusView;
    protected FrameLayout unexecutedContainer;
    protected ActionMode actionMode;
    protected FloatingActionButton addUnexecutedButton ;
    protected FloatingActionButton addDrataNoButton;


    /**
     * Read from the hosting activity's "TOUR_STATUS_DATA" extra in onActivityCreated. Its sort key
     * gates the invoice, status and order permission checks, so those checks need
     * onActivityCreated to have run.
     */
    protected NamedEntry tourStatus;
    /**
     * Dialog state: loadReasonData fills the options from the subclass and preselects from the
     * first stored booking. The selection and remark are cleared after a reason is removed.
     */
    private List<ProductRef> reasonOptions ;
    private ProductRef selectedReason ;
    private String remark ;
    /**
     * Built once in onResume and reused on each later resume. It is registered only between
     * onResume and onPause.
     */
    private ActionResultReceiver unexecutedReceiver;
    protected SurveyHost host;
    /**
     * Comes from createGuard and may be null. A null guard means no survey step runs before a
     * document or reason is started.
     */
    private SurveyDialogHelper drataNoGuard;
    protected View rootView;
    /**
     * Copied from setUserVisibleHint. Result handlers show their error dialogs only while it is
     * true.
     */
    private boolean userVisible;
    /**
     * Set when onSaveInstanceState serialized the tour item with its grade removed. onResume puts
     * the grade back from the host and clears this flag.
     */
    private boolean gradeStripped;
    /**
     * True once the user changes the reason or the remark in the dialog.
     * sendPendingUnexecutedReason then saves through the GPS flow instead of re-sending the stored
     * booking as it is.
     */
    private boolean creatingNew=false;

    /**
     * Used here only to look up the initial final phase of a newly created booking.
     */
    private StockService settings = ServiceLocator.getStockService();



    /**
     * Reloads the options and the preselection on every call, so the dialog always shows the first
     * stored booking's reason and remark.
     */
    private void showEditDialog() {
        loadReasonData();
        TourDialogs.showPartnerDialog(getActivity(), getListTypeId(), reasonOptions, selectedReason,
                createReasonSelectedListener(), remark, createRemarkWatcher(), createEmptyClickListener(),
                createSendListener(), createSendWithConfirmListener());
    }

    /**
     * Chooses the confirm action from the booking's final-phase sort key. For "1" the confirm
     * removes the booking locally with no server call. For "2", "5" and "4" it asks the server to
     * delete. Any other phase shows no dialog.
     */
    private void showUnexecutedReasonDialog(final Booking booking) {
        final String phaseCode = booking.getFinalPhase().getSortKey();
        if (phaseCode .equalsIgnoreCase("1")) {
            int titleResId = UiHelper.getStatusLabelResId(tourItem.getPlace().getCode(), phaseCode);
            TourDialogs.showConfirmDialog(getActivity(), titleResId, null, createEditReasonListener(booking));
        } else if (phaseCode .equalsIgnoreCase("2")
                || phaseCode .equalsIgnoreCase("5") || phaseCode .equalsIgnoreCase("4")) {
            int titleResId = UiHelper.getStatusLabelResId(tourItem.getPlace().getCode(), phaseCode);
            TourDialogs.showConfirmDialog(getActivity(), titleResId, null, createDeleteReasonListener(booking));
        }
    }

    /**
     * Returns the settings of the customer's route, or null when the customer has no route. The
     * result goes to LocationHelper as the address.
     */
    private LocationRecord getSelectedAddress() {
        Settings2 route = getCustomer().getRoute();
        if (route == null)
            return null;
        return route.getSettings();
    }

    private DialogInterface.OnClickListener createDeleteReasonListener(final Booking booking) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUnexecutedReason(booking);
            }
        };
    }

    /**
     * The positive click removes the booking locally through removeUnexecutedReason, deleting it
     * by owner id and resetting the status. No request is sent.
     */
    private DialogInterface.OnClickListener createEditReasonListener(final Booking booking) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeUnexecutedReason(booking);
            }
        };
    }

    /**
     * A no-op listener that fills the dialog's third click slot.
     */
    private View.OnClickListener createEmptyClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * With sendRequested false, a changed reason is saved without being sent. An unchanged one
     * leads to nothing, because sendPendingUnexecutedReason sends only when the flag is set.
     */
    private View.OnClickListener createSendListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequested = false;
                sendPendingUnexecutedReason();
            }
        };
    }

    /**
     * With sendRequested true, a changed reason is saved and then sent. An unchanged one is sent
     * as the first stored booking.
     */
    private View.OnClickListener createSendWithConfirmListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequested = true;
                sendPendingUnexecutedReason();
            }
        };
    }

    private TextWatcher createRemarkWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change copies the text and marks the dialog as edited, even when the
                // user restores the original remark.
                remark = s.toString();
                creatingNew=true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }


    /**
     * Marks the dialog as edited only on a real change. Example: with stored reason id 7
     * preselected, a callback for id 7 changes nothing, while picking id 9 sets selectedReason and
     * creatingNew.
     */
    private AdapterView.OnItemSelectedListener createReasonSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With nothing preselected, the first callback adopts the item at that position.
                // The id check below then matches, so it is not assigned twice.
                if (selectedReason == null) {
                    selectedReason = reasonOptions.get(position);
                    creatingNew=true;
                }
                if(!selectedReason.getId().equals(reasonOptions.get(position).getId())){
                    selectedReason = reasonOptions.get(position);
                    creatingNew=true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }


    /**
     * The cast assumes the host is a TourItemOperationActivity. The location result arrives in
     * drataNoCallback, which saves the current selectedReason with it.
     */
    private void saveWithLocation(LocationFetcher locationFetcher) {
        ((TourItemOperationActivity) getActivity()).hideProgressDialog();

        LocationHelper.handleLocationRequest(
                drataNoCallback,
                getActivity(),
                selectedReason,
                locationFetcher,
                getSelectedAddress(),
                null
        );
    }

    /**
     * Continues the save once LocationHelper produces a record. A null record is accepted:
     * saveUnexecutedReason then leaves the booking's classification and issue date untouched.
     */
    ChangeListener drataNoCallback = new ChangeListener() {
        @Override
        public void onChange(LocationRecord locationRecord) {
            TourItemBaseFragment.this.saveUnexecutedReason(TourItemBaseFragment.this.selectedReason, locationRecord);

        }

    };

    /**
     * A missing result code defaults to 2, so it is handled as a failure. On success, the callback
     * intent is required and the method returns silently without it. On failure, the list is
     * rebound and the error is shown only while the fragment is visible and the message is
     * non-empty.
     */
    protected void onDeleteDrataNoResult(final Context context, final Intent intent) {


        int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);

        if (resultCode == 1) {

            Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
            if (callbackIntent == null)
                return;
            onDrataNoDeleted(callbackIntent);
        } else if (resultCode == 2 && userVisible) {
            updateAdapter();
            String msg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
            if (msg != null && !msg.equalsIgnoreCase("")) {
                String detailMsg = null;
                detailMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");

                UiHelper.showDetailedDialog(getActivity(), getDeleteErrorTitleId(),
                        msg, detailMsg);
            }
        }
    }

    /**
     * Also reached straight from the DO_AFTER_DELETE_SALES_DOC broadcast, where the intent is the
     * broadcast itself; the intent is not read.
     */
    protected void onDrataNoDeleted(final Intent intent) {
        UiHelper.showSnackbarLong(getActivity(), getView(), getActivity().getString(R.string.tour_item_document_deleted_report));
        refreshIfAttached();
    }


    /**
     * Follows the same pattern as the delete handler. On success a snackbar is shown through
     * onDrataNoCancelled, and on failure the title comes from getCancelErrorTitleId.
     */
    protected void onCancelInvoiceResult(Context context, Intent intent) {
        int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
        if (resultCode == 1) {

            Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
            if (callbackIntent == null)
                return;
            onDrataNoCancelled(callbackIntent);
        } else if (resultCode == 2 && userVisible) {
            updateAdapter();
            String msg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
            if (msg != null && !msg.equalsIgnoreCase("")) {
                String detailMsg = null;
                detailMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");

                UiHelper.showDetailedDialog(getActivity(), getCancelErrorTitleId(),
                        msg, detailMsg);
            }
        }
    }

    /**
     * On success it only refreshes, with no message. On failure it shows the error under a fixed
     * title resource but does not rebind the list first.
     */
    protected void onCancelDeliveryResult(Context context, Intent intent) {
        int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
        if (resultCode == 1) {

            Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
            if (callbackIntent == null)
                return;
            refresh();
        } else if (resultCode == 2 && userVisible) {

            String msg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
            if (msg != null && !msg.equalsIgnoreCase("")) {
                String detailMsg = null;
                detailMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");

                UiHelper.showDetailedDialog(getActivity(), 2131886270,
                        msg, detailMsg);
            }
        }
    }

    /**
     * Empty hook for DELETE_RECEIPT_DATA results; subclasses override it to react.
     */
    protected void onDeleteReceiptResult(Context context, Intent intent) {
    }

    /**
     * Reports with a short toast instead of a snackbar, then refreshes when the views exist.
     */
    protected void onDrataNoCopied(final Intent intent) {
        UiHelper.showToast(getActivity(), getActivity().getString(R.string.tour_item_document_copied_report));
        refreshIfAttached();
    }

    protected void onDrataNoCancelled(final Intent intent) {
        UiHelper.showSnackbarLong(getActivity(), getView(), getActivity().getString(R.string.tour_item_document_cancelled_report));
        refreshIfAttached();
    }

    protected void onDrataNoChanged(final Intent intent) {
        UiHelper.showSnackbarLong(getActivity(), getView(), getActivity().getString(2131888731));
        refreshIfAttached();
    }

    /**
     * Acts only when the callback intent carries a reason type listed by getReasonTypes, so
     * results for other fragments' types fall through. On success the booking is removed locally
     * and the selection cleared. On failure with error code 1, the stored status is set to "4" and
     * the message is shown.
     */
    protected void onDeleteUnexecutedResult(final Context context, final Intent intent) {
        final int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

        if (callbackIntent != null) {
            String actionType = (String) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE");
            if (actionType != null && getReasonTypes().contains(actionType)) {
                if (resultCode == 1) {
                    PriceInfo reason = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                    removeUnexecutedReason(reason.getRule());
                    selectedReason = null;
                } else if (resultCode == 2) {
                    String errorMessage;
                    int errorCode;
                    errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                    errorCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);
                    if (errorCode == 1) {
                        PriceInfo reason = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                        if (reason != null) {
                            try {
                                // Writes status code "4" against the id of the reason's rule. If
                                // the write itself fails, the exception dialog replaces the
                                // message dialog.
                                dataService.updateTourItemStatus(reason.getRule().getId(), "4");

                                if (userVisible) {
                                    UiHelper.showSimpleMessageDialog(getActivity(), R.string.need_to_apply_offline_error, errorMessage);
                                }
                            } catch (BusinessException e) {
                                if (userVisible) {
                                    UiHelper.showExceptionDialog(getActivity(), R.string.need_to_apply_offline_error, e);
                                }

                            }
                        }
                    }

                }

            }
        }
        // Runs for every result, matched or not, so the screen is always re-rendered from
        // tourItem's current title.
        updateUiForStatus();
    }

    /**
     * On success it records status "2" for the sent reason's rule. A failure with error code 1
     * records "4" and shows the message; other failure codes show nothing here.
     */
    protected void onSendUnexecutedResult(final Context context, final Intent intent) {
        final int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
        if (callbackIntent != null) {
            String actionType = (String) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE");
            if (actionType != null && getReasonTypes().contains(actionType)) {
                if (resultCode == 1) {

                    PriceInfo reason = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                    if (reason != null) {
                        try {
                            dataService.updateTourItemStatus(reason.getRule().getId(), "2");
                        } catch (BusinessException e) {
                            if (userVisible) {
                                UiHelper.showExceptionDialog(getActivity(), R.string.need_to_apply_offline_send_error, e);
                            }

                        }

                    }

                } else if (resultCode == 2) {
                    String errorMessage;
                    int errorCode;
                    errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                    errorCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);

                    if (errorCode == 1) {
                        PriceInfo reason = (PriceInfo) callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT");
                        if (reason != null) {
                            try {
                                dataService.updateTourItemStatus(reason.getRule().getId(), "4");
                                if (userVisible) {
                                    UiHelper.showSimpleMessageDialog(getActivity(), R.string.need_to_apply_offline_send_error, errorMessage);
                                }
                            } catch (BusinessException e) {
                                if (userVisible) {
                                    UiHelper.showExceptionDialog(getActivity(), R.string.need_to_apply_offline_send_error, e);
                                }

                            }
                        }
                    }
                }
            }
        }

        updateUiForStatus();
    }


    /**
     * Does the same work as showEditDialog; survey completion and the ON_REGISTER click open the
     * reason dialog through this method.
     */
    public void reloadItems() {
        loadReasonData();

        TourDialogs.showPartnerDialog(getActivity(), getListTypeId(), reasonOptions, selectedReason,
                createReasonSelectedListener(), remark, createRemarkWatcher(), createEmptyClickListener(),
                createSendListener(), createSendWithConfirmListener());
    }

    /**
     * Options for the reason picker; loadReasonData stores them and indexes them by spinner
     * position.
     */
    protected abstract List<ProductRef> loadReasons();
    protected abstract int getCancelErrorTitleId();
    protected abstract int getDeleteErrorTitleId();
    /**
     * Entry point for Refreshable callers and for broadcasts; it does nothing until the list view
     * is bound.
     */
    @Override
    public void refresh() {
        refreshIfAttached();
    }

    @Override
    public void updateItems(int position, ActionItem.ActionType... actions) {

        AdapterHelper.bindItems(this, position, actions);
    }
    /**
     * Without an adapter, a newly built one is set on the list. Otherwise the existing one gets a
     * fresh getItems() result and redraws all rows.
     */
    public void updateAdapter(){
        if(adapter==null) {
            itemList.setAdapter(createAdapter());
        }else {
            adapter.setItems(getItems());
            adapter.notifyDataSetChanged();
        }
    }


    protected abstract List<D> getItems();

    /**
     * itemList is bound in onActivityCreated, so calls before that are ignored. The order matters:
     * the adapter is refreshed first because updateTourItemStatus reads adapter.isEmpty(), and the
     * UI is drawn last from the new status.
     */
    protected void refreshIfAttached() {
        if (itemList != null) {
            updateAdapter();
            updateTourItemStatus();
            updateUiForStatus();
        }
    }

    /**
     * The receiver routes results whose ACTION_TYPE matches this request name to
     * onSendUnexecutedResult. Clearing sendRequested keeps a later plain save from sending again.
     */
    private void sendUnexecutedReason(Booking reason) {
        Intent intent = new Intent();
        intent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", reason);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(getActivity(), "SEND_UNEXECUTED_REASON_DATA", intent, null);
        sendRequested = false;
    }

    /**
     * Used for both status "3" and status "4": only the add button stays, with the register-more
     * icon, the list becomes visible, and the reason views are hidden.
     */
    private void showRegisterMoreUi() {

        actionMode = ActionMode.ON_REGISTER_MORE;

        addDrataNoButton.setImageDrawable(
                AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_register_more));
        addDrataNoButton.setBackgroundTintList(AppCompatResources.getColorStateList(
                this.getContext(), R.color.color_secondary));
        addUnexecutedButton.setVisibility(View.GONE);
        unexecutedContainer.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);

    }

    /**
     * Queues two steps on one Guide, one per floating button, each with its own guide id, then
     * shows them together.
     */
    private void showAddGuide() {
        if (!showGuide)
            return;
        Guide guide = new Guide(getActivity(), true);

        GuideHelper.show(guide, addDrataNoButton, R.string.add_sales_doc_guide,
                new GuideConfig.Builder().setShape(0).setGuideId("tour item add sales doc").build());
        GuideHelper.show(guide, addUnexecutedButton, R.string.add_un_executed_reason_guide,
                new GuideConfig.Builder().setGuideId("tour item add un executed reason").setShape(0).build()
        );

        guide.show();

    }

    /**
     * Same two-step pattern for the edit state, using the edit and delete guide ids.
     */
    private void showEditGuide() {
        if (!showGuide)
            return;
        Guide guide = new Guide(getActivity(), true);
        GuideHelper.show(guide, addDrataNoButton, R.string.edit_un_executed_reason_guide_desc,
                new GuideConfig.Builder()
                        .setShape(0)
                        .setGuideId("tour item delete un executed reason")
                        .build());
        GuideHelper.show(guide, addUnexecutedButton, R.string.edit_un_executed_reason_guide_title,
                new GuideConfig.Builder()
                        .setShape(0)
                        .setGuideId("tour item edit un executed reason")
                        .build());
        guide.show();
    }

    /**
     * Distribution and broker checks apply only when the document class is the hot sales invoice
     * or the return invoice; any other class passes.
     */
    private boolean canStartDrataNo() {
        if (getDrataNoClass().equals(HotSalesInvoiceActivity.class)
                || getDrataNoClass().equals(ReturnInvoiceActivity.class)) {
            if (!DistributionGuard.validateDistribution(getActivity()))
                return false;
            if (!DistributionGuard.isBrokerAllowed(getActivity(), getCustomer().getPlace())) {
                UiHelper.showErrorDialog(getActivity(), R.string.brokers_invoice_not_permitted_type,
                        R.string.brokers_invoice_not_permitted);
                return false;
            }
        }
        return true;
    }

    public abstract Class getDrataNoClass();
    /**
     * An edited dialog goes through the GPS save flow, which saves and sends only if sendRequested
     * is set. An unedited dialog sends the first stored booking only when sendRequested is set.
     * Example: the user opens the dialog, changes nothing and taps send-with-confirm, so the
     * existing booking is posted as is.
     */
    private void sendPendingUnexecutedReason() {
        if(creatingNew)
            startGpsSaveFlow();
        else {
            if (sendRequested) {
                try {
                    Long currentUserId = dataService.getCurrentTourId();
                    List<Booking> result = dataService.findBookings(currentUserId, getCustomer().getPlace().getId(),
                            tourItem.getPlace().getId());
                    if (!result.isEmpty()) {
                        sendUnexecutedReason(result.get(0));
                    }
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(getActivity(), R.string.tour_register_action_error, e);
                }
            }
        }

    }

    /**
     * Only posts the request. Local removal happens in onDeleteUnexecutedResult once the server
     * reports success.
     */
    protected void deleteUnexecutedReason(final Booking booking) {
        Intent intent = new Intent();
        intent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", booking);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(getActivity(), "DELETE_UNEXECUTED_REASON_DATA", intent, null);
    }

    /**
     * host is assigned in onAttach, so this call and everything built on it need the fragment to
     * be attached.
     */
    public ServiceOrder getCustomer() {
        return host.getSurvey();
    }

    public Assignment2 getTourItem() {
        return tourItem;
    }

    /**
     * Maps the clicked position to the adapter's item and hands it to the subclass.
     */
    @Override
    public void onDetail(int position) {
        onTourItemSelected(adapter.getItem(position));
    }

    protected abstract void onTourItemSelected(InvoiceSummary item);
    /**
     * Handles two kinds of broadcast. REQUEST_RESULT is dispatched on its ACTION_TYPE extra,
     * compared case-insensitively. Document-change actions either refresh the screen or report and
     * refresh. Unknown action types are ignored.
     */
    private class ActionResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("REQUEST_RESULT")) {
                String actionType = intent.getStringExtra("ACTION_TYPE");
                if (actionType != null && ((actionType.equalsIgnoreCase("DELETE_HOT_SALES_INVOICE"))
                        || actionType.equalsIgnoreCase("DELETE_ORDER")
                        || actionType.equalsIgnoreCase("DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA"))) {
                    onDeleteDrataNoResult(context, intent);
                } else if (actionType != null && ((actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_HOT_SALE_INVOICE"))
                        || actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE"))) {
                    onCancelInvoiceResult(context, intent);
                } else if (actionType != null && ((actionType.equalsIgnoreCase("CANCEL_DELIVERY_COLD_DEFINITIVE_INVOICE")))) {
                    onCancelDeliveryResult(context, intent);
                } else if (actionType != null && actionType.equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")) {
                    onSendUnexecutedResult(context, intent);
                } else if (actionType != null && actionType.equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")) {
                    onDeleteUnexecutedResult(context, intent);
                } else if (actionType != null && actionType.equalsIgnoreCase("DELETE_RECEIPT_DATA")) {
                    onDeleteReceiptResult(context, intent);
                }
            } else if (intent.getAction().equals("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC")) {
                onDrataNoDeleted(intent);
            } else if (intent.getAction().equals("com.sg.norsalor.DO_AFTER_COPY_SALES_DOC")) {
                onDrataNoCopied(intent);
            } else if (intent.getAction().equals("com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC")) {
                refresh();
            } else if (intent.getAction().equals("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC")) {
                refresh();
            }
        }
    }

    /**
     * Restores tourItem from a saved state: it is reloaded by a non-zero id, otherwise the
     * serialized copy is used. A failed reload leaves tourItem as it was. tourItem must be
     * non-null by the time describeActivity runs. Then the views are bound, the adapter and guard
     * are created, and the first render sets actionMode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            long id = savedInstanceState.getLong("TOUR_ITEM_ACTIVITY_ID");
            if (id != 0) {
                try {
                    tourItem = dataService.getActivity(id);
                } catch (BusinessException e1) {

                }
            } else {
                tourItem = (Assignment2) savedInstanceState.getSerializable("TOUR_ITEM_ACTIVITY");
                 // The serialized copy was saved without its grade, so the grade is taken again
                 // from the host.
                 tourItem.setGrade(host.getSurvey());
            }
        }


        // The initial title comes from describeActivity. updateUiForStatus reads it as the status
        // code until updateTourItemStatus overwrites it.
        String title = dataService.describeActivity(tourItem);
        tourItem.setTitle(title);

        resultLayout = (RelativeLayout) rootView.findViewById(R.id.layout_tour_item_result);
        statusView = rootView.findViewById(R.id.view_tour_item_status);
        reasonTextView = (TextView) rootView.findViewById(R.id.tv_tour_item_reason);
        reasonContainer = rootView.findViewById(R.id.layout_tour_item_reason);
        reasonLabel = (TextView) rootView.findViewById(R.id.tv_tour_item_reason_label);
        commentText = (TextView) rootView.findViewById(R.id.tv_tour_item_comment);
        itemList = (RecyclerView) rootView.findViewById(R.id.recycle_view_now_not_item_list);
        addDrataNoButton = (FloatingActionButton) rootView.findViewById(R.id.fab_tour_item_add_sales_doc);
        addUnexecutedButton = (FloatingActionButton) rootView.findViewById(R.id.fab_tour_item_add_un_executed);
        addDrataNoButton.setOnClickListener(this);
        addUnexecutedButton.setOnClickListener(this);
        // The only place the adapter field is assigned; refreshes reuse it through updateAdapter.
        adapter = createAdapter();
        adapter.setItemListener(this);
        itemList.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        itemList.setLayoutManager(mLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemList.addItemDecoration(itemDecoration);
        unexecutedContainer = (FrameLayout) rootView.findViewById(R.id.container_un_executed_reason);

        drataNoGuard=createGuard();
        tourStatus = (NamedEntry) getActivity().getIntent().getSerializableExtra("TOUR_STATUS_DATA");
        // Sets actionMode for the first time. Until then, onClick returns early.
        updateUiForStatus();
    }

    protected abstract SurveyDialogHelper createGuard();
    protected abstract TourItemAdapter4<D> createAdapter();
    protected abstract int getListTypeId();


    protected abstract List<String> getReasonTypes();

    /**
     * The hosting context must implement SurveyHost; otherwise the cast throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.host = (SurveyHost) context;
    }


  /**
   * What each floating button does depends on the current mode.
   */
  @Override
  public void onClick(final View v) {
    if (actionMode == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.fab_tour_item_add_sales_doc:
        // When the outdated-information alert is shown, the click stops here and showGuide stays
        // unchanged.
        if (PelriVoSettings.showOutdatedInformationAlert(getActivity())) {
          break;
        }
        showGuide = true;

        // actionMode is set only by the show*Ui methods; while it is null, onClick returns early.
        switch (actionMode) {
          case ON_REGISTER:

            if (!AppUtils.checkStatus(getActivity(), getCustomer().getPlace(), null)) {
              return;
            }

            // Refreshes the options menu before the document flow starts.
            getActivity().invalidateOptionsMenu();
            if (this.drataNoGuard == null) {
              canStartDrataNoFlow();
            } else {
                // A survey that is not DONE must run first. The survey's onStart opens
                // OrderActivity outside the tour, and its onFinish continues the document flow.
                SurveyDialogHelper.CompletionState state = drataNoGuard.getCompletionState(getCustomer().getPlace().getId(),
                getDocumentType(), false);
                if (state!= SurveyDialogHelper.CompletionState.DONE) {
                    SurveyListener surveyListener = new SurveyListener() {
                        @Override
                        public void onStart() {
                          Intent intent = new Intent(getActivity(), OrderActivity.class);
                          intent.putExtra("CUSTOMER_DATA", getCustomer().getPlace());
                          intent.putExtra("FORCE_OUT_OF_TOUR", true);
                          getActivity().startActivity(intent);
                        }

                        @Override
                        public void onFinish() {
                          TourItemBaseFragment.this.canStartDrataNoFlow();
                        }
                    };
                    drataNoGuard.openSurvey(getActivity(), getCustomer().getPlace(), Boolean.FALSE, getDocumentType(), false, null, surveyListener,
                     null, state);
                }else {
                  canStartDrataNoFlow();
                }

            }
            break;

          // Register-more mode skips both the customer status check here and the survey guard, and
          // goes straight to the checks in canStartDrataNoFlow.
          case ON_REGISTER_MORE:
            canStartDrataNoFlow();
            break;
          // In this mode the add button opens the confirm dialog for the first stored reason; its
          // action depends on that reason's phase.
          case ON_ADD_UN_EXECUTED:
            if (!UiHelper.checkInvoiceAllowed(getActivity(), tourStatus.getSortKey())) {
              return;
            }
            editUnexecutedReason();
            break;
        }
        break;

      case R.id.fab_tour_item_add_un_executed:
        showGuide = true;
        switch (actionMode) {
          // A null guard counts as DONE, so openSurvey is reached only when a guard exists.
          case ON_REGISTER:
            if (!UiHelper.checkStatusAllowed(getActivity(), tourStatus.getSortKey())) {
              return;
            }
              SurveyDialogHelper.CompletionState state = drataNoGuard == null ? SurveyDialogHelper.CompletionState.DONE
                : drataNoGuard.getCompletionState(getCustomer().getPlace().getId(),
                getDocumentType(), true);
            // Customers whose type sort key is "5" must also pass AppUtils.checkAndShowError
            // before any reason can be entered.
            if("5".equals(getCustomer().getPlace().getCustomerType().getSortKey())){
              if (!AppUtils.checkAndShowError(getContext())) {
                return;
              }
            }
            if (state== SurveyDialogHelper.CompletionState.DONE) {
              reloadItems();
              return;
            }
            drataNoGuard.openSurvey(getActivity(), getCustomer().getPlace(), Boolean.FALSE, getDocumentType(), true, null, new SurveyListener(){
              @Override
              public void onStart() {

              }

              @Override
              public void onFinish() {
                reloadItems();
              }
            } ,null, state);
            break;

          // Register-more mode has no case here; showRegisterMoreUi hides this button.
          case ON_ADD_UN_EXECUTED:
            if (!UiHelper.checkInvoiceAllowed(getActivity(), tourStatus.getSortKey())) {
              return;
            }
            // Resetting the flag means only changes made during this dialog session send the save
            // through the GPS flow.
            creatingNew=false;
            showEditDialog();
            break;
        }
        break;
    }
  }

  protected abstract String getDocumentType();

  @NonNull
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because onActivityCreated looks up every view from it.
    rootView = inflater.inflate(R.layout.fragment_tour_item_information_operation, container, false);
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // The receiver object is kept for reuse in onResume. Broadcasts sent while the fragment is
    // paused are missed.
    if (unexecutedReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unexecutedReceiver);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Undoes the grade removal done in onSaveInstanceState when the same instance resumes without
    // being recreated.
    if (gradeStripped) {
      tourItem.setGrade(host.getSurvey());
      gradeStripped = false;
    }

    if (unexecutedReceiver == null) {
      unexecutedReceiver = new ActionResultReceiver();
    }
    // Listens for the REST result action plus the four document-change actions that
    // ActionResultReceiver handles.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
    intentFilter.addAction("com.sg.norsalor.DO_AFTER_COPY_SALES_DOC");
    intentFilter.addAction("REQUEST_RESULT");
    intentFilter.addAction("com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC");
    intentFilter.addAction("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC");

    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unexecutedReceiver, intentFilter);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // A stored item is saved by id and reloaded in onActivityCreated. An unsaved one is serialized
    // without its grade, which onActivityCreated or onResume restores.
    if (tourItem != null) {
      if (tourItem.getId() != null) {
        outState.putLong("TOUR_ITEM_ACTIVITY_ID", tourItem.getId());
      } else {

        tourItem.setGrade(null);
        gradeStripped = true;
        outState.putSerializable("TOUR_ITEM_ACTIVITY", tourItem);
      }
    }
  }

  /**
   * Hook for status "4"; by default it shows the same register-more layout as status "3".
   */
  protected void onRegisterMoreMode() {
    showRegisterMoreUi();
  }

  /**
   * Runs the checks in order: customer status, then checkPermission, then the class-specific
   * distribution and broker checks. The document screen opens only after the presence flow calls
   * proceed.
   */
  protected void canStartDrataNoFlow() {
    if (!AppUtils.checkStatus(getActivity(), getCustomer().getPlace(), null)) {
      return;
    }

    if(!checkPermission()){
      return;
    }

    if (canStartDrataNo()) {
      PresenceDurations.startTourPresenceFlowNoSchedule(getActivity(), getCustomer(), new BaseDeliveryFragment() {
        @Override
        public void proceed() {
          startDrataNoActivity();
        }
      });
    }

  }

  /**
   * Overridable gate; by default it allows orders when the tour status sort key permits them.
   */
  protected boolean checkPermission(){
    if (!UiHelper.checkOrderAllowed(getActivity(), tourStatus.getSortKey())) {
      return false;
    }
    return true;
  }

  private void startDrataNoActivity() {
    // The document activity receives the customer, the route, the tour item id and a flag marking
    // it as started from the tour.
    Intent intent=new Intent(getActivity(), getDrataNoClass());
    intent.putExtra("CUSTOMER_DATA", getCustomer().getPlace());

    intent.putExtra("CUSTOMER_ADDRESS_DATA", getCustomer().getRoute());
    intent.putExtra("TOUR_ITEM_ACTIVITY_ID", tourItem.getId());
    intent.putExtra("IS_FROM_TOUR", true);

    startActivity(intent);

  }

  /**
   * Maps the title code to a layout: "1" shows the register layout, "2" the unexecuted layout, "4"
   * and "3" the two register-more hooks. A null or other code leaves the screen and actionMode
   * unchanged.
   */
  protected void updateUiForStatus() {
    if (tourItem.getTitle() != null) {

      if (tourItem.getTitle().equalsIgnoreCase("1")) {
        showRegisterUi();
      } else if (tourItem.getTitle().equalsIgnoreCase("2")) {
        showUnexecutedUi();
      } else if (tourItem.getTitle().equalsIgnoreCase("4")) {
        onRegisterMoreMode();
      } else if (tourItem.getTitle().equalsIgnoreCase("3")) {
        onRegisterMoreStatus();
      }
    }
  }

    protected void onRegisterMoreStatus() {
        showRegisterMoreUi();
    }
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.userVisible = isVisibleToUser;
  }

  /**
   * Computes the status with documents taking priority over reasons. With at least one document
   * row it is "4", with a stored booking "2", otherwise "1". A failed booking lookup counts as no
   * booking. This method never produces "3".
   */
  protected void updateTourItemStatus() {
    boolean bookingByHand;
    try {
      bookingByHand = !dataService.findBookings(dataService.getCurrentTourId(), getCustomer().getPlace().getId(),
          tourItem.getPlace().getId()).isEmpty();
    } catch (BusinessException e) {
      bookingByHand = false;
    }
    String status;
    if (!adapter.isEmpty()) {
      status = "4";
    } else if (bookingByHand) {
      status = "2";
    } else {
      status = "1";
    }
    tourItem.setTitle(status);
  }

  /**
   * Resets the title to "1", which updateUiForStatus renders with the register layout.
   */
  protected void markUnexecuted() {
    tourItem.setTitle("1");
  }

    /**
     * A lookup failure, or no stored booking, keeps the previous selection and remark; only the
     * options list is always replaced.
     */
    private void loadReasonData() {
        reasonOptions = loadReasons();
        try {
            Long currentUserId = dataService.getCurrentTourId();
            List<Booking> bookings = dataService.findBookings(currentUserId, getCustomer().getPlace().getId(),
                    tourItem.getPlace().getId());
            if (!bookings.isEmpty()) {
                Booking booking = bookings.get(0);
                selectedReason=booking.getApprover();
                remark = booking.getRemark();
            }
        } catch (BusinessException e) {

        }

    }
    /**
     * Only the first booking found is used. No booking means no dialog, and a lookup failure shows
     * an error.
     */
    protected void editUnexecutedReason() {

        try {
            Long currentUserId = dataService.getCurrentTourId();
            List<Booking> bookings = dataService.findBookings(currentUserId, getCustomer().getPlace().getId(), tourItem.getPlace().getId());
            if (!bookings.isEmpty()) {
                Booking reason = bookings.get(0);
                showUnexecutedReasonDialog(reason);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.tour_register_action_error, e);
        }

    }

    /**
     * Renders only when a booking exists; otherwise the views and actionMode stay as they were. It
     * shows the first booking's reason text, shows the remark section only for a non-empty remark,
     * colors the status view by final phase, and hides the document list.
     */
    protected void showUnexecutedUi() {
        List<Booking> reasons;
        try {
            Long currentUserId = dataService.getCurrentTourId();
            reasons = dataService.findBookings(currentUserId, getCustomer().getPlace().getId(),
                    tourItem.getPlace().getId());
        } catch (BusinessException e) {
            reasons = new ArrayList<>();
        }
        if (!reasons.isEmpty()) {
            actionMode = ActionMode.ON_ADD_UN_EXECUTED;
            showEditGuide();
            reasonTextView.setText(reasons.get(0).getApprover().getText());
            if (reasons.get(0).getRemark() != null && !reasons.get(0).getRemark().isEmpty()) {
                reasonContainer.setVisibility(View.VISIBLE);
                reasonLabel.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(reasons.get(0).getRemark());
            } else {
                reasonContainer.setVisibility(View.GONE);
                reasonLabel.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
            }

            UiHelper.setStatusBackgroundColor(reasons.get(0).getFinalPhase(), statusView);
            unexecutedContainer.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            itemList.setVisibility(View.GONE);
            // In this mode the add button shows an edit icon and the other button a delete icon,
            // matching the actions onClick runs for ON_ADD_UN_EXECUTED.
            addDrataNoButton.setImageDrawable(
                    AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_edit));
            addDrataNoButton.setBackgroundTintList(AppCompatResources.getColorStateList(
                    this.getContext(), R.color.color_edit));
            addUnexecutedButton.setImageDrawable(
                    AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_delete));
            addUnexecutedButton.setBackgroundTintList(AppCompatResources.getColorStateList(
                    this.getContext(), R.color.color_delete));
            // For final phases "2" and "5" the second button is hidden; other phases keep it
            // visible.
            String phaseCode = reasons.get(0).getFinalPhase().getSortKey();
            if (phaseCode .equals("2")
                    || phaseCode .equals("5")) {
                addUnexecutedButton.setVisibility(View.GONE);
            } else {
                addUnexecutedButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Shows the empty reason container and both buttons, hides the result views and the list, and
     * then offers the add guide if the user has clicked before.
     */
    protected void showRegisterUi() {

        actionMode = ActionMode.ON_REGISTER;
        addDrataNoButton.setImageDrawable(
                AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_register_more));
        addDrataNoButton.setBackgroundTintList(AppCompatResources.getColorStateList(
                this.getContext(), R.color.color_secondary));
        addUnexecutedButton.setVisibility(View.VISIBLE);

        addUnexecutedButton.setBackgroundTintList(AppCompatResources.getColorStateList(
                this.getContext(), R.color.color_3));
        addUnexecutedButton.setImageDrawable(
                AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_add));

        unexecutedContainer.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        itemList.setVisibility(View.GONE);

        showAddGuide();
    }

    protected void removeUnexecutedReason(Booking reason) {
        try {
            // Deletes the booking by its owner's id; saveUnexecutedReason sets that owner to
            // tourItem. On success the screen returns to the register layout and the dialog state
            // is cleared. On failure an error dialog is shown and no field or view changes.
            dataService.deleteBooking(reason.getOwner().getId());
            markUnexecuted();
            reasonTextView.setText(null);
            commentText.setText(null);
            resultLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            updateUiForStatus();
            TourRules.startTourIfNeeded(getActivity());
            selectedReason=null;
            remark=null;
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.tour_register_action_error, e);
        }
    }

    /**
     * A null reason only shows a "select a reason" error. Otherwise the first stored booking is
     * updated, or a new one is created with tourItem as owner. After a successful write the title
     * becomes "2", the tour is started if needed, the screen is redrawn, and the booking is sent
     * if requested.
     */
    private void saveUnexecutedReason(ProductRef reason, final LocationRecord locationRecord) {

        if (reason == null)
            UiHelper.showErrorDialog(getActivity(), R.string.tour_register_action_error,
                    R.string.please_select_reason);
        else {
            try {
                Long currentUserId = dataService.getCurrentTourId();
                List<Booking> reasons = dataService.findBookings(currentUserId, getCustomer().getPlace().getId(),
                        tourItem.getPlace().getId());
                if (!reasons.isEmpty()) {
                    Booking uniqueReason = reasons.get(0);
                    uniqueReason.setApprover(reason);

                    // Each edit clears the fallback phase and overwrites the remark, even with
                    // null.
                    uniqueReason.setFallbackPhase(null);
                    uniqueReason.setRemark(remark);

                    // The location and the issue time are stamped together, and only when a
                    // location record was obtained.
                    if(locationRecord!=null){

                        uniqueReason.setClassification(locationRecord);
                        uniqueReason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                    }

                    try {
                        dataService.updateBooking(uniqueReason);
                        tourItem.setTitle("2");
                        TourRules.startTourIfNeeded(getActivity());
                        updateUiForStatus();

                        if (sendRequested)
                            sendUnexecutedReason(uniqueReason);
                    } catch (BusinessException e) {
                        UiHelper.showSimpleMessageDialog(getActivity(), R.string.tour_register_action_error, e.getUserMessage(getActivity()));
                    }
                } else {
                    Booking uniqueReason = new Booking();
                    uniqueReason.setOwner(tourItem);
                    uniqueReason.setApprover(reason);
                    uniqueReason.setReviewer(null);
                    uniqueReason.setSource(null);
                    uniqueReason.setRoute(null);
                    uniqueReason.setRemark(remark);
                    // A new booking's final phase is looked up by this key with "1" as the second
                    // argument; showUnexecutedReasonDialog later branches on that phase's sort
                    // key.
                    uniqueReason.setFinalPhase(settings.findAddress("SENDING_UNEXECUTED_REASON_TYPE", "1"));

                    if(locationRecord!=null) {

                        uniqueReason.setClassification(locationRecord);
                        uniqueReason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                    }
                    try {
                        dataService.saveBooking(uniqueReason);
                        tourItem.setTitle("2");
                        TourRules.startTourIfNeeded(getActivity());
                        updateUiForStatus();

                        if (sendRequested)
                            sendUnexecutedReason(uniqueReason);
                    } catch (BusinessException e) {
                        UiHelper.showSimpleMessageDialog(getActivity(), R.string.tour_register_action_error, e.getUserMessage(getActivity()));
                    }

                }
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(getActivity(), R.string.tour_register_action_error, e);
            }

        }
    }
    /**
     * The save chain runs startGpsSaveFlow, then the presence flow with the selected reason, then
     * saveWithLocation, then LocationHelper, then drataNoCallback, and finally
     * saveUnexecutedReason. The fetcher is built before the presence flow starts, so the one built
     * here is the one used.
     */
    private void startGpsSaveFlow() {
        final LocationFetcher locationFetcher = LocationPolicyFactory.create(getActivity(), tourItem.getPlace());
        PresenceDurations.startTourPresenceFlow(getActivity(), getCustomer(), selectedReason, new BaseDeliveryFragment() {
            @Override
            public void proceed() {
                TourItemBaseFragment.this.saveWithLocation(locationFetcher);
            }
        });
    }

    /**
     * Set only by the render methods; onClick ignores clicks while it is null.
     */
    protected enum ActionMode {
        ON_REGISTER,
        ON_REGISTER_MORE,
        ON_ADD_UN_EXECUTED
    }
}
