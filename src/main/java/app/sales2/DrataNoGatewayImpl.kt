/*
 * Implements the gateway by building its own TransactionManager, a TellaTecDao2 over that
 * manager's session, and a SalesDocumentService2 wired with the DAO, the manager and a
 * DrataNoTypeProvider. Each call is then forwarded, sometimes through a public helper method,
 * either to that service or straight to the DAO. Because the service and the direct DAO calls
 * share one DAO instance, both work on the same session. The three DAO lookups that can raise
 * FinderException rethrow it wrapped in BusinessException. Overrides taking a BaseEntity cast it
 * to SalesDocument, so any other entity type fails with ClassCastException.
 */
package app.sales2

import app.distribution.tellatec.TellaTecDao
import app.distribution.tellatec.TellaTecDao2
import app.ledger.ExtendedRecord
import app.ledger.InvoiceF
import app.ledger.ReceiptBase
import app.ledger.ReceiptF
import app.model2.Attribute
import app.model2.BaseEntity
import app.model2.CartItem
import app.model2.Customer2
import app.model2.Customer3
import app.model2.NumberedItemData
import app.model2.SalesResponse
import app.model2.SalesDocument
import app.model2.NamedEntry
import app.model2.DrataNoItem
import app.model4.PolicyInterpretationFilterData
import app.order3.TellaTecData
import app.sales.SalesDocumentService2
import app.service.OrderQueriesKt
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.dao.exception.FinderException
import products.filter.FilterConfig
import transaction.TransactionManager
import java.util.Date

/**
 * Delegates sales document work to SalesDocumentService2 and TellaTecDao. Members that are
 * not needed here throw UnsupportedOperationException rather than returning empty results.
 */
class DrataNoGatewayImpl : DrataNoGateway {

    /**
     * Kotlin initializes properties in declaration order, so this must stay above the DAO and
     * service fields that read it.
     */
    private val cache = TransactionManager()

    /**
     * The session is fetched once, at construction, and the DAO keeps it for the lifetime of this
     * gateway.
     */
    private val drataNoRepository: TellaTecDao = TellaTecDao2(cache.getSession())

    /**
     * Passed to the service below; its getName always returns the fixed string "3".
     */
    private var defaultCodeProvider : DrataNoTypeProvider = DrataNoTypeProvider()

    /**
     * Receives the same DAO and manager as this class, so service work and direct DAO calls here
     * share state.
     */
    private var drataNoService: SalesDocumentService2 = SalesDocumentService2(
        drataNoRepository,
        cache,
        defaultCodeProvider
    )



    override fun filterClientRecords(
        filter: String?,
        tags: MutableList<Attribute>?,
        showZeroInventoryCount: Boolean,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): MutableList<Attribute> {
        throw UnsupportedOperationException()
    }

    /**
     * Keys the document by GUID and calls updateDocumentFields, while updateClientNames keys by
     * numeric id and calls updateDocumentTexts.
     */
    override fun setClientNames(drataNoGuid: String, stateType: String, stateCode: String) {
        drataNoService.updateDocumentFields(
            drataNoGuid,
            stateType,
            stateCode
        )
    }

    // Builds the document summary with one receipt per sales doc item and the discount lines.
    @Throws(BusinessException::class)
    override fun getDrataNoDetails(drataNoId: Long): ExtendedRecord {
        // Flags follow the order used in getDrataNoById2: items are loaded (true) for the loop
        // below, tour item activity is not (false).
        val invoice: SalesDocument = drataNoService.findById(
            drataNoId,
            true,
            false
        )

        // Totals are filled into a fresh InvoiceF first, then items and lines are set on the same
        // object.
        val resp: ExtendedRecord = InvoiceF()
        drataNoService.fillSummaryWithTotals(invoice, resp)

        // One ReceiptF per document item, in iteration order; a document with 3 items yields 3
        // receipts, and one with none yields an empty list, not null.
        val payments: MutableList<ReceiptBase?> =
            ArrayList()
        for (drataNoItem in invoice.getDrataNoItems()) {
            val p: ReceiptBase = ReceiptF()
            drataNoService.fillPaymentSummary(drataNoItem, p)
            payments.add(p)
        }
        resp.setItems(payments)

        // Discount summaries go into the lines, separate from the per-item receipts set above.
        resp.setLines(drataNoService.buildDiscountSummaries(invoice))
        return resp
    }

