/*
 * Cancels the delivery of a cold definitive invoice and records the reason why a delivery was not
 * made. confirmCancel runs a chain of guards and then asks for confirmation. On yes, it reloads
 * the invoice by its server key and, based on its status, either marks it cancelled on the device
 * or sends a cancel request to the server. Both paths then run onConfirmed and
 * TourRules.startTourIfNeeded. On the reason side, loadData and applyDocument find or create the
 * Booking for this tour, user status and document, and set the invoice status code "3". All of
 * this works on the document, tourItem, user and activity state held by the base class.
 */
package app.sales.action;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ProcessRecord;
import app.model2.ProductRef;
import app.model2.ReturnInvoiceData;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.model2.LocationRecord;
import app.sales.ServiceLocator;
import app.service.ClientService;
import app.service.DocumentService2;
import app.service.SaleService;
import app.service.SalesService2;
import app.tour.DistributionGuard;
import app.tour.TourRules;
import app.ui.helpers.UiHelper;
import app.util.DateTimeUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValdeVelCancelDelivery extends UnexecutedReasonBase {

    /**
     * Each service is fetched from ServiceLocator once, when the instance is constructed;
     * invoiceService is the cold definitive invoice service.
     */
    private ClientService drataNoService = ServiceLocator.getClientService();
    private DocumentService2 deliveryService = ServiceLocator.getDocumentService();
    private SalesService2 invoiceService = ServiceLocator.getColdDefinitiveInvoiceService();
    /**
     * Runs once the confirmed cancel is done on the device or its request is sent; a caller sets it
     * for what goes only with the delivery (such as the stored image). Null does nothing more.
     */
    public Runnable onConfirmed;

    @Override
    protected String getActionType() {
        return "DEFAULT_COLD_DEFINITIVE_INVOICE_NO_DELIVERY_NEXT_OPERATION";
    }

    @Override
    protected String getFailActionType() {
        return "COLD_DEFINITIVE_INVOICE_FAIL_ACTION_TYPE";
    }

    @Override
    protected int getDialogTitle() {
        return R.string.title_cold_definitive;
    }

    public ValdeVelCancelDelivery(SaleService logic,
                                     SalesDocument document, ServiceOrder serviceOrder,
                                     Assignment2 tourItem, Activity caller) {
        super(logic, document, serviceOrder, tourItem, caller);
    }


    /**
     * Sent only from the local cancel path, after the status is saved; receivers registered for
     * this action in the same process can refresh, and the remote path does not send it.
     */
    private void broadcastCancelDone() {
        Intent intent = new Intent("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The server call uses the invoice's server key (SRV_PK, which the processor's findSaleBySrvPk takes), not its local
     * id, together with the tour server key.
     */
    private void sendCancelRequest(final ColdDefinitiveInvoiceData valdeVel) {
        // The extras carry the tour server key, the invoice server key and a flag that asks for a
        // progress dialog. onConfirmed and the tour start run as soon as sendRequest returns. A
        // BusinessException from getTourId or sendRequest skips both and shows the error instead.
        Intent intent;
        intent = new Intent();
        try {
            intent.putExtra("TOUR_SRV_PK", deliveryService.getTourId());
            intent.putExtra("COLD_DEFINITIVE_INVOICE_ID", valdeVel.getSrvPk());
            intent.putExtra("SHOW_PROGRESS_DIALOG", true);
            RestServiceController.getInstance().sendRequest(activity,
                    "CANCEL_DELIVERY_COLD_DEFINITIVE_INVOICE", intent, null);
            if (onConfirmed != null)
                onConfirmed.run();
            TourRules.startTourIfNeeded(activity);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, 2131886367, e);
        }
    }

    /**
     * The guards and dialogs use the activity passed in. The cancel paths started from the dialog
     * broadcast, store data and start the tour through the base-class activity field.
     */
    public void confirmCancel(Activity activity) {
        // checks that must pass before the cancel dialog is shown
        try {
            // If any guard fails, the method returns and no dialog is shown.
            if (!canProceed(activity, document.getId()))
                return;
            if (!DistributionGuard.canAccess(activity, (SalesDocument) document)) {
                return;
            }
            // A document text of "1" blocks cancelling with the invoice-executed message.
            String reasonCode = getDocumentText(document.getId());
            if (reasonCode.equals("1")) {
                UiHelper.showErrorDialog(activity, R.string.title_cancel_delivery, R.string.message_invoice_executed);
                return;
            }
            // -1 means the cached tour item has no activity with status sort key "5". The service
            // order is then reloaded with its activities and the search runs once more. The
            // reloaded tourItem replaces the field, so updateNextOperation later sees it too.
            Long idSatatus = findStatusFiveId();
            if (idSatatus == -1) {
                tourItem = deliveryService.getServiceOrder(tourItem.getId(), true, false);
                idSatatus = findStatusFiveId();
            }
            // Only the first item of each return invoice is compared. For example, a document code
            // "A12" and a return invoice whose first item's product code is "A12" show the
            // assigned-return-invoice error, and the cancel stops.
            if (idSatatus != -1) {
                List<ReturnInvoiceData> rds = drataNoService.listActivityReturnInvoices(idSatatus);
                for (ReturnInvoiceData rd : rds) {
                    ReturnInvoiceData rdWithItem = ServiceLocator.getClientService().findReturnInvoiceByPermit(rd.getId(), true, false);
                    if (rdWithItem.getItems() != null && rdWithItem.getItems().size() > 0 && rdWithItem.getItems().get(0) != null
                            && rdWithItem.getItems().get(0).getProductUnit()!=null &&
                            rdWithItem.getItems().get(0).getProductUnit().getProduct() != null &&
                            ((SalesDocument) document).getCode().equals(rdWithItem.getItems().get(0).getProductUnit().getProduct().getCode())
                            ) {
                        UiHelper.showErrorDialog(activity, 2131887356, R.string.message_return_invoice_assigned);
                        return;
                    }
                }

            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, 2131886367, e);
            return;
        }
        // Only the yes button has a listener; the other choice closes the dialog and does nothing.
        UiHelper.showOptionalDialog(activity, R.string.title_cancel_delivery,
                R.string.message_del_invoice, 2131886432,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // This local document shadows the field. It is reloaded by server key,
                            // so the status checked below is the stored one and not the copy held
                            // since the screen opened.
                            ColdDefinitiveInvoiceData document = (ColdDefinitiveInvoiceData) invoiceService.findSaleBySrvPk(
                                    ((ColdDefinitiveInvoiceData) ValdeVelCancelDelivery.this.document).getSrvPk(), true, true);
                            String statusType = document.getStatusEntry().getCode();
                            String statusSort = document.getStatusEntry().getSortKey();
                            // Dispatch: status type COLD_DEFINITIVE_INVOICE_STATUS_TYPE with sort
                            // "4" cancels locally and with sort "2" sends the request.
                            // SENDING_SALES_DOC_TYPE with sort "6" also sends the request. Any
                            // other combination closes the dialog with no change and no message.
                            if (statusType.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE")) {
                                if (statusSort.equals("4")) {
                                    cancelLocally(document);
                                } else if (statusSort.equals("2")) {
                                    cancelRemotely(document);
                                }
                            } else if (statusType.equals("SENDING_SALES_DOC_TYPE")) {
                                if (statusSort.equals("6"))
                                    cancelRemotely(document);
                            }
                        } catch (BusinessException e) {
                            UiHelper.showExceptionDialog(activity,
                                    2131886367, e);
                        }
                    }
                }, R.string.alert_dialog_yes, null);
    }

    /**
     * Returns the id of the first activity whose status sort key is "5", or -1L when the activity
     * list is null or has no such entry.
     */
    private Long findStatusFiveId() {
        if (tourItem.getActivities() != null) {
            for (Assignment2 rec : tourItem.getActivities()) {
                if (rec.getStatus().getSortKey().equals("5")) {
                    return rec.getId();
                }
            }
        }
        return -1L;
    }


    /**
     * Links the user to the booking's channel. It then passes the channel id with the type
     * COLD_DEFINITIVE_INVOICE_STATUS_TYPE and code "1", the same pair that applyCancelLocally sets
     * directly on a cancelled invoice.
     */
    @Override
    public void applyReason(Booking failDelivery) throws BusinessException {
        deliveryService.linkSource(user.getId(), failDelivery.getChannel());
        invoiceService.updateClientNames(failDelivery.getChannel().getId(),
                "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                "1");
        TourRules.startTourIfNeeded(activity);
    }

    @Override
    public void execute(Activity activity) {
    }

    /**
     * The reason choice opens only when a booking is already stored for this document. When none
     * is found, nothing happens.
     */
    protected void executeDelivery(final SalesDocument documentLocal) {
        try {
            final Booking unexecutedReason = loadUnexecutedReason();
            if (unexecutedReason != null) {
                showReasonChoice(unexecutedReason);
                return;
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.message_update_fail,
                    e);
        }
    }

    /**
     * Runs the same two guards as confirmCancel. Delivery goes ahead only when hasBooking reports
     * a booking for the current tour, the tour item's tour, the user's status and the document.
     */
    protected void checkAndDeliver() {
        try {
            if (!canProceed(activity, document.getId()))
                return;
            if (!DistributionGuard.canAccess(activity, (SalesDocument) document)) {
                return;
            }
            Long id = deliveryService.getTourId();
            if (deliveryService.hasBooking(id, tourItem.getTour().getId(), user
                    .getStatus().getId(), document)) {
                executeDelivery((SalesDocument) document);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.title_fail_delivery, e);
        }

    }

    /**
     * The steps run in order: set the status, save, update the next operation, broadcast, run
     * onConfirmed, start the tour. A BusinessException at any step stops the later ones, so
     * nothing is broadcast or confirmed for an invoice whose save failed.
     */
    private void applyCancelLocally(final ColdDefinitiveInvoiceData document) {
        try {
            document.setStatus(bo.findAddress(
                    "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                    "1"));
            invoiceService.saveSale(document);
            invoiceService.setClientActive(document, null);
            updateNextOperation();
            broadcastCancelDone();
            if (onConfirmed != null)
                onConfirmed.run();
            TourRules.startTourIfNeeded(activity);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, 2131886367, e);
        }
    }

    private void cancelRemotely(final ColdDefinitiveInvoiceData documentLocal) {
        sendCancelRequest(documentLocal);
    }

    private void cancelLocally(final ColdDefinitiveInvoiceData documentLocal) {
        applyCancelLocally(documentLocal);
    }

    /**
     * When no process record exists for the document under "COLD_DEFINITIVE_INVOICE", nothing is
     * updated and the tour is not started here. Otherwise only the first activity with status sort
     * key "4" is passed on, because of the break.
     */
    private void updateNextOperation() throws BusinessException {
        ProcessRecord record = configService.findInvoiceReceipt(document.getId(),
                "COLD_DEFINITIVE_INVOICE");
        if (record != null) {
            if (tourItem.getActivities() != null)
            for (Assignment2 rec : tourItem.getActivities()) {
                if (rec.getStatus().getSortKey().equals("4")) {
                    configService.isInventoryInZone(record.getId(), rec.getId(),
                            rec.getStatus());
                    break;
                }
            }
            TourRules.startTourIfNeeded(activity);
        }
    }

    /**
     * The booking is looked up by four keys: the service's tour id, the tour item's tour id, the
     * user's status id and the document. Null means none is stored yet.
     */
    @Override
    protected Booking loadUnexecutedReason() throws BusinessException {
        Long id = deliveryService.getTourId();
        Booking unexecutedReason = deliveryService.findTourItem(id,
                tourItem.getTour().getId(), user.getStatus().getId(),
                document);
        return unexecutedReason;
    }

    /**
     * On failure, the error dialog is shown and the empty list built above is returned.
     */
    @Override
    protected List<ProductRef> loadReasons() {
        List<ProductRef> reasons = new ArrayList<>();
        try {
            reasons = deliveryService.listProductRefsByAddress(user.getStatus());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.message_update_fail, e);
        }
        return reasons;
    }

    /**
     * Preselects the reason and the fail action from a stored booking, so reopening the screen
     * shows the earlier choice.
     */
    @Override
    protected void loadData(SalesDocument document) {
        super.loadData(document);
        try {
            Booking unexecutedReason = loadUnexecutedReason();
            if (unexecutedReason != null) {
                selectedReason = unexecutedReason.getApprover();
                selectedFailAction = unexecutedReason.getFallbackPhase();
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.message_update_fail, e);
        }
    }


    /**
     * Updates the stored booking or, if none exists, creates one. Either way the booking is saved,
     * the invoice gets status code "3", and the booking is sent only when sendRequested is set. A
     * new booking belongs to the user and has the document as its channel, no route, and the
     * SENDING_UNEXECUTED_REASON_TYPE status "1" as its final phase. The issue date is set to the
     * current time only when a classification is given.
     */
    @Override
    protected void applyDocument(SalesDocument document,
                                 LocationRecord classification, ProductRef reason) {
        try {
            Booking unexecutedReason = loadUnexecutedReason();
            if (unexecutedReason != null) {
                unexecutedReason.setApprover(reason);
                unexecutedReason.setFallbackPhase(selectedFailAction);
                unexecutedReason.setRemark(remark);
                if (classification != null) {
                    unexecutedReason.setClassification(classification);
                    unexecutedReason.setIssueDate(new Date(DateTimeUtils
                            .getCurrentTimeMillis()));
                }
                try {
                    deliveryService.saveBooking(unexecutedReason);
                    invoiceService.updateClientNames(document.getId(),
                            "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                            "3");
                    TourRules.startTourIfNeeded(activity);
                    if (sendRequested) {
                        sendUnexecutedReason(unexecutedReason);
                    }
                } catch (BusinessException e1) {
                    UiHelper.showSimpleMessageDialog(
                            this.activity,
                            R.string.message_update_fail,
                            e1.getUserMessage(activity));
                }
            } else {// create
                Booking unexecutedReason2 = new Booking();
                unexecutedReason2.setOwner(user);
                unexecutedReason2.setApprover(reason);
                unexecutedReason2.setFallbackPhase(selectedFailAction);
                unexecutedReason2.setRemark(remark);
                unexecutedReason2
                        .setChannel((ColdDefinitiveInvoiceData) document);
                unexecutedReason2.setRoute(null);
                unexecutedReason2.setFinalPhase(bo.findAddress(
                        "SENDING_UNEXECUTED_REASON_TYPE",
                        "1"));
                if (classification != null) {
                    unexecutedReason2.setClassification(classification);
                    unexecutedReason2.setIssueDate(new Date(DateTimeUtils
                            .getCurrentTimeMillis()));
                }
                try {
                    deliveryService.saveBooking(unexecutedReason2);
                    invoiceService.updateClientNames(document.getId(),
                            "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                            "3");
                    TourRules.startTourIfNeeded(activity);
                    if (sendRequested) {
                        sendUnexecutedReason(unexecutedReason2);
                    }
                } catch (BusinessException e1) {
                    UiHelper.showSimpleMessageDialog(
                            this.activity,
                            R.string.message_update_fail,
                            e1.getUserMessage(activity));
                }
            }

        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.message_update_fail, e);
        }
        // Runs on every path, including failed lookups and saves, so listeners refresh whatever
        // the outcome.
        sendAfterChangeBroadcast();
        TourRules.startTourIfNeeded(activity);
    }
}
