/*
 * Declares the local lookups for sale documents and their related records. Some lookups take a
 * local id and others a server key (srvPk), and most return null when nothing matches.
 */
package app.service

import app.model2.BaseEntity
import app.model2.ContactLink
import app.model2.Customer2
import app.model2.KeyedReference
import app.model2.MeasurementRecord
import app.model2.NamedEntry
import app.model2.Order2
import app.model2.OrderCondition
import app.model2.Product2
import app.model2.Profile
import app.model2.ProductUnit
import app.model2.SalesArea2
import app.model2.SelectedSaleDocument
import app.model2.Settings2
import com.sg.norsalor.business.exception.BusinessException

interface DrataNoLookup {
    /**
     * Returns a nullable Long, so callers must handle a null result after a save.
     */
    @Throws(BusinessException::class)
    fun saveModifiedSaleDoc(modifiedSaleDocData: SelectedSaleDocument): Long?

    fun findByTypeAndCode(type: String, code: String): NamedEntry?

    fun existsBySrvPk(srvPk: Long): Boolean

    /**
     * Items are loaded only when fetchDrataNoItems is true.
     */
    fun findDrataNoWithItems(drataNoId: Long, fetchDrataNoItems: Boolean): BaseEntity<*>?

    fun getDrataNoBySrvPk(srvPk: Long): KeyedReference

    /**
     * These srvPk lookups accept a null key, unlike the id-based lookups below.
     */
    fun findOrderBySrvPk(srvPk: Long?): Product2?

    fun findSalesOfficeBySrvPk(srvPk: Long?): MeasurementRecord?

    fun findPaymentById(id: Long): ContactLink?

    fun findDeliveryById(id: Long): SalesArea2?

    fun findPlantById(id: Long): Profile?

    fun findTypeById(id: Long): Settings2?

    fun findStockBySrvPk(srvPk: Long?): OrderCondition?

    fun findArticleById(id: Long): Customer2?

    fun findBrokerById(id: Long): Order2?

    fun findProductUnitMatch(productUnit: ProductUnit): ProductUnit?
}
