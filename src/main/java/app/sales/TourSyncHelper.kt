/*
 * Undoes the unsent work recorded on a tour so that the tour can be run again. resetTour is the
 * only public entry besides findMatchingReceipt: it flattens the tour's items and their activities
 * into pairs, groups them by activity type and hands each group to one private revert step, then
 * sets the status of the tour's distribution assignments. Each step follows the same rule: a
 * document, visit or payment whose send status is Sent is left alone, and only the unsent ones are
 * removed, cancelled or passed to the DAO. All DAOs are supplied by the caller, except the hot
 * sales and order logic, which come from ServiceLocator.
 */
package app.sales

import app.dao.schema.InvoiceDao
import app.dao.schema.OrderDao
import app.distribution.tellatec.TellaTecDao
import app.dao3.DataDao
import app.db.contract.InvoiceRepository
import app.invoice.dao.InvoiceItemDao
import app.model2.Assignment2
import app.model2.BaseEntity
import app.model2.ColdDefinitiveInvoiceData
import app.model2.Enrollment
import app.model2.InvoiceSummary2
import app.model2.ListContainer
import app.model2.NonDefinitiveInvoice
import app.model2.OrderView
import app.model2.ProcessRecord
import app.model2.SalesAssignment
import app.model2.ServiceOrder
import app.returninvoice.ReturnInvoiceDao
import app.pelrivo.PelriVoDao
import app.service.SummaryRepository
import app.survey.db.SurveyDao
import app.sync.ActivityType
import app.sync.DocumentSendStatus
import app.sync.InvoiceStatus
import app.sync.TellaTecStatus
import app.sync.PelriVoStatus
import app.sync.SalesAssignmentStatus
import app.sync.SendingPaymentStatus
import app.sync.SendingReceiptStatus
import app.sync.SendingDrataNoStatus
import app.sync.SurveyStatus
import app.tour.columns.TourDao
import com.sg.norsalor.business.exception.BusinessException
import dao.contract.DocumentDao
import app.distribution.DistributionDao
import app.dao.salesassignment.api.AssignmentProductDao
import sales.SalesRepository
import kotlin.jvm.JvmStatic

object TourSyncHelper {

    /**
     * Handles the cold definitive invoices of one tour item according to their payment state.
     * Every listed element is cast to ColdDefinitiveInvoiceData, so an element of another type
     * throws ClassCastException. NotDistributed and TempDelivery invoices go to the DAO's id
     * method. For an Unexecuted invoice the visit is found by tour secondary id, place id,
     * activity type id and invoice id; its items are deleted unless the visit was already Sent,
     * and nothing happens if no visit is found.
     */
    private fun revertColdDefinitiveInvoices(
        coldDefinitiveInvoiceDao: app.dao.schema.InvoiceDao,
        tourItem: ServiceOrder,
        tourDao: TourDao,
        tour: Enrollment,
        activityTypeId: Long
    ) {
        coldDefinitiveInvoiceDao.listInvoices(tourItem.id, false, false).forEach {
            val cdoi = (it as ColdDefinitiveInvoiceData)
           val status= cdoi.paymentState
            if (status == InvoiceStatus.NotDistributed) {
                coldDefinitiveInvoiceDao.id(cdoi.id)
            }
            if (status == InvoiceStatus.Unexecuted) {
                tourDao.findVisitDetail(tour.secondaryId,tourItem.place.id,activityTypeId,cdoi.id)
                    ?.takeIf { visit -> visit.finalPhaseState != DocumentSendStatus.Sent }
                    ?.let { visit ->
                        tourDao.deleteVisitItems(visit.id)
                    }
            }
            if (status == InvoiceStatus.TempDelivery) {
                coldDefinitiveInvoiceDao.id(cdoi.id)
            }
        }
    }