    /**
     * Both arguments are nullable and are forwarded without a null check.
     */
    override fun setClientCode(drataNoGuid: String?, srvPk: Long?) {
        drataNoService.updateDocumentNumber(drataNoGuid, srvPk)
    }

    override fun getTellaTecStatusByItemId2(tellaTecItemId: Long): NamedEntry {
        // Goes straight to the DAO, bypassing the service, and does not wrap FinderException.
        return drataNoRepository.findSalesPolicyResult(
            tellaTecItemId
        )
    }

    override fun countFilteredClients(
        filter: Array<String>?, tags: MutableList<Attribute>?, showZeroInventoryCount: Boolean, productsListId: Long?,
        plantId: Long?, exceptItems: MutableList<CartItem>?, policyInterpretationFilter: String?,
        storeId: Long?, fromCustomerId: Long?, toCustomerId: Long?
    ): Int {
        // Passes this gateway itself first, followed by all ten arguments unchanged; here
        // policyInterpretationFilter is a String, unlike the PolicyInterpretationFilterData used
        // by other members.
        return OrderQueriesKt.searchSaleQueries(
            this,
            filter,
            tags,
            showZeroInventoryCount,
            productsListId,
            plantId,
            exceptItems,
            policyInterpretationFilter,
            storeId,
            fromCustomerId,
            toCustomerId
        )
    }

    override fun countClientList(
        filter: Array<String>?,
        tags: MutableList<Attribute>?,
        showZeroInventoryCount: Boolean,
        plantId: Long?,
        storeId: Long?,
        exceptItems: MutableList<CartItem>?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): Int {
        throw UnsupportedOperationException()
    }

    @Throws(BusinessException::class)
    override fun listClientsByIds(tags: MutableList<Attribute>, productIds: MutableList<Long?>, fetchImage: Boolean): MutableList<CartItem?> {
        // The service result is returned as-is, including any null elements.
        val list = drataNoService.findAllMatches(
            tags,
            productIds,
            fetchImage
        )
        return list
    }

    override fun searchClientRecords(
        filter: Array<String>, tags: MutableList<Attribute?>, productsListId: Long, offsetSize: Int, limit: String, fetchImages: Boolean, showZeroInventoryCount: Boolean, plantId: Long,
        storeId: Long, policyInterpretationFilter: PolicyInterpretationFilterData?, filterConfig: FilterConfig?
    ): MutableList<CartItem?> {
        // Arguments keep the same order as the helper's parameters, so the two signatures must
        // change together.
        return getPreSelectionProductsList(
            filter, tags, productsListId, offsetSize, limit, fetchImages, showZeroInventoryCount,
            plantId, storeId, policyInterpretationFilter, filterConfig
        )
    }

    @Throws(BusinessException::class)
    override fun getSrvIdByTourItem(srvPk: Long, tourItemId: Long): Long {
        // The DAO count is returned as the srv id; only FinderException is wrapped, and any other
        // exception passes through unchanged.
        try {
            return drataNoRepository.countItems(srvPk, tourItemId)
        } catch (e: FinderException) {
            throw BusinessException(e)
        }
    }

    override fun checkClientCode(
        drataNoNumber: String?,
        checkTourStatus: Boolean
    ): Boolean {
        throw UnsupportedOperationException()
    }

    @Throws(BusinessException::class)
    override fun renameClients(drataNoGuids: MutableList<String?>?, stateType: String?, stateCode: String?) {
        // The GUID list and both codes may be null and are handed to the service unchecked.
        drataNoService.updateStatusByList(drataNoGuids, stateType, stateCode)
    }

    override fun filterClientRecordsByRoute(
        filter: String?,
        tags: MutableList<Attribute?>?,
        productsListId: Long?,
        showZeroInventoryCount: Boolean,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): MutableList<Attribute?>? {
        throw UnsupportedOperationException()
    }

