/*
 * Connects the generic document editor to return invoices. Most calls pass straight to
 * ClientService, while reloadItem and submitDocument convert the document through ReturnInvoice
 * and send it with RestServiceController under the calculate and send action types. clearCache
 * sets the modified flag, which decides whether reloadItem asks for confirmation; reloadItem and
 * refreshList reset it. presenter is set only by getEditorFragment, so dispatchMessage must come
 * after that call. Several string getters return the same keys and action names that the intents
 * built here use.
 */
package app.returninvoice;

import com.sg.norsalor.R;
import app.model2.ReturnInvoiceData;
import app.model2.NamedEntry;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.SalesDocument;
import app.model2.Party;
import app.model2.ServiceOrder;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;
import app.order.list.FreeProductFragment;
import app.order.list.PolicyResultController;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemFragment;
import app.location.policy.ReturnLocationPolicy;
import app.service.ClientService;
import app.service.DocumentService2;
import app.service.SaleService;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.common.gps.LocationFetcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.processor.model.ReturnInvoice;
import com.sg.norsalor.ui.print.layout.PrintReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import app.returninvoice.DrataNoHeaderFragment2;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.util.Date;
import java.util.List;

/**
 * Return invoice implementation of DrataNoEditorApi. It hands persistence to ClientService and
 * network actions to RestServiceController, and many getters return fixed strings or resource ids.
 */
public class ReturnInvoiceHandler implements DrataNoEditorApi {

    /**
     * Null until getEditorFragment runs; each later call of that method replaces it.
     */
    private DrataNoItemListFilteredFragment presenter;
    private ClientService drataNoService = ServiceLocator.getClientService();
    private DocumentService2 dataAccess = ServiceLocator.getDocumentService();

    /**
     * True after clearCache until the next reloadItem or refreshList.
     */
    private boolean modified = false;

    @Override
    public int getItemCount() {
        return 2131888735;
    }

    @Override
    public String getTypeLabel() {
        return "ACTION_TYPE_CANCEL_RETURN_INVOICE";
    }

    @Override
    public void clearCache() {
        this.modified = true;
    }

    @Override
    public int getItemLayoutId() {
        return 2131559037;
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        return new PolicyResultController();
    }

    @Override
    public int getDecimals() {
        return 0;
    }

    @Override
    public int getRequestCode() {
        return 2131888580;
    }

    /**
     * Prefixes the value, e.g. "42" gives "RI-42"; string concatenation turns null into "RI-null".
     */
    @Override
    public String formatValue(String value) {
        return "RI-" + value;
    }

    /**
     * Same text as the extra key under which reloadItem and submitDocument put the document.
     */
    @Override
    public String getCustomerName() {
        return "RETURN_INVOICE_DATA";
    }

    @Override
    public BaseEntity loadDocumentResult(Long documentId, boolean eventReplayMode, boolean isCreateForm) throws BusinessException {
        return drataNoService.loadDocumentResult(documentId, eventReplayMode, isCreateForm);
    }

    /**
     * Same action type that submitDocument sends.
     */
    @Override
    public String getLanguage() {
        return "ACTION_TYPE_SEND_PRICED_RETURN_INVOICE_DATA";
    }

    /**
     * Answers false for every id and document.
     */
    @Override
    public boolean isItemInDocument(Long id, Long documentId) {
        return false;
    }

    @Override
    public void updateDocumentFlag(SalesDocument document, Boolean offlineFlag) {
        // The cast needs the document to be an ReturnInvoiceData at runtime; any other SalesDocument type throws
        // ClassCastException.
        drataNoService.updateDocumentFlag((ReturnInvoiceData) document, offlineFlag);
    }

    @Override
    public String getTaxCode() {
        return "ACTION_TYPE_DELETE_RETURN_INVOICE_DATA";
    }

    /**
     * Same action type that reloadItem sends.
     */
    @Override
    public String getCalculateActionType() {
        return "ACTION_TYPE_CALCULATE_RETURN_INVOICE_DATA";
    }

