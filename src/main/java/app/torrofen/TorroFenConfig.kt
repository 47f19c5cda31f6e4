/*
 * Supplies the modified sales invoice editor with its fixed settings, fragments and actions
 * through DrataNoEditorApi. Many methods return constant strings or numbers, or null, false or
 * nothing at all. The working ones route elsewhere: documents are loaded and stored through
 * ServiceLocator.getDrataNoLookup(), zones come from the hot sales invoice service, and pricing
 * goes to RestServiceController as CALCULATE_MODIFIED_INVOICE. Editing opens ModifyInvoiceActivity
 * and printing opens PrintTorroFenActivity. The only mutable state is position, which setPosition
 * sets and openDocumentEditor forwards. refreshList and clearCache unregister and re-register this
 * instance with DrataNoHelper.
 */
package app.torrofen

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.model2.Assignment2
import app.model2.BaseEntity
import app.model2.Customer2
import app.model2.SalesDocument
import app.model2.NamedEntry
import app.model2.DrataNoItem
import app.model2.SelectedSaleDocument
import app.order.cache.OrderPolicyCache
import app.order.list.FreeProductFragment
import app.order.list.PolicyListFragment
import app.norrilia.DocumentHolder
import app.norrilia.DrataNoEditorApi
import app.norrilia.DrataNoHelper
import app.norrilia.DrataNoItemFragment
import app.sales.ServiceLocator
import app.service.SaleService
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.cl.http.rest.RestServiceController
import com.sg.norsalor.common.gps.LocationFetcher
import com.sg.norsalor.ui.print.layout.PrintTorroFenActivity
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment
import com.sg.norsalor.ui.salesdoceditor.mi.ModifyInvoiceActivity
import java.util.Date

class TorroFenConfig : DrataNoEditorApi {

    /**
     * Returned by getDistributionChannel.
     */
    private val activityName = "TorroFenActivity"
    private val showCollectedPayments = "modifiedSalesInvoice"
    private val showHolidayOrder = "items"
    private val showStockTransfer = "policies"

    /**
     * Stays -1 until setPosition is called; openDocumentEditor puts the current value into the
     * editor's "POSITION" extra.
     */
    private var position: Int = -1

    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Returns a fixed number, as do the other Int getters below; none of them reads any state.
     */
    override fun getItemCount(): Int {
        return 2131888735
    }

    /**
     * Delegates to the service from getPresenterState, passing the customer (possibly null) on
     * unchanged.
     */
    override fun findSummaries(customerParent: Customer2?): List<NamedEntry> {
        return getPresenterState().listZonesForFilter(customerParent)
    }

    override fun getTypeLabel(): String? {
       return null
    }

    override fun attachDocument(drataNoId: Long?, productDrataNoData: SalesDocument?) {
        // The priced modification is stored as the editor stores it (deleteDocument: by its server key);
        // a failed store is only printed, as the other editors' attachDocument do.
        try {
            deleteDocument(productDrataNoData)
        } catch (e: BusinessException) {
            e.printStackTrace()
        }
    }

    override fun showDialogMessage(drataNoGuid: String?, stateType: String?, stateCode: String?) {
    }

    override fun prepareDocument(drataNo: SalesDocument?) {
    }

    @Throws(BusinessException::class)
    override fun deleteDocument(productDrataNoData: SalesDocument?) {
        // The unsafe cast needs a non-null SelectedSaleDocument, the type getDocumentHolder
        // creates; a BusinessException from saveModifiedSaleDoc reaches the caller.
        ServiceLocator.getDrataNoLookup().saveModifiedSaleDoc(productDrataNoData as SelectedSaleDocument)
    }

    override fun refreshList() {
        // refreshList detaches from DrataNoHelper and clearCache attaches, so the two calls must
        // stay paired to keep registration balanced.
        DrataNoHelper.detach(this)
    }

    override fun getCustomerName(): String {
        // Same string as the extra key that reloadItem uses for the invoice.
        return "HOT_SALES_INVOICE_DATA"
    }

    override fun clearCache() {
        DrataNoHelper.attach(this)
    }

    override fun isItemInDocument(currentTourSrvPk: Long?, customerId: Long?): Boolean {
        return false
    }

