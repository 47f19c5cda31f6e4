/*
 * Serves as the editor API for hot sales invoices. Persistence calls go to a ReportRepository
 * taken from ServiceLocator. Editing and printing open HotSalesInvoiceActivity and
 * PrintHotSalesInvoiceActivity through intents. Server work goes through RestServiceController:
 * reloadItem sends a CALCULATE_HOT_SALES_INVOICE request, and submitDocument sends
 * SEND_PRICED_HOT_SALES_INVOICE. In both, the document is first converted through
 * HotSalesInvoice.fromData and toData. attachDocument writes a priced copy back over a stored
 * invoice.
 */
package dratano.items;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.Enrollment;
import app.model2.SalesDocument;
import app.model2.Invoice;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.DrataNoItem;
import app.model2.ServiceOrder;

import app.order.cache.OrderPolicyCache;

import app.order.list.FreeProductFragment;
import app.order.list.SelectableResultController;

import app.location.policy.HotSalesLocationPolicy;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoItemFragment;

import app.service.ReportRepository;
import app.service.SaleService;

import app.product.expiry.HotSalesInvoiceAction;

import app.sales.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.processor.model.HotSalesInvoice;
import com.sg.norsalor.ui.print.layout.PrintHotSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import java.util.Date;
import java.util.List;

public class HotSalesInvoiceConfig implements DrataNoEditorApi {

    /**
     * The repository is fetched once per instance. getPresenterState asks ServiceLocator again
     * instead of returning this field.
     */
    ReportRepository service = ServiceLocator.getReportRepository();

    /**
     * Several string getters return keys that match extras and request names used below, such as
     * HOT_SALES_INVOICE_DATA, HOT_SALES_INVOICE_ID, CALCULATE_HOT_SALES_INVOICE and
     * SEND_PRICED_HOT_SALES_INVOICE.
     */
    @Override
    public String getTypeLabel() {
        return "ACTION_TYPE_CANCEL_HOT_SALE_INVOICE";
    }

    @Override
    public int getItemCount() {
        return 2131888735;
    }

    @Override
    public LocationFetcher getGpsService(Context context) {
        return new HotSalesLocationPolicy(context);
    }

    @Override
    public int getDocumentStatus() {
        return 2131888706;
    }

    /**
     * rowModel must be non-null, since its id, customer data and assignment are read
     * unconditionally.
     */
    @Override
    public void openDocumentEditor(Activity activity, Assignment2 task, boolean isReadOnly, boolean isDraft,
                                   SalesDocument rowModel, String message) {
        Intent intent = new Intent(activity, HotSalesInvoiceActivity.class);
        // When the whole chain is present, the service order's customer is replaced in place by a
        // new Customer2 that carries only the original's two ids. This changes rowModel itself. A
        // null link anywhere in the chain skips the step.
        if (rowModel.getAssignment() != null &&
                rowModel.getAssignment().getServiceOrder() != null &&
                rowModel.getAssignment().getServiceOrder().getCustomer() != null) {
            Customer2 offer = new Customer2();
            offer.setFirstId(rowModel.getAssignment().getServiceOrder().getCustomer().getId());
            offer.setSecondId(rowModel.getAssignment().getServiceOrder().getCustomer().getSecondId());
            rowModel.getAssignment().getServiceOrder().setCustomer(offer);
        }
        intent.putExtra("HOT_SALES_INVOICE_ID", rowModel.getId());
        intent.putExtra("CUSTOMER_DATA", rowModel.getCustomerData());
        intent.putExtra("CUSTOMER_ADDRESS_DATA", rowModel.getCustomerAddress());
        // -1 marks a row that has no assignment.
        intent.putExtra("TOUR_ITEM_ACTIVITY_ID", rowModel.getAssignment() != null ? rowModel.getAssignment().getId() : -1L);
        // The editor is always told the document is saved. isReadOnly and isDraft travel under the
        // tour and customer-account keys.
        intent.putExtra("SALES_DOC_SAVED", true);
        intent.putExtra("IS_FROM_TOUR", isReadOnly);
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", isDraft);
        // When message is null, the snack-bar extra is left out entirely rather than sent as null.
        if (message != null) {
            intent.putExtra("SNACK_BAR_MESSAGE", message);
        }
        activity.startActivity(intent);
    }

    @Override
    public int getMaxItems() {
        return 2131887335;
    }

    @Override
    public int getMinItems() {
        return 2131886694;
    }

    @Override
    public void printDocument(SalesDocument rowModel, Activity activity) {
    }

    @Override
    public String getCustomerName() {
        return "HOT_SALES_INVOICE_DATA";
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        return new SelectableResultController();
    }

    @Override
    public List<NamedEntry> findSummaries(Customer2 customer) {
        return service.listZonesForFilter(customer);
    }

    @Override
    public void refreshList() {
        DrataNoHelper.detach(this);
    }

