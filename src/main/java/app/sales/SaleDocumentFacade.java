/*
 * Implements the supplier-side document operations, sending most calls to one
 * SalesDocumentService2 that shares this facade's DAO, TransactionManager and
 * PermissionKeyProvider. A few methods act on the DAO directly. deleteClient does so without a
 * transaction bracket. isClientBlocked and checkClientCode clear a document's items between reset
 * and commit, then re-init the transaction. Print headers are built here from a document's totals,
 * its payment items and its discount summaries. Two lookups let a checked BusinessException escape
 * undeclared through sneakyThrow, and three interface methods are unsupported.
 */
package app.sales;

import app.data.ProductRepository;
import app.invoice.filter.InvoiceFilter;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceJ;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptJ;
import app.model2.SalesResponse;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.NumberedItemData;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.pricing.SortOrder;
import app.pricing.SortType;
import app.product.ProductDao;
import app.gallavik.PelriVoRequestDaoImpl;
import app.service.OrderQueriesKt;
import app.service.ReportQueriesKt;
import app.service.SupplierService;
import app.workflow.Visit;
import app.data.sales.SalesDocumentDao;
import products.filter.FilterConfig;
import transaction.TransactionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleDocumentFacade implements SupplierService {

    /**
     * Protected, so instances come from this package or from subclasses; ServiceLocator creates
     * one and caches it.
     */
    protected SaleDocumentFacade() {
    }

    /**
     * Field initializers run top to bottom. transaction must stay declared before dao and finder,
     * which ask it for a session, and queries must come after dao, transaction and helper.
     */
    protected TransactionManager transaction = new TransactionManager();
    protected SalesDocumentDao dao = new PelriVoRequestDaoImpl(transaction.getSession());
    private final ProductRepository finder = new ProductDao(transaction.getSession());
    private PermissionKeyProvider helper = new PermissionKeyProvider();
    /**
     * queries receives the same dao and transaction this facade uses directly, so work done
     * through either goes through one TransactionManager.
     */
    private SalesDocumentService2 queries = new SalesDocumentService2(dao, transaction, helper);

    @Override
    public ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException {
        // Loads the document with the flags that findClientForUpdate calls b2b and cold set to
        // true and false.
        SalesDocument document = queries.findById(documentId, true, false);
        ExtendedRecord result = new InvoiceJ();
        // Totals are filled from the document first; the item and discount lists are attached
        // afterwards.
        queries.fillSummaryWithTotals(document, result);
        List<ReceiptBase> lines = new ArrayList<>();
        // One ReceiptJ is built per DrataNoItem, in the order getDrataNoItems returns them. A
        // document with no items still gets an empty item list, not null.
        for (DrataNoItem item : document.getDrataNoItems()) {
            ReceiptJ receipt = new ReceiptJ();
            queries.fillPaymentSummary(item, receipt);
            lines.add(receipt);
        }
        result.setItems(lines);
        // Discount summaries go to setLines, kept apart from the payment receipts set as items.
        result.setLines(queries.buildDiscountSummaries(document));
        return result;
    }

    @Override
    public List<SalesDocument> listClientRecordsInPeriod(Date from, Date to) throws BusinessException {
        return queries.findByDateRange(from, to);
    }

    @Override
    public List<SalesDocument> listClientRecordsByRoute(Long id, Date from, Date to) throws BusinessException {
        // id is handed to findByCustomerAndDate together with the date range.
        return queries.findByCustomerAndDate(id, from, to);
    }

    /**
     * The customer's latest document, as findLatestById gives it.
     */
    @Override
    public SalesDocument findClientByOwner(Long id, boolean deep) {
        try {
            return queries.findLatestById(id, deep);
        } catch (BusinessException e) {
            // The BusinessException leaves this method unwrapped even though the signature
            // declares none. Because of that, Java will not let a caller write a catch for
            // BusinessException around this call alone.
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<SalesDocument> listAllClientRecords() {
        try {
            // Same undeclared rethrow as findClientByOwner.
            return queries.findAllDocuments();
        } catch (BusinessException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void deleteClient(Long id) throws BusinessException {
        try {
            // Deletes through the DAO directly, with no reset or commit of the transaction in this
            // method; a RemoveException is wrapped in a BusinessException.
            dao.deleteById(id);
        } catch (RemoveException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<NumberedItemData> listCatalogs() throws BusinessException {
        return queries.findAllPaymentTypes();
    }

    @Override
    public SalesDocument findClientForUpdate(Long id, boolean b2b, boolean cold) {
        // Nothing is caught here; both flags reach findById unchanged.
        return queries.findById(id, b2b, cold);
    }

    /**
     * Chooses the save path. definitive true goes to saveAsDefinitive and false goes to
     * saveDocument, and either way the id from the query layer is returned. Example:
     * getClientSummaryId(doc, true) reaches saveAsDefinitive(doc, true).
     */
    private Long resolveId(SalesDocument document, boolean b2b, boolean definitive) throws BusinessException {
        if (definitive)
            return queries.saveAsDefinitive(document, b2b);
        else
            return queries.saveDocument(document, b2b);
    }

    @Override
    public Long getClientKey(BaseEntity record, boolean cold) throws BusinessException {
        // record must be a SalesDocument or the cast throws ClassCastException. cold is forwarded
        // in resolveId's b2b slot, and the non-definitive save path is taken.
        return resolveId((SalesDocument) record, cold, false);
    }

    @Override
    public void saveClientRecord(BaseEntity record) throws BusinessException {
        // Same cast requirement as getClientKey; the record goes to resetSentDocument.
        queries.resetSentDocument((SalesDocument) record);
    }

    @Override
    public void updateClientRecord(Long key, BaseEntity record) throws BusinessException {
        // Same cast requirement; the document stored under key is handed over together with the
        // new record.
        queries.replaceDocument(key, (SalesDocument) record);
    }

    @Override
    public Long getClientSummaryId(SalesDocument record, boolean cold) throws BusinessException {
        // Same as getClientKey, but on the definitive save path.
        return resolveId(record, cold, true);
    }

    @Override
    public void deleteOrder(Long key) throws BusinessException {
        queries.postDocument(key);
    }

    @Override
    public void cancelOrder(Long key) throws BusinessException {
        queries.cancelDocument(key);
    }

    @Override
    public boolean isClientActive(Long key) throws BusinessException {
        return queries.isDocumentPaid(key);
    }

    @Override
    public boolean isClientBlocked(Long key, boolean cold) throws BusinessException {
        try {
            // The lookup always passes false, false, whatever cold is, and runs before reset. It
            // sits inside the try, so the finally still re-inits the transaction if the lookup
            // throws.
            BaseEntity document = findClientForUpdate(key, false, false);
            transaction.reset();
            // clearItems runs between reset and commit, so the clearing is committed in one step.
            dao.clearItems(document.getId());
            transaction.commit();
            // true is the only value returned; a failure surfaces as a BusinessException instead.
            return true;
        } catch (RemoveException e) {
            // On a RemoveException the transaction is committed quietly before the wrapped
            // exception is thrown.
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            // init runs on every exit path, whether the method succeeded or failed.
            transaction.init();
        }
    }

    @Override
    public int countClientRecords(String[] listIds, List<Attribute> names, Long routeId, boolean b2b, Long warehouseId, Long id) {
        return queries.countByStatus(listIds, names, routeId, b2b, warehouseId, id);
    }

    @Override
    public SalesDocument findClientByCode(String code, boolean b2b) throws BusinessException {
        // Number lookup with false for findByNumber's second flag and b2b for the third;
        // checkClientCode calls this with b2b true.
        return queries.findByNumber(code, false, b2b);
    }

    @Override
    public Date getClientDate(Long key) throws BusinessException {
        return queries.getDocumentDate(key);
    }

    @Override
    public boolean isSaleSynced(Long key) throws BusinessException {
        return queries.isCancelled(key);
    }

    @Override
    public List<CartItem> listClientsByIds(List<Attribute> listIds, List<Long> names, boolean b2b) throws BusinessException {
        return queries.findAllMatches(listIds, names, b2b);
    }

    @Override
    public CartItem findClientInList(List<Attribute> listIds, Long key, boolean cold) throws BusinessException {
        return queries.findFirstMatch(listIds, key, cold);
    }

    @Override
    public List<Attribute> filterClientRecordsByRoute(String code, List<Attribute> names, Long warehouseId, boolean b2b, Long zoneId, Long fromDate, @Nullable PolicyInterpretationFilterData toDate, @Nullable FilterConfig config) {
        return queries.searchByText(code, names, warehouseId, b2b, zoneId, fromDate, toDate, config);
    }

    @Override
    public List<Attribute> filterClientRecords(String code, List<Attribute> names, boolean cold, Long listType, Long zoneId, @Nullable PolicyInterpretationFilterData fromDate, @Nullable FilterConfig toDate) {
        return queries.searchByFilter(code, names, cold, listType, zoneId, fromDate, toDate);
    }

    @Override
    public List<NamedEntry> listZonesForFilter(Customer2 document) {
        return queries.getPayerTypes(document);
    }

    @Override
    public List<Visit> listSupplierEntriesByRoute(InvoiceFilter filter, Date shipRouteDate, Date actualDeliveryDate) {
        // Always throws UnsupportedOperationException, as listSupplierEntries and isClientInZone
        // also do, so these three calls cannot be served by this facade.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Visit> listSupplierEntries(InvoiceFilter filter, Date routeOrderByRoute, Date deliveryDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isClientInZone(Long zoneId, Long routeId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean checkClientCode(String filterColumn, boolean value) throws BusinessException {
        // This lookup sits outside the try, unlike the one in isClientBlocked. An exception from
        // it skips the finally, so init is not called.
        BaseEntity document = findClientByCode(filterColumn, true);
        try {
            // Same reset, clearItems, commit sequence as isClientBlocked, with the same quiet
            // commit on RemoveException and init afterwards.
            transaction.reset();
            dao.clearItems(document.getId());
            transaction.commit();
            return true;
        } catch (RemoveException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    @Override
    public void updateClientNames(Long id, String name, String label) {
        queries.updateDocumentTexts(id, name, label);
    }

    @Override
    public String getClientCode(Long id) {
        return queries.getDocumentCodeById(id);
    }

    @Override
    public void setClientNames(String name, String name1, String REVENUE) {
        queries.updateDocumentFields(name, name1, REVENUE);
    }

    @Override
    public Customer3 loadClientInfo(Long clientId) throws BusinessException {
        return queries.findReferenceById(clientId);
    }

    @Override
    public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
        queries.updateSentDocuments(sentDocuments, unsentDocuments);
    }

    @Override
    public void setClientCode(String value, Long id) {
        queries.updateDocumentNumber(value, id);
    }

    @Override
    public void setClientActive(BaseEntity record, Boolean flag) {
        queries.resetSendingType((SalesDocument) record, flag);
    }

    @Override
    public void renameClients(List<String> listIds, String status, String filterColumn) throws BusinessException {
        queries.updateStatusByList(listIds, status, filterColumn);
    }

    @Override
    public List<Attribute> pageClientRecords(String[] listIds, List<Attribute> names, Long id, boolean cold, Long sameItemType, Long sameParentItemType, @Nullable PolicyInterpretationFilterData fromDate, @Nullable FilterConfig toDate) {
        return queries.searchByCodeList(listIds, names, id, cold, sameItemType, sameParentItemType, fromDate, toDate);
    }

    @Override
    public List<Attribute> filterClientList(String[] listIds, List<Attribute> names, boolean b2b, Long filterType, Long sameItemType, @Nullable PolicyInterpretationFilterData fromDate, @Nullable FilterConfig toDate) {
        return queries.searchByCodeFlag(listIds, names, b2b, filterType, sameItemType, fromDate, toDate);
    }

    @Override
    public List<CartItem> searchClientRecords(String[] listIds, List<Attribute> names, Long id, int i, String toString, boolean b2b, boolean celebrationAll, Long id2, Long id3, PolicyInterpretationFilterData fromDate, FilterConfig toDate) {
        return queries.searchDetailed(listIds, names, id, i, toString, b2b, celebrationAll, id2, id3, fromDate, toDate);
    }

    @Override
    public int countClientList(String[] listIds, List<Attribute> names, boolean b2b, Long filterType, Long sameItemType, List<CartItem> list, @Nullable PolicyInterpretationFilterData fromDate, @Nullable FilterConfig cs) {
        return queries.countDocuments(listIds, names, b2b, filterType, sameItemType, list, fromDate, cs);
    }

    @Override
    public DrataNoItem findClientNote(Long id, boolean b2b) {
        return queries.findPaymentById(id, b2b);
    }

    @Override
    public List listSupplierItems(InvoiceFilter filter, Date startDate, Date endDate) {
        // Passes this facade itself to the Kotlin report helper along with the filter and dates;
        // the raw List return type carries no element type.
        return ReportQueriesKt.listRouteReports(this, filter, startDate, endDate);
    }

    @Override
    public List listSupplierNotes(InvoiceFilter filter, Date startDate, Date endDate) {
        // Same as listSupplierItems, through the by-zone helper.
        return ReportQueriesKt.listRouteReportsByZone(this, filter, startDate, endDate);
    }

    @Override
    public List<CartItem> searchSaleReturns(String[] listIds, List<Attribute> names, int sameItemType, String listType, boolean showContinue, boolean didOfferLoney, Long zoneId, Long routeId, int orderByCurrentPeriod, boolean rabbit, List<CartItem> items, PolicyInterpretationFilterData returnLabel, FilterConfig flag) throws BusinessException {
        try {
            // orderByCurrentPeriod is an old-style int sort constant, converted by
            // getSortTypeFromOldConstants. rabbit true sorts Ascending and false sorts Descending;
            // for example, rabbit false gives SortOrder.Descending. The literal true and the four
            // nulls are fixed on every call.
            return finder.searchProductsPaged(listIds, names, sameItemType, listType, showContinue, didOfferLoney, zoneId, routeId, SortType.getSortTypeFromOldConstants(orderByCurrentPeriod), rabbit ? SortOrder.Ascending : SortOrder.Descending, items, true, null, null, null, null, returnLabel, flag);
        } catch (FinderException e1) {
            // Only FinderException is translated here; it becomes a BusinessException.
            throw new BusinessException(e1);
        }
    }

    @Override
    public int countFilteredClients(String[] listIds, List names, boolean b2b, Long zoneId, Long routeId, List items, String listType, Long sameItemType, Long sameParentItemType, Long filterType) {
        // Counting goes through the Kotlin helper with this facade, not through queries.
        return OrderQueriesKt.searchSaleQueries(this, listIds, names, b2b, zoneId, routeId, items, listType, sameItemType, sameParentItemType, filterType);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and erasure makes the cast do
        // nothing, so the original checked exception is thrown unchanged. The RuntimeException
        // return type only lets callers write throw, so the compiler sees the branch end.
        throw (T) thrown;
    }
}