    /**
     * Passes all eight arguments unchanged to DrataNoItemsFragment.create and returns a new
     * fragment on each call.
     */
    override fun checkItems(
        isCalculated: Boolean,
        isViewMode: Boolean,
        editingProductDrataNoItemData: DrataNoItem?,
        position: Int,
        saleDocDataHolder: DocumentHolder?,
        currentDrataNoItems: MutableList<DrataNoItem>?,
        currencyTitle: String?,
        removedSavedItems: OrderPolicyCache?
    ): DrataNoItemFragment =
        DrataNoItemsFragment.create(
            isCalculated,
            isViewMode,
            editingProductDrataNoItemData,
            position,
            saleDocDataHolder,
            currentDrataNoItems,
            currencyTitle,
            removedSavedItems
        )


    override fun loadDocumentResult(
        drataNoId: Long?,
        fetchDrataNoItems: Boolean,
        fetchTourItemActivity: Boolean
    ): BaseEntity<*>? {
        // A null id is looked up as -1L rather than passed through.
        val drataNo = ServiceLocator.getDrataNoLookup().findDrataNoWithItems(
            drataNoId ?: -1L,
            fetchDrataNoItems
        )
        // sent from the user's sales office, as the editor's new documents are
        (drataNo as? SalesDocument)?.registrant = app.util.SessionManager.getInstance().currentUserSalesOffice
        return drataNo
    }

    override fun isLocked(drataNoId: Long?): Boolean {
        return false
    }

    override fun removeItem(tourItemActivityId: Long?) {
    }

    /**
     * Each call gives a fresh holder around an empty SelectedSaleDocument, the type deleteDocument
     * casts to.
     */
    override fun getDocumentHolder(): DocumentHolder {
        val holder = DocumentHolder()
        holder.setDocument(SelectedSaleDocument())
        return holder
    }

    override fun updateDocumentFlag(drataNo: SalesDocument?, documentAction: Boolean) {
        // Throws NullPointerException on a null invoice; checkDrataNo takes a non-null SalesDocument.
        checkDrataNo(drataNo!!, documentAction)
    }

    override fun getDistributionChannel(): String {
        return activityName
    }

    fun checkDrataNo(productDrataNoData: SalesDocument, belongToTour: Boolean) {
    }

    override fun saveDocument(productDrataNoData: SalesDocument?, assignNotPlannedDrataNoToCurrentTour: Boolean) {
    }

    override fun getCurrency(): String? {
        return null
    }

    override fun getUnit(): String {
        return "Modified Sales Invoice"
    }

    override fun formatValue(docGuid: String?): String {
        return "Modified-$docGuid"
    }

    override fun openDocumentEditor(
        activity: Activity,
        tourItemActivityData: Assignment2?,
        isFromTour: Boolean,
        isFromCustomerAccount: Boolean,
        productDrataNoData: SalesDocument,
        snackBarMessage: String?
    ) {
        // The extras carry the whole document, its id as a Long, its customer and stateLookup, and
        // position; request code 40 marks the result that comes back to the calling activity's
        // onActivityResult.
        val newIntent = Intent(activity, ModifyInvoiceActivity::class.java)
        newIntent.putExtra("MODIFY_SALE_DOC", productDrataNoData)
        newIntent.putExtra("INVOICE_MODIFIED_ID", productDrataNoData.id.toLong())
        newIntent.putExtra("CUSTOMER_DATA", productDrataNoData.customer)
        newIntent.putExtra("CUSTOMER_ADDRESS_DATA", productDrataNoData.stateLookup)
        newIntent.putExtra("POSITION", position)
        // When no message is given, the extra is left out rather than stored as null.
        snackBarMessage?.let { newIntent.putExtra("SNACK_BAR_MESSAGE", it) }
        activity.startActivityForResult(newIntent, 40)
    }


    override fun openItemSelection(context: Context?, drataNoId: Long, isCalculated: Boolean) {
        // Opens the print screen for the given id; a null context throws NullPointerException at
        // the !! below.
        val newIntent = Intent(context, PrintTorroFenActivity::class.java)
        newIntent.putExtra("SALES_DOC_ID", drataNoId)
        context!!.startActivity(newIntent)
    }

