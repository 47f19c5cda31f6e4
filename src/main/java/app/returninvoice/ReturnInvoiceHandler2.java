/*
 * Connects the return-invoice editor to local storage and to the server. It supplies fixed strings
 * and numbers, builds the fragments and presenters the editor asks for, and passes persistence
 * calls to the client service taken from ServiceLocator. Network work goes through the
 * RestServiceController singleton. submitDocument and fetchByPermit first convert the document
 * through ReturnInvoice, shrink the nested customer, and may blank user and remark before sending.
 * The needConfirm flag is shared by clearCache, refreshList and reloadItem, and it decides whether
 * the next calculation request asks for a confirm dialog.
 */
package app.returninvoice;

import app.location.policy.ReturnLocationPolicy;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.order.cache.OrderPolicyCache;
import app.order.list.FreeProductFragment;
import app.order.list.PolicyResultController;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoItemFragment;
import app.service.ClientService;
import app.service.SaleService;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.UserRoles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.processor.model.ReturnInvoice;
import com.sg.norsalor.ui.print.layout.PrintReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ReturnInvoiceHandler2 implements DrataNoEditorApi {

    /**
     * Taken from ServiceLocator once, in the constructor. Every storage call and the isLocked and
     * isDeletable checks go through this field.
     */
    private ClientService service;
    /**
     * Only clearCache sets this to true; refreshList and every reloadItem set it back to false.
     * After clearCache, the next reloadItem sends SHOW_CONFIRM_DIALOG=false and clears the flag,
     * so the reloadItem after that sends true again.
     */
    private boolean needConfirm = false;

    public ReturnInvoiceHandler2() {
        service = ServiceLocator.getClientService();
    }

    @Override
    public String getTypeLabel() {
        return "ACTION_TYPE_CANCEL_RETURN_INVOICE";
    }

    @Override
    public int getItemCount() {
        return 2131888735;
    }

    @Override
    public void printDocument(SalesDocument drataNo, Activity activity) {
    }

    @Override
    public String getLanguage() {
        // Same action name that submitDocument sends its request under.
        return "ACTION_TYPE_SEND_PRICED_RETURN_INVOICE_DATA";
    }

    @Override
    public int getDocumentStatus() {
        return 2131888580;
    }

    @Override
    public int getVersion() {
        return 2131888584;
    }

    @Override
    public String getPartnerName() {
        // Same action name that reloadItem sends its request under.
        return "ACTION_TYPE_CALCULATE_RETURN_INVOICE_DATA";
    }

    @Override
    public int getMinItems() {
        return 2131886719;
    }

    @Override
    public int getDecimals() {
        return 0;
    }

    @Override
    public int getMaxItems() {
        return 2131888730;
    }

    @Override
    public int getQuantityDecimals() {
        return 2131559012;
    }

    @Override
    public int getPageSize() {
        return 2131886730;
    }

    @Override
    public int getWarehouseCount() {
        return 2131559037;
    }

    @Override
    public String getCustomerName() {
        // Same extra key that submitDocument, fetchByPermit and reloadItem put the converted
        // invoice under.
        return "RETURN_INVOICE_DATA";
    }

    @Override
    public String getDescription() {
        // Same extra key that openDocumentEditor puts the invoice id under.
        return "RETURN_INVOICE_ID";
    }

    @Override
    public String getTaxCode() {
        return "ACTION_TYPE_DELETE_RETURN_INVOICE_DATA";
    }

    @Override
    public String getCurrency() {
        // Returns null, so callers get no currency value from this handler.
        return null;
    }

    @Override
    public String getSalesOrg() {
        return "PRICED_RETURN_INVOICE_RESULT";
    }

    @Override
    public String getUnit() {
        return "Return Invoice";
    }

    @Override
    public String getDistributionChannel() {
        return "ReturnInvoiceActivity";
    }

    @Override
    public int getDiscountMode() {
        return 2131888731;
    }

    @Override
    public int getRequestCode() {
        return 2131888009;
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        // Builds a new PolicyResultController on each call; nothing is cached.
        return new PolicyResultController();
    }

    @Override
    public List<NamedEntry> findSummaries(Customer2 customer) {
        return service.listZonesForFilter(customer);
    }

    @Override
    public SaleService getPresenterState() {
        // Asks ServiceLocator again instead of returning the service field.
        return ServiceLocator.getClientService();
    }

    @Override
    public DrataNoHeaderFragment getEditorPresenter() {
        return new DrataNoHeaderFragment2();
    }

    @Override
    public LocationFetcher getGpsService(Context context) {
        return new ReturnLocationPolicy(context);
    }

    @Override
    public DrataNoItemFragment checkItems(boolean isCalculated, boolean isViewMode, DrataNoItem drataNoItem, int position, DocumentHolder documentHolder, List<DrataNoItem> list, String currencyTitle, OrderPolicyCache orderPolicyCache) {
        // Passes every argument unchanged to DrataNoItemDetailFragment.newInstance.
        return DrataNoItemDetailFragment.newInstance(isCalculated, isViewMode, drataNoItem, position, documentHolder, list, currencyTitle, orderPolicyCache);
    }

    @Override
    public void removeItem(Long itemId) {
    }

    @Override
    public void validateDocument(SalesDocument drataNo, boolean isSales) throws BusinessException {
        // Any BusinessException from the service reaches the caller.
        service.getClientSummaryId(drataNo, isSales);
    }

    @Override
    public void shareDocument(SalesDocument drataNo, Activity activity) {
    }

    @Override
    public void attachDocument(Long documentPk, SalesDocument doc) {
        try {
            // The priced copy keeps what a send that ended meanwhile stored: the server's key, and the invoice's state below.
            SalesDocument stored = (SalesDocument) loadDocumentResult(documentPk, false, false);
            // The key is copied before the row is written, so the null test below checks the
            // stored row's key, not the key the incoming copy carried. For example, a stored srvPk
            // of 42 skips the status restore, while a null stored key restores the stored status.
            doc.setSrvPk(stored.getSrvPk());
            service.updateClientRecord(documentPk, doc);
            // which stores it as sent ("2"): a calculation's answer (no server key, nothing reached the server) gives the
            // stored state back, to the row and to the invoice in hand; a send's answer stays "2" (its send stores none)
            if (doc.getSrvPk() == null) {
                doc.setStatus(stored.getStatus());
                service.updateClientNames(doc.getId(), stored.getStatus().getCode(), stored.getStatus().getSortKey());
            }
        } catch (BusinessException e) {
            // A failure in the load or in either update is printed and swallowed. If the load
            // fails, nothing is written and doc keeps the key it arrived with.
            e.printStackTrace();
        }
    }

    @Override
    public DocumentHolder getDocumentHolder() {
        // Each call returns a new holder and a new empty ReturnInvoiceData, so two calls never
        // share a document.
        DocumentHolder holder = new DocumentHolder();
        ReturnInvoiceData document = new ReturnInvoiceData();
        // A new invoice's key for its sending and the server's answer, as ReturnInvoiceBuilder gives its invoices.
        document.setGuid(UUID.randomUUID().toString());
        holder.setDocument(document);
        return holder;
    }

    @Override
    public void refreshList() {
        // With the flag cleared, the next reloadItem asks for the confirm dialog.
        this.needConfirm = false;
    }

    @Override
    public String formatValue(String value) {
        // Adds a prefix, so "17" becomes "RI-17"; a null value gives "RI-null".
        return "RI-" + value;
    }

    @Override
    public boolean isLocked(Long id) {
        try {
            return service.isClientActive(id);
        } catch (BusinessException ignored) {

        }
        // Reached only when the service throws, so a failed lookup reports the document as locked.
        return true;
    }

    @Override
    public boolean isDeletable(Long id) {
        try {
            return service.isSaleSynced(id);
        } catch (BusinessException ignored) {

        }
        // Reached only when the service throws, so a failed lookup reports the document as not
        // deletable.
        return false;
    }

    @Override
    public void sendDocument(SalesDocument drataNo, Activity activity) {
        // Only opens the action dialog; nothing is sent from here.
        new ReturnInvoiceActionHandler(drataNo).showActionDialog(activity);
    }

    @Override
    public void exportDocument(SalesDocument drataNo, Activity activity) {
        // Four checks run in order: removable customer, no return-invoice record, no link, then
        // eligibility. The first that fails shows its own message, with the same first dialog
        // argument each time. For example, a removable customer whose document already has a
        // record gets the 2131886929 message, and the link and eligibility checks never run.
        Long customerId = service.getClientCustomerId(drataNo.getId());
        if (ReturnInvoiceItemHelper.isRemovable(customerId)) {
            if (!ReturnInvoiceItemHelper.hasReturnInvoiceRecord(drataNo)) {
                if (!ReturnInvoiceItemHelper.hasReturnInvoiceLink(drataNo)) {
                    // The cast requires drataNo to be ReturnInvoiceData; any other type throws
                    // ClassCastException before the eligibility check runs.
                    boolean eligibleForSelection = ReturnInvoiceItemHelper.isReturnInvoiceEligible((ReturnInvoiceData) drataNo, customerId);
                    if (eligibleForSelection) {
                        // Only reached when all four checks pass.
                        new ReturnInvoiceActionHandler(drataNo).execute(activity);
                    } else {
                        UiHelper.showErrorDialog(activity,
                                2131887355, 2131886810);
                    }
                } else {
                    UiHelper.showErrorDialog(activity, 2131887355,
                            2131886933);
                }
            } else {
                UiHelper.showErrorDialog(activity, 2131887355,
                        2131886929);
            }
        } else {
            UiHelper.showErrorDialog(activity, 2131887355,
                    2131886937);
        }
    }

    @Override
    public void submitDocument(SalesDocument drataNo, boolean suppressWarnings, boolean isSales, Activity activity, RestServiceController.ConfirmCallback callback) {

        Intent intent = new Intent();
        // The nested assignment below is replaced on the converted object with newly built
        // objects, so unlike openDocumentEditor, drataNo's own customer is left as it was.
        ReturnInvoice returnInvoice = new ReturnInvoice();
        returnInvoice.fromData(drataNo);
        // The cast requires the object returned by toData to be a ReturnInvoiceData.
        ReturnInvoiceData returnInvoiceData = (ReturnInvoiceData) returnInvoice.toData();
        // Additional data is copied straight from drataNo after the conversion, so whatever the
        // round trip does to it is overwritten.
        returnInvoiceData.setAdditionalData(drataNo.getAdditionalData());

        // Send only a reduced copy of the nested entry (id and second id)
        if (drataNo.getAssignment() != null && drataNo.getAssignment().getGrade() != null && drataNo.getAssignment().getGrade().getCustomer() != null) {
            // Runs only when assignment, grade and customer are all non-null. Otherwise the
            // assignment from the conversion is sent unchanged.
            Customer2 enrollment = new Customer2();
            ServiceOrder serviceOrder = new ServiceOrder();
            Assignment2 assignmentData = new Assignment2();
            // The customer's getId value becomes the copy's first id.
            enrollment.setFirstId(drataNo.getAssignment().getGrade().getCustomer().getId());
            enrollment.setSecondId(drataNo.getAssignment().getGrade().getCustomer().getSecondId());
            serviceOrder.setCustomer(enrollment);
            assignmentData.setGrade(serviceOrder);
            returnInvoiceData.setAssignment(assignmentData);
        }

        // The role checks come first, so the item scan runs only for a distribution agent who is
        // neither a hot seller nor a visitor. The remark becomes an empty string, not null.
        if (UserRoles.isDistributionAgent() && !UserRoles.isHotSeller() && !UserRoles.isVisitor() && this.hasNoItemLinks(returnInvoiceData)) {
            returnInvoiceData.setUser(null);
            returnInvoiceData.setRemark("");
        }
        intent.putExtra("RETURN_INVOICE_DATA", returnInvoiceData);
        // Passes the caller's flag through unchanged; the callback gets the server's answer from
        // RestServiceController.
        intent.putExtra("SUPPRESS_WARNINGS", suppressWarnings);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);

        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_SEND_PRICED_RETURN_INVOICE_DATA", intent, callback);
    }

    @Override
    public Date getDocumentDate(Long customerId) throws BusinessException {
        return service.getClientDate(customerId);
    }

    @Override
    public void copyDocument(SalesDocument drataNo, Activity activity) {

    }

    /**
     * Builds the same trimmed copy as submitDocument, but also records drataNo's id as sourceId,
     * sends no SUPPRESS_WARNINGS extra, and uses the by-permit action. The nested role check
     * blanks the same fields under the same conditions.
     */
    public void fetchByPermit(SalesDocument drataNo, Activity activity, RestServiceController.ConfirmCallback callback) {
        Intent intent = new Intent();
        ReturnInvoice returnInvoice = new ReturnInvoice();
        returnInvoice.fromData(drataNo);
        ReturnInvoiceData returnInvoiceData = (ReturnInvoiceData) returnInvoice.toData();
        returnInvoiceData.setAdditionalData(drataNo.getAdditionalData());
        returnInvoiceData.setSourceId(drataNo.getId());

        // Send only a reduced copy of the nested entry (id and second id)
        if (drataNo.getAssignment() != null && drataNo.getAssignment().getGrade() != null && drataNo.getAssignment().getGrade().getCustomer() != null) {
            Customer2 enrollment = new Customer2();
            ServiceOrder serviceOrder = new ServiceOrder();
            Assignment2 assignmentData = new Assignment2();
            enrollment.setFirstId(drataNo.getAssignment().getGrade().getCustomer().getId());
            enrollment.setSecondId(drataNo.getAssignment().getGrade().getCustomer().getSecondId());
            serviceOrder.setCustomer(enrollment);
            assignmentData.setGrade(serviceOrder);
            returnInvoiceData.setAssignment(assignmentData);
        }

        if (UserRoles.isDistributionAgent() && !UserRoles.isHotSeller() && !UserRoles.isVisitor()) {
            if (this.hasNoItemLinks(returnInvoiceData)) {
                returnInvoiceData.setUser(null);
                returnInvoiceData.setRemark("");
            }
        }
        intent.putExtra("RETURN_INVOICE_DATA", returnInvoiceData);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);

        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_GET_RETURN_INVOICE_BY_RETURN_PERMIT", intent, callback);
    }

    @Override
    public BaseEntity loadDocumentResult(Long documentPk, boolean isSales, boolean customerButton) throws BusinessException {
        // attachDocument calls this with both flags false.
        return service.findClientForUpdate(documentPk, isSales, customerButton);
    }

    @Override
    public void prepareDocument(SalesDocument drataNo) {
    }

    @Override
    public void saveDocument(SalesDocument drataNo, boolean isSales) throws BusinessException {
        // A document that is not a ReturnInvoiceData throws ClassCastException before the service
        // is called.
        service.getClientKey((ReturnInvoiceData) drataNo, isSales);
    }

    @Override
    public void deleteDocument(SalesDocument drataNo) throws BusinessException {
        // Hands the document to service.saveClientRecord, and any BusinessException reaches the
        // caller.
        service.saveClientRecord(drataNo);
    }

    @Override
    public void reloadItem(final Long tourPk, SalesDocument drataNo, Activity activity, RestServiceController.ConfirmCallback callback) {
        // Unlike the other two senders, this one sends the toData result as it is: additional data
        // is not copied back, the customer is not trimmed, and user and remark are not blanked.
        ReturnInvoice returnInvoice = new ReturnInvoice();
        returnInvoice.fromData(drataNo);

        Intent intent = new Intent();
        intent.putExtra("RETURN_INVOICE_DATA", returnInvoice.toData());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        // Negated, so a pending clearCache turns the dialog off for this one request.
        intent.putExtra("SHOW_CONFIRM_DIALOG", !needConfirm);
        intent.putExtra("TOUR_SRV_PK", tourPk);

        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_CALCULATE_RETURN_INVOICE_DATA", intent, callback);

        // Cleared right after sending, whatever the answer, so the suppression lasts one call.
        needConfirm = false;
    }

    @Override
    public void clearCache() {
        this.needConfirm = true;
    }

    @Override
    public void updateDocumentFlag(SalesDocument drataNo, Boolean isActive) {
        // Casts to ReturnInvoiceData, and the Boolean is passed on as given, null included.
        this.service.setClientActive((ReturnInvoiceData) drataNo, isActive);
    }

    @Override
    public void openItemSelection(Context context, long docId, boolean isSales) {
        // isSales is not used; only docId reaches the print screen.
        Intent intent = new Intent(context, PrintReturnInvoiceActivity.class);
        intent.putExtra("SALES_DOC_ID", docId);
        context.startActivity(intent);
    }

    @Override
    public void openDocumentEditor(Activity host, Assignment2 assignmentData, boolean toursFlow, boolean accountFlow, SalesDocument drataNo, String label) {
        Intent transition = new Intent(host, ReturnInvoiceActivity.class);
        // Replace the nested entry with a copy carrying only its id and second id
        if (drataNo.getAssignment() != null && drataNo.getAssignment().getGrade() != null && drataNo.getAssignment().getGrade().getCustomer() != null) {
            // This changes the caller's own document: the grade's customer is swapped for a copy
            // holding only the two ids, so other customer fields are gone from drataNo after this
            // call.
            Customer2 dim = new Customer2();
            dim.setFirstId(drataNo.getAssignment().getGrade().getCustomer().getId());
            dim.setSecondId(drataNo.getAssignment().getGrade().getCustomer().getSecondId());
            drataNo.getAssignment().getGrade().setCustomer(dim);
        }
        transition.putExtra("RETURN_INVOICE_ID", drataNo.getId());
        transition.putExtra("CUSTOMER_DATA", drataNo.getCustomer());
        transition.putExtra("CUSTOMER_ADDRESS_DATA", drataNo.getStateLookup());
        // -1 is sent when the document has no assignment.
        transition.putExtra("TOUR_ITEM_ACTIVITY_ID", drataNo.getAssignment() != null ? drataNo.getAssignment().getId() : -1L);
        transition.putExtra("SALES_DOC_SAVED", true);
        transition.putExtra("IS_FROM_TOUR", toursFlow);
        transition.putExtra("IS_FROM_CUSTOMER_ACCOUNT", accountFlow);
        // With a null label the extra is left out entirely.
        if (label != null) {
            transition.putExtra("SNACK_BAR_MESSAGE", label);
        }
        host.startActivity(transition);
    }

    @Override
    public boolean isItemInDocument(Long searchKey, Long remoteId) {
        // Always false, whatever the keys.
        return false;
    }

    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        // Builds a new list fragment on each call.
        return new DrataNoItemListFragment();
    }

    private boolean hasNoItemLinks(ReturnInvoiceData returnInvoiceData) {
        // Returns false at the first item that has a unit or a delivery. An empty item list
        // returns true.
        for (ReturnInvoiceItemData item : returnInvoiceData.getItems()) {
            if (item.getUnit() != null || item.getDelivery() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void showDialogMessage(String message, String location, String station) {
        // Passes the three strings to the service unchanged.
        this.service.setClientNames(message, location, station);
    }
}
