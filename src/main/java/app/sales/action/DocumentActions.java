/*
 * Builds and runs the menu for non-definitive invoices that hang off either a sales assignment
 * (the header) or TellaTec order data. getOptions picks the builder by whether a header exists.
 * Both builders first judge the parent's status and the invoice's locked and printed flags. The
 * invoice's own SENDING_SALES_DOC_TYPE status then overwrites the list for keys "3", "5" and "7".
 * performAction reloads the invoice by id through the customer service and hands cancel or delete
 * to SalesAssignmentActionHandler or TellaTecActions, both built from the invoice's tour item
 * activity. Business errors surface in an error dialog.
 */
package app.sales.action;

import app.model2.SalesAssignment;
import app.model2.BaseEntity;
import app.model2.NonDefinitiveInvoice;
import app.order3.TellaTecData;

import app.action.ActionItem;
import app.inventory2.BitmapFileStore;
import app.state.ReadinessChecks;
import app.sales.ServiceLocator;
import app.tellatec.ui.TellaTecActions;
import app.ui.helpers.UiHelper;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class DocumentActions extends BaseOptionsProvider<NonDefinitiveInvoice> {


    public DocumentActions(Activity activity) {
        super(activity);
    }


    /**
     * The header takes precedence: TellaTec data is used only when there is no sales assignment,
     * and with neither the revoke does nothing.
     */
    private void revokeDocument(Long documentId) {
        try {
            // Reloads the invoice by id instead of using the menu's object, with the same lookup
            // flags as deleteDocument.
            NonDefinitiveInvoice document = ServiceLocator.getCustomerService().findInvoiceBySalesAssignment(documentId, false, true);

            SalesAssignment salesAssignment = document.getHeader();
            TellaTecData tellaTec = document.getTellaTec();

            if (salesAssignment != null) {
                // document.getTourItemActivity() must not be null here, because its tour customer is
                // passed to the handler.
                new SalesAssignmentActionHandler(activity, document.getTourItemActivity().getTourItem(), document.getTourItemActivity()).cancelRelatedCondition(salesAssignment);
            } else if (tellaTec != null) {
                new TellaTecActions(activity, document.getTourItemActivity().getTourItem(), document.getTourItemActivity()).cancelRelatedCondition(tellaTec);
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.title_error, e.getUserMessage(activity));
        }
    }

    /**
     * Uses the same header-first choice of handler as revokeDocument, but passes deleteImage along
     * so the chosen handler decides when it runs.
     */
    private void deleteDocument(Long documentId) {
        try {
            NonDefinitiveInvoice document = ServiceLocator.getCustomerService().findInvoiceBySalesAssignment(documentId, false, true);

            SalesAssignment salesAssignment = document.getHeader();
            TellaTecData tellaTec = document.getTellaTec();
            // The stored image goes only once the user confirms the delete.
            Runnable deleteImage = () -> BitmapFileStore.Companion.deleteImage(activity, document.getCode());

            if (salesAssignment != null) {
                new SalesAssignmentActionHandler(activity, document.getTourItemActivity().getTourItem(), document.getTourItemActivity()).deleteRelatedCondition(salesAssignment, deleteImage);
            } else if (tellaTec != null) {
                new TellaTecActions(activity, document.getTourItemActivity().getTourItem(), document.getTourItemActivity()).deleteRelatedCondition(tellaTec, deleteImage);
            }
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(activity, R.string.title_error, e.getUserMessage(activity));
        }
    }

    /**
     * Used when the invoice has no header, so the parent is the TellaTec data; getTellaTec() must
     * be non-null because its status is read without a check.
     */
    private List<ActionItem> buildOrderActions(@NonNull NonDefinitiveInvoice document) {
        List<ActionItem> actionItems = new ArrayList<>(super.getOptions(document));

        BaseEntity parentDocument = document.getTellaTec();
        String parentDirectionType = parentDocument.getStatus().getCode();

        String parentEntityCode = parentDocument.getStatus().getSortKey();
        Boolean isLocked = document.getLocked() != null && document.getLocked();
        Boolean isPrinted = document.getPrinted() != null && document.getPrinted();

        // Only an ORDER_ASSIGNMENT_STATUS_TYPE parent yields options here; any other parent status
        // type adds nothing in this step.
        if (parentDirectionType.equals("ORDER_ASSIGNMENT_STATUS_TYPE")) {
            // Parent keys "2" and "5" allow DELETE and REVOKE, each behind its own permission;
            // other keys allow DELETE only. Both paths need the invoice to be neither locked nor
            // printed.
            if (parentEntityCode.equals("2") || parentEntityCode.equals("5")) {
                if (!isLocked && !isPrinted) {
                    if(ReadinessChecks.canDelete())  {
                        actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                    }
                    if(ReadinessChecks.canRevoke()) {
                        actionItems.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.menu_item_revoke, R.drawable.ic_open_lock_white_24dp, R.color.actionRevoke));
                    }
                }
            } else {
                if (!isLocked && !isPrinted && ReadinessChecks.canDelete()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                }
            }
        }

        String entityName = document.getStatus().getCode();
        String entityCode = document.getStatus().getSortKey();

        // The invoice's own status wins over the parent checks: each matching key clears the list
        // and restarts from the base options. Key "3" leaves just the base options, "5" adds
        // DELETE and "7" adds REVOKE when permitted, whatever the locked and printed flags say.
        // Example: parent key "2" with both permissions gives DELETE and REVOKE, but if the
        // invoice's key is "5" only DELETE remains.
        if (entityName.equals("SENDING_SALES_DOC_TYPE")) {
            if (entityCode.equals("3")) {
                actionItems.clear();
                actionItems.addAll(super.getOptions(document));
            }
            if (entityCode.equals("5")) {
                actionItems.clear();
                actionItems.addAll(super.getOptions(document));
                if (ReadinessChecks.canDelete()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                }
            } else if (entityCode.equals("7")) {
                actionItems.clear();
                actionItems.addAll(super.getOptions(document));
                if (ReadinessChecks.canRevoke()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.menu_item_revoke, R.drawable.ic_open_lock_white_24dp, R.color.actionRevoke));
                }
            }
        }
        return actionItems;
    }

    /**
     * Applies the same rules as buildOrderActions to the sales assignment header, using the
     * SALES_ASSIGNMENT_STATUS_TYPE status type. getOptions calls it only when the header is
     * non-null.
     */
    private List<ActionItem> buildSalesActions(@NonNull NonDefinitiveInvoice document) {
        List<ActionItem> actionItems = new ArrayList<>(super.getOptions(document));

        BaseEntity parentDocument = document.getHeader();
        String parentDirectionType = parentDocument.getStatus().getCode();

        String parentEntityCode = parentDocument.getStatus().getSortKey();
        Boolean isLocked = document.getLocked() != null && document.getLocked();
        Boolean isPrinted = document.getPrinted() != null && document.getPrinted();

        if (parentDirectionType.equals("SALES_ASSIGNMENT_STATUS_TYPE")) {
            if (parentEntityCode.equals("2") || parentEntityCode.equals("5")) {
                if (!isLocked && !isPrinted) {
                    if(ReadinessChecks.canDelete())  {
                        actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                    }
                    if(ReadinessChecks.canRevoke()) {
                        actionItems.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.menu_item_revoke, R.drawable.ic_open_lock_white_24dp, R.color.actionRevoke));
                    }
                }
            } else {
                if (!isLocked && !isPrinted && ReadinessChecks.canDelete()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                }
            }
        }

        String entityName = document.getStatus().getCode();
        String entityCode = document.getStatus().getSortKey();

        // This override is identical to the one in buildOrderActions; keep the two in step when
        // changing either.
        if (entityName.equals("SENDING_SALES_DOC_TYPE")) {
            if (entityCode.equals("3")) {
                actionItems.clear();
                actionItems.addAll(super.getOptions(document));
            }
            if (entityCode.equals("5")) {
                actionItems.clear();
                actionItems.addAll(super.getOptions(document));
                if (ReadinessChecks.canDelete()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.menu_item_delete, R.drawable.ic_delete_white_24dp, R.color.actionDelete));
                }
            } else if (entityCode.equals("7")) {
                actionItems.clear();
                actionItems.addAll(super.getOptions(document));
                if (ReadinessChecks.canRevoke()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.REVOKE, R.string.menu_item_revoke, R.drawable.ic_open_lock_white_24dp, R.color.actionRevoke));
                }
            }
        }
        return actionItems;
    }


    @Override
    public List<ActionItem> getOptions(@NonNull NonDefinitiveInvoice document) {

        // A header means a sales assignment invoice; otherwise the TellaTec path is taken.
        if (document.getHeader() != null) {
            return buildSalesActions(document);
        } else {
            return buildOrderActions(document);
        }

    }


    @Override
    public void performAction(ActionItem.ActionType actionType, NonDefinitiveInvoice document) {
        switch (actionType) {
            case REVOKE:
                revokeDocument(document.getId());
                return;
            case DELETE:
                deleteDocument(document.getId());
                return;
            default:
                // ReturnInvoiceActions delegates NonDefinitiveInvoice actions here without
                // catching, so an unhandled type propagates to its caller.
                throw new UnsupportedOperationException();
        }

    }

}