    /**
     * Handles the TellaTec items of one tour item according to their type. The visit is looked up
     * for every item, but it is used only for UnExecuted items, where an unsent visit is marked
     * done. For TempDelivery and PartiallyTempDelivery items, the order is found by the item's id
     * and passed to id unless its sending status is Sent. A NotDistributed item goes straight to
     * the DAO's id method.
     */
    private fun revertOrderAssignments(
        tellaTecDao: TellaTecDao,
        tourItem: ServiceOrder,
        tourDao: TourDao,
        tour: Enrollment,
        activityTypeId: Long,
        coldNonDefinitiveInvoiceDao: OrderDao
    ) {

        tellaTecDao.findItemsByAssignment(tourItem.id).forEach {
            val visit = tourDao.findVisitByIds(tour.secondaryId,tourItem.place.id,activityTypeId,it.id)
            if(it.type == TellaTecStatus.NotDistributed){
                tellaTecDao.id(it.id)
            }
            if(it.type == TellaTecStatus.UnExecuted){
                if (visit != null && visit.finalPhaseState != DocumentSendStatus.Sent) {
                    tourDao.markTourDone(visit.id)
                }
            }
            if(it.type == TellaTecStatus.TempDelivery
                || it.type == TellaTecStatus.PartiallyTempDelivery){
                val doc = coldNonDefinitiveInvoiceDao.findOrder(it.id,false,false)
                if(doc.sendingStatus != SendingDrataNoStatus.Sent){
                    coldNonDefinitiveInvoiceDao.id(doc.id)
                }
            }
        }
    }

    /**
     * Works like revertOrderAssignments, but for the sales assignments of one tour item. The visit
     * is looked up by codes rather than ids, an UnExecuted assignment leads to updateVisitRecord,
     * and the temporary delivery order is fetched with loadOrder.
     */
    private fun revertSalesAssignments(
        tourDao: TourDao,
        tour: Enrollment,
        tourItem: ServiceOrder,
        activityTypeId: Long,
        salesAssignmentDao: AssignmentProductDao,
        coldNonDefinitiveInvoiceDao: OrderDao
    ) {

        salesAssignmentDao.findByTourItem(tourItem.id, false, false).forEach {
            val salesAssignment = it as SalesAssignment
            val visit = tourDao.findVisitByCodes(tour.secondaryId, tourItem.place.id, activityTypeId,salesAssignment.id)
            if (salesAssignment.salesAssignmentType == SalesAssignmentStatus.NotDistributed) {
                salesAssignmentDao.id(salesAssignment.id)
            }
            if (salesAssignment.salesAssignmentType == SalesAssignmentStatus.UnExecuted) {
                if (visit?.finalPhaseState != DocumentSendStatus.Sent) {
                    tourDao.updateVisitRecord(visit)
                }
            }
            if (salesAssignment.salesAssignmentType == SalesAssignmentStatus.TempDelivery ||
                salesAssignment.salesAssignmentType == SalesAssignmentStatus.PartiallyTempDelivery) {
                val doc = coldNonDefinitiveInvoiceDao.loadOrder(salesAssignment.id,false,false)

                if (doc.sendingStatus != SendingDrataNoStatus.Sent) {
                    coldNonDefinitiveInvoiceDao.id(doc.id)
                }
            }
        }
    }

    /**
     * For each container activity, every document found under the activity's id that is not Sent
     * is deleted by its id as parent; Sent documents stay.
     */
    private fun deleteContainerDocs(
        tourItemActivities: List<Assignment2>,
        lanriMexDao: app.container.dao.DocumentDao
    ) {
        tourItemActivities.forEach { tourItemActivity ->
            lanriMexDao.findByLookupId(tourItemActivity.id).filter { doc -> doc.sendingStatus != SendingDrataNoStatus.Sent }
                .forEach { ds -> lanriMexDao.deleteByParentId(ds.id) }
        }
    }

