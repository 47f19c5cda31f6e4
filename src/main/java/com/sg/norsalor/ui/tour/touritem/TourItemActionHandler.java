/*
 * Decides which actions a tour screen offers for each listed sales document, and carries out the
 * chosen action against that document's receipt. The caller must call setItems and setReceipts
 * before getMenuItems or onActionSelected. Positions index the items list, and each item is
 * matched to a receipt through its container, address, contact, bank or latest-invoice link.
 * onActionSelected first resolves the visit to the tour segment with status key "4", then routes
 * either to receipt deletion or to the unexecuted-reason editors in TourItemDetailAdapter.
 * Deletion passes checks and a confirmation dialog, then ends in a DELETE_RECEIPT_DATA request or
 * a local status update. After local updates the listener is told the visit changed, and the tour
 * screen can be reopened once the place has no tour item left.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ExtendedSalesDocument;
import app.model2.InvoiceSummary2;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceReplacedRecord;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;

import app.list.PaymentStatusUpdater;

import app.receipt.ReceiptCalculator;

import app.sales.ServiceLocator;

import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.DrataNoLookup;
import app.service.StockService;

import app.state.ReadinessChecks;

import app.tour.TourRules;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler keeps mutable per-screen state: visit can be swapped for another tour segment, and
 * receipts and items are the very lists handed to the setters, changed in place by removals and
 * replacements.
 */
public class TourItemActionHandler {

    /**
     * The constructor casts to BaseActivity, so passing any other Activity fails with a
     * ClassCastException.
     */
    private BaseActivity activity;
    private ServiceOrder tour;
    /**
     * Replaced by the first segment with status key "4" on every onActionSelected call, and also
     * by updateReceiptStatus or confirmReceiptAction when it is null or has no id.
     */
    private Assignment2 visit;
    private TourChangeListener listener;
    /**
     * Receipts matched against items by findReceiptAt, findItemIndex and findIndexById; null until
     * setReceipts is called.
     */
    private List<ProcessRecord> receipts;
    /**
     * Listed sales documents; every position argument of this class indexes this list.
     */
    private List<ExtendedSalesDocument> items;
    /**
     * Supplies the tour ids, booking lookups and the customer's document header used by the
     * deletion checks.
     */
    private DocumentService2 receiptService = ServiceLocator.getReceiptService();

    /**
     * Does the stored-receipt lookups, group listings, deletions and updates.
     */
    private InventoryService documentService = ServiceLocator.getInventoryService();

    /**
     * Used only to fetch the status entry that marks a booked receipt with key "3".
     */
    private StockService statusService = ServiceLocator.getStockService();

    /**
     * Decides whether an order item gets the detail action, through existsBySrvPk on the latest
     * invoice's linked id.
     */
    private final DrataNoLookup rulesService = ServiceLocator.getDrataNoLookup();

    /**
     * Only stores its arguments; setItems and setReceipts are still needed before any other call.
     */
    public TourItemActionHandler(Activity activity, ServiceOrder tour, Assignment2 visit, TourChangeListener listener) {
        this.activity = (BaseActivity)activity;
        this.tour = tour;
        this.visit = visit;
        this.listener = listener;
    }

    /**
     * Adding a reason opens the same editor as editing one. When no receipt matches the item yet,
     * findReceiptAt returns null and the editor receives null.
     */
    private void addUnexecutedReason(int position) {
        editUnexecutedReason(position);
    }

