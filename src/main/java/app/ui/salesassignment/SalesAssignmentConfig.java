/*
 * Supplies the sales-assignment variant of DrataNoEditorApi, which the document editor screens use
 * for data, fragments and labels. Data lookups go to the sales-assignment service held in
 * dataSource. The editor header, item editor and item selection fragments are created fresh on
 * each call. Item selection launches the sales-assignment print screen. Many document operations
 * (attach, save, send, delete, copy, print, export, share, submit, validate, reload, remove) have
 * empty bodies. For this document type, isLocked and isDeletable report false for every id.
 */
package app.ui.salesassignment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.SalesDocument;
import app.model2.NamedEntry;
import app.model2.SalesAssignment;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;
import app.order.list.FreeProductFragment;
import app.order.list.PlainListPresenter;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoItemFragment;

import app.sales.ServiceLocator;

import app.service.SaleService;
import app.service.VisitService;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationFetcher;
import com.sg.norsalor.ui.print.layout.PrintSalesAssignmentActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

import java.util.Date;
import java.util.List;

public class SalesAssignmentConfig implements DrataNoEditorApi {
    /**
     * Fetched when the config is constructed. getPresenterState asks the locator again instead of
     * reusing this field.
     */
    VisitService dataSource = ServiceLocator.getSalesAssignmentService();

    /**
     * Every document id reports unlocked.
     */
    @Override
    public boolean isLocked(Long documentId) {
        return false;
    }

    /**
     * Empty, like the other document operations below, so calls through this config change no
     * stored data.
     */
    @Override
    public void attachDocument(Long customerId, SalesDocument document) {

    }

    @Override
    public void deleteDocument(SalesDocument document) {

    }

    @Override
    public void saveDocument(SalesDocument document, boolean generateNumber) {

    }

    @Override
    public void sendDocument(SalesDocument document, Activity ctx) {

    }

    /**
     * Each call builds a new holder wrapping a new, empty SalesAssignment. No loaded document is
     * carried over.
     */
    @Override
    public DocumentHolder getDocumentHolder() {
        DocumentHolder documentHolder = new DocumentHolder();
        documentHolder.setDocument(new SalesAssignment());
        return documentHolder;
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        return new FreeProductFragment();
    }

    /**
     * Returns the zones the service lists for the given customer as filter entries.
     */
    @Override
    public List<NamedEntry> findSummaries(Customer2 customer) {
        return dataSource.listZonesForFilter(customer);
    }

    /**
     * Starts the print activity with the document id under the "SALES_DOC_ID" extra, instead of an
     * item picker.
     */
    @Override
    public void openItemSelection(Context ctx, long docId, boolean isEditable) {

        Intent salesEditorIntent = new Intent(ctx, PrintSalesAssignmentActivity.class);
        salesEditorIntent.putExtra("SALES_DOC_ID", docId);
        ctx.startActivity(salesEditorIntent);

    }


    @Override
    public void refreshList() {
        // Detaches this config from DrataNoHelper; clearCache attaches it, so the two names are
        // inverted relative to what they do.
        DrataNoHelper.detach(this);
    }

    /**
     * The same locator call as dataSource, here returned as a SaleService.
     */
    @Override
    public SaleService getPresenterState() {
        return ServiceLocator.getSalesAssignmentService();
    }


    @Override
    public void openDocumentEditor(Activity ctx, Assignment2 data, boolean isEditable, boolean isCopyMode, SalesDocument resultDoc, String title) {

    }

    /**
     * No location fetcher is provided, so callers get null for this document type.
     */
    @Override
    public LocationFetcher getGpsService(Context ctx) {
        return null;
    }

    @Override
    public String getDistributionChannel() {
        return "SalesAssignmentActivity";
    }

    @Override
    public String getCustomerName() {
        return "SALES_ASSIGNMENT_DATA";
    }

    @Override
    public String getPartnerName() {
        return null;
    }

    /**
     * Prefixes the number: "1024" becomes "SA-1024". Java string concatenation turns a null number
     * into "SA-null".
     */
    @Override
    public String formatValue(String documentNumber) {
        return "SA-" + documentNumber;
    }

