/*
 * Supplies the editor behaviour for TellaTecData documents through the DrataNoEditorApi contract,
 * and most of its operations are empty. Reads go to a gateway taken from ServiceLocator when the
 * module is created: loading a document, checking whether a customer is in a zone, fetching a date
 * and listing zones for a filter. The screens it hands out are a DrataNoProductSelectionFragment
 * for items, a TellaTecFragment for the header and a DrataNoItemSelectionFragment per edited item.
 * Opening item selection starts the print activity instead. Saving, sending, deleting, validating,
 * sharing and exporting do nothing, and isLocked and isDeletable always return false.
 */
package app.dratano.itemselection

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.sales2.DrataNoGateway
import app.order.cache.OrderPolicyCache
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.cl.http.rest.RestServiceController
import com.sg.norsalor.common.gps.LocationFetcher
import com.sg.norsalor.ui.print.layout.PrintTellaTecActivity
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment
import app.order.list.FreeProductFragment
import app.order.list.PlainResultController
import app.model2.Assignment2
import app.model2.BaseEntity
import app.model2.Customer2
import app.model2.DrataNoItem
import app.model2.SalesDocument
import app.model2.NamedEntry
import app.order3.TellaTecData
import app.norrilia.DocumentHolder
import app.norrilia.DrataNoEditorApi
import app.norrilia.DrataNoItemFragment
import app.sales.ServiceLocator
import app.service.SaleService
import java.util.Date

class TellaTecModule : DrataNoEditorApi {
    
    /**
     * Fetched once per module instance; getPresenterState asks ServiceLocator again rather than
     * returning this field.
     */
    private val tellaTecBiz: DrataNoGateway = ServiceLocator.getTellaTecService()
    
    /**
     * Loads through findClientForUpdate and passes both fetch flags on unchanged;
     * loadDocumentResult is the overriding entry point that reaches this.
     */
    fun getDrataNo(drataNoId: Long, fetchDrataNoItems: Boolean, 
                    fetchTourItemActivity: Boolean): BaseEntity<*> {
        return tellaTecBiz.findClientForUpdate(drataNoId, fetchDrataNoItems, fetchTourItemActivity)
    }
    
    /**
     * Returns false for every id without consulting the gateway; isLocked relies on it.
     */
    fun isDrataNoEditable(drataNoId: Long): Boolean = false
    
    fun isDrataNoLocked(drataNoId: Long): Boolean = false
    
    /**
     * isLocked forwards to isDrataNoEditable, so it always reports false.
     */
    override fun isLocked(drataNoId: Long): Boolean = isDrataNoEditable(drataNoId)
    /**
     * isDeletable forwards to isDrataNoLocked, so it always reports false.
     */
    override fun isDeletable(drataNoId: Long): Boolean = isDrataNoLocked(drataNoId)
    
    override fun deleteDocument(productDrataNoData: SalesDocument) {
        // no-op
    }
    
    fun setDrataNo(drataNoId: Long, productDrataNoData: SalesDocument) {
        // no-op
    }
    
    override fun removeItem(drataNoId: Long) {
        // Removal ends in clearTourItemActivity, which is empty, so no item state changes.
        clearTourItemActivity(drataNoId)
    }
    
    fun clearTourItemActivity(tourItemActivityId: Long) {
        // no-op
    }
    
    override fun isItemInDocument(currentTourSrvPk: Long, customerId: Long): Boolean {
        // Delegates to isCustomerInCurrentTour, and the tour key reaches the gateway as the zone
        // argument of isClientInZone.
        return isCustomerInCurrentTour(currentTourSrvPk, customerId)
    }
    
    fun isCustomerInCurrentTour(currentTourSrvPk: Long, customerId: Long): Boolean {
        return tellaTecBiz.isClientInZone(currentTourSrvPk, customerId)
    }
    
    /**
     * The gateway's BusinessException passes through unchanged to getDocumentDate callers.
     */
    @Throws(BusinessException::class)
    fun getTourStartDate(drataNoId: Long): Date {
        return tellaTecBiz.getClientDate(drataNoId)
    }
    
    /**
     * Delegates to openDrataNo, which is empty, so the callback is never invoked.
     */
    override fun reloadItem(tourSrvPk: Long, productDrataNoData: SalesDocument, activity: Activity,
                           listener: RestServiceController.ConfirmCallback) {
        openDrataNo(tourSrvPk, productDrataNoData, activity, listener)
    }
    
    override fun checkItems(isCalculated: Boolean, isViewMode: Boolean,
                           editingProductDrataNoItemData: DrataNoItem, position: Int,
                           drataNoDataHolder: DocumentHolder,
                           currentDrataNoItems: List<DrataNoItem>, currencyTitle: String,
                           removedSavedItems: OrderPolicyCache): DrataNoItemFragment {
        // Creates a fresh item fragment on each call and passes every argument in the same order.
        return DrataNoItemSelectionFragment.newInstance(
            isCalculated, isViewMode, editingProductDrataNoItemData, position, drataNoDataHolder,
            currentDrataNoItems, currencyTitle, removedSavedItems
        )
    }
    
    override fun validateDocument(productDrataNoData: SalesDocument, assignNotPlannedDrataNoToCurrentTour: Boolean) {
        // no-op
    }
    
