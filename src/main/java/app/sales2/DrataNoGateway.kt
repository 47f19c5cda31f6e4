/*
 * Extends SaleService with six lookups: document details by id, a NamedEntry and TellaTecData by
 * item id, an srv id and sales documents by tour item, and a document id by srv key. Four declare
 * BusinessException, and only getSalesDocsByTourItem may return null.
 */
package app.sales2

import app.ledger.ExtendedRecord
import app.model2.SalesDocument
import app.model2.NamedEntry
import app.order3.TellaTecData
import app.service.SaleService
import com.sg.norsalor.business.exception.BusinessException

interface DrataNoGateway : SaleService {
    @Throws(BusinessException::class)
    fun getDrataNoDetails(drataNoId: Long): ExtendedRecord

    fun getTellaTecStatusByItemId2(tellaTecItemId: Long): NamedEntry

    @Throws(BusinessException::class)
    fun getSrvIdByTourItem(srvPk: Long, tourItemId: Long): Long

    @Throws(BusinessException::class)
    fun getSalesDocsByTourItem(tourItemId: Long, fetchDrataNoItems: Boolean, fetchTourItemActivity: Boolean): List<SalesDocument>?

    fun getDrataNoIdBySrvPk2(srvPk: Long): Long

    @Throws(BusinessException::class)
    fun getTellaTec(tellaTecItemId: Long): TellaTecData
}