    @Override
    public String getDescription() {
        return "HOT_SALES_INVOICE_ID";
    }

    @Override
    public int getQuantityDecimals() {
        return 2131559037;
    }

    /**
     * Example: "123" becomes "HSI-123". A null argument gives "HSI-null" through string
     * concatenation.
     */
    @Override
    public String formatValue(String varchar) {
        return "HSI-" + varchar;
    }

    @Override
    public int getWarehouseCount() {
        return 2131558702;
    }

    /**
     * Any BusinessException from the repository passes straight to the caller. The same holds for
     * the other throwing delegates below.
     */
    @Override
    public void validateDocument(SalesDocument p, boolean isDraft) throws BusinessException {
        service.getClientSummaryId(p, isDraft);
    }

    @Override
    public void showDialogMessage(String dialogTitle, String successMessage, String errorMessage) {
        service.setClientNames(dialogTitle, successMessage, errorMessage);
    }

    /**
     * Each call returns a new holder whose document is an empty ListContainer.
     */
    @Override
    public DocumentHolder getDocumentHolder() {
        DocumentHolder holder = new DocumentHolder();
        ListContainer invoice = new ListContainer();
        // a new invoice's key for its sending and the server's answer (as for orders)
        invoice.setGuid(java.util.UUID.randomUUID().toString());
        holder.setDocument(invoice);
        return holder;
    }

    @Override
    public String getSalesOrg() {
        return "PRICED_HOT_SALES_INVOICE_RESULT";
    }

    @Override
    public String getDistributionChannel() {
        return "HotSalesInvoiceActivity";
    }

    /**
     * sendDocument, exportDocument and shareDocument each wrap the document in a new
     * HotSalesInvoiceAction. They differ only in which action method they run.
     */
    @Override
    public void sendDocument(SalesDocument docToSend, Activity activity) {
        new HotSalesInvoiceAction(docToSend).showActionDialog(activity);
    }

    @Override
    public int getRequestCode() {
        return 2131886730;
    }

    /**
     * Both flags go unchanged to findClientForUpdate. attachDocument calls this with both flags
     * false.
     */
    @Override
    public BaseEntity loadDocumentResult(Long id, boolean isTryOn, boolean isPickingMode) throws BusinessException {
        return service.findClientForUpdate(id, isTryOn, isPickingMode);
    }

    /**
     * This method, deleteDocument and updateDocumentFlag cast to ListContainer, so any other
     * SalesDocument type throws ClassCastException.
     */
    @Override
    public void saveDocument(SalesDocument document, boolean isDraft) throws BusinessException {
        service.getClientKey((ListContainer) document, isDraft);
    }

    @Override
    public void removeItem(Long itemId) throws BusinessException {
        service.deleteClient(itemId);
    }

    @Override
    public SaleService getPresenterState() {
        return ServiceLocator.getReportRepository();
    }

    @Override
    public void deleteDocument(SalesDocument document) throws BusinessException {
        service.saveClientRecord((ListContainer) document);
    }

    @Override
    public int getVersion() {
        return 2131888730;
    }

    /**
     * Starts PrintHotSalesInvoiceActivity with only the document id. isEditable is not used.
     */
    @Override
    public void openItemSelection(Context context, long docId, boolean isEditable) {
        Intent intent = new Intent(context, PrintHotSalesInvoiceActivity.class);
        intent.putExtra("SALES_DOC_ID", docId);
        context.startActivity(intent);
    }

    @Override
    public void updateDocumentFlag(SalesDocument invoice, Boolean isHotSale) {
        service.setClientActive((ListContainer) invoice, isHotSale);
    }

    /**
     * All arguments pass unchanged to DrataNoSummaryFragment.newInstance.
     */
    @Override
    public DrataNoItemFragment checkItems(boolean isTryOn, boolean isPickingMode, DrataNoItem item, int position,
                                           DocumentHolder holder, List<DrataNoItem> items, String message, OrderPolicyCache policyCache) {
        return DrataNoSummaryFragment.newInstance(isTryOn, isPickingMode, item, position, holder, items, message, policyCache);
    }

    @Override
    public void prepareDocument(SalesDocument document) {

    }

    @Override
    public Date getDocumentDate(Long orderId) throws BusinessException {
        return service.getClientDate(orderId);
    }

    @Override
    public void copyDocument(SalesDocument document, Activity activity) {
    }