    /**
     * Reloads the item's receipt from storage and shows a confirmation dialog that depends on two
     * things: whether the receipt has a flagged item, and its status key. Nothing is shown when no
     * receipt is found. Confirming does one of three things: it clears the status locally, it
     * updates every receipt in the receipt's groups, or it sends a deletion request.
     */
    private void confirmReceiptAction(final int position) {
        ExtendedSalesDocument saleDoc = items.get(position);
        // Fall back to the tour segment whose status key is "4"
        if (visit == null || visit.getId() == null) {
            List<Assignment2> visits = tour.getSegments();
            for (Assignment2 a : visits) {
                if (a.getStatus().getSortKey().equals("4")) {
                    visit = a;
                    break;
                }
            }
        }
        // Return-invoice items are looked up by place and visit, and orders by order id and the
        // current tour. All other items are looked up by their own id and type code.
        ProcessRecord receipt;
        try {
            if(saleDoc instanceof ReturnInvoiceReplacedRecord){
                receipt = documentService.findUnlinkedReceipt(tour.getPlace().getId(),visit.getId());
            } else if (saleDoc instanceof OrderView) {
                Order4 order = ((OrderView)saleDoc).getLatestInvoicesInfoData();
                receipt = documentService.findLatestInvoiceReceipt(order.getId(),receiptService.getCurrentTourId());

            }else {
                receipt = documentService.findInvoiceReceipt(saleDoc.getId(), getItemType(saleDoc));
            }

            if (receipt != null) {

                // The updater runs on both sides of the dialog call. Invoice ids are collected
                // first, and updateReturnStatuses comes at the end of this branch, outside any
                // confirm listener.
                PaymentStatusUpdater updater = new PaymentStatusUpdater(receipt);
                updater.collectInvoiceIds();

                final String statusKey = receipt.getStatus().getSortKey();
                if (ReceiptCalculator.hasFlaggedReceiptItem(receipt)) {
                    // A flagged receipt with status "1" gets the group dialog, whose confirmation
                    // updates every listed receipt that shares a group identifier through
                    // deleteReceiptsByKeys. Any other flagged status sends a deletion request.
                    if (statusKey.equals("1")) {
                        UiHelper.showDialog(activity, R.string.delete_receipt, R.string.delete_release,
                                R.string.yes_proceed_i, (dialog, which) -> deleteGroupedReceipts(receipt, dialog, which));
                    } else {
                        UiHelper.showDialog(activity, R.string.delete_receipt, R.string.CONSIGNMENT_note,
                                R.string.yes_delete, createDeleteReceiptListener(receipt, position));
                    }
                } else {
                    // An unflagged receipt with status "1" is confirmed through
                    // clearUnexecutedReason, which is a local status update with no server
                    // request.
                    if (statusKey.equals("1")) {
                        UiHelper.showDialog(activity, R.string.delete_receipt, R.string.ask_ness_delete_receipt,
                                R.string.yes_delete, createClearReasonListener(position));
                    } else if(statusKey.equalsIgnoreCase("2") || statusKey.equalsIgnoreCase("5") || statusKey.equalsIgnoreCase("4")) {
                        UiHelper.showDialog(activity, R.string.delete_receipt, R.string.ARE_U_sure_del_receipt,
                                R.string.yes_delete, createDeleteReceiptListener(receipt, position));
                    } else {
                        UiHelper.showDialog(activity, R.string.delete_receipt, R.string.ARE_U_sure_del_receipt,
                                R.string.yes_delete, createDeleteReceiptListener(receipt, position));
                    }
                }
                updater.updateReturnStatuses();
            }
        } catch (BusinessException e) {
            // When a lookup fails, the error is shown and no confirmation dialog opens.
            UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
        }
    }