    /**
     * For every item and survey activity pair, the surveys of the tour item are checked in order:
     * an Unexecuted survey marks its unsent visit done and keeps the survey instance, any other
     * survey that is not Sent has its instances cleared, and Sent surveys are skipped.
     */
    private fun revertCustomerSurveys(
        tour: Enrollment,
        tourDao: TourDao,
        items: List<Pair<ServiceOrder, Assignment2>>,
        garlaToDao: SurveyDao
    ) {
        items.forEach { (tourItem, tourActivity) ->
            val docs = garlaToDao.findSurveyInstances(tourItem.id)
            docs.forEach { doc ->
                when {
                    doc.surveyStatus == SurveyStatus.Unexecuted -> {
                        // The activity's status id may be null here, and the lookup is made with
                        // it as it is.
                        val visit = tourDao.findVisitInfo(
                            tour.secondaryId,
                            tourItem.place.id,
                            tourActivity.status?.id,
                            doc.id)
                        visit.takeIf { v -> v?.finalPhaseState != DocumentSendStatus.Sent }?.let { v ->
                            tourDao.markTourDone(v.id)
                        }
                    }

                    doc.surveyStatus != SurveyStatus.Sent -> garlaToDao.clearSurveyInstances(
                        doc.id
                    )

                    else -> {}
                }
            }
        }
    }

    /**
     * Runs the three distribution reverts for each item and activity pair, in a fixed order: sales
     * assignments, then TellaTec items, then cold definitive invoices. All three share the
     * activity type id taken from the activity's status.
     */
    private fun revertItemActivities(
        tour: Enrollment,
        items: List<Pair<ServiceOrder, Assignment2>>,
        salesAssignmentDao: AssignmentProductDao,
        tourDao: TourDao,
        coldNonDefinitiveInvoiceDao: OrderDao,
        coldDefinitiveInvoiceDao: app.dao.schema.InvoiceDao,
        tellaTecDao: TellaTecDao
    ) {
        items.forEach { (tourItem, tourActivity) ->
            val activityTypeId = tourActivity.status.id!!
            revertSalesAssignments(
                tourDao,
                tour,
                tourItem,
                activityTypeId,
                salesAssignmentDao,
                coldNonDefinitiveInvoiceDao
            )
            revertOrderAssignments(
                tellaTecDao,
                tourItem,
                tourDao,
                tour,
                activityTypeId,
                coldNonDefinitiveInvoiceDao
            )
            revertColdDefinitiveInvoices(
                coldDefinitiveInvoiceDao,
                tourItem,
                tourDao,
                tour,
                activityTypeId
            )
        }
    }

    /**
     * For each hot sales activity, the visit found by activity id and status id has its items
     * deleted unless it was Sent, and a missing visit is skipped. Then every unsent file is
     * deleted through the hot sales logic from ServiceLocator.
     */
    @Throws(BusinessException::class)
    private fun resetHotSales(hotSales: List<Assignment2>, tourDao: TourDao) {
        hotSales.forEach { tourActivity ->
            tourDao.findVisitByKeys(tourActivity.id, tourActivity.status.id!!)
                .takeIf { it?.finalPhaseState != DocumentSendStatus.Sent }?.let {
                    tourDao.deleteVisitItem(tourActivity.id)
                }

            tourActivity.files.forEach {
                if (it.sendingStatus != SendingDrataNoStatus.Sent) {
                    ServiceLocator.getHotSalesBiz().deleteHotSalesInvoice(it.id, false)
                }
            }
        }
    }

    /**
     * Same steps as resetHotSales, but the unsent files of each order activity are deleted through
     * the given SummaryRepository.
     */
    @Throws(BusinessException::class)
    private fun resetOrders(orders: List<Assignment2>, tourDao: TourDao, orderBiz: SummaryRepository) {
        orders.forEach { tourActivity ->
            tourDao.findVisitByKeys(tourActivity.id, tourActivity.status.id!!)
                .takeIf { it?.finalPhaseState != DocumentSendStatus.Sent }?.let {
                    tourDao.deleteVisitItem(tourActivity.id)
                }
            tourActivity.files.forEach {
                if (it.sendingStatus != SendingDrataNoStatus.Sent) {
                    orderBiz.deleteOrder(it.id, false)
                }
            }
        }
    }