    /**
     * A BusinessException from either the load or the update is only printed, so the caller is
     * never told of it. The loaded entity must be a SalesDocument, or the cast throws.
     */
    @Override
    public void attachDocument(Long offerId, SalesDocument invoice) {
        try {
            // the priced copy keeps the server's key that a send ended meanwhile stored
            invoice.setSrvPk(((SalesDocument) loadDocumentResult(offerId, false, false)).getSrvPk());
            service.updateClientRecord(offerId, invoice);
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPartnerName() {
        return "CALCULATE_HOT_SALES_INVOICE";
    }

    @Override
    public void clearCache() {
        DrataNoHelper.attach(this);
    }

    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        return new DrataNoAddItemFragment();
    }

    @Override
    public int getDiscountMode() {
        return 2131888731;
    }

    @Override
    public boolean isItemInDocument(Long entityId, Long id2) {
        return service.isClientInZone(entityId, id2);
    }

    /**
     * The callback receives the result of the send. isPickingMode is not used.
     */
    @Override
    public void submitDocument(SalesDocument invoice, boolean isDraft, boolean isPickingMode, Activity activity, RestServiceController.ConfirmCallback confirmCallback) {
        Intent intent = new Intent();
        HotSalesInvoice hotSalesInvoice = new HotSalesInvoice();
        hotSalesInvoice.fromData(invoice);
        // The converted invoice must be a ListContainer or the cast throws; details and the local
        // status (the send marks and restores it) are copied across separately after conversion.
        ListContainer server = (ListContainer) hotSalesInvoice.toData();
        server.setDetails(invoice.getDetails());
        server.setStatus(invoice.getStatus());
        // When the whole chain is present, the server copy gets a new assignment that holds only a
        // service order with a two-id customer, so no other assignment data is sent. Otherwise the
        // copy keeps whatever assignment toData produced.
        if (invoice.getAssignment() != null &&
                invoice.getAssignment().getServiceOrder() != null &&
                invoice.getAssignment().getServiceOrder().getCustomer() != null) {
            Customer2 customerCode = new Customer2();
            ServiceOrder serviceOrder = new ServiceOrder();
            Assignment2 assignment2 = new Assignment2();
            customerCode.setFirstId(invoice.getAssignment().getServiceOrder().getCustomer().getId());
            customerCode.setSecondId(invoice.getAssignment().getServiceOrder().getCustomer().getSecondId());
            serviceOrder.setCustomer(customerCode);
            assignment2.setGrade(serviceOrder);
            server.setAssignment(assignment2);
        }
        intent.putExtra("HOT_SALES_INVOICE_DATA", server);
        // The draft flag is sent as the suppress-warnings extra.
        intent.putExtra("SUPPRESS_WARNINGS", isDraft);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        // The request name here is the same string that getLanguage returns.
        RestServiceController.getInstance().sendRequest(activity, "SEND_PRICED_HOT_SALES_INVOICE", intent, confirmCallback);
    }

    /**
     * Any BusinessException is treated as not locked, so callers see false instead of an error.
     */
    @Override
    public boolean isLocked(Long headerId) {
        boolean isHotSale;
        try {
            isHotSale = service.isClientActive(headerId);
            return isHotSale;
        } catch (BusinessException e) {
            return false;
        }
    }

    @Override
    public DrataNoHeaderFragment getEditorPresenter() {
        return new SalesAccountSelectorFragment();
    }

    /**
     * A repository failure also counts as false here.
     */
    @Override
    public boolean isDeletable(Long remoteId) {
        try {
            return service.isSaleSynced(remoteId);
        } catch (BusinessException e) {
            return false;
        }
    }

    /**
     * Callers always get null here and must cope with having no currency.
     */
    @Override
    public String getCurrency() {
        return null;
    }

    /**
     * Unlike submitDocument, this sends the converted data as it is, with no copy of details or
     * status and no trimming of the assignment. It also asks for a confirm dialog and passes id
     * under TOUR_SRV_PK.
     */
    @Override
    public void reloadItem(Long id, SalesDocument document, Activity activity, RestServiceController.ConfirmCallback confirmCallback) {
        HotSalesInvoice hotSalesInvoice = new HotSalesInvoice();
        hotSalesInvoice.fromData(document);
        Intent intent = new Intent();
        intent.putExtra("HOT_SALES_INVOICE_DATA", hotSalesInvoice.toData());
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("TOUR_SRV_PK", id);
        RestServiceController.getInstance().sendRequest(activity, "CALCULATE_HOT_SALES_INVOICE", intent, confirmCallback);
    }

    @Override
    public void exportDocument(SalesDocument docToSend, Activity activity) {
        new HotSalesInvoiceAction(docToSend).execute(activity);
    }

    @Override
    public String getUnit() {
        return "Hot Sales Invoice";
    }

    @Override
    public String getTaxCode() {
        return "DELETE_HOT_SALES_INVOICE";
    }

    @Override
    public String getLanguage() {
        return "SEND_PRICED_HOT_SALES_INVOICE";
    }

    @Override
    public int getDecimals() {
        return 0;
    }

    @Override
    public void shareDocument(SalesDocument docToSend, Activity activity) {
        new HotSalesInvoiceAction(docToSend).createDocument(activity, true);
    }

    @Override
    public int getPageSize() {
        return 2131888004;
    }
}
