/*
 * Handles a hot sales invoice: cancelling it, creating a document or return document from it, and
 * deleting it. execute runs three checks, then asks for a reason in a text dialog. For a
 * sending-type document in status 2 or 7, it sends a cancel request. createDocument disables the
 * built container and asks the user to remove the items found by collectVisibleIds and
 * collectLinkedIds. It then starts a visit whose callback opens the invoice editor. Both the
 * cancel and delete requests are followed by TourRules.startTourIfNeeded.
 */
package app.product.expiry;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.model2.BaseEntity;
import app.model2.ListContainer;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Settings2;
import app.returninvoice.EditTextDialog;
import app.sales.ServiceLocator;
import app.service.ReportRepository;
import app.tour.DistributionGuard;
import app.tour.TourRules;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import presence.PresenceDurations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotSalesInvoiceAction extends DrataNoActions {

    public HotSalesInvoiceAction(SalesDocument document) {
        super(ServiceLocator.getHotSalesInvoiceService(), document);
    }

    /**
     * Opens the invoice editor with the customer, address, container and a snack-bar message. The
     * tour item activity id is -1 when the container has none.
     */
    private static void openHotSalesInvoice(Activity activity, ListContainer listContainer,
                                            boolean fromCustomerEditor) {
        Intent intent = new Intent(activity, HotSalesInvoiceActivity.class);
        intent.putExtra("CUSTOMER_DATA", listContainer.getCustomer());
        intent.putExtra("CUSTOMER_ADDRESS_DATA", listContainer.getCustomerAddress());
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", listContainer.getTourItemActivity() != null ? listContainer.getTourItemActivity().getId().longValue() : -1L);
        intent.putExtra("HOT_SALES_INVOICE_DATA", listContainer);
        intent.putExtra("SNACK_BAR_MESSAGE", activity.getString(R.string.hot_invoice_message));
        // From the customer editor, CLEAR_TOP brings an existing editor activity forward and
        // finishes those above it.
        if (fromCustomerEditor) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * Sends the cancel request with the container's GUID and its name2 as the reason. Because of
     * this, name2 must already hold the user's input when this runs.
     */
    private void requestCancel(Activity activity, ListContainer listContainer){
        Intent cancelIntent = new Intent();
        cancelIntent.putExtra("SALES_DOC_GUID", listContainer.getGuid());
        cancelIntent.putExtra("SALES_DOC_CANCEL_REASON", listContainer.getName2());
        cancelIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        cancelIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(
                activity, "ACTION_TYPE_CANCEL_HOT_SALE_INVOICE", cancelIntent, null);
        // The tour check runs after sendRequest returns; no callback is passed, so nothing here
        // reacts to the request's outcome.
        TourRules.startTourIfNeeded(activity);
    }

    /**
     * Replaces the customer's address list with the container's single address before the visit
     * starts. The editor opens only when startVisitNoListener invokes the callback.
     */
    private void confirmAndOpen(Activity activity,boolean fromEditor,ListContainer listContainer){
        ArrayList<Settings2> customerAddresses = new ArrayList<>();
        customerAddresses.add(listContainer.getCustomerAddress());
        listContainer.getCustomer().setAddresses(customerAddresses);
        PresenceDurations.startVisitNoListener(activity, listContainer.getCustomer(), () -> openHotSalesInvoice(activity, listContainer, fromEditor));
    }

    /**
     * Removes every item whose line number is in the list. The list is scanned once per number, and
     * duplicate line numbers are all removed.
     */
    private void removeSelectedItems(List<Integer> itemIndexOnList, ListContainer listContainer, Activity activity, boolean fromEditor, DialogInterface dialogInterface, int i) {
        for(Integer n : itemIndexOnList){
            Iterator<DrataNoItem> iterator =listContainer.getDrataNoItems().iterator();
            while (iterator.hasNext()) {
                // compareTo tests value equality, so line number 130 matches a listed 130 even
                // when the Integer objects differ.
                if(iterator.next().getLineNumber().compareTo(n) == 0) {
                    iterator.remove();
                }
            }
        }
        // The editor receives the same, now trimmed, container.
        confirmAndOpen(activity, fromEditor, listContainer);
    }

    @Override
    public void execute(Activity activity) {
        try {
            // The checks run in order: confirmNonDefinitive, then distribution access, then the
            // document text. The first one that fails ends execute without opening the dialog.
            if (!confirmNonDefinitive(activity, document.getId()))
                return;
            if (!DistributionGuard.canAccess(activity, (SalesDocument) document)) {
                return;
            }
            // A document text equal to "1" blocks cancellation with the not-editable error.
            if (getDocumentText(document.getId()).equals("1")) {
                UiHelper.showErrorDialog(activity, R.string.hot_invoice, R.string.hot_invoice_with_error_is_not_editable);
                return;
            }
        } catch (BusinessException e) {
            // A BusinessException from any check is shown and also ends execute.
            UiHelper.showExceptionDialog(activity, R.string.hot_invoice, e);
            return;
        }
        // The outer instance is captured so the anonymous listener can reach its salesService and
        // document fields.
        final DrataNoActions instance = this;
        FragmentActivity fragmentActivity = ((FragmentActivity) activity);
        EditTextDialog dialog = EditTextDialog.newInstance(activity.getString(R.string.hot_invoice_description), activity.getString(R.string.hot_invoice_cancel_message),new EditTextDialog.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                try {
                    // The document is reloaded for update. The cancel request goes out only for
                    // sending-type documents in status 2 or 7; for any other document, confirming
                    // does nothing more than set name2.
                    ListContainer sourceInvoiceListContainer = (ListContainer) ((ReportRepository) instance.salesService).findClientForUpdate(instance.document.getId(), true, true);
                    // the status lookup's type and value (the DAOs keep the type in code, the value in the sort key)
                    String typeCode = sourceInvoiceListContainer.getStatus().getCode();
                    String statusCode = sourceInvoiceListContainer.getStatus().getValue();
                    // name2 must be set before requestCancel, which sends it as
                    // SALES_DOC_CANCEL_REASON.
                    sourceInvoiceListContainer.setName2(input);
                    // Example: type SENDING_SALES_DOC_TYPE with value 7 sends the request, while
                    // the same type with value 3 does not.
                    if (typeCode.equals("SENDING_SALES_DOC_TYPE")) {
                        if (statusCode.equals("2")
                                || statusCode.equals("7")) {
                            requestCancel(activity, sourceInvoiceListContainer);
                        }
                    }
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(
                            activity,  R.string.hot_invoice, e);
                }
            }
        }, null);
        // The dialog is shown with a null tag. execute then returns at once, and everything after
        // that happens in onConfirm.
        dialog.show(fragmentActivity.getSupportFragmentManager(), null);
    }
    @Override
    public SalesDocument createDocument(Activity activity, boolean fromEditor) {
        final ListContainer listContainer = (ListContainer) super.createDocument(activity, fromEditor);
        // The base class builds the container, which is disabled here before any dialog opens.
        listContainer.setEnabled(false);
        List<Integer> itemIndexOnList = collectVisibleIds(listContainer.getDrataNoItems());
        List<Integer> lotItems = collectLinkedIds(listContainer.getDrataNoItems(),itemIndexOnList);
        // Removing the linked ids and adding them back moves them to the end. Example: visible [3,
        // 5] and linked [5, 8] give [3, 5, 8].
        itemIndexOnList.removeAll(lotItems);
        itemIndexOnList.addAll(lotItems);
        // With nothing to remove, the visit starts at once. Otherwise it starts only from the
        // listener given to showConfirmDialog, after the listed lines are removed.
        if(itemIndexOnList.size()>0){
            showConfirmDialog(activity,itemIndexOnList, R.string.not_supported_items_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    removeSelectedItems(itemIndexOnList, listContainer, activity, fromEditor, dialogInterface, i);
                }
            });
        }else{
            confirmAndOpen(activity, fromEditor, listContainer);
        }
        // The container is returned before the editor opens, so its items can still change if the
        // user confirms removal.
        return listContainer;
    }
    @Override
    public SalesDocument createReturnDocument(Activity activity, boolean fromEditor) {
        final ListContainer listContainer = (ListContainer) super.createReturnDocument(activity, fromEditor);
        // Return documents are only disabled; they skip the item check and the visit start.
        listContainer.setEnabled(false);
        return listContainer;
    }

    @Override
    protected void performAction(Activity activity, BaseEntity document) {
        // Deletion is keyed by SALES_DOC_GUID, with progress and confirmation dialogs. It is
        // followed by the same tour check as cancelling.
        Intent requestIntent = new Intent();
        requestIntent.putExtra("SALES_DOC_GUID", document.getGuid());
        requestIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        requestIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(
                activity, "DELETE_HOT_SALES_INVOICE",
                requestIntent, null);
        TourRules.startTourIfNeeded(activity);
    }
}