    override fun exportDocument(drataNo: SalesDocument?, activity: Activity?) {
    }

    override fun shareDocument(drataNo: SalesDocument?, activity: Activity?) {
    }

    override fun copyDocument(drataNo: SalesDocument?, activity: Activity?) {
    }

    override fun printDocument(drataNo: SalesDocument?, activity: Activity?) {
    }

    override fun getDocumentDate(drataNoId: Long?): Date? {
        return null
    }

    override fun reloadItem(
        tourId: Long?,
        productDrataNoData: SalesDocument,
        activity: Activity?,
        listener: RestServiceController.ConfirmCallback?
    ) {
        // This Intent only carries extras for the request: the invoice under the key that
        // getCustomerName returns, and two flags set to true; the listener receives the outcome.
        val extras = Intent()
        extras.putExtra("HOT_SALES_INVOICE_DATA", productDrataNoData)
        extras.putExtra("SHOW_PROGRESS_DIALOG", true)
        extras.putExtra("SHOW_CONFIRM_DIALOG", true)
        // The request name is the same string that getPartnerName returns.
        RestServiceController.getInstance()
            .sendRequest(activity, "CALCULATE_MODIFIED_INVOICE", extras, listener)
    }

    override fun submitDocument(
        productDrataNoData: SalesDocument?,
        suppressWarnings: Boolean,
        coaSuppressWarnings: Boolean,
        activity: Activity?,
        listener: RestServiceController.ConfirmCallback?
    ) {
    }

    override fun sendDocument(drataNo: SalesDocument?, activity: Activity?) {
    }

    override fun validateDocument(
        productDrataNoData: SalesDocument?,
        assignNotPlannedDrataNoToCurrentTour: Boolean
    ) {
    }

    override fun getMaxItems(): Int {
        return 2131887836
    }

    override fun getDocumentStatus(): Int {
        return 2131888706
    }

    override fun getGpsService(context: Context?): LocationFetcher? {
        return null
    }

    override fun isDeletable(drataNoId: Long?): Boolean {
        return false
    }

    /**
     * A new PolicyListFragment, returned as its FreeProductFragment supertype.
     */
    override fun getServiceConfig(): FreeProductFragment {
        return PolicyListFragment()
    }

    override fun getEditorPresenter(): DrataNoHeaderFragment {
        // Each call creates a new header fragment, and that fragment makes its own TorroFenConfig,
        // so a position set on this instance is not shared with it.
        return TorroFenEditorFragment()
    }

    override fun getPartnerName(): String {
        return "CALCULATE_MODIFIED_INVOICE"
    }

    override fun getSalesOrg(): String? {
        return "PRICED_MODIFIED_SALES_INVOICE_RESULT"
    }

    override fun getLanguage(): String? {
        return "PLACE_MODIFIED_INVOICE"
    }

    /**
     * An empty string, unlike the null returned by getCurrency and getTypeLabel.
     */
    override fun getTaxCode(): String? {
        return ""
    }

    override fun getPresenterState(): SaleService {
        // Looked up through ServiceLocator on every call; findSummaries depends on it.
        return ServiceLocator.getHotSalesInvoiceService()
    }

    override fun getMinItems(): Int {
        return 2131886694
    }

    override fun getRequestCode(): Int {
        return 2131886730
    }

    override fun getDecimals(): Int {
        return 0
    }

    override fun getVersion(): Int {
        return 2131888730
    }

    override fun getDescription(): String? {
        return "INVOICE_MODIFIED_ID"
    }

    override fun getDiscountMode(): Int {
        return 2131888731
    }

    override fun getPageSize(): Int {
        return 2131888004
    }

    override fun getQuantityDecimals(): Int {
        return 2131559037
    }

    override fun getWarehouseCount(): Int {
        return 2131558702
    }

    override fun getEditorFragment(): AbstractDrataNoItemsFragment {
        // The first commit's items page (the package's AbstractDrataNoItemsFragment): rows offer
        // the detail and, with the ChangedFeeInTorroFen permission, the change-fee dialog.
        return DrataNoItemsEditorFragment()
    }
}