    @Throws(BusinessException::class)
    override fun getSalesDocsByTourItem(
        tourItemId: Long,
        fetchDrataNoItems: Boolean,
        fetchTourItemActivity: Boolean
    ): List<SalesDocument>? {
        try {
            // Same FinderException wrapping as getSrvIdByTourItem; the returned list may be null.
            return drataNoRepository.findOrderAssignments(
                tourItemId,
                fetchDrataNoItems,
                fetchTourItemActivity
            )
        } catch (e: FinderException) {
            throw BusinessException(e)
        }
    }

    override fun isClientInZone(tourSrvPk: Long, customerId: Long): Boolean {
        // hasTourForCustomer throws UnsupportedOperationException, so this override throws it for
        // every input.
        return hasTourForCustomer(
            tourSrvPk,
            customerId
        )
    }

    @Throws(BusinessException::class)
    override fun isSaleSynced(id: Long): Boolean {
        // Returns the service's isCancelled result for the given id.
        return drataNoService.isCancelled(id)
    }

    override fun getDrataNoIdBySrvPk2(srvPk: Long): Long {
        // Returns the DAO's nextNumber for srvPk; exceptions are not wrapped here.
        return drataNoRepository.nextNumber(
            srvPk
        )
    }

    override fun deleteOrder(drataNoId: Long) {
        // clearDrataNo has an empty body, so this returns without changing any data.
        clearDrataNo(
            drataNoId
        )
    }

    override fun findClientByCode(code: String?, fetchTourItemActivity: Boolean): BaseEntity<*> {
        throw UnsupportedOperationException()
    }

    override fun cancelOrder(drataNoId: Long) {
        // refreshDrataNo has an empty body, so this returns without changing any data.
        refreshDrataNo(
            drataNoId
        )
    }

    override fun getClientCode(drataNoId: Long): String {
        // Resolves to the service's getDocumentCodeById through the helper.
        return getRelatedTourStatus2(
            drataNoId
        )
    }

    override fun isClientBlocked(drataNoId: Long?, checkTourStatus: Boolean): Boolean {
        throw UnsupportedOperationException()
    }

    override fun findClientForUpdate(drataNoId: Long, fetchDrataNoItems: Boolean, fetchTourItemActivity: Boolean): BaseEntity<*> {
        // The loaded SalesDocument is returned typed as BaseEntity<*>; both fetch flags pass
        // through in the same order.
        return getDrataNoById2(
            drataNoId,
            fetchDrataNoItems,
            fetchTourItemActivity
        )
    }

    override fun filterClientList(
        filter: Array<String>?,
        tags: MutableList<Attribute?>?,
        showZeroInventoryCount: Boolean,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): MutableList<Attribute?>? {
        throw UnsupportedOperationException()
    }

    override fun listZonesForFilter(customerParent: Customer2?): MutableList<NamedEntry?> {
        // customerParent may be null and is forwarded unchanged to getPayerTypes.
        return drataNoService.getPayerTypes(customerParent)
    }

    // No work is needed here for this gateway.
    fun clearDrataNo(drataNoId: Long) {}

    @Throws(BusinessException::class)
    override fun getTellaTec(tellaTecItemId: Long):TellaTecData {
        try {
            // Uses the DAO's own findById, which returns TellaTecData, not the service's document
            // lookup; FinderException is wrapped as in the other DAO calls.
            return drataNoRepository.findById(
                tellaTecItemId
            )
        } catch (e: FinderException) {
            throw BusinessException(e)
        }
    }

    override fun searchSaleReturns(
        filter: Array<String>?,
        tags: MutableList<Attribute?>?,
        offsetSize: Int,
        limit: String?,
        fetchImages: Boolean,
        showZeroInventoryCount: Boolean,
        plantId: Long?,
        storeId: Long?,
        sortType: Int,
        isAsc: Boolean,
        exceptItems: MutableList<CartItem?>?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): MutableList<CartItem?>? {
        throw UnsupportedOperationException()
    }

    override fun updateClientNames(drataNoId: Long, stateType: String, stateCode: String) {
        // Keys by numeric id through updateDrataNoState, which calls updateDocumentTexts.
        updateDrataNoState(
            drataNoId,
            stateType,
            stateCode
        )
    }