    /**
     * Cancels the unsent receipts of each receipt activity and removes the visits tied to them.
     * The documents of the tour item are gathered first by collectTourInvoices. Each one is then
     * matched to a receipt through findMatchingReceipt, so that the receipt's visit can be found
     * by the receipt id.
     */
    private fun revertReceipts(
        tour: Enrollment,
        items: List<Pair<ServiceOrder, Assignment2>>,
        basicDao: DataDao,
        hotSalesInvoiceDao: SalesRepository,
        coldDefinitiveInvoiceDao: InvoiceDao,
        coldNonDefinitiveInvoiceDao: OrderDao,
        latestInvoiceDao: InvoiceRepository,
        tourDao: TourDao,
        collectionListItemDao: DocumentDao,
        receiptDao: InvoiceItemDao
    ) {
        items.forEach { (tourItem, tourActivity) ->
            val docs = collectTourInvoices(
                tourItem, hotSalesInvoiceDao, coldDefinitiveInvoiceDao,
                basicDao,
                coldNonDefinitiveInvoiceDao,
                collectionListItemDao,
                tour, latestInvoiceDao, tourActivity
            )

            // Every receipt of the activity that is not Sent is cancelled up front, whether or not
            // it matches a document.
            val receipts = tourActivity.students.filter {
                it.statusKind != SendingReceiptStatus.Sent
            }
            receipts.forEach { receipt -> receiptDao.cancelItem(receipt.id) }

            docs.forEach { doc ->
                val receipt = findMatchingReceipt(doc, tourActivity.students)
                receipt?.let {
                    // A matched receipt is cancelled here only if its steps are present and it is
                    // not Sent.
                    if (!it.steps.isNullOrEmpty()) {
                        if (it.statusKind != SendingReceiptStatus.Sent) {
                            receiptDao.cancelItem(it.id)
                        }
                    }
                    // The visit is looked up by the receipt's id, and deleteTourActivity is then
                    // called with that same receipt id, not the visit id.
                    tourDao.findVisitByAll(
                        tour.secondaryId, tourItem.place.id,
                        tourActivity.status.id, it.id
                    )?.takeIf { v -> v.finalPhaseState != DocumentSendStatus.Sent }?.let { v ->
                        tourDao.deleteTourActivity(it.id)
                    }
                }
            }
        }
    }

    /**
     * For each return activity, its permits are handled by return status. NotReturned permits go
     * to id, and an UnExecuted permit with a visit that was not Sent has the visit's items
     * deleted. For a TempReturn permit, its return invoice goes to id unless it was Sent. After
     * the permits, every unsent return invoice of the activity goes to id, and every unsent
     * payment in the activity's notes is invalidated.
     */
    private fun revertReturns(
        tour: Enrollment,
        items: List<Pair<ServiceOrder, Assignment2>>,
        tourDao: TourDao,
        returnInvoiceDao: ReturnInvoiceDao,
        pelriVoDao: PelriVoDao,
        paymentDao: app.dao.InvoiceDao
    ) {
        items.forEach { (tourItem, tourActivity) ->
            val docs = pelriVoDao.findItemsByPermit(tourItem.id, false, false)

            docs.forEach { returnPrmt ->
                val statusKey = tourActivity.status?.id
                when {
                    returnPrmt.returnStatus == PelriVoStatus.NotReturned ->
                        pelriVoDao.id(returnPrmt.id)
                }
                // The visit is looked up for every permit, but it is used only by the UnExecuted
                // case below.
                val visit=tourDao.findVisitByTriple(tour.secondaryId, tourItem.place.id, statusKey,returnPrmt.id)
                if (visit != null) {
                    if (returnPrmt.returnStatus == PelriVoStatus.UnExecuted) {
                        if (visit.finalPhaseState != DocumentSendStatus.Sent) {
                            tourDao.deleteVisitItems(visit.id)
                        }
                    }
                }
                if (returnPrmt.returnStatus == PelriVoStatus.TempReturn) {
                    val invoice = returnInvoiceDao.findInvoiceItem(returnPrmt.id, false, false)
                    if (invoice.sendingStatus != SendingDrataNoStatus.Sent) {
                        returnInvoiceDao.id(invoice.id) }
                }
            }

            returnInvoiceDao.findItemsByInvoice(tourActivity.id).filter { invoice -> invoice.sendingStatus != SendingDrataNoStatus.Sent }
                .forEach { invoice -> returnInvoiceDao.id(invoice.id) }
            tourActivity.notes.filter { payment -> payment.kindEnum != SendingPaymentStatus.Sent }.forEach { payment ->
                paymentDao.invalidate(payment.id)
            }
        }
    }


