/*
 * Builds the action menu for one customer survey document in a tour and carries out the chosen
 * action: emptying or deleting the survey, sending it with an optional GPS fix, and adding,
 * editing, saving, sending or deleting the unexecuted reason booking tied to it. buildActions
 * stores the survey that every later action works on, so it must run before onActionSelected.
 * Reason edits go from the dialog listeners into note, selectedOption and the two pending flags,
 * then through resumePendingSubmit, the presence flow and a location request into
 * saveUnexecutedReason. Status and phase codes are compared as sort-key strings.
 */
package app.documents.ui;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.ProductRef;
import app.model2.Party;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.model2.Settings2;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;

import app.location.policy.LocationCallback;
import app.location.policy.SurveyLocationPolicy;

import app.location2.ChangeListener;
import app.location2.LocationHelper;

import app.sales.ServiceLocator;

import app.service.DocumentRepository;
import app.service.DocumentService2;
import app.service.StockService;

import app.tour.TourRules;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import app.util.DateTimeUtils;

import presence.PresenceDurations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.common.gps.LocationModel;
import com.sg.norsalor.ui.tour.touritem.TourDialogs;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemDrataNoAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TourSurveyPresenter {
    private StockService lookupService;
    private DocumentService2 garlaToService;
    private DocumentRepository instanceService;
    private Activity activity;
    private ServiceOrder tourContext;
    private Assignment2 customer;
    private List<ProductRef> surveyOptions;
    private String note;
    private ProductRef selectedOption;
    /**
     * Set when the note or the chosen option changes in the reason dialog, and cleared once a save
     * succeeds; while it is set, resumePendingSubmit saves the reason before doing anything else.
     */
    private boolean submitPending;
    /**
     * Set by the dialog button from createSubmitListener and cleared by the one from
     * createRetryListener. After a save it decides whether the booking is sent to the server or
     * only marked with status "1" locally; sendUnexecutedReason also clears it.
     */
    private boolean resubmitPending;
    /**
     * Survey last passed to buildActions; every action method reads it, so it stays null until
     * buildActions has run.
     */
    private Reminder surveyInstance;
    /**
     * Receives the location found through sendSurveyWithLocation and saves the reason for the
     * current survey with it.
     */
    private ChangeListener submitListener = new ChangeListener() {
        @Override
        public void onChange(LocationRecord locationData) {
            saveUnexecutedReason(surveyInstance.getId(), locationData);
        }
    };
    /**
     * Adapter that gets reloadPrices after reason changes; finishSurvey may cast it to
     * TourItemDrataNoAdapter.
     */
    DocumentItemAdapter host;

    public TourSurveyPresenter(Activity activity, ServiceOrder tourContext, Assignment2 customer,DocumentItemAdapter host) {
        lookupService = ServiceLocator.getStockService();
        instanceService = ServiceLocator.getDocumentRepository();
        garlaToService = ServiceLocator.getDocumentService();
        this.activity = activity;
        this.tourContext = tourContext;
        this.customer = customer;
        // Both flags start false, so resumePendingSubmit does nothing until the reason dialog
        // records an edit or a button press.
        resubmitPending = submitPending = false;
        this.host=host;
    }


    /**
     * Picks the dialog title and handler from the reason's final phase code. "2", "4" and "5" get
     * the discard title, and any other code keeps the unexecuted title. Every code except "1" ends
     * in a server delete request through requestDeleteReason.
     */
    private void showReasonDialog(Booking reason) {
        String code = reason.getFinalPhase().getSortKey();
        // code "1": the reason has not been sent yet, so it is removed locally
        if (code.equalsIgnoreCase("1"))
            TourDialogs.showConfirmDialog(activity, R.string.deleteUnexecutedReasonDialogTitle, null,
                    createCancelReasonListener(reason));
        else if (code.equalsIgnoreCase("2") || code.equalsIgnoreCase("5") || code.equalsIgnoreCase("4"))
            TourDialogs.showConfirmDialog(activity, R.string.deleteReasonDiscardDialogTitle, null,
                    createDeleteReasonListener(reason));
        else
            TourDialogs.showConfirmDialog(activity, R.string.deleteUnexecutedReasonDialogTitle, null,
                    createDeleteReasonListener(reason));
    }

    private DialogInterface.OnClickListener createDeleteReasonListener(final Booking reason) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestDeleteReason(reason);
                TourRules.startTourIfNeeded(activity);
            }
        };
    }

    private DialogInterface.OnClickListener createCancelReasonListener(final Booking reason) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If the local removal throws, the price reload and the tour check are both
                // skipped and the error is shown instead.
                try {
                    markReasonCancelled(reason);
                    host.reloadPrices();
                    TourRules.startTourIfNeeded(activity);
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity, R.string.titleError, e);
                }
            }
        };
    }

    /**
     * Attaches a location only on the first send: a survey that already has a sent date, or a
     * device without GPS, is submitted straight away without a new fix.
     */
    private void sendSurvey() {
        final LocationFetcher locationFetcher = new SurveyLocationPolicy(activity);
        if (surveyInstance.getSentDate() != null)
            submitSurvey();
        else if (!locationFetcher.isGpsAvailable())
            submitSurvey();
        else
            locationFetcher.requestLocation(new LocationCallback() {

                public void onLocationChanged(LocationModel locationModel) {
                    // No fix while GPS is on stops the send with an error; no fix with GPS off
                    // falls through and submits without a location.
                    if (locationModel.getLocation() == null && locationFetcher.isGpsAvailable())
                        UiHelper.showErrorDialog(activity, R.string.titleSendGarlaTo,
                                R.string.msgLocationSettingsGPSTurnedOn);
                    else {
                        if (locationModel.getLocation() != null) {
                            LocationRecord loc = LocationFetcher.buildLocationData(locationModel.getLocation());
                            surveyInstance.setLocation(loc);
                            surveyInstance.setSentDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                            // The location and sent date are stored before submitting; if storing
                            // fails, the method returns and no submit request is made.
                            try {
                                instanceService.updateDocumentDetails(surveyInstance);
                            } catch (BusinessException e) {
                                UiHelper.showExceptionDialog(activity, R.string.titleError, e);
                                return;
                            }
                        }
                        submitSurvey();
                    }
                }
            }, true);
    }

    private View.OnClickListener createRetryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears resubmitPending, so a pending edit is only saved locally with reason
                // status "1", and without an edit nothing is sent.
                resubmitPending = false;
                resumePendingSubmit();
            }
        };
    }

    private View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets resubmitPending, so a pending edit is saved and then sent, or, with no
                // edit, the stored booking is sent unchanged.
                resubmitPending = true;
                resumePendingSubmit();
            }
        };
    }

    /**
     * Returns the status sort key of the document header found for the tour context's customer id;
     * isSurveyAllowed hands it to UiHelper.checkInvoiceAllowed.
     */
    private String getStatus(Long instanceId) throws BusinessException {
        Party instance = garlaToService.findDocumentHeader(tourContext.getCustomer().getId(), false, false);
        return instance.getStatus().getSortKey();
    }

    private TextWatcher createNoteWatcher() {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each text change replaces the note with the whole field text and marks the
                // reason as edited.
                note = s.toString();
                submitPending=true;
            }
        };
    }

    private AdapterView.OnItemSelectedListener createOptionSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            // Compares option ids, not objects. Example: options with ids 10 and 20 and stored
            // option 10. Picking position 1 gives id 20, so option 20 is stored and the edit
            // flagged. Picking position 0 again changes nothing.
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // With no stored option, the first reported position becomes the selection and
                // counts as an edit; the id check below then matches and does nothing more.
                if (selectedOption == null) {
                    selectedOption = surveyOptions.get(position);
                    submitPending=true;
                }
                if (selectedOption.getId().longValue() != (surveyOptions.get(position)).getId().longValue()) {
                    selectedOption = surveyOptions.get(position);
                    submitPending=true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Options are listed for the customer's status entry; on a lookup error the error is shown and
     * the empty list is returned, so the caller still gets a usable list.
     */
    private List<ProductRef> loadOptions() {
        List<ProductRef> options=new ArrayList<ProductRef>();
        try {
            options=garlaToService.listProductRefsByAddress(customer.getStatus());
        }
        catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.titleError, e);
        }
        return  options;
    }

    /**
     * Only a survey with status "3" can count as submitted, and it does when its reason booking's
     * final phase is "2" or "5". A missing booking gives false; so does a lookup error, which is
     * also shown.
     */
    private boolean isReasonSubmitted() {
        if (surveyInstance.getStatus().getSortKey().equalsIgnoreCase(String.valueOf(3))) {
            try {
                Long userId = garlaToService.getCurrentTourId();
                Booking reason = garlaToService.findTourItem(userId, tourContext.getPlace().getId(),
                        customer.getStatus().getId(), surveyInstance);
                if (reason != null) {
                    String code = reason.getFinalPhase().getSortKey();
                    if (code.equals("2") || code.equals("5"))
                        return true;
                }
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(activity, R.string.titleCustomerSurveys, e);
            }
        }
        return false;
    }

    /**
     * Runs at the end of the presence flow. It hides the progress dialog when the activity is a
     * TourItemOperationActivity, then asks LocationHelper for a location for submitListener,
     * passing the route's stored location from currentLocation.
     */
    private void sendSurveyWithLocation(final LocationFetcher locationFetcher) {
        if (activity instanceof TourItemOperationActivity)
            ((TourItemOperationActivity) activity).hideProgressDialog();
        LocationHelper.handleLocationRequest(submitListener, activity, selectedOption,locationFetcher, this.currentLocation(), null);
    }

    private DialogInterface.OnClickListener createDismissListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };
    }

    private DialogInterface.OnClickListener createDeleteSurveyListener(final Reminder survey) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A survey with status "0" is deleted through a server request carrying its local
                // id and server key; any other status is finished locally by finishSurvey. The
                // tour check runs in both cases.
                if(survey.getStatus().getSortKey().equalsIgnoreCase(String.valueOf(0))){
                    Intent data = new Intent();
                    data.putExtra("csInstanceId",
                            survey.getId());
                    data.putExtra("csInstanceSrvPk",
                            survey.getSrvPk());
                    data.putExtra("SUPPRESS_WARNINGS", true);
                    data.putExtra("SHOW_PROGRESS_DIALOG", true);
                    data.putExtra("SHOW_CONFIRM_DIALOG",true);
                    RestServiceController.getInstance().sendRequest(activity,"DELETE_CUSTOMER_SURVEY_INSTANCE",data,null);
                }else{
                    finishSurvey();
                }
                TourRules.startTourIfNeeded(activity);
            }
        };
    }

    /**
     * Resets the option and note when no reason is stored. A lookup error also resets both and
     * shows the error.
     */
    private void loadSelectedOption(Long surveyInstanceId) {
        // Options are reloaded on every call, before the stored reason is read.
        surveyOptions = loadOptions();
        try {
            Long userId = garlaToService.getCurrentTourId();
            Booking reason = this.garlaToService.findTourItem(userId, tourContext.getPlace().getId(),
                    customer.getStatus().getId(), surveyInstance);
            if (reason != null) {
                // An existing reason seeds the dialog with its option and remark, so reopening
                // shows what was last saved.
                selectedOption = reason.getApprover();
                note = reason.getRemark();
            } else {
                selectedOption = null;
                note = null;
            }
        } catch (BusinessException e) {
            selectedOption = null;
            note = null;
            UiHelper.showExceptionDialog(activity, R.string.titleError, e);
        }
    }

    /**
     * The survey is sent only from the callback, after PresenceDurations finishes its flow; the
     * fetcher is created here and captured by the callback.
     */
    private void startTourPresence() {
        final LocationFetcher locationFetcher = new SurveyLocationPolicy(activity);
        PresenceDurations.startTourPresenceFlow(activity, tourContext, selectedOption,
                () -> sendSurveyWithLocation(locationFetcher));
    }

    /**
     * Saves the reason with the current selectedOption and note. It updates the booking found for
     * this tour, place, customer status and survey, or creates one when none exists. Either way
     * the survey moves to status "3" and the booking is re-read. The booking is then sent when
     * resubmitPending is set, or else marked "1" locally, and submitPending is cleared.
     */
    private void saveUnexecutedReason(Long instanceId, LocationRecord locationData) {
        // A reason needs an option; without one nothing is saved and both flags keep their values.
        if (selectedOption == null) {
            UiHelper.showErrorDialog(activity, R.string.titleError,
                    R.string.msgSelectedOptionIsNull);
            return;
        }
        try {
            Long userId = garlaToService.getCurrentTourId();
            Booking reason = garlaToService.findTourItem(userId, tourContext.getPlace().getId(),
                    customer.getStatus().getId(), surveyInstance);
            if (reason != null) {
                reason.setApprover(selectedOption);
                reason.setFallbackPhase(null);
                reason.setRemark(note);
                // Classification and issue date change only when a location was received; a null
                // location keeps the old values.
                if (locationData != null) {
                    reason.setClassification(locationData);
                    reason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                }
                try {
                    garlaToService.saveBooking(reason);
                    NamedEntry status = lookupService.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(3));
                    instanceService.moveItem(instanceId, status.getId());
                    TourRules.startTourIfNeeded(activity);
                    // The re-read returns the booking as stored, and that booking is the one sent
                    // or given a status change.
                    Booking booking = garlaToService.findTourItem(userId, tourContext.getPlace()
                            .getId(), customer.getStatus().getId(), surveyInstance);
                    if (resubmitPending)
                        sendUnexecutedReason(booking);
                    else
                        ServiceLocator.getDocumentService().updateTourItemStatus(booking.getId(), "1");
                    submitPending = false;
                } catch (BusinessException e) {
                    UiHelper.showSimpleMessageDialog(activity, R.string.titleError, e.getMessage(activity));
                }
                // Prices reload even when the save failed, and the return skips the create path
                // below.
                this.host.reloadPrices();
                return;
            }
            // No reason exists yet, so a new booking is built: owned by the customer, tied to the
            // survey document read by id, with final phase "1" from the
            // SENDING_UNEXECUTED_REASON_TYPE lookup.
            reason = new Booking();
            reason.setOwner(customer);
            reason.setApprover(selectedOption);
            reason.setFallbackPhase(null);
            Reminder instance = instanceService.findDocumentById(instanceId);
            reason.setMedium(instance);
            reason.setRoute(null);
            reason.setRemark(note);
            reason.setFinalPhase(lookupService.findAddress("SENDING_UNEXECUTED_REASON_TYPE", "1"));
            reason.setReviewer(null);
            if (locationData != null) {
                reason.setClassification(locationData);
                reason.setIssueDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
            }
            try {
                garlaToService.saveBooking(reason);
                NamedEntry status = lookupService.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(3));
                instanceService.moveItem(instanceId, status.getId());
                Booking book = garlaToService.findTourItem(userId, tourContext.getPlace().getId(),
                        customer.getStatus().getId(), surveyInstance);
                TourRules.startTourIfNeeded(activity);
                if (resubmitPending)
                    sendUnexecutedReason(book);
                else
                    ServiceLocator.getDocumentService().updateTourItemStatus(book.getId(), "1");
                submitPending = false;
            } catch (BusinessException e) {
                UiHelper.showSimpleMessageDialog(activity, R.string.titleError, e.getMessage(activity));
            }
            this.host.reloadPrices();
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.titleError, e);
        }
    }

    /**
     * Removes only the first action of the given type. The loop must stop right after removing,
     * because removing from the list outside the iterator makes a later next call fail on lists
     * such as ArrayList.
     */
    private void removeActionOfType(List<ActionItem> items, ActionType type) {
        Iterator<ActionItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ActionItem action = iterator.next();
            if (action.getType() == type) {
                items.remove(action);
                break;
            }
        }
    }

    /**
     * Submits the survey by its local id, flagged as not coming from the tour processor, then runs
     * the tour check.
     */
    private void submitSurvey() {
        Intent data = new Intent();
        data.putExtra("csInstanceId",surveyInstance.getId());
        data.putExtra("SURVEY_IS_FROM_TOUR_PROCESSOR", false);
        data.putExtra("SUPPRESS_WARNINGS", true);
        data.putExtra("SHOW_PROGRESS_DIALOG", true);
        data.putExtra("SHOW_CONFIRM_DIALOG",true);
        RestServiceController.getInstance().sendRequest(activity,"ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCE_DATA",data,null);
        TourRules.startTourIfNeeded(activity);
    }

    /**
     * A null booking, for example when the re-read in saveUnexecutedReason finds nothing, is
     * reported as a missing option and nothing is sent.
     */
    private void sendUnexecutedReason(Booking booking) {
        if (booking == null) {
            UiHelper.showErrorDialog(activity, R.string.titleError,
                    R.string.msgSelectedOptionIsNull);
            return;
        }
        Intent data=new Intent();
        data.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", booking);
        data.putExtra("SHOW_PROGRESS_DIALOG",true);
        data.putExtra("SHOW_CONFIRM_DIALOG",true);
        RestServiceController.getInstance().sendRequest(activity,"SEND_UNEXECUTED_REASON_DATA", data, null);
        // Cleared once the request is handed off, so a later save only marks the reason locally
        // unless the submit button is pressed again.
        resubmitPending = false;
    }

    /**
     * Returns the settings location of the tour context's route, or null when there is no route.
     */
    LocationRecord currentLocation() {
        Settings2 device = tourContext.getRoute();
        if (device == null)
            return null;
        return device.getSettings();
    }

    /**
     * Runs the chosen action on the survey stored by buildActions. DETAIL, which buildActions
     * adds, has no case here and would throw UnsupportedOperationException.
     */
    public void onActionSelected(ActionType type, Reminder instance) {
        switch (type) {
            case EMPTY_DATA_CS_INSTANCE:
                showEmptyDataDialog();
                break;
            case SEND_CS_INSTANCE:
                sendSurvey();
                break;
            case EDIT_UNEXECUTED_REASON:
                openEditReason();
                break;
            case DELETE_UNEXECUTED_REASON:
                deleteReason();
                break;
            case ADD_UNEXECUTED_REASON:
                // For customers of type "5", a reason may be added only when
                // AppUtils.checkAndShowError returns true; otherwise nothing happens.
                if ("5".equals(tourContext.getPlace().getCustomerType().getSortKey())) {
                    if (!AppUtils.checkAndShowError(activity))
                        return;
                }
                startAddReason();
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return;
    }

    /**
     * Adding uses the same dialog as editing; with no stored booking, loadSelectedOption leaves
     * the option and note empty.
     */
    private void startAddReason() {
        openEditReason();
    }

    private void finishSurvey() {
        try {
            // Submitted surveys, or a host that is a PriceRefreshAdapter, are cancelled locally
            // and set to status "4". Any other host is cast to TourItemDrataNoAdapter.
            if (surveyInstance.isSubmitted() || (host instanceof PriceRefreshAdapter)) {
                // After the cancel, the status "4" entry is looked up and the whole document is
                // updated, which also clears its stored location.
                instanceService.cancelDocument(surveyInstance.getId());
                NamedEntry status = lookupService.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(4));
                surveyInstance.setStatus(status);
                surveyInstance.setLocation(null);
                instanceService.updateDocument(surveyInstance);
                host.reloadPrices();
            } else {
                ((TourItemDrataNoAdapter) host).sendPendingOrders();
                // A posted customer or a locked document keeps the order and refreshes the tour
                // item, which needs the activity to be a TourItemOperationActivity; otherwise the
                // order is removed from the adapter.
                boolean isLocked = instanceService.isLocked(surveyInstance.getId());
                if (instanceService.isPosted(customer.getId()) || isLocked)
                    ((TourItemOperationActivity) activity).refreshTourItem();
                else
                    ((TourItemDrataNoAdapter) host).removeOrder(surveyInstance.getId());
                return;
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.titleCustomerSurveys, e.getMessage(activity));
        }
    }

    /**
     * Looks up the survey's reason booking and opens the delete confirmation for it; if no booking
     * is found, nothing is shown.
     */
    private void loadAndEditReason(Long instanceId) {
        try {
            Long userId = garlaToService.getCurrentTourId();
            Booking reason = garlaToService.findTourItem(userId, tourContext.getPlace().getId(), customer.getStatus().getId(), surveyInstance);
            if (reason != null)
                showReasonDialog(reason);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.titleError, e);
        }
    }

    /**
     * Cancels only locally: deletes the booking for this customer and document and moves the
     * document to status "4". Errors go to the caller, which then skips the price reload.
     */
    private void markReasonCancelled(Booking reason) throws BusinessException {
        garlaToService.removeBooking(customer.getId(), reason.getMedium().getId());
        NamedEntry status = lookupService.findAddress("CUSTOMER_SURVEY_STATUS_TYPE", String.valueOf(4));
        instanceService.moveItem(reason.getMedium().getId(), status.getId());
    }

    private void requestDeleteReason(Booking reason) {
        Intent data=new Intent();
        data.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", reason);
        data.putExtra("SHOW_PROGRESS_DIALOG",true);
        data.putExtra("SHOW_CONFIRM_DIALOG",true);
        RestServiceController.getInstance().sendRequest(activity,"DELETE_UNEXECUTED_REASON_DATA",data,null);
    }

    /**
     * Gated by isSurveyAllowed; hasBooking is checked first, so the confirmation appears only when
     * a reason exists.
     */
    private void deleteReason() {
        try {
            if (!isSurveyAllowed(activity, surveyInstance.getId()))
                return;
            Long userId = garlaToService.getCurrentTourId();
            boolean hasReason = garlaToService.hasBooking(userId, tourContext.getPlace().getId(), customer.getStatus().getId(), surveyInstance);
            if(hasReason){
                loadAndEditReason(surveyInstance.getId());
            }

        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.titleCustomerSurveys, e);
        }
    }

    /**
     * Loads the options and the stored reason first, because the dialog takes selectedOption and
     * note as its starting values; new listeners are created each time it opens.
     */
    private void openEditReason() {
        try {
            if (!isSurveyAllowed(activity, surveyInstance.getId()))
                return;
            loadSelectedOption(surveyInstance.getId());
            TourDialogs.showPartnerOnlyDialog(activity, R.string.orderSurvey, surveyOptions, selectedOption, createOptionSelectedListener(), note, createNoteWatcher(), createRetryListener(), createSubmitListener());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.titleError, e);
        }
    }

    private void showEmptyDataDialog() {
        try {
            if (!isSurveyAllowed(activity, surveyInstance.getId()))
                return;
            Reminder instance = surveyInstance;
            boolean posted;
            try {
                // A fresh read decides the message: status "0" asks for deletion and anything else
                // for emptying. If the read fails, the cached survey and the empty message are
                // used.
                instance = instanceService.findDocumentById(surveyInstance.getId());
                posted = instance.getStatus().getSortKey().equalsIgnoreCase(String.valueOf(0));
            } catch (BusinessException e) {
                posted = false;
            }
            int messageResId = posted ? R.string.msgDeleteAskedGarlaTo
                    : R.string.msgEmptyGarlaTo;
            UiHelper.showOptionalDialog(activity, R.string.actionEmptyDataCsInstance, messageResId, R.string.yes,
                    createDeleteSurveyListener(instance), R.string.no, createDismissListener());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.titleCustomerSurveys, e);
        }
    }

    /**
     * getStatus resolves the header status and UiHelper.checkInvoiceAllowed decides; a lookup
     * failure propagates to the caller's error dialog.
     */
    private boolean isSurveyAllowed(Activity ctx, Long docId) throws BusinessException{
       return UiHelper.checkInvoiceAllowed(ctx, getStatus(docId));
    }

    // Either saves the edited reason or re-sends the already saved one
    private void resumePendingSubmit() {
        // A pending edit takes precedence: it goes through the presence flow and the location
        // request to saveUnexecutedReason, which sends the booking itself when resubmitPending is
        // set.
        if (submitPending)
            startTourPresence();
        else if (resubmitPending)
            try {
                // With no edit, the stored booking is re-read and sent; sendUnexecutedReason
                // reports it if none is found.
                Long userId = garlaToService.getCurrentTourId();
                Booking booking = garlaToService.findTourItem(userId, tourContext.getPlace()
                        .getId(), customer.getStatus().getId(), surveyInstance);
                sendUnexecutedReason(booking);
                submitPending = false;
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(activity, R.string.titleError, e);
            }
    }

    /**
     * Stores the survey for later actions, then picks actions from its status. DETAIL is added
     * first and removed in the reason states. Example: status "3", canEdit true and booking phase
     * "2" skip edit, add delete and remove DETAIL, leaving only delete.
     */
    public List<ActionItem> buildActions(@NonNull Reminder survey) {
        List<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(ActionType.DETAIL, R.string.confirm_treatment_btn, R.drawable.ic_document_detail, R.color.ic_action_view));
        this.surveyInstance = survey;
        // A non-numeric sort key throws NumberFormatException here; numbers without a case fall to
        // default and keep only DETAIL.
        int status = Integer.valueOf(surveyInstance.getStatus().getSortKey());
        boolean canEdit = TourRules.canEdit(surveyInstance, tourContext);
        switch (status) {
            case 0:
                if (canEdit)
                    actions.add(new ActionItem(ActionType.EMPTY_DATA_CS_INSTANCE,
                            R.string.actionEmptyDataCsInstance, R.drawable.ic_action_empty,
                            R.color.ic_action_empty));
                break;
            case 1:
                if (canEdit)
                    actions.add(new ActionItem(ActionType.EMPTY_DATA_CS_INSTANCE,
                            R.string.actionEmptyDataCsInstance, R.drawable.ic_action_empty,
                            R.color.ic_action_empty));
                actions.add(new ActionItem(ActionType.SEND_CS_INSTANCE, R.string.actionSendCsInstance,
                        R.drawable.ic_upload_action, R.color.ic_action_upload));
                break;
            // Status 2 offers emptying whatever canEdit says.
            case 2:
                actions.add(new ActionItem(ActionType.EMPTY_DATA_CS_INSTANCE,
                        R.string.actionEmptyDataCsInstance, R.drawable.ic_action_empty,
                        R.color.ic_action_empty));
                break;
            case 5:
                // selectedOption is whatever the last loadSelectedOption or dialog pick left. When
                // it is set, status 5 shows the reason actions as status 3 does; otherwise it
                // shows the empty and send actions as status 1 does. Both branches break, so
                // nothing falls into case 3.
                if (!(selectedOption == null)) {
                    actions.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON,
                            R.string.editUnexecutedReason, R.drawable.ic_action_edit,
                            R.color.ic_action_edit));
                    if (canEdit)
                        actions.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
                                R.string.deleteUnexecutedReason, R.drawable.ic_action_delete,
                                R.color.ic_action_empty));
                    removeActionOfType(actions, ActionType.DETAIL);
                    break;
                } else {
                    if (canEdit)
                        actions.add(new ActionItem(ActionType.EMPTY_DATA_CS_INSTANCE,
                                R.string.actionEmptyDataCsInstance, R.drawable.ic_action_empty,
                                R.color.ic_action_empty));
                    actions.add(new ActionItem(ActionType.SEND_CS_INSTANCE, R.string.actionSendCsInstance,
                            R.drawable.ic_upload_action, R.color.ic_action_upload));
                    break;
                }
            case 3:
                if (!isReasonSubmitted())
                    actions.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON,
                            R.string.editUnexecutedReason, R.drawable.ic_action_edit,
                            R.color.ic_action_edit));
                if (canEdit)
                    actions.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
                            R.string.deleteUnexecutedReason, R.drawable.ic_action_delete,
                            R.color.ic_action_empty));
                // Reason states drop DETAIL, so only reason actions remain.
                removeActionOfType(actions, ActionType.DETAIL);
                break;
            case 4:
                // Adding a reason is offered only for a submitted survey.
                if (surveyInstance.isSubmitted())
                    actions.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON,
                            R.string.addUnexecutedReason, R.drawable.ic_menu_edit,
                            R.color.ic_menu));
                break;
            case 6:
                // With a stored option, status 6 behaves like status 5. Without one it offers only
                // emptying, never sending.
                if (!(selectedOption == null)) {
                    actions.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON,
                            R.string.editUnexecutedReason, R.drawable.ic_action_edit,
                            R.color.ic_action_edit));
                    if (canEdit)
                        actions.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON,
                                R.string.deleteUnexecutedReason, R.drawable.ic_action_delete,
                                R.color.ic_action_empty));
                    removeActionOfType(actions, ActionType.DETAIL);
                } else if (canEdit)
                    actions.add(new ActionItem(ActionType.EMPTY_DATA_CS_INSTANCE,
                            R.string.actionEmptyDataCsInstance, R.drawable.ic_action_empty,
                            R.color.ic_action_empty));
                break;
            // Status 7 offers the same actions as status 1.
            case 7:
                if (canEdit)
                    actions.add(new ActionItem(ActionType.EMPTY_DATA_CS_INSTANCE,
                            R.string.actionEmptyDataCsInstance, R.drawable.ic_action_empty,
                            R.color.ic_action_empty));
                actions.add(new ActionItem(ActionType.SEND_CS_INSTANCE, R.string.actionSendCsInstance,
                        R.drawable.ic_upload_action, R.color.ic_action_upload));
                break;
            default:
                break;
        }
        return actions;
    }
}
