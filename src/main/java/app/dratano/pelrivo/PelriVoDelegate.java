/*
 * Implements the document editor API for return permits, mostly by returning fixed values: many
 * operations do nothing, and many getters return null, zero, false or constant strings and
 * integers. The data-backed calls (item membership, loading a document, its date and the summaries
 * for a customer) are forwarded to the ContractService taken from ServiceLocator at construction.
 * The delegate also supplies the permit's editor parts: the items and header fragments, the item
 * page from PelriVoContainerFragment.newInstance, a location policy and a fresh document holder.
 * Opening item selection starts the print activity for the given document id.
 */
package app.dratano.pelrivo;

import app.location.policy.ReturnLocationPolicy;
import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.PelriVoData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.order.cache.OrderPolicyCache;
import app.order.list.FreeProductFragment;
import app.order.list.ProductGroupResultController;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoItemFragment;
import app.sales.ServiceLocator;
import app.service.ContractService;
import app.service.SaleService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.print.layout.PrintPelriVoActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

import java.util.Date;
import java.util.List;

public class PelriVoDelegate implements DrataNoEditorApi {

    /**
     * Package-private and assigned once in the constructor; every forwarding method uses this
     * instance.
     */
    ContractService delegate;

    public PelriVoDelegate() {
        this.delegate = ServiceLocator.getContractService();
    }

    @Override
    public boolean isDeletable(Long documentId) {
        // Permits are never reported as deletable, and isLocked below never reports them as
        // locked.
        return false;
    }

    @Override
    public void submitDocument(SalesDocument document, boolean confirm, boolean isOrder, Activity activity, RestServiceController.ConfirmCallback callback) {
    }

    @Override
    public void exportDocument(SalesDocument document, Activity context) {

    }

    @Override
    public int getRequestCode() {
        return 2131559037;
    }

    @Override
    public void prepareDocument(SalesDocument document) {
    }

    @Override
    public String getDistributionChannel() {
        return "PelriVoActivity";
    }

    @Override
    public String getDescription() {
        return "RETURN_PERMIT_ID";
    }

    @Override
    public String formatValue(String tempId) {
        // Prefixes the temporary id, so "17" becomes "RP-17"; a null id gives "RP-null" through
        // string concatenation.
        return "RP-" + tempId;
    }

    @Override
    public int getQuantityDecimals() {
        return 2131888588;
    }

    @Override
    public String getPartnerName() {
        return null;
    }

    @Override
    public void reloadItem(Long documentId, SalesDocument document, Activity activity, RestServiceController.ConfirmCallback callback) {

    }

    @Override
    public boolean isItemInDocument(Long documentId, Long itemId) {
        // Both ids are passed unchanged to isClientInZone, and its result is returned as is.
        return delegate.isClientInZone(documentId, itemId);
    }

    @Override
    public String getCustomerName() {
        return "RETURN_INVOICE_DATA";
    }

    @Override
    public int getItemCount() {
        return 2131886730;
    }

    @Override
    public AbstractDrataNoItemsFragment getEditorFragment() {
        return new PelriVoItemsFragment();
    }

