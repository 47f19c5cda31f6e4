/*
 * Provides the base for a confirm-then-act flow on a sales document, plus helpers for building
 * draft copies and picking row numbers. The constructor loads the document's linked assignment
 * once. showActionDialog runs the access checks, then asks either to delete (kind 2) or to create
 * a return invoice (kind 1), depending on the document status. The chosen listener clears the
 * assignment and grade links, runs the deletion broadcast or the subclass's performAction, then
 * onConfirmed, then refreshes the options menu. Subclasses supply execute and performAction and
 * may override the protected checks and lookups.
 */
package app.product.expiry;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ExtendedSalesDocument;
import app.model2.Invoice;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Settings2;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.SaleService;
import app.service.StockService;
import app.tour.DistributionGuard;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class DrataNoActions {
    protected SaleService salesService;
    protected BaseEntity document;
    protected Assignment2 relatedDocument;
    /**
     * Action kinds handed to createClickListener: 1 leads to performAction, 2 to the deletion
     * broadcast.
     */
    protected final byte primaryKind = 1;
    protected final byte secondaryKind = 2;
    /**
     * Runs once the user confirms the dialog, after the chosen action; a caller sets it for what
     * goes only with the document (such as its stored image). Null does nothing more.
     */
    public Runnable onConfirmed;

    /**
     * If loading the link throws, relatedDocument stays null. Both the link clearing and the
     * order-status check in confirmDocument are then skipped.
     */
    protected DrataNoActions(SaleService service, BaseEntity entity) {
        this.salesService = service;
        this.document = entity;
        try {
            relatedDocument = findLinkedDocument(entity.getId());
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links are cleared before either action runs, so they are gone even when the delete or the
     * action then fails. A kind other than 1 or 2 runs neither action.
     */
    private void onActionClicked(byte kind, Activity activity, DialogInterface dialog, int which) {
        clearDocumentLinks();
        if (kind == 2) {
            broadcastDeletion(activity);
        } else if (kind == 1) {
            performAction(activity, document);
        }
        if (onConfirmed != null) {
            onConfirmed.run();
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Clears the assignment link first, and the grade link only when the assignment has a grade. A
     * failure at the first step leaves the grade link untouched too.
     */
    private void clearDocumentLinks() {
        DocumentService2 service = ServiceLocator.getDocumentService();
        try {
            if (relatedDocument != null) {
                service.setAssignmentLink(relatedDocument.getId(), null);
                if (relatedDocument.getGrade() != null) {
                    service.setGradeLink(relatedDocument.getGrade().getId(), null);
                }
            }
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            // the links stay as they are
        }
    }

    /**
     * Only a ColdDefinitiveInvoiceData that has a receipt under the cold-definitive code and is
     * not yet approved goes to UiHelper.denyWithMessage, whose result is returned; every other
     * document passes.
     */
    protected boolean confirmColdDefinitive(Activity activity, Long compCode) throws BusinessException {
        InventoryService invService = ServiceLocator.getInventoryService();
        if (document instanceof ColdDefinitiveInvoiceData && invService.hasInvoiceReceipt(compCode, "COLD_DEFINITIVE_INVOICE") && !((ColdDefinitiveInvoiceData) document).isApproved()) {
            return UiHelper.denyWithMessage(activity);
        }
        return true;
    }

    /**
     * A ListContainer maps to the hot-sale code and a NonDefinitiveInvoice to the cold
     * non-definitive code; both are cast to ExtendedSalesDocument to read the approved flag.
     */
    protected boolean confirmNonDefinitive(Activity activity, Long compCode) throws BusinessException {
        InventoryService invService = ServiceLocator.getInventoryService();
        if (document instanceof ListContainer || document instanceof NonDefinitiveInvoice) {
            String invCode = null;
            if (document instanceof ListContainer) {
                invCode = "HOT_SALE_INVOICE";
            } else if (document instanceof NonDefinitiveInvoice) {
                invCode = "COLD_NON_DEFINITIVE_INVOICE";
            }
            if (invService.hasInvoiceReceipt(compCode, invCode) && !((ExtendedSalesDocument) document).isApproved()) {
                return UiHelper.denyWithWarning(activity);
            }
        }
        return true;
    }

    /**
     * Runs the same receipt-and-approval test as confirmNonDefinitive but answers through
     * UiHelper.denyAccess. If that passes and a linked assignment was loaded, the result comes
     * from checking the client code text against the order status.
     */
    protected boolean confirmDocument(Activity activity, Long compCode) throws BusinessException {
        InventoryService invService = ServiceLocator.getInventoryService();
        if (document instanceof ListContainer || document instanceof NonDefinitiveInvoice) {
            String invCode = null;
            if (document instanceof ListContainer) {
                invCode = "HOT_SALE_INVOICE";
            } else if (document instanceof NonDefinitiveInvoice) {
                invCode = "COLD_NON_DEFINITIVE_INVOICE";
            }
            if (invService.hasInvoiceReceipt(compCode, invCode) && !((ExtendedSalesDocument) document).isApproved()) {
                return UiHelper.denyAccess(activity);
            }
        }
        if (relatedDocument != null) {
            String docType = getDocumentText(compCode);
            return UiHelper.checkOrderStatusAllowed(activity, docType);
        }
        return true;
    }

    /**
     * Expands a selection to every row sold in the same product pack (NorriLia) as a selected row.
     * For example, if rows 1 and 3 share pack 7 and only row 1 is selected, the result is [1, 3].
     * Rows without a pack are never returned, even when selected.
     */
    public final List<Integer> collectLinkedIds(List<DrataNoItem> items, List<Integer> selectedIds) {
        Set<Long> refIds = new HashSet<Long>();
        List<Integer> result = new ArrayList<Integer>();
        // The first pass gathers the pack ids of the selected rows. The second pass walks items in
        // order, so the result follows the list order, not the order of selectedIds.
        for (DrataNoItem item : items) {
            if (selectedIds.contains(item.getRowNumber()) && item.getNorriLia() != null) {
                refIds.add(item.getNorriLia().getId());
            }
        }
        for (DrataNoItem item : items) {
            if (item.getNorriLia() != null && refIds.contains(item.getNorriLia().getId())) {
                result.add(item.getRowNumber());
            }
        }
        return result;
    }

    /**
     * Row numbers of items whose product is not hidden; every item must have a product.
     */
    public final List<Integer> collectVisibleIds(List<DrataNoItem> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (DrataNoItem item : items) {
            if (!item.getProduct().isHidden()) {
                ids.add(item.getRowNumber());
            }
        }
        return ids;
    }

    /**
     * The document must be a SalesDocument for this cast to succeed.
     */
    protected boolean isAllowed(Activity activity) {
        return DistributionGuard.canAccess(activity, (SalesDocument) document);
    }

    /**
     * Fills the template with the item ids joined into one string. The yes button runs callback,
     * and cancel is given no listener.
     */
    public void showConfirmDialog(Context ctx, List<Integer> itemIds, int titleRes, DialogInterface.OnClickListener callback) {
        String template = ctx.getResources().getString(R.string.str_message_prompt_return_items_without_request);
        String message = String.format(template, AppUtils.joinIntegers(itemIds));
        UiHelper.showMessageDialogWithCancel(ctx, titleRes, message, R.string.str_text_yes, callback, R.string.str_cancel, null);
    }

    /**
     * Reloads the document and resets server, sync, print and payment state so the copy becomes a
     * new unsent draft with a new GUID and no id (stored anew when saved). On failure an error
     * dialog is shown and null is returned.
     */
    public SalesDocument createDraftDocument(Activity activity) {
        StockService stockService = ServiceLocator.getStockService();
        SalesDocument result = null;
        try {
            // The sending type is looked up before the reload, so a failure here also ends with an
            // error dialog and a null result.
            NamedEntry docType = stockService.findAddress("SENDING_SALES_DOC_TYPE", "1");
            result = (SalesDocument) salesService.findClientForUpdate(document.getId(), true, true);
            // Fields not reset below, such as the customer and each line's product, stay as
            // loaded.
            result.setCopy(true);
            result.setId(null);
            result.setNumber(null);
            result.setGuid(UUID.randomUUID().toString());
            result.setServerNumber(null);
            result.setSentDate(null);
            result.setSettlement(null);
            result.setSent(false);
            result.setRequest(null);
            result.setDescription(null);
            result.setTour(null);
            result.setConfirmDate(null);
            result.setCreateDate(DateTimeUtils.now());
            result.setDeliveryDate(null);
            result.setIssueDate(DateTimeUtils.now());
            result.setOperationDate(DateTimeUtils.now());
            result.setPrinted(false);
            result.setSynced(false);
            result.setSyncDate(null);
            result.setTrackingCode(null);
            result.setReferenceNumber(null);
            result.setPayments(new ArrayList<>());
            result.setSendingType(docType);
            List<DrataNoItem> cleaned = new ArrayList<>();
            int lineNum = 1;
            for (DrataNoItem line : result.getDrataNoItems()) {
                if (!line.isDeleted()) {
                    line.setServerId(null);
                    line.setOrderItem(null);
                    line.setReturnReason(null);
                    line.setAppliedDiscount(null);
                    line.setPromotion(null);
                    line.setBatch(null);
                    line.setParentItem(null);
                    line.setRowNumber(lineNum++);
                    line.setPolicyResults(new ArrayList<>());
                    cleaned.add(line);
                }
            }
            result.setDrataNoItems(cleaned);
            result.setItemCount((long) cleaned.size());

        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.str_error, e);
        }
        return result;
    }

    public SalesDocument createDocument(Activity activity, boolean isForRead) {
        return createDraftDocument(activity);
    }

    /**
     * Starts from createDraftDocument and adds the original document's customer, then clears every
     * return-specific field so the return starts blank.
     */
    public SalesDocument createReturnDocument(Activity activity, boolean isForRead) {
        SalesDocument draft = createDraftDocument(activity);
        draft.setCustomer(document.getCustomer());

        // The customer's addresses are replaced by a single entry holding the draft's address
        // (stateLookup, the document's FK_ADRS).
        ArrayList<Settings2> stateChain = new ArrayList<>();
        stateChain.add(draft.getStateLookup());
        draft.getCustomer().setAddresses(stateChain);

        draft.setReturnReason(null);
        draft.setReturnDescription(null);
        draft.setSourceDocument(null);
        draft.setReference(null);
        draft.setReceiver(null);
        draft.setReturnType(null);

        return draft;
    }

    /**
     * The checks receive the document's own id as compCode. A failed check returns before any
     * confirm dialog. A status value of 1 or 4 (case-insensitive) leads to the delete prompt, and
     * any other value to the return-invoice prompt.
     */
    public void showActionDialog(Activity activity) {
        try {
            if (!confirmDocument(activity, document.getId())) {
                return;
            }
            if (!isAllowed(activity)) {
                return;
            }
            if (document.getStatus().getValue().equalsIgnoreCase("1") || document.getStatus().getValue().equalsIgnoreCase("4")) {
                UiHelper.showConfirmDialog(R.string.str_message_sending_sr_delete, null, createClickListener(activity, secondaryKind), activity);
            } else {
                UiHelper.showConfirmDialog(R.string.str_prompt_create_return_invoice, null, createClickListener(activity, primaryKind), activity);
            }
        } catch (com.sg.norsalor.business.exception.BusinessException be) {
            UiHelper.showExceptionDialog(activity, R.string.str_error, be);
        }
    }

    /**
     * Sends a local broadcast whose SALES_DOC_DELETED extra carries the result of isClientBlocked
     * for this document. If that call throws, no broadcast goes out and an error dialog is shown
     * instead.
     */
    protected void broadcastDeletion(Activity activity) {
        try {
            boolean success = salesService.isClientBlocked(document.getId(), false);
            Intent intent = new Intent("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
            intent.putExtra("SALES_DOC_DELETED", success);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } catch (com.sg.norsalor.business.exception.BusinessException be) {
            UiHelper.showExceptionDialog(activity, R.string.str_error, be);
        }
    }

    /**
     * The listener captures activity and kind, so every press of that dialog button runs
     * onActionClicked with the kind fixed when the listener was created.
     */
    protected DialogInterface.OnClickListener createClickListener(Activity activity, byte kind) {
        return (dialog, which) -> onActionClicked(kind, activity, dialog, which);
    }

    /**
     * Reloads the document with different flags from createDraftDocument and returns its
     * assignment; the callers all handle a null result.
     */
    protected Assignment2 findLinkedDocument(Long docId) throws BusinessException {
        return ((SalesDocument) salesService.findClientForUpdate(docId, false, true)).getAssignment();
    }

    @Nullable
    protected String getDocumentText(Long compCode) throws com.sg.norsalor.business.exception.BusinessException {
        return salesService.getClientCode(compCode);
    }

    /**
     * Entry point each subclass defines; performAction is the kind-1 step, called from the confirm
     * listener with the stored document.
     */
    public abstract void execute(Activity activity);

    protected abstract void performAction(Activity activity, BaseEntity entity);
}
