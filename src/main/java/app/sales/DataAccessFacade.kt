/*
 * Implements DrataNoLookup by forwarding each lookup to one of five services taken from
 * ServiceLocator. Most methods are one-line delegations whose names differ from the service
 * methods they call, so the mapping has to be read from the bodies; for example, findPlantById
 * calls findPaymentAgreementById and findOrderBySrvPk calls findProductOrNull. Two methods do
 * more. findDrataNoWithItems converts a stored invoice into a modified sale document.
 * findProductUnitMatch copies identity fields from a stored unit onto the caller's object.
 */
package app.sales

import app.model2.ContactLink
import app.model2.Customer2
import app.model2.OrderCondition
import app.model2.KeyedReference
import app.model2.MeasurementRecord
import app.model2.NamedEntry
import app.model2.Order2
import app.model2.BaseEntity
import app.model2.Product2
import app.model2.Profile
import app.model2.ProductUnit
import app.model2.SalesArea2
import app.model2.SelectedSaleDocument
import app.model2.Settings2
import app.service.AttachmentService
import app.service.CustomerRepository
import app.service.PaymentService
import app.service.DrataNoLookup
import app.service.SalesService
import app.service.StockService
import app.ui.helpers.DrataNoConverter
import com.sg.norsalor.business.exception.BusinessException

class DataAccessFacade : DrataNoLookup {

    /**
     * Each service reference is fetched once, when the facade is constructed, and kept for its
     * lifetime.
     */
    private var basicBiz: StockService = ServiceLocator.getBasicBiz()
    private var customerBiz: AttachmentService = ServiceLocator.getCustomerBiz()
    private var productBiz: SalesService = ServiceLocator.getProductBiz()
    private var salesPolicyBiz: PaymentService = ServiceLocator.getSalesPolicyBiz()
    private var latestInvoiceBiz: CustomerRepository = ServiceLocator.getCustomerRepository()

    override fun findTypeById(id: Long): Settings2? {
        return customerBiz.findSettings(id)
    }

    override fun findArticleById(id: Long): Customer2? {
        return customerBiz.findCustomer(id, false)
    }

    override fun findBrokerById(id: Long): Order2? {
        return basicBiz.getOrder(id)
    }

    /**
     * Unlike the other lookups, this one is declared to return a non-null value.
     */
    override fun getDrataNoBySrvPk(srvPk: Long): KeyedReference {
        return productBiz.findTrackingFactor(srvPk);
    }

    override fun findDrataNoWithItems(drataNoId: Long, fetchDrataNoItems: Boolean): BaseEntity<*>? {
        // The last argument is always true here. A null invoice throws NullPointerException at the
        // !! below rather than yielding null.
        val drataNo = latestInvoiceBiz.findInvoiceDetail(drataNoId, fetchDrataNoItems, true)
        return DrataNoConverter.toModifiedSaleDoc(drataNo!!)
    }

    override fun findProductUnitMatch(productUnit: ProductUnit): ProductUnit? {
        // A null list from listDeliveries throws NullPointerException.
        val articleUnits = productBiz.listDeliveries(productUnit.product.srvPk, true)!!
        // copy the identity of the stored unit that matches the given one
        articleUnits.forEach {
            // Units are matched only by the unit's srvPk. If several stored units match, the last
            // one's id, srvPk and coefficient win. If none match, the input comes back unchanged.
            // Either way the caller's own object is returned, never null.
            if (it.unit.srvPk == productUnit.unit.srvPk) {
                productUnit.setId(it.id)
                productUnit.setSrvPk(it.srvPk)
                productUnit.setCoefficient(it.coefficient)
            }
        }
        return productUnit
    }

    override fun findDeliveryById(id: Long): SalesArea2? {
        return basicBiz.getSalesArea(id);
    }

    override fun findPlantById(id: Long): Profile? {
        return basicBiz.findPaymentAgreementById(id);
    }

    override fun findStockBySrvPk(srvPk: Long?): OrderCondition? {
        return salesPolicyBiz.findSalesPolicyBySrvPk(srvPk)
    }

    override fun findSalesOfficeBySrvPk(srvPk: Long?): MeasurementRecord? {
        return productBiz.findMeasurementUnitOrNull(srvPk)
    }

    override fun findPaymentById(id: Long): ContactLink? {
        return basicBiz.getContactLink(id);
    }

    @Throws(BusinessException::class)
    override fun saveModifiedSaleDoc(modifiedSaleDocData: SelectedSaleDocument): Long? {
        // Returns whatever saveInvoice yields for this document.
        return latestInvoiceBiz.saveInvoice(modifiedSaleDocData)
    }

    override fun findByTypeAndCode(type: String, code: String): NamedEntry? {
        return basicBiz.findAddress(type, code)
    }

    override fun findOrderBySrvPk(srvPk: Long?): Product2? {
        return productBiz.findProductOrNull(srvPk, true)
    }

    override fun existsBySrvPk(srvPk: Long): Boolean {
        return latestInvoiceBiz.isInvoiceModified(srvPk)
    }

}