    /**
     * Sends a DELETE_RECEIPT_DATA request. For a flagged receipt the request covers every receipt
     * in each of its groups; otherwise it covers just this receipt. If a group lookup fails, an
     * error is shown and no request is sent.
     */
    private void requestReceiptDeletion(ProcessRecord receipt, int position) {
        Intent intent = new Intent();
        ArrayList<Object> serialize = new ArrayList<>();
        if (ReceiptCalculator.hasFlaggedReceiptItem(receipt)) {
            String[] distinct = ReceiptCalculator.distinctGroupIdentifiers(receipt);
            // When there are no group identifiers the list stays empty, and the request below is
            // still sent with that empty list.
            if (distinct != null && distinct.length > 0) {
                for (String code : distinct) {
                    try {
                        // One failing group aborts the whole request, so a partial list is never
                        // sent.
                        serialize.addAll(documentService.listReceiptsByGroup(code));
                    } catch (BusinessException e) {
                        UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
                        return;
                    }
                }
            }
        } else {
            serialize.add(receipt);
        }
        intent.putExtra("RECEIPT_DATA_LIST", serialize);
        // The item position travels with the request alongside the receipts and the two dialog
        // flags.
        intent.putExtra("RECEIPT_DATA_LIST_INDEX", position);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "DELETE_RECEIPT_DATA",
                intent, null);
    }

    /**
     * For each group identifier, finds that group's receipts that are also in the receipts list,
     * then runs updateReceiptStatus on each one's item and notifies the listener. Group receipts
     * that are not in the list are skipped. A BusinessException from a lookup or an update stops
     * the remaining groups and is shown in an error dialog.
     */
    private void deleteReceiptsByKeys(String[] distinct) {
        try {
            for (String groupId : distinct) {
                List<ProcessRecord> alreadySent = documentService.listReceiptsByGroup(groupId);
                List<ProcessRecord> matched = new ArrayList<>();
                for (ProcessRecord receiptGrouping : alreadySent) {
                    // Receipts are matched by id, and the entry taken from the receipts list is
                    // used rather than the record returned by the group listing.
                    Integer index = findIndexById(receiptGrouping.getId());
                    if (index != null) {
                        matched.add(receipts.get(index));
                    }
                }
                if (!matched.isEmpty()) {
                    for (ProcessRecord r : matched) {
                        // The position is looked up again each time, since earlier updates can
                        // change the items list; receipts with no listed item are skipped.
                        int pos = findItemIndex(r);
                        if (pos < 0) {
                            continue;
                        }
                        updateReceiptStatus(pos);
                        // Every updated receipt notifies the listener separately, so a group with
                        // three listed receipts fires three callbacks.
                        listener.onTourUpdated(visit);
                    }
                    // Runs once per group that had any match, after all of that group's updates.
                    TourRules.startTourIfNeeded(activity);
                }
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
        }
    }

    /**
     * Removes the first receipt in receipts that is linked to the given item, using the same link
     * rules as findReceiptAt. At most one entry is removed, and nothing changes when none matches.
     * updateReceiptStatus calls this after deleteVisitReceipt so the local list drops the deleted
     * receipt.
     */
    private void removeItemFromList(ExtendedSalesDocument developerKey) {
        if (developerKey instanceof ReturnInvoiceReplacedRecord) {
            // Like findReceiptAt, this match also requires the bank link to be null.
            for (int i = 0; i < receipts.size(); i++) {
                ProcessRecord receipt = receipts.get(i);
                if (receipt.getContainer() == null && receipt.getAddress() == null && receipt.getContact() == null
                        && receipt.getBank() == null) {
                    receipts.remove(i);
                    break;
                }
            }
            return;
        }

        if (developerKey instanceof ListContainer) {
            for (int i = 0; i < receipts.size(); i++) {
                ProcessRecord receipt = receipts.get(i);
                if (receipt.getContainer() != null && receipt.getContainer().getId().equals(developerKey.getId())) {
                    receipts.remove(i);
                    break;
                }
            }
        } else
            if (developerKey instanceof ColdDefinitiveInvoiceData) {
            for (int i = 0; i < receipts.size(); i++) {
                ProcessRecord receipt = receipts.get(i);
                if (receipt.getAddress() != null && receipt.getAddress().getId().equals(developerKey.getId())) {
                    receipts.remove(i);
                    break;
                }
            }
        } else
            if (developerKey instanceof NonDefinitiveInvoice) {
            for (int i = 0; i < receipts.size(); i++) {
                ProcessRecord receipt = receipts.get(i);
                if (receipt.getContact() != null && receipt.getContact().getId().equals(developerKey.getId())) {
                    receipts.remove(i);
                    break;
                }
            }
        } else
            if (developerKey instanceof InvoiceSummary2) {
            for (int i = 0; i < receipts.size(); i++) {
                ProcessRecord receipt = receipts.get(i);
                if (receipt.getBank() != null && receipt.getBank().getId().equals(developerKey.getId())) {
                    receipts.remove(i);
                    break;
                }
            }
        } else if (developerKey instanceof OrderView) {

            // An order item matches on the document id of its latest-invoice record, not on the
            // item's own id.
            Order4 processRecord = ((OrderView)developerKey).getLatestInvoicesInfoData();
            for (int i = 0; i < receipts.size(); i++) {
                ProcessRecord receipt = receipts.get(i);
                if (receipt.getDocument() != null && receipt.getDocument().getId().equals(processRecord.getId())) {
                    receipts.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Runs the pre-delete checks before confirmReceiptAction. For a flagged receipt, every receipt
     * in each group must pass canDeleteReceipt and must not be sent or locked. Any
     * BusinessException is shown in an error dialog.
     */
    private void deleteReceipt(int position) {

        // This can be null when no receipt matches the item; canDeleteReceipt then skips its
        // booking check but still checks the order status.
        ProcessRecord receipt = findReceiptAt(position);
        try {
            if (ReceiptCalculator.hasFlaggedReceiptItem(receipt)) {

                String[] distinct = ReceiptCalculator.distinctGroupIdentifiers(receipt);
                // A flagged receipt without any group identifiers falls back to the single-receipt
                // check below.
                if (distinct != null && distinct.length > 0) {
                    boolean cancelled = false;
                    boolean free = true;
                    for (String code : distinct) {
                        List<ProcessRecord> grouped =  documentService.listReceiptsByGroup(code);
                        for (ProcessRecord r : grouped) {
                            // free and cancelled carry over from one group to the next, so a
                            // failure in an earlier group also affects the later groups. When free
                            // stays true, confirmation is asked once after all groups.
                            free = free && canDeleteReceipt(activity, r);
                            // Because the && above short-circuits, canDeleteReceipt and its error
                            // dialogs stop after the first receipt that fails. Sent and locked are
                            // still read for every receipt in the group.
                            cancelled = cancelled || r.isSent() || r.isLocked();
                        }
                        if (cancelled) {
                            UiHelper.showErrorDialog(activity, R.string.ERR_DELETE_RECEIPT, R.string.Desc_del_receipt);
                            break;
                        }
                    }
                    if (!cancelled && free) {
                        confirmReceiptAction(position);
                    }
                    return;
                }
                if (canDeleteReceipt(activity, receipt)) {
                    confirmReceiptAction(position);
                }
            } else if (canDeleteReceipt(activity, receipt)) {
                confirmReceiptAction(position);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
        }
    }

    /**
     * Gives the detail adapter only the receipt, which may be null, with no list item, and hands
     * over to checkAndShowStatus.
     */
    private void deleteUnexecutedReason(int position) {

        ProcessRecord receipt = findReceiptAt(position);
        new TourItemDetailAdapter(activity, tour, visit, listener, receipt, null).checkAndShowStatus();
    }

    /**
     * Unlike deleteUnexecutedReason, the adapter also receives the listed item, and setUpView is
     * called instead.
     */
    private void editUnexecutedReason(int position) {
        ProcessRecord receipt = findReceiptAt(position);
        new TourItemDetailAdapter(activity, tour, visit, listener, receipt, items.get(position)).setUpView();
    }

    /**
     * Builds the menu for return-invoice items. If unplanned receipts without a base are allowed,
     * a user gets register when there is no receipt and edit when there is one; a non-user gets
     * detail. Delete is appended for an unlocked, unsent receipt when deletion is enabled, unless
     * the receipt's status key is "3". Example: a user with an open receipt of status "1", with
     * both switches on, gets [EDIT_RECEIPT, DELETE_RECEIPT].
     */
    private List<ActionItem> buildReceiptActions(ProcessRecord receipt, boolean isUser) {

        List<ActionItem> menuItems = new ArrayList<>();
        if (isUser) {
            if (receipt == null) {
                if (ReadinessChecks.canRegisterUnplannedReceiptWithoutBase()) {
                    menuItems.add(0, new ActionItem(ActionType.REGISTER_RECEIPT, R.string.register_receipt,
                            R.drawable.ic_payment_action, R.color.primary_rounded_selector));
                }
            } else {
                if (ReadinessChecks.canRegisterUnplannedReceiptWithoutBase()) {
                    menuItems.add(0, new ActionItem(ActionType.EDIT_RECEIPT, R.string.edit_receipt,
                            R.drawable.ic_pencil, R.color.orange_rounded_selector));
                }
            }
        } else {
            menuItems.add(0, new ActionItem(ActionType.DETAIL, R.string.see_detail, R.drawable.ic_report,
                    R.color.blue_rounded_selector));
        }

        if (receipt != null && (!receipt.isLocked() && !receipt.isSent())) {
            if (ReadinessChecks.isReceiptDeleteEnabled()) {
                NamedEntry type = receipt.getStatus();
                if (type != null && type.getSortKey().equals("3")) {
                } else {
                    menuItems.add(new ActionItem(ActionType.DELETE_RECEIPT, R.string.ERR_DELETE_RECEIPT,
                            R.drawable.ic_trash, R.color.red_rounded_selector));
                }
            }
        }
        return menuItems;
    }

    /**
     * The lambda ignores the dialog and the button index; the deletion runs whenever UiHelper
     * invokes the listener.
     */
    private DialogInterface.OnClickListener createDeleteReceiptListener(ProcessRecord receipt, int position) {
        return (dialog, which) -> deleteReceiptAndRefresh(receipt, position, dialog, which);
    }

    /**
     * Like createDeleteReceiptListener, the dialog arguments are passed on but not used.
     */
    private DialogInterface.OnClickListener createClearReasonListener(int position) {
        return (dialog, which) -> clearUnexecutedReason(position, dialog, which);
    }

    /**
     * Linear search by receipt id that returns null, not -1, when nothing matches, unlike
     * findItemIndex. Every receipt in the list must have an id, since equals is called on it.
     */
    private Integer findIndexById(Long id) {
        for (int i = 0; i < receipts.size(); i++) {
            if (receipts.get(i).getId().equals(id)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Maps the item at position to its receipt by item type. ListContainer matches by container
     * id, ColdDefinitiveInvoiceData by address, NonDefinitiveInvoice by contact, InvoiceSummary2
     * by bank, and OrderView by the latest invoice's document id. ReturnInvoiceReplacedRecord
     * matches the first receipt with none of those four links. The first match is returned; no
     * match, or any other item type, gives null.
     */
    private ProcessRecord findReceiptAt(int position) {
        ExtendedSalesDocument saleDoc = items.get(position);
        if (saleDoc instanceof ListContainer) {
            for (ProcessRecord receipt : receipts) {
                if (receipt.getContainer() != null && receipt.getContainer().getId().equals(saleDoc.getId())) {
                    return receipt;
                }
            }
            return null;
        }
        if (saleDoc instanceof ColdDefinitiveInvoiceData) {
            for (ProcessRecord receiptData : receipts) {
                if (receiptData.getAddress() != null && receiptData.getAddress().getId().equals(saleDoc.getId())) {
                    return receiptData;
                }
            }
            return null;
        }
        if (saleDoc instanceof NonDefinitiveInvoice) {
            for (ProcessRecord receiptData : receipts) {
                if (receiptData.getContact() != null && receiptData.getContact().getId().equals(saleDoc.getId())) {
                    return receiptData;
                }
            }
            return null;
        }
        if (saleDoc instanceof InvoiceSummary2) {
            for (ProcessRecord receiptData : receipts) {
                if (receiptData.getBank() != null && receiptData.getBank().getId().equals(saleDoc.getId())) {
                    return receiptData;
                }
            }
            return null;
        }
        if (saleDoc instanceof OrderView) {
            Order4 invoice = ((OrderView)saleDoc).getLatestInvoicesInfoData();
            for (ProcessRecord receiptData : receipts) {
                if (receiptData.getDocument() != null && receiptData.getDocument().getId().equals(invoice.getId())) {
                    return receiptData;
                }
            }
            return null;
        }
        if (saleDoc instanceof ReturnInvoiceReplacedRecord) {
            for (ProcessRecord receiptData : receipts) {
                if (receiptData.getContainer() == null && receiptData.getAddress() == null
                        && receiptData.getContact() == null && receiptData.getBank() == null) {
                    return receiptData;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the item-type code passed to findInvoiceReceipt. The value is null for
     * return-invoice items, so those items are looked up through findUnlinkedReceipt instead.
     */
    private String getItemType(ExtendedSalesDocument developerKey) {
        if (developerKey instanceof ListContainer) {
            return "HOT_SALE_INVOICE";
        } else if (developerKey instanceof ColdDefinitiveInvoiceData) {
            return "COLD_DEFINITIVE_INVOICE";
        } else if (developerKey instanceof NonDefinitiveInvoice) {
            return "COLD_NON_DEFINITIVE_INVOICE";
        } else if (developerKey instanceof InvoiceSummary2) {
            return "COLLECTION_LIST_ITEM";
        } else if (developerKey instanceof OrderView) {
            return "LATEST_INVOICE";
        } else {
            return null;
        }
    }

    /**
     * True only when the receipt's type entry has code "RECEIPT_STATUS_TYPE" and sort key "2". A
     * receipt that updateReceiptStatus re-typed to key "3" therefore gives false. getMenuItems
     * uses this result to decide whether a booked receipt still gets the detail group.
     */
    private boolean isCancelledReceipt(@NonNull ProcessRecord payment) {
        NamedEntry status = payment.getType();
        String code = status.getCode();
        String key = status.getSortKey();
        return code.equals("RECEIPT_STATUS_TYPE") && key.equals("2");
    }

    /**
     * The dialog arguments are unused; the grouped update works only from the receipt's group
     * identifiers.
     */
    private void deleteGroupedReceipts(ProcessRecord receipt, DialogInterface dialog, int which) {
        deleteReceiptsByKeys(ReceiptCalculator.distinctGroupIdentifiers(receipt));
    }

    /**
     * startTourIfNeeded runs directly after sendRequest returns.
     */
    private void deleteReceiptAndRefresh(ProcessRecord receipt, int position, DialogInterface dialog, int which) {
        requestReceiptDeletion(receipt, position);
        TourRules.startTourIfNeeded(activity);
    }

    private void clearUnexecutedReason(int position, DialogInterface dialog, int which) {
        // updateReceiptStatus shows its own errors.
        updateReceiptStatus(position);
        listener.onTourUpdated(visit);
        TourRules.startTourIfNeeded(activity);
    }

    /**
     * Returns to the tour screen, clearing the activities above it, once the place has no current
     * routing (no item in the current tour).
     */
    protected void navigateToTourIfEmpty() {
        // Looks up the receipt service again through ServiceLocator instead of using the
        // receiptService field.
        if (!ServiceLocator.getReceiptService().hasTourItem(tour.getPlace().getId())) {
            Intent intent = new Intent(activity, TourActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Stores the caller's list itself, so later removals and replacements made by this handler
     * change that list.
     */
    public void setReceipts(List<ProcessRecord> receipts) {
        this.receipts = receipts;
    }

    /**
     * Stores the caller's list itself; updateReceiptStatus removes return-invoice items from it
     * directly.
     */
    public void setItems(List<ExtendedSalesDocument> items) {
        this.items = items;
    }

    /**
     * Blocks deletion with an error dialog when a booking exists for the receipt. The booking is
     * looked up by the current tour id, the place, the receipt's payment status id and the receipt
     * id. Otherwise the answer comes from checkOrderStatusAllowed on the status key of the
     * customer's document header. For a null receipt only the header check runs. Lookup failures
     * propagate as BusinessException.
     */
    protected boolean canDeleteReceipt(Activity activity, ProcessRecord receiptData)
            throws BusinessException {
        if (receiptData != null) {
            Long typeId = receiptService.getTourId();
            Booking booking =  receiptService.findTourItem(typeId,
                    tour.getPlace().getId(), receiptData.getPayment().getStatus().getId(), receiptData.getId());
            if (booking != null) {
                UiHelper.showErrorDialog(activity,R.string.ERR_DELETE_RECEIPT, R.string.delete_other_device);
                return false;
            }
        }

        return UiHelper.checkOrderStatusAllowed(activity, receiptService.findDocumentHeader(tour.getCustomer().getId(), false, false).getStatus().getSortKey());
    }

    /**
     * Reloads the item's receipt from storage, then branches on whether a booking exists. Without
     * a booking, the receipt is deleted for the visit and dropped from receipts. With a booking,
     * its items are cleared and it is kept with type key "3", replacing the matching receipts
     * entry. Both paths show a success snackbar. When no receipt is found nothing changes. Errors
     * are shown in a dialog rather than thrown.
     */
    public void updateReceiptStatus(int position) {
        boolean shouldNavigateToTour = false;
        ExtendedSalesDocument developerKey = items.get(position);

        // Same segment fallback as in confirmReceiptAction.
        if (visit == null || visit.getId() == null) {
            List<Assignment2> visits = tour.getSegments();
            for (Assignment2 a : visits) {
                if (a.getStatus().getSortKey().equals("4")) {
                    visit = a;
                    break;
                }
            }
        }
        try {
            ProcessRecord receipt;
            if(developerKey instanceof ReturnInvoiceReplacedRecord){
                receipt = documentService.findUnlinkedReceipt(tour.getPlace().getId(),visit.getId());
                // The item is removed only when a receipt is found. Callers must not reuse this
                // position afterwards.
            } else if (developerKey instanceof OrderView) {
                Order4 processRecord = ((OrderView)developerKey).getLatestInvoicesInfoData();
                receipt = documentService.findLatestInvoiceReceipt(processRecord.getId(),receiptService.getCurrentTourId());
            }else {
                receipt = documentService.findInvoiceReceipt(developerKey.getId(), getItemType(developerKey));
            }

            if (receipt != null) {
                if (developerKey instanceof ReturnInvoiceReplacedRecord) {
                    // Only return-invoice items leave the items list here; other items stay listed
                    // while their receipt changes.
                    items.remove(position);
                }
                Long typeId = receiptService.getTourId();
                // The booking is keyed by tour id, place, the visit's status id and the receipt
                // id, and its presence decides whether to delete or keep the receipt.
                Booking planning =  receiptService.findTourItem(typeId,
                        tour.getPlace().getId(),visit.getStatus().getId(),receipt.getId());
                if(planning ==null){
                    // The result of deleteVisitReceipt decides whether navigateToTourIfEmpty is
                    // tried at the end.
                    shouldNavigateToTour = documentService.deleteVisitReceipt(receipt.getId(), visit.getId(), visit.getStatus());

                    // Takes the item object captured before the removal above, since its position
                    // may no longer be valid.
                    removeItemFromList(developerKey);
                    UiHelper.showSnackbarLong(activity, activity.getContentRootView(), activity.getString(R.string.save_success));
                }else {
                    // A true result from clearReceiptItems also allows the navigation check at the
                    // end.
                    if (documentService.clearReceiptItems(receipt.getId())) {
                        shouldNavigateToTour = true;
                    }
                    // A booked receipt is kept and marked with status "3"
                    receipt.setType(statusService.findAddress("RECEIPT_STATUS_TYPE", "3"));
                    documentService.updateReceipt(receipt);
                    // Replaces the entry with the same id, so getMenuItems later reads type key
                    // "3" and offers only the reason actions for this item.
                    for (int i = 0; i < receipts.size(); i++) {
                        if (receipts.get(i).getId().equals(receipt.getId())) {
                            receipts.set(i, receipt);
                            break;
                        }
                    }
                    UiHelper.showSnackbarLong(activity, activity.getContentRootView(), activity.getString(R.string.save_success));
                }
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
        }
        // Checked after the try, so a BusinessException raised after a successful delete or clear
        // still lets navigation run.
        if (shouldNavigateToTour)
            navigateToTourIfEmpty();
    }

    /**
     * Builds the action list for the item at position from its receipt. finished comes from the
     * receipt's status key "3", while the branch is chosen by the receipt's type key.
     * Return-invoice items use buildReceiptActions instead. Actions inserted at index 0 come
     * before the branch actions, and the last inserted shows first. Example: a user, an OrderView
     * with no rules entry, and type key "1" with both switches on gives [DETAIL, EDIT_RECEIPT,
     * DELETE_RECEIPT].
     */
    public List<ActionItem> getMenuItems(int position, boolean isUser) {
        ProcessRecord receipt = findReceiptAt(position);

        SalesDocument saleDoc = items.get(position);
        boolean finished = false;
        if (receipt != null) {
            NamedEntry s = receipt.getStatus();
            if (s != null && s.getSortKey().equals("3"))
                finished = true;
        }

        List<ActionItem> menuItems = new ArrayList<>();

        if (saleDoc instanceof ReturnInvoiceReplacedRecord) {
            return buildReceiptActions(receipt, isUser);
        }

        boolean showDetail = true;

        if (receipt == null) {
            // With no receipt, adding a reason is offered only when the item has no payment
            // agreement.
            if (!saleDoc.hasPaymentAgreement()) {
                menuItems.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON, R.string.add_unexecuted_reason,
                        R.drawable.ic_plus, 2131099853));
            }
        } else {
            String key = receipt.getType().getSortKey();
            // For type key "1", only delete can be added. It requires an unlocked, unsent receipt
            // whose status key is not "3", with deletion enabled.
            if (key.equals("1")) {
                if (!receipt.isLocked() && !finished && (!receipt.isSent())) {
                    if (ReadinessChecks.isReceiptDeleteEnabled())
                        menuItems.add(new ActionItem(ActionType.DELETE_RECEIPT, R.string.ERR_DELETE_RECEIPT,
                                R.drawable.ic_trash, R.color.red_rounded_selector));
                }
            } else if (key.equals("2")) {
                // edited stays true when no booking exists, so the detail group is still shown.
                // When a booking exists, it follows isCancelledReceipt.
                boolean edited = true;
                Long bookingTypeId = null;
                try {
                    bookingTypeId = receiptService.getTourId();

                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
                }

                // If the booking type lookup fails, no booking is looked up and adding a reason is
                // still offered.
                boolean exists = bookingTypeId != null && receiptService.hasBooking(bookingTypeId,
                        tour.getPlace().getId(),visit.getStatus().getId(),receipt.getId());
                // A booked receipt offers editing and deleting the reason; an unbooked one offers
                // adding a reason.
                if(exists){
                    menuItems.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON, R.string.EDIT_UNEXECUTED_REASON,
                            R.drawable.pencil, R.color.action_red_selector));
                    menuItems.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON, R.string.DELET_UNEXECUTED_REASON,
                            R.drawable.ic_trash_grad, R.color.red_rounded_selector));
                    edited = isCancelledReceipt(receipt);
                }else {
                    menuItems.add(new ActionItem(ActionType.ADD_UNEXECUTED_REASON, R.string.add_unexecuted_reason,
                            R.drawable.ic_plus, 2131099853));
                }



                if (!receipt.isLocked() && !finished
                        && (!receipt.isSent())) {
                    if (ReadinessChecks.isReceiptDeleteEnabled())
                        menuItems.add(new ActionItem(ActionType.DELETE_RECEIPT, R.string.ERR_DELETE_RECEIPT,
                                R.drawable.ic_trash, R.color.red_rounded_selector));
                }
                showDetail = edited;
            } else if (key.equals("3")) {
                // For type key "3", editing the reason is offered only when a booking exists whose
                // final phase key is neither "2" nor "5". Deleting the reason is always added,
                // even when the booking lookup fails.
                try {
                    Long bookingTypeId = receiptService.getTourId();



                    Booking planning = receiptService.findTourItem(bookingTypeId,
                            tour.getPlace().getId(),visit.getStatus().getId(),receipt.getId());

                    if( planning != null) {
                        String status = planning.getFinalPhase().getSortKey();
                        if (!status.equals("2") && !status.equals("5"))
                            menuItems.add(new ActionItem(ActionType.EDIT_UNEXECUTED_REASON, R.string.EDIT_UNEXECUTED_REASON,
                                    R.drawable.pencil, R.color.action_red_selector));
                    }
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity, R.string.General_Error, e);
                }
                menuItems.add(new ActionItem(ActionType.DELETE_UNEXECUTED_REASON, R.string.DELET_UNEXECUTED_REASON,
                        R.drawable.ic_trash_grad, R.color.red_rounded_selector));
                // Suppresses register, edit and general detail; users still get order detail
                // through the branch at the end.
                showDetail = false;
            } else {
                // Type key "4" and any other key add nothing here, and showDetail stays true.
                if (key.equals("4")){

                } else {

                }
            }
        }


        if (showDetail) {
            if (isUser) {
                if (receipt == null) {
                    // Register also requires canOnlyReceiptAutomaticallyInGroup to be false, a
                    // condition the edit action below does not have.
                    if (ReadinessChecks.canRegisterUnplannedReceiptWithoutBase() && (!ReadinessChecks.canOnlyReceiptAutomaticallyInGroup())) {
                        menuItems.add(0, new ActionItem(ActionType.REGISTER_RECEIPT, R.string.register_receipt,
                                R.drawable.ic_payment_action, R.color.primary_rounded_selector));
                    }
                } else {
                    if (ReadinessChecks.canRegisterUnplannedReceiptWithoutBase()) {
                        menuItems.add(0, new ActionItem(ActionType.EDIT_RECEIPT, R.string.edit_receipt,
                                R.drawable.ic_pencil, R.color.orange_rounded_selector));
                    }
                }

                // A user gets detail for an order only when rulesService finds no entry for the
                // latest invoice's linked id; other item types give users no detail action.
                if (saleDoc instanceof OrderView) {
                    Order4 invoice2 = ((OrderView)saleDoc).getLatestInvoicesInfoData();
                    if (!rulesService.existsBySrvPk(invoice2.getLinkedId())) {
                        menuItems.add(0, new ActionItem(ActionType.DETAIL, R.string.see_detail, R.drawable.ic_report,
                                R.color.blue_rounded_selector));
                    }
                }
            } else {
                menuItems.add(0, new ActionItem(ActionType.DETAIL, R.string.see_detail, R.drawable.ic_report,
                        R.color.blue_rounded_selector));
            }
        } else if (isUser && saleDoc instanceof OrderView) {
            Order4 invoice2 = ((OrderView)saleDoc).getLatestInvoicesInfoData();
            if (!rulesService.existsBySrvPk(invoice2.getLinkedId())) {
                menuItems.add(0, new ActionItem(ActionType.DETAIL, R.string.see_detail, R.drawable.ic_report,
                        R.color.blue_rounded_selector));
            }
        }
        return menuItems;
    }

    /**
     * Inverse of findReceiptAt: returns the first item position whose link matches the receipt, or
     * -1 (never null, despite the Integer type). A receipt with none of the four links matches the
     * first return-invoice item, whatever its ids.
     */
    public Integer findItemIndex(ProcessRecord receipt) {
        for (int i = 0; i < items.size(); i++) {
            ExtendedSalesDocument developerKey = items.get(i);
            if (developerKey instanceof ReturnInvoiceReplacedRecord) {
                // The bank link must also be null, so a bank-linked receipt does not match a
                // return-invoice item.
                if (receipt.getContainer() == null && receipt.getAddress() == null && receipt.getContact() == null
                        && receipt.getBank() == null) {
                    return i;
                }
            } else if (developerKey instanceof ListContainer) {
                if (receipt.getContainer() != null && receipt.getContainer().getId().equals(developerKey.getId())) {
                    return i;
                }
            } else if (developerKey instanceof ColdDefinitiveInvoiceData) {
                if (receipt.getAddress() != null && receipt.getAddress().getId().equals(developerKey.getId())) {
                    return i;
                }
            } else if (developerKey instanceof NonDefinitiveInvoice) {
                if (receipt.getContact() != null && receipt.getContact().getId().equals(developerKey.getId())) {
                    return i;
                }
            } else if (developerKey instanceof InvoiceSummary2) {
                if (receipt.getBank() != null && receipt.getBank().getId().equals(developerKey.getId())) {
                    return i;
                }
            } else if (developerKey instanceof OrderView) {
                Order4 order = ((OrderView)developerKey).getLatestInvoicesInfoData();
                if (receipt.getDocument() != null && receipt.getDocument().getId().equals(order.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Re-resolves visit to the first tour segment with status key "4" before acting, and keeps the
     * previous visit when none has that key. DELETE_RECEIPT goes through the checks and a
     * confirmation dialog, and the reason actions open the detail adapter. Any other action,
     * including REGISTER_RECEIPT, EDIT_RECEIPT and DETAIL, throws UnsupportedOperationException,
     * so those must not be routed here.
     */
    public void onActionSelected(ActionType action, int position) {

        List<Assignment2> visits = tour.getSegments();
        for (Assignment2 a : visits) {
            if (a.getStatus().getSortKey().equals("4")) {
                visit = a;
                break;
            }
        }
        switch (action) {
            case DELETE_RECEIPT:
                deleteReceipt(position);
                break;
            case ADD_UNEXECUTED_REASON:
                // For a place whose state is 5, adding a reason goes on only when
                // AppUtils.checkAndShowError returns true.
                if (tour.getPlace().getState().longValue() == 5L && !AppUtils.checkAndShowError(activity))
                    break;
                addUnexecutedReason(position);
                break;
            case EDIT_UNEXECUTED_REASON:
                editUnexecutedReason(position);
                break;
            case DELETE_UNEXECUTED_REASON:
                deleteUnexecutedReason(position);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
