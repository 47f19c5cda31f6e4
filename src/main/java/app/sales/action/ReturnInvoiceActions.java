/*
 * Serves as the menu provider for sales documents in a return invoice context by delegating to two
 * other providers. Cold definitive invoices get UnexecutedReasonActions' options plus a
 * return-with-base action when role, setting and status checks all pass. Non-definitive invoices
 * go to DocumentActions. Choosing the return action opens ReturnInvoiceActivity with the customer
 * and the invoice id, plus the customer's tour item and its route when one is found. The document
 * service, taken once in the constructor, supplies the tour item, the return setting and the tour
 * item's segments.
 */
package app.sales.action;

import app.model2.SalesDocument;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ServiceOrder;
import app.model2.NonDefinitiveInvoice;
import app.model2.NamedEntry;

import app.action.ActionItem;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;
import app.util.UserRoles;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;

import java.util.List;

public class ReturnInvoiceActions extends BaseOptionsProvider<SalesDocument> {

    private UnexecutedReasonActions unexecutedActions;
    private DocumentActions orderActions;

    private DocumentService2 service;

    public ReturnInvoiceActions(Activity activity, UnexecutedReasonActions unexecutedActions, DocumentActions orderActions) {
        super(activity);
        service = ServiceLocator.getDocumentService();
        this.unexecutedActions = unexecutedActions;
        this.orderActions = orderActions;
    }

    /**
     * Returns early, with no message, for a COLD_DEFINITIVE_INVOICE_STATUS_TYPE invoice with key
     * "3".
     */
    private void openReturnInvoice(ColdDefinitiveInvoiceData valdeVel) {
        String entityName = valdeVel.getStatus().getCode();
        String entityCode = valdeVel.getStatus().getSortKey();

        if (entityName.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE") && entityCode.equals("3"))
            return;

        ServiceOrder tourItem = null;

        // A failed tour item lookup shows its message and ends.
        try {
            // A null tour item is allowed: the activity still opens, only without the tour item
            // extras.
            tourItem = service.getTourItemByCustomer(valdeVel.getCustomer().getId());
        } catch (BusinessException e) {
            Toast.makeText(activity, e.getMessage(activity), Toast.LENGTH_LONG).show();
            return;
        }

        NamedEntry returnWithInvoice = service.getReturnWithInvoiceSetting();
        // Proceeds only when the return-with-invoice setting exists and its sort key is "0". A
        // missing setting or any other key shows the permit-limit error, and nothing opens.
        if (returnWithInvoice == null || !returnWithInvoice.getSortKey().equals("0"))

        {
            UiHelper.showErrorDialog(activity, R.string.title_return_with_definitive_invoice, R.string.message_error_return_permit_limit_reached);
            return;
        }

        if (tourItem != null) {
            // Segments are loaded only when missing so that the tour item put in the intent
            // carries them; a load failure shows its message and stops.
            if (tourItem.getSegments() == null) {
                try {
                    tourItem.setSegments(service.listAssignments(tourItem.getId(), false, false));
                } catch (BusinessException e) {
                    Toast.makeText(activity, e.getMessage(activity), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        Intent intent = new Intent(activity, ReturnInvoiceActivity.class);
        // The tour extras are optional; the customer and the invoice id are sent on every launch.
        if (tourItem != null) {
            intent.putExtra("TOUR_ITEM_ID", tourItem.getId());
            intent.putExtra("CUSTOMER_ADDRESS_DATA", tourItem.getRoute());
        }

        intent.putExtra("CUSTOMER_DATA", valdeVel.getCustomer());
        intent.putExtra("COLD_DEFINITIVE_INVOICE_ID", valdeVel.getId());
        activity.startActivity(intent);
    }


    @Override
    public List<ActionItem> getOptions(@NonNull SalesDocument salesDocument) {

        if (salesDocument instanceof ColdDefinitiveInvoiceData) {

            // The unexecuted provider's list already holds the base options, so they are not added
            // again here.
            List<ActionItem> actionItems = unexecutedActions.getOptions(salesDocument);

            boolean isAgentActive = UserRoles.isDistributionAgent() || UserRoles.isHotSeller();
            boolean inEmployeeArea = ReadinessChecks.canRegisterGoodReturnProduct() || ReadinessChecks.canRegisterWasteReturnProduct();

            // All of these must hold: a distribution agent or hot seller role, return-with-base
            // enabled, a good or waste return permission, and a state whose color is
            // statusSubmitted or whose sort key is "4".
            if (isAgentActive && ReadinessChecks.isReturnWithBaseEnabled() && inEmployeeArea && (UiHelper.getStatusColorId(salesDocument.getState()) == R.color.statusSubmitted || salesDocument.getState().getSortKey().equals("4")))
                actionItems.add(new ActionItem(ActionItem.ActionType.RETURN_INVOICE_WITH_BASE, R.string.menu_item_return_with_definitive_invoice, R.drawable.ic_book_select, R.color.actionReturnWithInvoice));

            return actionItems;
        } else if (salesDocument instanceof NonDefinitiveInvoice) {
            return orderActions.getOptions((NonDefinitiveInvoice) salesDocument);
        } else {
            // Other document types have no menu here, while performAction ignores them.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void performAction(ActionItem.ActionType actionType, SalesDocument salesDocument) {
        if (salesDocument instanceof ColdDefinitiveInvoiceData) {
            try {
                // UnexecutedReasonActions throws UnsupportedOperationException for types it does
                // not handle, which is how the return action reaches openReturnInvoice; any other
                // unhandled type is swallowed.
                unexecutedActions.performAction(actionType, salesDocument);
            } catch (UnsupportedOperationException e) {
                if (actionType == ActionItem.ActionType.RETURN_INVOICE_WITH_BASE) {
                    openReturnInvoice((ColdDefinitiveInvoiceData) salesDocument);
                }
            }
        } else if (salesDocument instanceof NonDefinitiveInvoice) {
            orderActions.performAction(actionType, (NonDefinitiveInvoice) salesDocument);
        }
    }
}