    @Override
    public DrataNoHeaderFragment getEditorPresenter() {
        return new PelriVoHeaderFragment();
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String getSalesOrg() {
        return null;
    }

    @Override
    public int getDocumentStatus() {
        return 2131888735;
    }

    @Override
    public com.sg.norsalor.common.gps.LocationFetcher getGpsService(Context context) {
        // Each call creates a new ReturnLocationPolicy bound to the given context.
        return new ReturnLocationPolicy(context);
    }

    /**
     * Each call returns a new holder wrapping an empty PelriVoData; nothing is shared between
     * calls.
     */
    @Override
    public DocumentHolder getDocumentHolder() {
        DocumentHolder documentHolder = new DocumentHolder();
        PelriVoData pelriVoData2 = new PelriVoData();
        documentHolder.setDocument(pelriVoData2);
        return documentHolder;
    }

    @Override
    public FreeProductFragment getServiceConfig() {
        return new ProductGroupResultController();
    }

    @Override
    public SaleService getPresenterState() {
        // Looks up ServiceLocator again instead of returning the delegate field.
        return ServiceLocator.getContractService();
    }

    @Override
    public int getDiscountMode() {
        return 2131886694;
    }

    @Override
    public void openDocumentEditor(Activity activity, Assignment2 assignment, boolean earlySettlement, boolean isCopy, SalesDocument orderData, String currencyRate) {
    }

    @Override
    public DrataNoItemFragment checkItems(boolean earlySettlement, boolean isCopy, DrataNoItem item, int position, DocumentHolder documentHolder, List<DrataNoItem> itemList, String currencyRate, OrderPolicyCache removedItems) {
        // Every argument is forwarded unchanged to the container fragment's factory.
        return PelriVoContainerFragment.newInstance(earlySettlement, isCopy, item, position, documentHolder, itemList, currencyRate, removedItems);
    }

    @Override
    public SalesDocument loadDocumentResult(Long documentId, boolean isCopy, boolean forEdit) throws BusinessException {
        // A BusinessException from the service is passed on to the caller unchanged.
        return delegate.findClientForUpdate(documentId, isCopy, forEdit);
    }

    @Override
    public int getDecimals() {
        return 0;
    }

    /**
     * The names are crossed: refreshList detaches this delegate from DrataNoHelper and clearCache
     * attaches it.
     */
    @Override
    public void refreshList() {
        DrataNoHelper.detach(this);
    }

    @Override
    public void clearCache() {
        DrataNoHelper.attach(this);
    }

    @Override
    public String getTypeLabel() {
        return null;
    }

    @Override
    public void validateDocument(SalesDocument document, boolean isOrder) {
    }

    @Override
    public void removeItem(Long itemId) {
    }

    @Override
    public int getMinItems() {
        return 2131888730;
    }

    @Override
    public Date getDocumentDate(Long orderId) throws BusinessException {
        // Any BusinessException from the service reaches the caller.
        return this.delegate.getClientDate(orderId);
    }

    @Override
    public int getMaxItems() {
        return 0;
    }

    @Override
    public boolean isLocked(Long id) {
        return false;
    }

    @Override
    public int getVersion() {
        return 2131888731;
    }

    @Override
    public int getWarehouseCount() {
        return 2131559023;
    }

    @Override
    public void copyDocument(SalesDocument document, Activity context) {
    }

    @Override
    public void sendDocument(SalesDocument document, Activity context) {
    }

    @Override
    public void shareDocument(SalesDocument document, Activity receiverCallback) {
    }

    @Override
    public void printDocument(SalesDocument document, Activity context) {
    }

    @Override
    public String getUnit() {
        return "Return Permit";
    }

    @Override
    public void openItemSelection(Context context, long orderId, boolean previous) {
        // The document id travels under "SALES_DOC_ID", and the previous flag is ignored.
        Intent intent = new Intent(context, PrintPelriVoActivity.class);
        intent.putExtra("SALES_DOC_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public List<NamedEntry> findSummaries(Customer2 customer) {
        // The customer is forwarded as is, and the service's list is returned unchanged.
        return delegate.listZonesForFilter(customer);
    }

    @Override
    public void showDialogMessage(String message, String strErr_get_Information, String button_ok) {

    }

    @Override
    public void deleteDocument(SalesDocument document) {
    }

    @Override
    public void updateDocumentFlag(SalesDocument requestDocument, Boolean isOrder) {
    }

    @Override
    public String getTaxCode() {
        return null;
    }

    @Override
    public void attachDocument(Long orderId, SalesDocument drataNo) {
    }

    @Override
    public void saveDocument(SalesDocument document, boolean isOrder) {
    }
}
