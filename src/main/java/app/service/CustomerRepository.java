/*
 * Declares customer and invoice data access on top of DocumentService. It covers invoice lookups
 * by local id or server key, customer searches, invoice lists and counts, and the saving of
 * shipments, orders and sale documents. Most methods declare BusinessException. The exceptions are
 * isInvoiceModified, findInvoiceDetail, searchCustomers and listUsers, so failures in those cannot
 * surface as that checked exception.
 */
package app.service;

import app.ledger.ExtendedRecord;

import app.model2.Item;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.SelectedSaleDocument;
import app.model2.Shipment;
import app.model2.Suggestion;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CustomerRepository extends DocumentService {
    ExtendedRecord findInvoiceSummary(long id) throws BusinessException;

    /**
     * Returns a primitive long, so a lookup miss cannot yield null; it gives -1.
     */
    long findInvoiceIdBySrvPk(long srvPk) throws BusinessException;

    /**
     * Takes the server key rather than a local id, the same key findInvoiceIdBySrvPk uses.
     */
    boolean isInvoiceModified(long srvPk);

    List<Order4> listCustomerInvoices(Long customerId, boolean includeItems) throws BusinessException;

    List<Suggestion> findRoutes(@Nullable final String ver, final Long idToExclude, final Long entityId) throws BusinessException;

    int countCustomerInvoicesByActivity(final Long customerId, final Long tourItemActivityId, final boolean filterReturns) throws BusinessException;

    List<Item> listAddresses(final long version, final boolean debug) throws BusinessException;

    void assignCustomers(List<Order4> list, Long entityId) throws BusinessException;

    void saveCustomers(List<Shipment> list) throws BusinessException;

    /**
     * Unlike findInvoiceIdBySrvPk, this returns a boxed Long, so the type allows null as a result.
     */
    Long findInvoiceItemIdBySrvPk(final Long srvPk) throws BusinessException;

    UserData loadUserData(Long invoiceId) throws BusinessException;

    void storeCustomers(Customer2 distribution, List<Order4> list) throws BusinessException;

    Order4 findCustomerOrder(Long aLong, boolean includeSubGroups, Long mainCustomerGroupId) throws BusinessException;

    Order4 findInvoiceDetail(Long invoiceId, boolean includeItems, boolean includeSpecialOffers);

    /**
     * The document must not be null.
     */
    Long saveInvoice(@NotNull SelectedSaleDocument document) throws BusinessException;

    /**
     * Takes ten filter and paging arguments. Only requestUnitId and customerSearchMaxPage are
     * marked Nullable, and fetchCount is a primitive flag.
     */
    List<Order4> searchCustomers(Long docCustomerId, Long customerId, Long regionId, Long mainCustomerGroupId, Long assignUnitId, Long requestedPage, NamedEntry requestedCountry, boolean fetchCount, @Nullable Long requestUnitId, @Nullable Long customerSearchMaxPage);

    List<UserData> listUsers(final String id, final Long custId);

    List<Order4> listCustomerInvoicesByActivity(Long customerId, Long tourItemActivityId, boolean includeItems) throws BusinessException;
}