    override fun updateDocumentFlag(productDrataNoData: SalesDocument, belongToTour: Boolean) {
        // no-op
    }
    
    override fun getEditorFragment(): AbstractDrataNoItemsFragment = DrataNoProductSelectionFragment()
    
    override fun getEditorPresenter(): DrataNoHeaderFragment {
        // Each call creates a new header fragment, which in turn builds its own TellaTecModule in
        // its init block.
        return TellaTecFragment()
    }
    
    override fun getPresenterState(): SaleService {
        return ServiceLocator.getTellaTecService()
    }
    
    override fun prepareDocument(drataNo: SalesDocument) {
        // no-op
    }
    
    override fun attachDocument(drataNoId: Long, productDrataNoData: SalesDocument) {
        // Attaching ends in setDrataNo, which is empty, so the module keeps no reference to the
        // document.
        setDrataNo(drataNoId, productDrataNoData)
    }
    
    override fun copyDocument(drataNo: SalesDocument, activity: Activity) {
    }
    
    // string resource ids unless noted
    override fun getDecimals() = 0
    override fun getQuantityDecimals() = 2131886730
    override fun getServiceConfig(): FreeProductFragment = PlainResultController()
    override fun getRequestCode() = 2131886694
    override fun getDocumentStatus() = 2131888731
    override fun getDiscountMode() = 2131888730
    override fun getVersion() = 2131888044
    override fun getMinItems() = 2131888735
    override fun getPageSize() = 0
    override fun getMaxItems() = 0
    // layout resource id
    override fun getWarehouseCount() = 2131559037
    // layout resource id
    override fun getItemCount() = 2131558841
    
    override fun exportDocument(drataNo: SalesDocument, activity: Activity) {
    }
    
    override fun getDocumentHolder(): DocumentHolder {
        // Each holder starts with a fresh TellaTecData, which the header fragment later
        // casts the current document to.
        return DocumentHolder().apply { document = TellaTecData() }
    }
    
    override fun findSummaries(customerParent: Customer2?): List<NamedEntry> {
        // Passes the possibly null parent straight to the gateway's zone listing and returns its
        // result.
        return tellaTecBiz.listZonesForFilter(customerParent)
    }
    
    /**
     * Prefixes the guid, so "abc" becomes "SA-abc".
     */
    override fun formatValue(docGuid: String) = "SA-$docGuid"
    override fun getUnit() = "ORDER_ASSIGNMENT_DATA"
    override fun getDescription() = "ORDER_ASSIGNMENT_ID"
    /**
     * Returns the same fixed string on every call, independent of any document.
     */
    override fun getCustomerName() = "TellaTecActivity"
    override fun getDistributionChannel() = "order Assignment"
    
    override fun shareDocument(drataNo: SalesDocument, activity: Activity) {
    }
    
    override fun getSalesOrg(): String? = null
    override fun getPartnerName(): String? = null
    override fun getCurrency(): String? = null
    
    override fun submitDocument(productDrataNoData: SalesDocument, suppressWarnings: Boolean,
                               coaSuppressWarnings: Boolean, activity: Activity,
                               listener: RestServiceController.ConfirmCallback) {
    }
    
    @Throws(BusinessException::class)
    override fun getDocumentDate(drataNoId: Long): Date = getTourStartDate(drataNoId)
    override fun getTaxCode(): String? = null
    override fun getLanguage(): String? = null
    override fun getTypeLabel(): String? = null
    
    override fun saveDocument(productDrataNoData: SalesDocument, assignNotPlannedDrataNoToCurrentTour: Boolean) {
        // no-op
    }
    
    override fun sendDocument(drataNo: SalesDocument, activity: Activity) {
    }
    
    override fun printDocument(drataNo: SalesDocument, activity: Activity) {
    }
    
    override fun openDocumentEditor(activity: Activity, tourItemActivityData: Assignment2, isFromTour: Boolean,
                                    isFromCustomerAccount: Boolean, productDrataNoData: SalesDocument,
                                    snackBarMessage: String) {
        // no-op
    }
    
    override fun loadDocumentResult(drataNoId: Long, fetchDrataNoItems: Boolean,
                                   fetchTourItemActivity: Boolean): BaseEntity<*> {
        return getDrataNo(drataNoId, fetchDrataNoItems, fetchTourItemActivity)
    }
    
    override fun openItemSelection(context: Context, drataNoId: Long, isCalculated: Boolean) {
        // Starts PrintTellaTecActivity with only the document id, carried in the "SALES_DOC_ID"
        // extra; isCalculated is not forwarded.
        val intent = Intent(context, PrintTellaTecActivity::class.java)
        intent.putExtra("SALES_DOC_ID", drataNoId)
        context.startActivity(intent)
    }
    
    /**
     * No location service is offered, so callers always receive null.
     */
    override fun getGpsService(context: Context): LocationFetcher? = null
    
    fun openDrataNo(tourSrvPk: Long, productDrataNoData: SalesDocument, activity: Activity,
                    listener: RestServiceController.ConfirmCallback) {
        // no-op
    }
    
    /**
     * Dialog requests are dropped without showing anything.
     */
    override fun showDialogMessage(drataNoGuid: String, stateType: String, stateCode: String) {
        // no-op
    }
    
    // Nothing is cached or listed here: these documents are only viewed and printed.
    override fun clearCache() {
    }
    
    override fun refreshList() {
    }
}