    /**
     * Returns the first receipt whose reference matches the document's id. The document's type
     * decides which reference is compared: ListContainer to container, ColdDefinitiveInvoiceData
     * to address, NonDefinitiveInvoice to contact, InvoiceSummary2 to bank, and OrderView to
     * document. For example, a ColdDefinitiveInvoiceData with id 42 matches the first record whose
     * address id is 42. A document of any other type, or an empty list, gives null.
     */
    @JvmStatic
    fun findMatchingReceipt(drataNoData: BaseEntity<*>, receiptList: List<ProcessRecord>): ProcessRecord? {
        var res: ProcessRecord? = null
        for (r in receiptList) {
            var comp = false
            // The checks are done in this order, so a document that is an instance of more than
            // one of these types uses the first type that applies.
            if(drataNoData is ListContainer){
                comp = r.container?.id == drataNoData.id
            } else if(drataNoData is ColdDefinitiveInvoiceData){
                comp = r.address?.id == drataNoData.id
            } else if(drataNoData is NonDefinitiveInvoice){
                comp = r.contact?.id == drataNoData.id
            } else if(drataNoData is InvoiceSummary2){
                comp = r.bank?.id == drataNoData.id
            } else if(drataNoData is OrderView){
                comp = r.document?.id == drataNoData.id
            }
            if (comp) {
                res = r
                break
            }
        }
        return res
    }

    /**
     * reset tour
     */
    @JvmStatic
    @Throws(BusinessException::class)
    fun resetTour(
        tour: Enrollment,
        tourDao: TourDao,
        basicDao: DataDao,
        hotSalesInvoiceDao: SalesRepository,
        salesAssignmentDao: AssignmentProductDao,
        tellaTecDao: TellaTecDao,
        coldNonDefinitiveInvoiceDao: OrderDao,
        coldDefinitiveInvoiceDao: InvoiceDao,
        latestInvoiceDao: InvoiceRepository,
        collectionListItemDao: DocumentDao,
        receiptDao: InvoiceItemDao,
        returnInvoiceDao: ReturnInvoiceDao,
        pelriVoDao: PelriVoDao,
        garlaToDao: SurveyDao,
        lanriMexDao: app.container.dao.DocumentDao,
        distributionDao: DistributionDao,
        paymentDao: app.dao.InvoiceDao
    ) {
        // Pairs each tour item with each of its activities. A tour with two items holding three
        // and one activities gives four pairs.
        val quaveRen = tour.reviews.flatMap { tourItem ->
            tourItem.segments.map { tourActivity -> tourItem to tourActivity }
        }
        // A null activity status type throws NullPointerException here, before anything has been
        // reverted.
        val groupByType = quaveRen.groupBy { it.second.statusType!! }

        //revert orders
        run {
            // Orders and hot sales need only the activity from each pair, while the later steps
            // also need the tour item for place ids and lookups. A type with no activities gives
            // an empty list, so its step does nothing.
            resetOrders(groupByType[ActivityType.Order]?.map { (_, item) -> item}?: emptyList(), tourDao, ServiceLocator.getOrderBiz())
        }

        //revert hot sales
        run {
            resetHotSales(groupByType[ActivityType.HotSales]?.map { (_, item) -> item}?: emptyList(), tourDao)
        }

        //revert sales assignments, order assignments, cold-non-def and definitive invoices
        run {
            revertItemActivities(
                tour,
                groupByType[ActivityType.Distribution] ?: emptyList(),
                salesAssignmentDao,
                tourDao,
                coldNonDefinitiveInvoiceDao,
                coldDefinitiveInvoiceDao,
                tellaTecDao
            )
        }

        //revert receipts
        run {
            // This step runs after the distribution reverts, so collectTourInvoices reads the
            // invoices as those reverts left them.
            revertReceipts(
                tour,
                groupByType[ActivityType.Receipt] ?: emptyList(),
                basicDao, hotSalesInvoiceDao, coldDefinitiveInvoiceDao, coldNonDefinitiveInvoiceDao,
                latestInvoiceDao, tourDao, collectionListItemDao, receiptDao
            )
        }
        ////revert returns
        run {
            revertReturns(
                tour, groupByType[ActivityType.Return] ?: emptyList(),
                tourDao, returnInvoiceDao, pelriVoDao, paymentDao
            )
        }

        //revert customer surveys
        run {
            revertCustomerSurveys(tour,
                tourDao, groupByType[ActivityType.GarlaTo] ?: emptyList(),
                garlaToDao
            )
        }

        //delete container docs
        run {
            // Delivery and return container activities are joined into one list and handled the
            // same way.
            deleteContainerDocs((groupByType[ActivityType.DeliveryContainer]?: emptyList()).map { (_, item) -> item} +
                    (groupByType[ActivityType.ReturnContainer]?: emptyList()).map { (_, item) -> item},
                lanriMexDao
            )
        }

        //update status of the tour's distribution assignments
        run {
            // The lookup is fetched once and then applied to every distribution assignment of the
            // tour, including assignments whose documents were Sent and kept above.
            val assignmentStatus = basicDao.findLookupByCodes(
                "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                "9"
            )
            distributionDao.findDistributionAssignmentsByTourId(tour.id, false).forEach { tl ->

                distributionDao.updateDistributionAssignmentStatus(tl.id, assignmentStatus)
            }
        }
    }


