/*
 * Implements the document-side ProviderService operations over one DocumentDao, for documents held
 * as OrderGroupData with OrderItemGroup items. The constructor binds both DAOs to the session of a
 * single TransactionManager, so every DAO call joins whatever unit that manager has open. Reads
 * call the DAO directly and wrap a FinderException in a BusinessException. Writes run reset, the
 * DAO call and commit, and on failure call commitQuietly before rethrowing. Several
 * customer-oriented members return null or 0, or throw UnsupportedOperationException, whatever the
 * input; a few methods rethrow through sneakyThrow because their interface signature declares no
 * checked exception.
 */
package app.sales;

import app.container.LanriMexDao;
import app.customer.dao.CustomerDao;
import app.dao3.DataDao;
import app.ledger.InvoiceLine;
import app.ledger.LineItem;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.NumberedItemData;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.model2.DrataNoItem;
import app.model4.PolicyInterpretationFilterData;
import app.service.NamedItem;
import app.service.OrderQueriesKt;
import app.service.ProviderService;
import app.tour.columns.TourDao;
import dao.contract.DocumentDao;
import products.filter.FilterConfig;
import transaction.TransactionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

import app.model2.SalesDocument;
import app.model2.SalesResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractDocumentService implements ProviderService {

    protected TransactionManager transactionManager;
    protected DataDao userService;

    protected TourDao permissionDao;

    protected NamedItem lookupService;

    protected CustomerDao priceDao;
    protected DocumentDao documentDao;

    protected AbstractDocumentService() {
        // Created first, because both DAOs below are built on its session.
        transactionManager = new TransactionManager();

        // The fully qualified name picks app.customer.CustomerDao, which differs from the imported
        // app.customer.dao.CustomerDao used as the field type.
        priceDao = new app.customer.CustomerDao(transactionManager.getSession());
        documentDao = new LanriMexDao(transactionManager.getSession());
    }

    @Override
    public boolean isSaleSynced(Long id) throws BusinessException {
        try {
            boolean synced;
            synced = documentDao.existsById(id);
            return synced;
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public InvoiceLine findProviderSummary(Long id) throws BusinessException {
        try {
            // Same lookup as findClientForUpdate(id, true, false).
            OrderGroupData order = documentDao.findByParentWithFlags(id, true, false);

            InvoiceLine invoice = new InvoiceLine();
            // The DAO is handed both the loaded order and the still empty invoice; the lines are
            // built only after it returns.
            documentDao.updateWithQuery(order, invoice);

            List<LineItem> items = new ArrayList<LineItem>();
            // One LineItem per OrderItemGroup, in the order getItems returns them, each filled by
            // linkItem; an order with no items gives an invoice with an empty line list.
            for (OrderItemGroup orderItemData : order.getItems()) {
                LineItem invoiceLine = new LineItem();
                documentDao.linkItem(orderItemData, invoiceLine);
                items.add(invoiceLine);
            }
            invoice.setLines(items);
            return invoice;
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<CartItem> searchSaleReturns(String[] name, List<Attribute> clientList, int pageIndex, String sortBy, boolean sortDesc, boolean withSettlementData, Long zoneId, Long districtId, int limit, boolean includeRelated, List<CartItem> selectedClients, PolicyInterpretationFilterData settlementPolicyFilter, FilterConfig attributeFilterContainer) {
        // Returns null whatever the arguments, as do the other search and filter members of this
        // class, so callers must treat the result as absent.
        return null;
    }

    @Override
    public List<OrderGroupData> listProviderContacts(Long providerId) throws BusinessException {

        // This empty list is never returned: either the DAO result replaces it or the exception
        // leaves the method.
        List<OrderGroupData> orders = new ArrayList<OrderGroupData>();
        try {
            orders = documentDao.findItemsByParentId(providerId, true);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return orders;
    }

    @Override
    public List<Attribute> filterClientRecords(String name, List<Attribute> clientList, boolean isRouteSales, Long zoneId, Long districtId, @Nullable PolicyInterpretationFilterData settlementPolicyFilter, @Nullable FilterConfig attributeFilterContainer) {
        return null;
    }

    @Override
    public List<Attribute> filterClientRecordsByRoute(String name, List<Attribute> clientList, Long routeId, boolean isRouteSales, Long zoneId, Long districtId, @Nullable PolicyInterpretationFilterData settlementPolicyFilter, @Nullable FilterConfig attributeFilterContainer) {
        return null;
    }

    @Override
    public boolean isClientActive(Long clientId) throws BusinessException {
        boolean con = false;
        try {
            con = documentDao.hasDocuments(clientId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return con;
    }

    /**
     * An UpdateException is rethrown unchecked as a BusinessException through sneakyThrow.
     */
    @Override
    public void renameClients(List<String> codes, String startDate, String endDate) {
        try {
            documentDao.updateByCodes(codes, startDate, endDate);
        } catch (UpdateException e) {
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
    public List<CartItem> listClientsByIds(List<Attribute> clientList, List<Long> districtId, boolean isRouteSales) {
        return null;
    }

    @Override
    public List<CartItem> searchClientRecords(String[] name, List<Attribute> clientList, Long routeId, int pageIndex, String sortBy, boolean sortDesc, boolean isRouteSales, Long zoneId, Long districtId, PolicyInterpretationFilterData settlementPolicyFilter, FilterConfig attributeFilterContainer) {
        return null;
    }

    @Override
    public int countClientRecords(String[] name, List<Attribute> clientList, Long routeId, boolean isRouteSales, Long zoneId, Long districtId) {
        // Always 0, whatever the filter arguments.
        return 0;
    }

    @Override
    public List<NamedEntry> listZonesForFilter(Customer2 user) {
        return null;
    }

    @Override
    public List<Attribute> pageClientRecords(String[] name, List<Attribute> clientList, Long routeId, boolean isRouteSales, Long zoneId, Long districtId, @Nullable PolicyInterpretationFilterData settlementPolicyFilter, @Nullable FilterConfig attributeFilterContainer) {
        return null;
    }

    @Override
    public int countFilteredClients(String[] name, List clientList, boolean areTemporaryOrdersIncluded, Long srcStartDate, Long noInspections, List selectedClients, String orderId, Long shouldFetchDocItems, Long routeId, Long clientId) {
        // Delegates to OrderQueriesKt.searchSaleQueries with this service as the first argument
        // and the remaining arguments unchanged and in the same order.
        return OrderQueriesKt.searchSaleQueries(this, name, clientList, areTemporaryOrdersIncluded, srcStartDate, noInspections, selectedClients, orderId, shouldFetchDocItems, routeId, clientId);
    }

    @Override
    public void setClientNames(String srcStartDate, String noInspections, String orderId) {
        try {
            // Same sneakyThrow wrapping as renameClients, because this override declares no
            // checked exception.
            documentDao.updateCodes(srcStartDate, noInspections, orderId);
        } catch (UpdateException e) {
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
    public void cancelOrder(Long orderId) throws BusinessException {
        try {
            // commit is reached only if deleteById returns normally; on an UpdateException,
            // commitQuietly runs instead and the error is rethrown wrapped. Unlike getClientKey,
            // this method has no finally block calling init.
            transactionManager.reset();
            documentDao.deleteById(orderId);
            transactionManager.commit();
        } catch (UpdateException de) {
            transactionManager.commitQuietly();
            throw new BusinessException(de);
        }
    }

    @Override
    public DrataNoItem findClientNote(Long orderItemId, boolean isRouteSales) {
        return null;
    }

    /**
     * Provider documents carry no customer header record.
     */
    @Override
    public Customer3 loadClientInfo(Long clientId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Provider documents are not tour documents of a customer.
     */
    @Override
    public boolean isClientInZone(Long userId, Long productId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Provider documents carry no customer summary record.
     */
    @Override
    public Long getClientSummaryId(SalesDocument name, boolean type) {
        throw new UnsupportedOperationException();
    }

    /**
     * Provider documents carry no customer records.
     */
    @Override
    public List<? extends BaseEntity> listAllClientRecords() {
        throw new UnsupportedOperationException();
    }

    /**
     * Provider documents carry no customer records.
     */
    @Override
    public void setClientActive(BaseEntity deliveryDate, Boolean default_value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Provider documents have no catalogs.
     */
    @Override
    public List<NumberedItemData> listCatalogs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public OrderGroupData findClientByOwner(Long ownerId, boolean providerId) {

        OrderGroupData orderData = null;
        try {
            // A FinderException is printed and swallowed, so a failed lookup reaches the caller as
            // null, not as an exception.
            orderData = documentDao.findSingleByParent(ownerId, providerId);
        } catch (FinderException e) {
            e.printStackTrace();
        }
        return orderData;
    }

    @Override
    public void updateClientNames(Long orderItemId, String startDate, String noInspections) {

    }

    @Override
    public OrderGroupData findClientByCode(String orderId, boolean isTemporary) throws BusinessException {

        OrderGroupData order = null;
        try {
            // The first flag is fixed to false here, while findClientForUpdate lets the caller
            // choose it.
            order = documentDao.findByCodeFlags(orderId, false, isTemporary);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return order;
    }

    @Override
    public void deleteOrder(Long orderId) throws BusinessException {
        try {
            transactionManager.reset();
            // Uses deleteCascade rather than the deleteById of cancelOrder; the transaction steps
            // are otherwise identical.
            documentDao.deleteCascade(orderId);
            transactionManager.commit();
        } catch (UpdateException de) {
            transactionManager.commitQuietly();
            throw new BusinessException(de);
        }
    }

    @Override
    public OrderGroupData findClientForUpdate(Long orderId, boolean b, boolean isTemporary) {
        OrderGroupData orderData = null;
        try {

            orderData = documentDao.findByParentWithFlags(orderId, b, isTemporary);
        } catch (FinderException e) {
            // Rethrown through sneakyThrow because this override declares no checked exception; a
            // null result from the DAO is passed on unchanged.
            throw sneakyThrow(new BusinessException(e));
        }
        return orderData;
    }

    @Override
    public void saveClientRecord(BaseEntity clientInfRep) {

    }

    @Override
    public Date getClientDate(Long paymentId) throws BusinessException {
        Date date = null;
        try {
            date = documentDao.findChangeDate(paymentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return date;
    }

    @Override
    public String getClientCode(Long aLong) {
        // The status code of the tour of the document's tour item, as SalesDocumentService2
        // .getTypeCode gives for sales documents. Throws a NullPointerException if no order is
        // found, because findClientForUpdate may return null.
        return findClientForUpdate(aLong, false, true).getTourItemActivity().getGrade().getTour().getStatus().getSortKey();
    }

    @Override
    public OrderItemGroup findProvider(Long contractId) throws BusinessException {
        try {
            return documentDao.findItemById(contractId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public CartItem findClientInList(List<Attribute> clientList, Long documentId, boolean b) {
        return null;
    }

    @Override
    public void setClientCode(String wholesalerId, Long orderItemId) {

    }

    /**
     * As in the sales-document services, this deletes: the container document with this GUID
     * (existsByCode deletes by GUID), reporting whether one went.
     */
    @Override
    public boolean checkClientCode(String code, boolean emailSubject) {
        return documentDao.existsByCode(code);
    }

    /**
     * As in the sales-document services, this deletes the document with this id (see cancelOrder).
     */
    @Override
    public boolean isClientBlocked(Long profileId, boolean error) throws BusinessException {
        cancelOrder(profileId);
        return true;
    }

    @Override
    public void deleteClient(Long customerId) throws BusinessException {
        // Same deletion as isClientBlocked, through cancelOrder.
        cancelOrder(customerId);
    }

    /**
     * Checks a container document before it is stored (ItemRepository and CodeService): it must
     * hold at least one item.
     */
    public void validate(OrderGroupData document) throws BusinessException {
        // A null list and an empty one are rejected alike; the exception carries the Android
        // string resource id for the message, not the text.
        if (document.getItems() == null || document.getItems().isEmpty()) {
            throw new BusinessException(R.string.error_no_item_selected);
        }
    }

    /**
     * Stores the document: an update keeps its id, otherwise it is inserted and the new id is
     * returned.
     */
    @Override
    public Long getClientKey(BaseEntity id, boolean customerEmail) throws BusinessException {
        // The cast throws a ClassCastException for any BaseEntity that is not an OrderGroupData,
        // before any transaction is opened.
        OrderGroupData document = (OrderGroupData) id;
        try {
            transactionManager.reset();
            Long documentId;
            // customerEmail selects the path: true calls updateDocument and returns the id the
            // document already has, false calls insertDocument and returns the id it reports. For
            // example, a stored document with id 12 passed with true yields 12.
            if (customerEmail) {
                documentDao.updateDocument(document);
                documentId = document.getId();
            } else {
                documentId = documentDao.insertDocument(document);
            }
            transactionManager.commit();
            return documentId;
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            // init runs on success and on failure alike, after either commit or commitQuietly.
            transactionManager.init();
        }
    }

    @Override
    public void updateClientRecord(Long clientId, BaseEntity entity) throws BusinessException {
        try {
            transactionManager.reset();
            documentDao.updateDocument((OrderGroupData) entity);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<OrderGroupData> listClientRecordsInPeriod(Date routeOrItemId, Date endAt) {
        // Both date queries pass false as the leading flag and declare no checked exception, so
        // nothing is wrapped here.
        return documentDao.findByDateRange(false, routeOrItemId, endAt);
    }

    @Override
    public List<OrderGroupData> listClientRecordsByRoute(Long userId, Date endId, Date scheduleId) {
        return documentDao.findByParentAndDates(false, userId, endId, scheduleId);
    }

    /**
     * Marks the sent documents (the responses' GUIDs) with sending status "2", as renameClients
     * does for one batch.
     */
    @Override
    public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
        // Collects each response's id as a GUID, keeping the order of sentDocuments; an empty list
        // still runs one update with no codes.
        List<String> guids = new ArrayList<>();
        for (SalesResponse response : sentDocuments) {
            guids.add(response.getId());
        }
        try {
            transactionManager.reset();
            documentDao.updateByCodes(guids, "SENDING_SALES_DOC_TYPE", "2");
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public List<Attribute> filterClientList(String[] filterText, List<Attribute> clientList, boolean areTemporaryOrdersExcluded, Long zoneId, Long districtId, @Nullable PolicyInterpretationFilterData settlementPolicyFilter, @Nullable FilterConfig attributeFilterContainer) {
        return null;
    }

    @Override
    public int countClientList(String[] filterText, List<Attribute> clientList, boolean areTemporaryOrdersExcluded, Long zoneId, Long districtId, List<CartItem> selectedClients, PolicyInterpretationFilterData settlementPolicyFilter, FilterConfig attributeFilterContainer) {
        return 0;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the erased cast does nothing at
        // run time, so the checked exception propagates unchanged. The RuntimeException return
        // type exists only so callers can write throw sneakyThrow(...) and the compiler treats
        // that branch as ending.
        throw (T) thrown;
    }
}