    @Override
    public void reloadItem(Long itemId, SalesDocument invoice, Activity activity, RestServiceController.ConfirmCallback callback) {
        // The invoice is converted through ReturnInvoice, and its toData result is sent rather
        // than the passed object.
        ReturnInvoice returnInvoice = new ReturnInvoice();
        returnInvoice.fromData(invoice);
        Intent intent = new Intent();
        intent.putExtra("RETURN_INVOICE_DATA", returnInvoice.toData());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        // Confirmation is asked only when nothing has been modified since the last reset: after
        // clearCache, modified is true and the dialog is skipped.
        intent.putExtra("SHOW_CONFIRM_DIALOG", !modified);
        intent.putExtra("TOUR_SRV_PK", itemId);
        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_CALCULATE_RETURN_INVOICE_DATA",
                intent, callback);
        // Reset as soon as the request is handed over, before the callback reports any result.
        this.modified = false;
    }

    @Override
    public void refreshList() {
        this.modified = false;
    }

    @Override
    public int getPageSize() {
        return 2131888584;
    }

    @Override
    public DrataNoItemFragment checkItems(boolean isAdd, boolean isArchived, DrataNoItem drataNoItem, int position,
                                           DocumentHolder docHolder, List<DrataNoItem> items, String status, OrderPolicyCache orderPolicyCache) {
        // Creates a new detail fragment with all the arguments passed through; nothing is checked
        // here.
        return DrataNoItemDetailFragment.newInstance(isAdd, isArchived, drataNoItem, position, docHolder, items, status,
                orderPolicyCache);
    }

    @Override
    public int getDiscountMode() {
        return 2131886719;
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public void openDocumentEditor(Activity activity, Assignment2 assignment, boolean hasPosition,
                                   boolean isFromCustomerAccount, SalesDocument returnInvoice, String latestInvoiceNumber) {
        Intent intent = new Intent(activity, ReturnInvoiceActivity.class);
        // Replaces the customer on the invoice's grade with a Party that holds only the two
        // customer ids, which changes the passed document itself before the activity starts.
        if (returnInvoice.getAssignment() != null && returnInvoice.getAssignment().getGrade() != null
                && returnInvoice.getAssignment().getGrade().getCustomer() != null) {
            Party customer = new Party();
            customer.setFirstId(returnInvoice.getAssignment().getGrade().getCustomer().getId());
            customer.setSecondId(returnInvoice.getAssignment().getGrade().getCustomer().getSecondId());
            returnInvoice.getAssignment().getGrade().setCustomer(customer);
        }
        intent.putExtra("RETURN_INVOICE_ID", returnInvoice.getId());
        intent.putExtra("CUSTOMER_DATA", returnInvoice.getCustomer());
        intent.putExtra("CUSTOMER_ADDRESS_DATA", returnInvoice.getStateLookup());
        intent.putExtra("SALES_DOC_SAVED", true);
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", isFromCustomerAccount);
        // The latest invoice number comes from the calling activity's intent; the parameter of the
        // same name is used only as the snack bar message, and only when it is not null.
        intent.putExtra("LATEST_INVOICE_NUMBER", activity.getIntent().getStringExtra("LATEST_INVOICE_NUMBER"));
        if (latestInvoiceNumber != null) {
            intent.putExtra("SNACK_BAR_MESSAGE", latestInvoiceNumber);
        }
        activity.startActivity(intent);
    }

    @Override
    public List<NamedEntry> findSummaries(Customer2 customer) {
        return drataNoService.findSummaries(customer);
    }

    @Override
    public void attachDocument(Long customerId, SalesDocument returnInvoice) {
        // A BusinessException is printed and swallowed, so the caller cannot tell that attaching
        // failed.
        try {
            drataNoService.attachDocument(customerId, returnInvoice);
        } catch (BusinessException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Date getDocumentDate(Long documentId) throws BusinessException {
        return drataNoService.getDocumentDate(documentId);
    }

    @Override
    public void validateDocument(SalesDocument drataNo, boolean isPreValidation) throws BusinessException {
        drataNoService.validateDocument(drataNo, isPreValidation);
    }

    @Override
    public void saveDocument(SalesDocument invoice, boolean saveAsSuffix) throws BusinessException {
        // Same ReturnInvoiceData cast as in updateDocumentFlag.
        drataNoService.saveDocument((ReturnInvoiceData) invoice, saveAsSuffix);
    }

    @Override
    public String getDistributionChannel() {
        // Same text as the simple name of ReturnInvoiceActivity, which openDocumentEditor starts.
        return "ReturnInvoiceActivity";
    }

    @Override
    public void shareDocument(SalesDocument invoice, Activity activity) {
    }

    @Override
    public void prepareDocument(SalesDocument invoice) {
    }

    @Override
    public void removeItem(Long id) {
    }

    @Override
    public boolean isDeletable(Long drataNoId) {
        // A BusinessException counts as not deletable.
        try {
            return drataNoService.isDeletable(drataNoId);
        } catch (BusinessException e) {
            return false;
        }
    }

    @Override
    public void exportDocument(SalesDocument invoice, Activity activity) {
        // Four checks run in order, and the first one to fail shows its own export error: the
        // helper's deletable test, no return invoice record, no return invoice link, then
        // eligibility. Only when all four pass is a new ReturnInvoiceActionHandler created to
        // export.
        final Long drataNoId = drataNoService.findDrataNoId(invoice.getId());
        if (ReturnInvoiceItemHelper.isDeletable(drataNoId)) {
            if (!ReturnInvoiceItemHelper.hasReturnInvoiceRecord(invoice)) {
                if (!ReturnInvoiceItemHelper.hasReturnInvoiceLink(invoice)) {
                    // This cast needs the invoice to be a ReturnInvoiceData at runtime.
                    if (ReturnInvoiceItemHelper.isReturnInvoiceEligible((ReturnInvoiceData) invoice, drataNoId)) {
                        ReturnInvoiceActionHandler returnInvoiceActionHandler =
                                new ReturnInvoiceActionHandler(invoice);
                        returnInvoiceActionHandler.export(activity);
                    } else {
                        UiHelper.showErrorDialog(activity, R.string.exportError, R.string.invoice_not_eligible_to_cancel);
                    }
                } else {
                    UiHelper.showErrorDialog(activity, R.string.exportError, R.string.inv_return_invoice_link_present);
                }
            } else {
                UiHelper.showErrorDialog(activity, R.string.exportError, R.string.return_invoice_cannot_be_exported);
            }
        } else {
            UiHelper.showErrorDialog(activity, R.string.exportError, R.string.return_invoice_not_deletable);
        }
    }

    @Override
    public void openItemSelection(Context context, long drataNoId, boolean isOfflineFlow) {
        // Opens the print screen for the given id.
        Intent intent = new Intent(context, PrintReturnInvoiceActivity.class);
        intent.putExtra("SALES_DOC_ID", drataNoId);
        context.startActivity(intent);
    }

    @Override
    public int getListLayoutId() {
        return 2131559012;
    }

    @Override
    public SaleService getPresenterState() {
        // Returned straight from ServiceLocator; nothing is kept in this object.
        return ServiceLocator.getSaleService();
    }

    @Override
    public void submitDocument(SalesDocument document, boolean validationFlag, boolean offlineFlag, Activity activity,
                               RestServiceController.ConfirmCallback callback) {
        Intent intent = new Intent();
        // Builds a converted copy; unlike openDocumentEditor, this leaves the passed document
        // unchanged.
        ReturnInvoice returnInvoiceT = new ReturnInvoice();
        returnInvoiceT.fromData(document);
        // The cast needs toData to return a ReturnInvoiceData; the comment is then set on the copy
        // from the source document.
        BaseEntity invoiceData = (ReturnInvoiceData) returnInvoiceT.toData();
        invoiceData.setComment(document.getComment());
        // When a customer is present, a new minimal Assignment2, ServiceOrder and Party chain
        // carrying only the two customer ids replaces the copy's assignment.
        if (document.getAssignment() != null && document.getAssignment().getGrade() != null
                && document.getAssignment().getGrade().getCustomer() != null) {
            Party customerData = new Party();
            ServiceOrder agreementData = new ServiceOrder();
            Assignment2 customerAccountData = new Assignment2();
            customerData.setFirstId(document.getAssignment().getGrade().getCustomer().getId());
            customerData.setSecondId(document.getAssignment().getGrade().getCustomer().getSecondId());
            agreementData.setCustomer(customerData);
            customerAccountData.setGrade(agreementData);
            invoiceData.setAssignment(customerAccountData);
        }
        intent.putExtra("RETURN_INVOICE_DATA", invoiceData);
        // validationFlag is sent as the warning-suppression flag.
        intent.putExtra("SUPPRESS_WARNINGS", validationFlag);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_SEND_PRICED_RETURN_INVOICE_DATA", intent, callback);
    }

    @Override
    public int getVersion() {
        return 2131886730;
    }

    @Override
    public String getUnit() {
        return "Return Invoice";
    }

    @Override
    public DocumentHolder getDocumentHolder() {
        // Each call gives a new holder wrapping an empty ReturnInvoiceData.
        DocumentHolder documentHolder = new DocumentHolder();
        documentHolder.setDocument(new ReturnInvoiceData());
        return documentHolder;
    }

    @Override
    public int getMaxItems() {
        return 2131888730;
    }

    @Override
    public String getSalesOrg() {
        return "PRICED_RETURN_INVOICE_RESULT";
    }

    @Override
    public void deleteDocument(SalesDocument drataNo) throws BusinessException {
        drataNoService.deleteDocument(drataNo);
    }

    @Override
    public void sendDocument(SalesDocument invoice, Activity activity) {
        // A new action handler is made for every send.
        ReturnInvoiceActionHandler returnInvoiceActionHandler = new ReturnInvoiceActionHandler(invoice);
        returnInvoiceActionHandler.send(activity);
    }

    @Override
    public void copyDocument(SalesDocument prevInvoice, Activity activity) {
    }

    @Override
    public int getMinItems() {
        return 2131888731;
    }

    @Override
    public void showDialogMessage(String message, String positiveButtonText, String negativeButtonText) {
        drataNoService.showDialogMessage(message, positiveButtonText, negativeButtonText);
    }

    @Override
    public void printDocument(SalesDocument invoice, Activity activity) {
    }

    @Override
    public int getDocumentStatus() {
        return 2131888009;
    }

    @Override
    public LocationFetcher getGpsService(Context context) {
        // A new location policy is created on every call.
        return new ReturnLocationPolicy(context);
    }

    public void dispatchMessage(String filterValue) {
        // Needs getEditorFragment to have run first; otherwise presenter is null and this throws
        // NullPointerException.
        presenter.setFilterValue(filterValue);
    }

    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        // Kept so that dispatchMessage passes filter values to the fragment most recently handed
        // out.
        presenter = new DrataNoItemListFilteredFragment();
        return presenter;
    }

    @Override
    public boolean isLocked(Long drataNoId) {

        // Any BusinessException is reported as locked.
        try {
            return drataNoService.isLocked(drataNoId);
        } catch (BusinessException ex) {
            return true;
        }
    }

    @Override
    public String getDescription() {
        // Same text as the extra key for the invoice id in openDocumentEditor.
        return "RETURN_INVOICE_ID";
    }

    @Override
    public DrataNoHeaderFragment2 getEditorPresenter() {
        // A new header fragment is created on every call.
        return new ReturnInvoiceHeaderFragment();
    }

}