    /**
     * Every document id reports not deletable.
     */
    @Override
    public boolean isDeletable(Long documentId) {
        return false;
    }

    @Override
    public void copyDocument(SalesDocument data, Activity ctx) {
    }

    @Override
    public String getSalesOrg() {
        return null;
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    /**
     * Passes documentId and assignmentId in that order to the service's zone check.
     */
    @Override
    public boolean isItemInDocument(Long documentId, Long assignmentId) {
        return dataSource.isClientInZone(documentId, assignmentId);
    }

    @Override
    public String getTypeLabel() {
        return null;
    }

    @Override
    public String getTaxCode() {
        return null;
    }

    @Override
    public int getDiscountMode() {
        return 2131886730;
    }

    /**
     * A BusinessException from the service propagates to the caller unchanged.
     */
    @Override
    public Date getDocumentDate(Long contactId) throws BusinessException {
        return dataSource.getClientDate(contactId);
    }

    @Override
    public void printDocument(SalesDocument data, Activity ctx) {
    }

    @Override
    public void exportDocument(SalesDocument data, Activity ctx) {

    }

    @Override
    public void shareDocument(SalesDocument data, Activity ctx) {
    }

    @Override
    public void submitDocument(SalesDocument document, boolean isEditable, boolean isCopyMode, Activity ctx, RestServiceController.ConfirmCallback callback) {
    }

    @Override
    public void validateDocument(SalesDocument document, boolean strict) {

    }

    @Override
    public int getDocumentStatus() {
        return 2131886694;
    }

    @Override
    public void clearCache() {
        // Re-registers this config with DrataNoHelper.
        DrataNoHelper.attach(this);
    }

    /**
     * A new item-editor fragment on each call.
     */
    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        return new DrataNoItemEditorFragment();
    }

    /**
     * A new header fragment; its constructor creates its own SalesAssignmentConfig.
     */
    @Override
    public DrataNoHeaderFragment getEditorPresenter() {
        return new SalesAssignmentEditorFragment();
    }

    /**
     * Forwards every argument unchanged to the selection fragment's factory.
     */
    @Override
    public DrataNoItemFragment checkItems(boolean isEditable, boolean isCopyMode, DrataNoItem data, int itemIndex, DocumentHolder docHolder, List<DrataNoItem> items, String documentNumber, OrderPolicyCache orderPolicy) {
        return DrataNoItemSelectionFragment.newInstance(isEditable, isCopyMode, data, itemIndex, docHolder, items, documentNumber, orderPolicy);
    }

    @Override
    public String getUnit() {
        return "Sales Assignment";
    }

    @Override
    public int getWarehouseCount() {
        return 2131559034;
    }

    @Override
    public void showDialogMessage(String message, String content, String AddItem) {

    }

    @Override
    public int getDecimals() {
        return 0;
    }

    @Override
    public void updateDocumentFlag(SalesDocument document, Boolean generateNumber) {
    }

    /**
     * The same string resource the header fragment uses as its title.
     */
    @Override
    public int getVersion() {
        return R.string.sales_assignment_document_label;
    }

    @Override
    public int getMinItems() {
        return 2131888730;
    }

    @Override
    public int getMaxItems() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return 2131888735;
    }

    @Override
    public void reloadItem(Long item, SalesDocument doc, Activity ctx, RestServiceController.ConfirmCallback callback) {

    }

    /**
     * Loads the document through the service, passing the edit and copy modes along.
     */
    @Override
    public SalesDocument loadDocumentResult(Long clientId, boolean isEditMode, boolean isCopyMode) throws BusinessException {
        return dataSource.findClientForUpdate(clientId, isEditMode, isCopyMode);
    }

    @Override
    public int getQuantityDecimals() {
        return 2131559037;
    }

    @Override
    public String getDescription() {
        return "SALES_ASSIGNMENT_ID";
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public void prepareDocument(SalesDocument data) {
    }

    @Override
    public int getRequestCode() {
        return 2131888731;
    }

    @Override
    public void removeItem(Long itemId) {
    }

}