    /**
     * Gathers every document that a receipt of this tour item may refer to. It takes hot sales
     * invoices from the item's single HotSales activity, Delivered cold definitive invoices and
     * non-definitive orders when the item has a single Distribution activity, and the collection
     * list items for the item's place and tour. It also adds the latest invoices of the receipt
     * activity, each wrapped in an OrderView.
     */
    private fun collectTourInvoices(
        tourItem: ServiceOrder,
        hotSalesInvoiceDao: SalesRepository, coldDefinitiveInvoiceDao: app.dao.schema.InvoiceDao, basicDao: DataDao,
        coldNonDefinitiveInvoiceDao: OrderDao, collectionListItemDao: DocumentDao, tour: Enrollment,
        latestInvoiceDao: InvoiceRepository, tourItemActivity: Assignment2
    ): MutableList<BaseEntity<*>> {

        val docs = mutableListOf<BaseEntity<*>>()

        // singleOrNull gives null when there are no matching activities or more than one, and in
        // both cases no hot sales invoices are added.
        tourItem.segments.singleOrNull { it.statusType == ActivityType.HotSales }?.let {
            docs.addAll(hotSalesInvoiceDao.findItems(it.id, false, false))
        }

        val distributionActivity =
            tourItem.segments.singleOrNull { it.statusType == ActivityType.Distribution }
        distributionActivity?.let {
            docs.addAll(
                coldDefinitiveInvoiceDao.listItemsByFilter(
                    tourItem.id, arrayOf(
                        basicDao.findLookupByCodes(
                            "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                            InvoiceStatus.Delivered.lookupCode
                        )
                    ), false, false
                )
            )
            docs.addAll(
                coldNonDefinitiveInvoiceDao.listOrderItems(
                    distributionActivity.id,
                    false,
                    false,
                    false
                )
            )
        }
        val slips = collectionListItemDao.findBetween(tourItem.place.id,tour.id)
        docs.addAll(slips)
        //latest invoices whose number already appears on a collection list item are skipped
        val invoiceSummaries =
            latestInvoiceDao.findInvoicesByPeriod(tourItem.place.id, tourItemActivity.id, false)
        // For example, a latest invoice numbered A17 is dropped when some collection list item has
        // name3 equal to A17. Otherwise it is kept, and findMatchingReceipt compares it through a
        // receipt's document.
        invoiceSummaries.filterNot { invoiceSummary -> slips.any { s -> s.name3 == invoiceSummary.number } }
            .map { x -> OrderView(x) }
            .let { x -> docs.addAll(x) }

        return docs
    }

}
