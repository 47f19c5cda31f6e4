/*
 * Implements the DrataNoEditorApi contract for cold non-definitive invoices. It converts a
 * SalesDocument into a NonDefinitiveInvoice payload and sends it through RestServiceController
 * under fixed request keys. It passes load, lock, validate and save calls straight to a
 * CustomerService taken from ServiceLocator, and opens the editor and print activities with Intent
 * extras. submitDocument and reloadItem clear back-references on the caller's own document before
 * sending, so the object passed in is changed. sendDocument and exportDocument first reload the
 * stored invoice, then hand its header or TellaTec data to an action handler.
 */
package app.valdevel;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.Enrollment;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.ServiceOrder;

import app.order.cache.OrderPolicyCache;
import app.order.list.EditableResultController;
import app.order.list.FreeProductFragment;
import app.order3.TellaTecData;
import app.tellatec.ui.TellaTecActions;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoItemFragment;
import app.sales.ServiceLocator;
import app.sales.action.SalesAssignmentActionHandler;
import app.location.policy.DistributionLocationPolicy;
import app.service.CustomerService;
import app.service.SaleService;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.processor.model.ColdNonDefinitiveInvoice;
import com.sg.norsalor.ui.print.layout.PrintColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class ColdNonDefinitiveInvoiceModule implements DrataNoEditorApi {

    /**
     * Fetched once when the module is built and used by every data call below, except
     * getPresenterState, which asks ServiceLocator again.
     */
    private CustomerService customerService = ServiceLocator.getCustomerService();

    @Override
    public String getDistributionChannel() {
        return "ColdNonDefinitveInvoiceActivity";
    }

    /**
     * Sends the document under SEND_PRICED_COLD_NON_DEFINITIVE_INVOICE, with the reply going to
     * onConfirmActionHandler. isTrue travels as SUPPRESS_WARNINGS, and isPriced is not read.
     */
    @Override
    public void submitDocument(SalesDocument document, boolean isTrue, boolean isPriced, Activity activity, RestServiceController.ConfirmCallback onConfirmActionHandler) {
        Intent intentCalculate = new Intent();
        ColdNonDefinitiveInvoice coldNonDefinitiveInvoice = new ColdNonDefinitiveInvoice();
        coldNonDefinitiveInvoice.fromData(document);
        // The conversion happens here, before the back-references below are cleared on document;
        // reloadItem does the same two steps in the opposite order.
        NonDefinitiveInvoice coldServiceOrder = (NonDefinitiveInvoice) coldNonDefinitiveInvoice.toData();
        coldServiceOrder.setVersion(document.getVersion());

        // send only the customer ids of the assignment's grade
        if (document.getAssignment() != null && document.getAssignment().getGrade() != null && document.getAssignment().getGrade().getCustomer() != null) {
            // A new Assignment2, ServiceOrder and Customer2 chain carries just the two ids. When
            // any link of document's assignment, grade or customer path is null, coldServiceOrder
            // keeps whatever assignment the conversion gave it.
            Customer2 customer = new Customer2();
            ServiceOrder assignment = new ServiceOrder();
            Assignment2 grade = new Assignment2();
            customer.setFirstId(document.getAssignment().getGrade().getCustomer().getId());
            customer.setSecondId(document.getAssignment().getGrade().getCustomer().getSecondId());
            assignment.setCustomer(customer);
            grade.setGrade(assignment);
            coldServiceOrder.setAssignment(grade);
        }

        // drop back-references before the document is serialized
        if (((NonDefinitiveInvoice) document).getHeader() != null) {
            ((NonDefinitiveInvoice) document).getHeader().setTourItem(null);
        }
        if (((NonDefinitiveInvoice) document).getStatus5() != null) {
            ((NonDefinitiveInvoice) document).getStatus5().setWarehouse(null);
        }
        // Every item is cast to ColdNonDefinitiveInvoiceItemData, so a document holding another item type fails here.
        for (SalesDocItem item : document.getDrataNoItems()) {
            if (((ColdNonDefinitiveInvoiceItemData) item).getDelivery() != null) {
                ((ColdNonDefinitiveInvoiceItemData) item).getDelivery().setParentItem(null);
            }
            if (((ColdNonDefinitiveInvoiceItemData) item).getStatus() != null) {
                ((ColdNonDefinitiveInvoiceItemData) item).getStatus().setParentItem(null);
            }
        }

        // The same data key is used by reloadItem and returned by getCustomerName, and the
        // progress dialog flag is fixed to true.
        intentCalculate.putExtra("COLD_NON_DEFINITIVE_INVOICE_DATA", coldServiceOrder);
        intentCalculate.putExtra("SUPPRESS_WARNINGS", isTrue);
        intentCalculate.putExtra("SHOW_PROGRESS_DIALOG", true);
        RestServiceController.getInstance().sendRequest(activity, "SEND_PRICED_COLD_NON_DEFINITIVE_INVOICE", intentCalculate, onConfirmActionHandler);
    }

    /**
     * Sends the document for calculation under CALCULATE_COLD_NON_DEFINITIVE_INVOICE, with both
     * progress and confirm dialogs on; deliveryNote travels as TOUR_SRV_PK even when null. Unlike
     * submitDocument, it sends the converted object without copying the version or trimming the
     * customer, and sets no SUPPRESS_WARNINGS.
     */
    @Override
    public void reloadItem(Long deliveryNote, SalesDocument salesDocument, Activity activity, RestServiceController.ConfirmCallback onConfirmActionHandler) {
        Intent intentCalculate = new Intent();

        // drop back-references before the document is serialized
        if (((NonDefinitiveInvoice) salesDocument).getHeader() != null) {
            ((NonDefinitiveInvoice) salesDocument).getHeader().setTourItem(null);
        }
        if (((NonDefinitiveInvoice) salesDocument).getStatus5() != null) {
            ((NonDefinitiveInvoice) salesDocument).getStatus5().setWarehouse(null);
        }
        // The same per-item cast as in submitDocument; an empty item list just skips the loop.
        for (SalesDocItem item : salesDocument.getDrataNoItems()) {
            if (((ColdNonDefinitiveInvoiceItemData) item).getDelivery() != null) {
                ((ColdNonDefinitiveInvoiceItemData) item).getDelivery().setParentItem(null);
            }
            if (((ColdNonDefinitiveInvoiceItemData) item).getStatus() != null) {
                ((ColdNonDefinitiveInvoiceItemData) item).getStatus().setParentItem(null);
            }
        }

        ColdNonDefinitiveInvoice coldNonDefinitiveInvoice = new ColdNonDefinitiveInvoice();
        coldNonDefinitiveInvoice.fromData(salesDocument);
        intentCalculate.putExtra("COLD_NON_DEFINITIVE_INVOICE_DATA", coldNonDefinitiveInvoice.toData());
        intentCalculate.putExtra("SHOW_PROGRESS_DIALOG", true);
        intentCalculate.putExtra("SHOW_CONFIRM_DIALOG", true);
        intentCalculate.putExtra("TOUR_SRV_PK", deliveryNote);
        RestServiceController.getInstance().sendRequest(activity, "CALCULATE_COLD_NON_DEFINITIVE_INVOICE", intentCalculate, onConfirmActionHandler);
    }

    @Override
    public String getTypeLabel() {
        return "ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE";
    }

    /**
     * Reloads the stored invoice with justCurrent false and needAuthentication true, then has the
     * matching handler delete the related condition. A SalesAssignment header wins over TellaTec
     * data when both are set, and nothing happens when neither is.
     */
    @Override
    public void sendDocument(SalesDocument document, Activity activity) {
        NonDefinitiveInvoice coldNonDefinitiveInvoice = null;
        ServiceOrder serviceOrder = null;
        Assignment2 assignment = null;
        try {
            // If loading throws, coldNonDefinitiveInvoice stays null and nothing is deleted.
            coldNonDefinitiveInvoice = (NonDefinitiveInvoice) loadDocumentResult(document.getId(), false, true);
            // the invoice's tour item activity (FK_TIAC, as its DAO loads it) and its tour item
            serviceOrder = coldNonDefinitiveInvoice.getTourItemActivity().getGrade();
            assignment = coldNonDefinitiveInvoice.getTourItemActivity();
        } catch (BusinessException e) {
            // values that could not be loaded stay null
        }
        // If a BusinessException comes only after the invoice has loaded, execution still reaches
        // the handlers, with serviceOrder and assignment left null.
        if (coldNonDefinitiveInvoice == null) {
            return;
        }
        SalesAssignment salesAssignment = coldNonDefinitiveInvoice.getHeader();
        TellaTecData tellaTec = coldNonDefinitiveInvoice.getStatus5();
        if (salesAssignment != null) {
            new SalesAssignmentActionHandler(activity, serviceOrder, assignment).deleteRelatedCondition(salesAssignment);
        } else if (tellaTec != null) {
            new TellaTecActions(activity, serviceOrder, assignment).deleteRelatedCondition(tellaTec);
        }
    }

    /**
     * The same load-and-dispatch steps as sendDocument, except that the chosen handler cancels the
     * related condition instead of deleting it.
     */
    @Override
    public void exportDocument(SalesDocument document, Activity activity) {
        NonDefinitiveInvoice coldNonDefinitiveInvoice = null;
        ServiceOrder serviceOrder = null;
        Assignment2 assignment = null;
        try {
            coldNonDefinitiveInvoice = (NonDefinitiveInvoice) loadDocumentResult(document.getId(), false, true);
            // the invoice's tour item activity (FK_TIAC, as its DAO loads it) and its tour item
            serviceOrder = coldNonDefinitiveInvoice.getTourItemActivity().getGrade();
            assignment = coldNonDefinitiveInvoice.getTourItemActivity();
        } catch (BusinessException e) {
            // values that could not be loaded stay null
        }
        if (coldNonDefinitiveInvoice == null) {
            return;
        }
        SalesAssignment salesAssignment = coldNonDefinitiveInvoice.getHeader();
        TellaTecData tellaTec = coldNonDefinitiveInvoice.getStatus5();
        if (salesAssignment != null) {
            new SalesAssignmentActionHandler(activity, serviceOrder, assignment).cancelRelatedCondition(salesAssignment);
        } else if (tellaTec != null) {
            new TellaTecActions(activity, serviceOrder, assignment).cancelRelatedCondition(tellaTec);
        }
    }

    @Override
    public void shareDocument(SalesDocument document, Activity activity) {

    }

    @Override
    public void removeItem(Long id) {
    }

    /**
     * Typed as SaleService and looked up anew on each call, rather than returning the
     * customerService field.
     */
    @Override
    public SaleService getPresenterState() {
        return ServiceLocator.getCustomerService();
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        return new EditableResultController();
    }

    @Override
    public LocationFetcher getGpsService(Context context) {
        return new DistributionLocationPolicy(context);
    }

    /**
     * The cast limits this to NonDefinitiveInvoice documents; the Boolean flag is passed through
     * as is, null included.
     */
    @Override
    public void updateDocumentFlag(SalesDocument document, Boolean setLocked) {
        customerService.setClientActive((NonDefinitiveInvoice) document, setLocked);
    }

    @Override
    public Date getDocumentDate(Long documentId) throws BusinessException {
        return customerService.getClientDate(documentId);
    }

    /**
     * sendDocument and exportDocument call this with justCurrent false and needAuthentication
     * true; flags and any BusinessException pass straight through.
     */
    @Override
    public BaseEntity loadDocumentResult(Long currentSalesOrderId, boolean justCurrent, boolean needAuthentication) throws BusinessException {
        return customerService.findClientForUpdate(currentSalesOrderId, justCurrent, needAuthentication);
    }

    /**
     * The service's return value is dropped, so only a thrown BusinessException reports a failed
     * validation.
     */
    @Override
    public void validateDocument(SalesDocument document, boolean flag) throws BusinessException {
        customerService.getClientSummaryId(document, flag);
    }

    @Override
    public void saveDocument(SalesDocument document, boolean isLast) throws BusinessException {
        customerService.getClientKey((NonDefinitiveInvoice) document, isLast);
    }

    @Override
    public void deleteDocument(SalesDocument document) throws BusinessException {
        customerService.saveClientRecord(document);
    }

    /**
     * A BusinessException from any step is printed and not rethrown, so the caller cannot tell
     * that attaching failed; if updateClientRecord throws, the sending-type step is skipped.
     */
    @Override
    public void attachDocument(Long documentId, SalesDocument document) {
        try {
            customerService.updateClientRecord(documentId, document);
            // stored as priced, which marks it sent (2): a calculation's answer (no server key, nothing reached the
            // server) leaves the invoice saved (1) with its calculation, and its assignment with it
            if (document.getSrvPk() == null) {
                // The sending type is written twice, on the in-memory document and in storage by
                // its id, with the same key and value, so both stay in step.
                document.setSendingType(ServiceLocator.getStockService().findAddress("SENDING_SALES_DOC_TYPE", "1"));
                customerService.updateClientNames(document.getId(), "SENDING_SALES_DOC_TYPE", "1");
            }
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialogMessage(String s, String title, String message) {
        customerService.setClientNames(s, title, message);
    }

    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        return new ProductAddFragment();
    }

    /**
     * Opens the editor for an already saved document. gradeObject is not read, calculate travels
     * as IS_FROM_CUSTOMER_ACCOUNT, and notSynced becomes a snack bar message only when non-null.
     * Unlike submitDocument, the trimming below replaces the customer on the caller's own grade
     * object.
     */
    @Override
    public void openDocumentEditor(Activity activity, Assignment2 gradeObject, boolean fromTour, boolean calculate, SalesDocument salesDocument, String notSynced) {

        Intent openActivity = new Intent(activity, ColdNonDefinitiveSalesInvoiceActivity.class);
        // keep only the customer ids on the assignment's grade
        if (salesDocument.getAssignment() != null && salesDocument.getAssignment().getGrade() != null && salesDocument.getAssignment().getGrade().getCustomer() != null) {
            Customer2 customer = new Customer2();
            customer.setFirstId(salesDocument.getAssignment().getGrade().getCustomer().getId());
            customer.setSecondId(salesDocument.getAssignment().getGrade().getCustomer().getSecondId());
            salesDocument.getAssignment().getGrade().setCustomer(customer);
        }
        openActivity.putExtra("COLD_NON_DEFINITIVE_INVOICE_ID", salesDocument.getId());
        openActivity.putExtra("CUSTOMER_DATA", salesDocument.getCustomer());
        openActivity.putExtra("CUSTOMER_ADDRESS_DATA", salesDocument.getStateLookup());
        // Sent as a primitive long so the extra is always present; -1L is what a document without
        // an assignment gets.
        openActivity.putExtra("TOUR_ITEM_ACTIVITY_ID", (salesDocument.getAssignment() != null) ? salesDocument.getAssignment().getId().longValue() : -1L);
        openActivity.putExtra("SALES_DOC_SAVED", true);

        openActivity.putExtra("IS_FROM_TOUR", fromTour);
        openActivity.putExtra("IS_FROM_CUSTOMER_ACCOUNT", calculate);
        if (notSynced != null)
            openActivity.putExtra("SNACK_BAR_MESSAGE", notSynced);
        activity.startActivity(openActivity);

    }

    @Override
    public DrataNoHeaderFragment getEditorPresenter() {
        return new ColdNonDefinitiveSalesInvoiceFilterFragment();
    }

    @Override
    public DrataNoItemFragment checkItems(boolean fromTour, boolean fromOrder, DrataNoItem vehicleItem, int editPosition, DocumentHolder documentHolder, List<DrataNoItem> deliveryNote, String documentCompanyCode, OrderPolicyCache orderPolicyCache) {
        return PagerItemFragment.newInstance(fromTour, fromOrder, vehicleItem, editPosition, documentHolder, deliveryNote, documentCompanyCode, orderPolicyCache);
    }

    /**
     * Opens the print screen for the given id; openPdf is not read.
     */
    @Override
    public void openItemSelection(Context context, long id, boolean openPdf) {
        Intent intent = new Intent(context, PrintColdNonDefinitiveSalesInvoiceActivity.class);
        intent.putExtra("SALES_DOC_ID", id);
        context.startActivity(intent);
    }

    /**
     * The same request name that reloadItem sends under.
     */
    @Override
    public String getPartnerName() {
        return "CALCULATE_COLD_NON_DEFINITIVE_INVOICE";
    }

    @Override
    public int getRequestCode() {
        return 2131888735;
    }

    @Override
    public int getItemCount() {
        return 2131888706;
    }

    @Override
    public int getMaxItems() {
        return 2131886363;
    }

    @Override
    public int getMinItems() {
        return 2131886694;
    }

    @Override
    public int getPageSize() {
        return 2131888730;
    }

    @Override
    public int getWarehouseCount() {
        return 2131559037;
    }

    @Override
    public int getQuantityDecimals() {
        return 2131558582;
    }

    @Override
    public int getDiscountMode() {
        return 2131888731;
    }

    /**
     * The same extra key under which submitDocument and reloadItem put the invoice payload.
     */
    @Override
    public String getCustomerName() {
        return "COLD_NON_DEFINITIVE_INVOICE_DATA";
    }

    /**
     * The same request name that submitDocument sends under.
     */
    @Override
    public String getLanguage() {
        return "SEND_PRICED_COLD_NON_DEFINITIVE_INVOICE";
    }

    @Override
    public String getSalesOrg() {
        return "PRICED_COLD_NON_DEFINITIVE_INVOICE_RESULT";
    }

    /**
     * The same extra key that openDocumentEditor uses for the document id.
     */
    @Override
    public String getDescription() {
        return "COLD_NON_DEFINITIVE_INVOICE_ID";
    }

    @Override
    public String getUnit() {
        return "Cold Non Definitive Sales Invoice";
    }

    @Override
    public int getVersion() {
        return 2131886730;
    }

    @Override
    public String getTaxCode() {
        return "DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA";
    }

    @Override
    public String getCurrency() {
        return null;
    }

    /**
     * A BusinessException from the sync lookup yields false, so a failed lookup reads as not
     * deletable.
     */
    @Override
    public boolean isDeletable(Long documentId) {
        try {
            return customerService.isSaleSynced(documentId);
        } catch (BusinessException e) {
            return false;
        }
    }

    /**
     * A BusinessException yields false, so a failed lookup reads as unlocked.
     */
    @Override
    public boolean isLocked(Long documentId) {

        try {
            return customerService.isClientActive(documentId);
        } catch (BusinessException e) {
            return false;
        }
    }

    @Override
    public void prepareDocument(SalesDocument salesDocument) {
    }

    @Override
    public void copyDocument(SalesDocument salesDocument, Activity activity) {
    }

    @Override
    public int getDocumentStatus() {
        return 2131887999;
    }

    @Override
    public boolean isItemInDocument(Long id, Long customerCode) {
        return customerService.isClientInZone(id, customerCode);
    }

    /**
     * Detaches this module from DrataNoHelper; clearCache below performs the matching attach.
     */
    @Override
    public void refreshList() {
        DrataNoHelper.detach(this);
    }

    @Override
    public void clearCache() {
        DrataNoHelper.attach(this);
    }

    /**
     * Each call wraps a new, empty NonDefinitiveInvoice whose guid is a freshly generated random
     * UUID string.
     */
    @Override
    public DocumentHolder getDocumentHolder() {
        DocumentHolder salesDocument = new DocumentHolder();
        NonDefinitiveInvoice invoice = new NonDefinitiveInvoice();
        // a new invoice's client key, as the order's builder gives one
        invoice.setGuid(java.util.UUID.randomUUID().toString());
        salesDocument.setDocument(invoice);
        return salesDocument;
    }

    @Override
    public List<NamedEntry> findSummaries(Customer2 summary) {
        return customerService.listZonesForFilter(summary);
    }

    /**
     * For example "42" gives "CNDI-42"; string concatenation turns a null uniqueId into
     * "CNDI-null".
     */
    @Override
    public String formatValue(String uniqueId) {
        return "CNDI-" + uniqueId;
    }

    @Override
    public void printDocument(SalesDocument salesDocument, Activity activity) {
    }

    @Override
    public int getDecimals() {
        return 0;
    }
}
