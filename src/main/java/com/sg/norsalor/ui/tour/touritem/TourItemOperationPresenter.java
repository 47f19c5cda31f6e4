/*
 * Drives the dialog in which a tour item is marked as not executed, together with its reason.
 * setUpView first asks isServiceAllowed whether the customer's status permits this. It then loads
 * the reason choices and any stored reason, and shows the selection dialog with listeners that
 * update this presenter's fields. A press of send or reset goes through continueSend. If the
 * reason or description was edited, the presence flow and a location request run first, and the
 * location callback saves the reason through saveUnexecutedReason, sending it only when send was
 * pressed. Otherwise the stored reason is sent directly through RestServiceController.
 * checkAndShowStatus instead shows the phase of a stored reason and offers retry or delete.
 * Subclasses supply the receipt fields, closing and change notification.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.location2.ChangeListener;
import app.location2.LocationHelper;
import app.location.policy.LocationPolicyFactory;
import app.model2.Settings2;
import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.ProductRef;
import app.model2.ServiceOrder;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.StockService;
import app.sales.ServiceLocator;
import app.tour.TourRules;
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

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class TourItemOperationPresenter {

    protected Activity activity;

    private DocumentService2 unexecutedReasonService = ServiceLocator.getDocumentService();

    private InventoryService sendingService = ServiceLocator.getInventoryService();

    private ServiceOrder tourItem;

    private Assignment2 tourItemOperation;

    /**
     * May arrive null from the constructor. In that case saveUnexecutedReason creates and saves a
     * receipt and keeps it here, so later saves reuse the same one.
     */
    private ProcessRecord sending;

    private List<ProductRef> unexecutedReasons;

    /**
     * Set from the stored reason by loadState, then changed by spinner selection.
     */
    private ProductRef selectedReason;

    private String reasonDescription;

    /**
     * Set by the send button, and cleared by the reset button and after each send request. A save
     * triggered from the location flow therefore sends only when the user pressed send.
     */
    protected boolean sendRequested = false;

    /**
     * Set by any edit of reason or description. It makes continueSend run the location flow, which
     * saves, instead of sending what is already stored.
     */
    private boolean gpsCheckRequired = false;

    protected abstract void fillSending(ProcessRecord sending);

    public TourItemOperationPresenter(Activity activity, ServiceOrder tourItem, Assignment2 tourItemOperation,
                                      ProcessRecord sending) {
        this.activity = activity;
        this.tourItem = tourItem;
        this.tourItemOperation = tourItemOperation;
        this.sending = sending;
    }

    private List<ProductRef> loadReasons() {
        // When the lookup throws, an error dialog is shown and an empty list is returned, so the
        // selection dialog still opens.
        List<ProductRef> tmpReasons = new ArrayList<>();
        try {
            tmpReasons = unexecutedReasonService.listProductRefsByAddress(tourItemOperation.getStatus());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.tour_exception, e);
        }
        return tmpReasons;
    }

    private void sendWithLocation(LocationFetcher locationFetcher) {
        // Hides the host's progress dialog when the host is a TourItemOperationActivity. It then
        // passes gpsListener to LocationHelper, so a received location ends in
        // saveUnexecutedReason.
        if (activity instanceof TourItemOperationActivity) {
            ((TourItemOperationActivity) activity).hideProgressDialog();
        }

        LocationHelper.handleLocationRequest(gpsListener, activity, selectedReason,
                locationFetcher, currentLocation(), null);
    }

    private ProcessRecord createSending() {
        // Builds an unsent receipt for the tour item's place, dated now. fillSending lets the
        // subclass add its own fields before the sent flag and the looked-up values are applied.
        ProcessRecord s = new ProcessRecord();
        s.setUpdateDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
        s.setAnswer(tourItem.getPlace());
        fillSending(s);
        s.setSent(false);
        NamedEntry tp = null;
        Order2 calcDoc = null;
        // If one lookup throws, the lookups after it are skipped and type or calculation stay
        // null, yet the receipt is still returned.
        try {
            tp = typeService.findAddress("RECEIPT_STATUS_TYPE", "3");
            s.setStatus(typeService.findAddress("SENDING_UNEXECUTED_REASON_TYPE"
                    , "1"));
            calcDoc = typeService.getCurrentOrder();
        } catch (BusinessException e) {
            // bypass
        }
        s.setType(tp);
        s.setCalculation(calcDoc);
        s.setPayment(tourItemOperation);
        return s;
    }

    private void showStatusDialog(Long sendingId) {
        try {
            Booking unexecutedReason = findUnexecutedReason();
            if (unexecutedReason != null) {
                String sPhaseKey = unexecutedReason.getFinalPhase().getSortKey();
                // Phase sort keys "1" and "4" offer retry through confirmReason, and "2" and "5"
                // offer delete. Any other key shows the unrecognised-status text with delete. In
                // every branch the cancel button closes the view.
                if (sPhaseKey.equalsIgnoreCase("1")
                        || sPhaseKey.equalsIgnoreCase("4")) {

                    int statusResId = UiHelper.getStatusLabelResId(tourItemOperation.getStatus().getSortKey(), sPhaseKey);
                    TourDialogs.showConfirmDialog(activity, statusResId, createCancelListener(),
                            createRetryListener(unexecutedReason));
                } else if (sPhaseKey.equalsIgnoreCase("2")
                        || sPhaseKey.equalsIgnoreCase("5")) {
                    int statusResId = UiHelper.getStatusLabelResId(tourItemOperation.getStatus().getSortKey(), sPhaseKey);
                    TourDialogs.showConfirmDialog(activity, statusResId, createCancelListener(),
                            createDeleteListener(unexecutedReason));
                } else {
                    TourDialogs.showConfirmDialog(activity, R.string.tour_item_unrecognized_status, createCancelListener(),
                            createDeleteListener(unexecutedReason));
                }
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.tour_exception, e);
        }
    }

    private LocationRecord currentLocation() {
        Settings2 customerAddress = tourItem.getRoute();
        // A missing route gives a null location, which is passed on to LocationHelper as the
        // current location.
        return (customerAddress == null) ? null : customerAddress.getSettings();
    }


    private DialogInterface.OnClickListener createCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeView();
            }
        };
    }

    private DialogInterface.OnClickListener createRetryListener(final Booking unexecutedReason) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    confirmReason(unexecutedReason);
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity, R.string.tour_exception, e);
                }
            }
        };
    }

    private DialogInterface.OnClickListener createDeleteListener(final Booking unexecutedReason) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDelete(unexecutedReason);
            }
        };
    }

    private View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        };
    }

    protected abstract void closeView();

    private View.OnClickListener createResetListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the send flag but still runs continueSend, so pending edits are
                // saved through the location flow without being sent.
                sendRequested = false;
                continueSend();
            }
        };
    }

    private Booking findUnexecutedReason() throws BusinessException {
        // The place, the operation's status and sending must all be non-null here, or reading
        // their ids throws before the service is asked.
        Long tourId = unexecutedReasonService.getCurrentTourId();
        Long customerId = tourItem.getPlace().getId();
        Long statusId = tourItemOperation.getStatus().getId();
        Long sendingId = sending.getId();
        return unexecutedReasonService.findTourItem(tourId, customerId, statusId, sendingId);
    }

    protected abstract void notifyTourItemChanged(Assignment2 tourItemOperation);

    private TextWatcher createDescriptionWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change counts as an edit that needs a fresh save.
                reasonDescription = s.toString();
                gpsCheckRequired = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private AdapterView.OnItemSelectedListener createReasonSelectListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While no reason is chosen, the item is taken and flagged as an edit. After that
                // only a different id counts, so a callback for the reason already chosen, such as
                // one restored by loadState, changes nothing.
                if (selectedReason == null) {
                    selectedReason = unexecutedReasons.get(position);
                    gpsCheckRequired = true;
                }

                if (!selectedReason.getId().equals(unexecutedReasons.get(position).getId())) {
                    selectedReason = unexecutedReasons.get(position);
                    gpsCheckRequired = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    protected void loadState() {
        // Reasons are loaded for the operation's status before the stored reason is looked up, so
        // the dialog gets both the choices and the current choice.
        unexecutedReasons = loadReasons();
        try {
            unexecutedReasonService.getCurrentTourId();

            // Without a receipt there is no stored reason to look up, so the selection and
            // description keep their current values.
            if (sending != null) {
                Booking unexecutedReason = findUnexecutedReason();
                if (unexecutedReason != null) {
                    selectedReason = unexecutedReason.getApprover();
                    reasonDescription = unexecutedReason.getRemark();
                }
            }
        } catch (BusinessException e) {
            // bypass
        }
    }

    /**
     * Although declared down here, it is assigned with the other field initializers before the
     * constructor body runs, so createSending and saveUnexecutedReason can always use it.
     */
    private StockService typeService = ServiceLocator.getStockService();

    protected void requestLocationAndSend() {
        // The location policy is chosen by the operation's status, and sendWithLocation is passed
        // to the presence flow as its callback, capturing that fetcher.
        LocationFetcher locationFetcher = LocationPolicyFactory.create(activity,
                tourItemOperation.getStatus());
        PresenceDurations.startTourPresenceFlow(activity,
                tourItem, selectedReason, () -> sendWithLocation(locationFetcher));
    }

    protected void saveUnexecutedReason(LocationRecord locationRecord) {
        NamedEntry status = null;
        try {
            Long tourId = unexecutedReasonService.getCurrentTourId();
            // Falls back to the ACTIVITY_TYPE entry with code "4" when the operation or its status
            // is missing.
            if (tourItemOperation == null || tourItemOperation.getStatus() == null) {
                status = typeService.findAddress("ACTIVITY_TYPE", "4");
            } else {
                status = tourItemOperation.getStatus();
            }

            // Only the first save creates and stores a receipt. Later saves reuse it, so the
            // reason lookup below matches the same sending id.
            if (sending == null) {
                sending = sendingService.saveCustomerReceipt(createSending(), tourItem.getPlace(), status);
            }
            // The receipt's payment replaces the held operation and takes the resolved status, so
            // notifyTourItemChanged reports that object.
            if (sending.getPayment() != null) {
                tourItemOperation = sending.getPayment();
                tourItemOperation.setStatus(status);
            }

            // Works as update-or-insert: a reason stored for this tour, place, status and receipt
            // is updated in place; otherwise a new one is built.
            Booking unexecutedReason = unexecutedReasonService.findTourItem(tourId, tourItem.getPlace().getId()
                    , status.getId(), sending.getId());

            if (unexecutedReason != null) {
                unexecutedReason.setApprover(selectedReason);
                unexecutedReason.setRemark(reasonDescription);

                // Location and timestamp are written only when a location arrived; with null, the
                // values already stored stay as they were.
                if (locationRecord != null) {
                    unexecutedReason.setClassification(locationRecord);
                    unexecutedReason.setValidityPeriodStart(new Date(DateTimeUtils.getCurrentTimeMillis()));
                }

                try {
                    unexecutedReasonService.updateBooking(unexecutedReason);
                    notifyTourItemChanged(tourItemOperation);
                    TourRules.startTourIfNeeded(activity);
                    // sendReasonToService clears the flag once it has handed over the request.
                    if (sendRequested)
                        sendReasonToService(unexecutedReason);
                } catch (BusinessException e) {
                    UiHelper.showSimpleMessageDialog(activity, R.string.tour_exception, e.getDisplayMessage(activity));
                }
            } else {
                // A new reason is linked to the operation and the receipt, gets the
                // SENDING_UNEXECUTED_REASON_TYPE entry with code "1" as its phase, and leaves
                // route, reviewer and source empty.
                unexecutedReason = new Booking();
                unexecutedReason.setOwner(tourItemOperation);
                unexecutedReason.setApprover(selectedReason);
                unexecutedReason.setTerm(sending);
                unexecutedReason.setRoute(null);
                unexecutedReason.setReviewer(null);
                unexecutedReason.setSource(null);
                unexecutedReason.setRemark(reasonDescription);

                NamedEntry sStatus = typeService.findAddress("SENDING_UNEXECUTED_REASON_TYPE",
                        "1");
                unexecutedReason.setFinalPhase(sStatus);

                if (locationRecord != null) {
                    unexecutedReason.setClassification(locationRecord);
                    unexecutedReason.setValidityPeriodStart(new Date(DateTimeUtils.getCurrentTimeMillis()));
                }

                try {
                    unexecutedReasonService.saveBooking(unexecutedReason);
                    notifyTourItemChanged(tourItemOperation);
                    TourRules.startTourIfNeeded(activity);

                    if (sendRequested)
                        sendReasonToService(unexecutedReason);
                } catch (BusinessException e) {
                    UiHelper.showSimpleMessageDialog(activity, R.string.tour_exception, e.getDisplayMessage(activity));
                }
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.tour_exception, e);
        }
    }

    /**
     * Receives the location from LocationHelper; a null record saves the reason without location
     * fields.
     */
    ChangeListener gpsListener = new ChangeListener() {
        @Override
        public void onChange(LocationRecord currentLocation) {
            saveUnexecutedReason(currentLocation);
        }
    };

    protected void sendReasonToService(Booking unexecutedReason) {

        Intent sendIntent = new Intent();
        // putExtra has no plain Object overload, so Booking must be Serializable or Parcelable for
        // this call to compile.
        sendIntent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", unexecutedReason);
        sendIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        sendIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "SEND_UNEXECUTED_REASON_DATA", sendIntent, null);

        // Cleared after the request is handed to RestServiceController, so a later save sends
        // again only when send is pressed anew.
        sendRequested = false;
    }

    protected boolean isServiceAllowed() throws BusinessException {
        if (tourItem != null) {
            // Reads the customer's document header and lets UiHelper decide from its status sort
            // key; without a tour item the action is allowed.
            NamedEntry status = unexecutedReasonService.findDocumentHeader(tourItem.getCustomer().getId(), false, false).getStatus();
            return UiHelper.checkInvoiceAllowed(activity, status.getSortKey());
        }
        return true;
    }

    protected void continueSend() {
        // An edit since the last save goes through the presence and location flow, which saves and
        // sends when requested. Without edits, the stored reason is sent as it is, and nothing
        // happens when none is stored or send was not requested.
        if (gpsCheckRequired)
            requestLocationAndSend();
        else {
            if (sendRequested) {
                try {
                    Booking unexecutedReason = findUnexecutedReason();
                    if (unexecutedReason != null)
                        sendReasonToService(unexecutedReason);
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity, R.string.tour_exception, e);
                    e.printStackTrace();
                }
            }
        }
    }

    public void confirmReason(Booking unexecutedReason) throws BusinessException {
        if (unexecutedReason != null) {
            // When the receipt's type sort key is "3", the operation's first id is cleared if the
            // inventory check succeeds. Any other type has its receipt items cleared and the held
            // receipt set to the RECEIPT_STATUS_TYPE entry with code "2".
            if (unexecutedReason.getTerm().getType().getSortKey().equals("3")) {
                if (sendingService.isInventoryInZone(unexecutedReason.getTerm().getId(), tourItemOperation.getId()
                        , tourItemOperation.getStatus()))
                    tourItemOperation.setFirstId(null);
            } else {
                sendingService.clearReceiptItems(unexecutedReason.getTerm().getId());
                NamedEntry recStatus = typeService.findAddress("RECEIPT_STATUS_TYPE",
                        "2");
                sending.setType(recStatus);
                sendingService.updateReceipt(sending);
            }
        }

        // Runs even when unexecutedReason is null, so the operation is reported and the tour rule
        // applied either way.
        notifyTourItemChanged(tourItemOperation);
        TourRules.startTourIfNeeded(activity);
    }

    protected void requestDelete(final Booking unexecutedReason) {
        // Built like the send request, but with the delete action and without touching
        // sendRequested.
        Intent sendIntent = new Intent();
        sendIntent.putExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA", unexecutedReason);
        sendIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        sendIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "DELETE_UNEXECUTED_REASON_DATA", sendIntent, null);
    }


    public void checkAndShowStatus() {
        try {
            // Both dialog entry points return without further action when isServiceAllowed
            // refuses.
            if (!isServiceAllowed())
                return;
            // sending must be non-null here, since findUnexecutedReason reads its id.
            showStatusDialog(sending.getId());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.select_hdl, e);
        }
    }

    public void setUpView() {
        try {
            if (!isServiceAllowed())
                return;
            loadState();

            // The dialog receives the loaded reasons, the current choice and text, and listeners
            // whose callbacks update this presenter's fields.
            ItemSelectionDialogs.showItemSelectionDialog(activity, getTitleResource(), unexecutedReasons,
                    selectedReason, createReasonSelectListener(), reasonDescription,
                    createDescriptionWatcher(), createCloseListener(), createResetListener(), createSendListener());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.select_hdl, e);
        }
    }

    protected int getTitleResource() {
        return R.string.tour_item_bottom_sheet_title;
    }

    /**
     * Protected so subclasses can replace the send action; the default sets the flag and lets
     * continueSend choose between saving and sending.
     */
    protected View.OnClickListener createSendListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequested = true;
                continueSend();
            }
        };
    }
}