    override fun findClientNote(
        drataNoItemId: Long,
        fetchDetails: Boolean
    ): DrataNoItem {
        // The item is loaded through the service's findPaymentById, with fetchDetails passed
        // through.
        return getDrataNoItemById2(
            drataNoItemId,
            fetchDetails
        )
    }

    override fun countClientRecords(
        filter: Array<String>,
        tags: MutableList<Attribute?>,
        productsListId: Long,
        showZeroInventoryCount: Boolean,
        plantId: Long,
        storeId: Long
    ): Int {
        // Counts through countByStatus, with the same six arguments in the same order.
        return countPreSelectionProducts(
            filter, tags, productsListId, showZeroInventoryCount,
            plantId, storeId
        )
    }

    @Throws(BusinessException::class)
    override fun findClientInList(tags: MutableList<Attribute?>, productId: Long, fetchImage: Boolean): CartItem {
        // Returns the service's first match for productId within tags.
        return getPreSelectionSingleProduct2(
            tags,
            productId,
            fetchImage
        )
    }

    /**
     * Throws for every input, which also makes isClientInZone throw.
     */
    fun hasTourForCustomer(tourSrvPk: Long, customerId: Long): Boolean {
        throw UnsupportedOperationException()
    }


    /**
     * Takes the document id, unlike setClientNames, which takes a GUID.
     */
    fun updateDrataNoState(drataNoId: Long, stateType: String, stateCode: String) {
        drataNoService.updateDocumentTexts(
            drataNoId,
            stateType,
            stateCode
        )
    }

    /**
     * limit stays a String and offsetSize an Int all the way to searchDetailed; neither is parsed
     * or checked here.
     */
    fun getPreSelectionProductsList(
        filter: Array<String>, tags: MutableList<Attribute?>, productsListId: Long,
        offsetSize: Int, limit: String, fetchImages: Boolean, showZeroInventoryCount: Boolean,
        plantId: Long, storeId: Long, policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): MutableList<CartItem?> {
        val items =
            drataNoService.searchDetailed(
                filter, tags, productsListId, offsetSize, limit,
                fetchImages, showZeroInventoryCount, plantId, storeId, policyInterpretationFilter, filterConfig
            )
        return items
    }

    /**
     * Non-null filter, list and ids are required here, unlike the nullable variants on other
     * members.
     */
    fun countPreSelectionProducts(
        filter: Array<String>, tags: MutableList<Attribute?>, productsListId: Long,
        showZeroInventoryCount: Boolean, plantId: Long, storeId: Long
    ): Int {
        return drataNoService.countByStatus(
            filter, tags, productsListId, showZeroInventoryCount,
            plantId, storeId
        )
    }

    /**
     * fetchDetails decides how much of the item the service loads.
     */
    fun getDrataNoItemById2(drataNoItemId: Long, fetchDetails: Boolean): DrataNoItem {
        val item: DrataNoItem = drataNoService.findPaymentById(
            drataNoItemId,
            fetchDetails
        )
        return item
    }

    /**
     * Declares BusinessException, which can come from findFirstMatch.
     */
    @Throws(BusinessException::class)
    fun getPreSelectionSingleProduct2(
        tags: MutableList<Attribute?>, productId: Long,
        fetchImage: Boolean
    ): CartItem {
        return drataNoService.findFirstMatch(
            tags, productId,
            fetchImage
        )
    }

    // No work is needed here for this gateway.
    fun refreshDrataNo(drataNoId: Long) {}

    /**
     * The same findById call as getDrataNoDetails, but the caller chooses both fetch flags.
     */
    fun getDrataNoById2(
        drataNoId: Long,
        fetchDrataNoItems: Boolean,
        fetchTourItemActivity: Boolean
    ): BaseEntity<*> {
        val item: SalesDocument = drataNoService.findById(
            drataNoId,
            fetchDrataNoItems,
            fetchTourItemActivity
        )
        return item
    }

    /**
     * Returns the service's document code for the given id.
     */
    fun getRelatedTourStatus2(drataNoId: Long): String {
        return drataNoService.getDocumentCodeById(
            drataNoId
        )
    }

    @Throws(BusinessException::class)
    override fun getClientDate(drataNoId: Long): Date? {
        return getTourStartDateByDrataNoId2(
            drataNoId
        )
    }

    override fun pageClientRecords(
        filter: Array<String>?, tags: MutableList<Attribute?>?, productsListId: Long?, showZeroInventoryCount: Boolean,
        plantId: Long?, storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?, filterConfig: FilterConfig?
    ): MutableList<Attribute?>? {
        throw UnsupportedOperationException()
    }

    @Throws(BusinessException::class)
    fun getTourStartDateByDrataNoId2(drataNoId: Long): Date {
        return drataNoService.getDocumentDate(
            drataNoId
        )
    }

    @Throws(BusinessException::class)
    override fun updateClientRecord(clientId: Long, entity: BaseEntity<*>) {
        // entity must be a SalesDocument, otherwise the cast throws ClassCastException before the
        // service is called.
        drataNoService.replaceDocument(clientId, entity as SalesDocument)
    }

    @Throws(BusinessException::class)
    override fun isClientActive(clientId: Long): Boolean {
        // Returns the service's isDocumentPaid result for clientId.
        return drataNoService.isDocumentPaid(clientId)
    }

    @Throws(BusinessException::class)
    override fun getClientSummaryId(name: SalesDocument, type: Boolean): Long {
        // The Boolean is passed through, and the Long returned by saveAsDefinitive is returned
        // unchanged.
        return drataNoService.saveAsDefinitive(name, type)
    }

    @Throws(BusinessException::class)
    override fun listClientRecordsInPeriod(routeOrItemId: Date, endAt: Date): List<SalesDocument> {
        // The first Date is passed as the range start and endAt as the end, in that order.
        return drataNoService.findByDateRange(routeOrItemId, endAt)
    }

    override fun findClientByOwner(ownerId: Long, cliendId: Boolean): BaseEntity<*> {
        // Returns the service's findLatestById result, with the Boolean passed through.
        return drataNoService.findLatestById(ownerId, cliendId)
    }

    override fun listAllClientRecords(): List<SalesDocument> {
        return drataNoService.findAllDocuments()
    }

    @Throws(BusinessException::class)
    override fun getClientKey(id: BaseEntity<*>, customerEmail: Boolean): Long {
        // Requires a SalesDocument (otherwise ClassCastException) and returns the Long from
        // saveDocument.
        return drataNoService.saveDocument(id as SalesDocument, customerEmail)
    }

    @Throws(BusinessException::class)
    override fun deleteClient(customerId: Long) {
        // Deletes through the DAO directly, not the service, and does not wrap FinderException.
        drataNoRepository.deleteById(customerId)
    }

    @Throws(BusinessException::class)
    override fun saveClientRecord(amount: BaseEntity<*>) {
        // Requires a SalesDocument; the cast fails before resetSentDocument runs otherwise.
        drataNoService.resetSentDocument(amount as SalesDocument)
    }

    override fun setClientActive(deliveryDate: BaseEntity<*>, default_value: Boolean?) {
        // Requires a SalesDocument; the nullable Boolean is forwarded unchanged.
        drataNoService.resetSendingType(deliveryDate as SalesDocument, default_value)
    }

    @Throws(BusinessException::class)
    override fun listCatalogs(): List<NumberedItemData> {
        // Returns every payment type the service reports, as NumberedItemData.
        return drataNoService.findAllPaymentTypes()
    }

    @Throws(BusinessException::class)
    override fun listClientRecordsByRoute(userId: Long, endId: Date, scheduleId: Date): List<SalesDocument> {
        // Forwards the id and both dates in the order received.
        return drataNoService.findByCustomerAndDate(userId, endId, scheduleId)
    }

    @Throws(BusinessException::class)
    override fun mergeClientRecords(customerIds: List<SalesResponse>, toCustomerId: List<SalesDocument>) {
        // Both lists are handed to updateSentDocuments unchanged.
        drataNoService.updateSentDocuments(customerIds, toCustomerId)
    }

    @Throws(BusinessException::class)
    override fun loadClientInfo(clientId: Long): Customer3 {
        // Looks up a Customer3 reference by clientId through the service.
        return drataNoService.findReferenceById(clientId)
    }

}
