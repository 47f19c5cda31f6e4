/*
 * Serves sales and return-invoice documents through the ClientService interface, with the invoice
 * DAO here being a ReturnInvoiceDao2 opened on the session of one TransactionManager. A
 * SalesDocumentService2 built on that DAO, the manager and a FixedDrataNoTypeProvider takes most
 * calls unchanged, while lookups of replaced items, activity invoices, visits and permits, plus
 * deletion and the zone check, go to the DAO directly. DAO exceptions become BusinessException,
 * declared or passed unchecked through sneakyThrow. Save calls and the three period listings check
 * the user's role through UserRoles before doing anything else.
 */
package app.sales;

import com.sg.norsalor.R;
import app.model2.SalesResponse;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.invoice.InvoiceDao;
import app.invoice.filter.InvoiceFilter;
import app.invoice.sql.ReturnInvoiceDao2;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceH;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptH;
import app.service.ClientService;
import app.service.OrderQueriesKt;
import app.service.ReportQueriesKt;
import app.util.UserRoles;
import app.workflow.Visit;
import products.filter.FilterConfig;
import transaction.TransactionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.sg.norsalor.dao.exception.RemoveException;

/**
 * Holds only the collaborators created in its constructor; methods forward arguments, translate
 * exceptions or recast result lists, and keep nothing between calls.
 */
public class DocumentServiceFacadeAlt implements ClientService {

    /**
     * Must exist before the DAO, which is opened on its session; protected so subclasses can use
     * it.
     */
    protected TransactionManager transactionManager;
    /**
     * Shared by the service and by the direct DAO calls below, so both act on the same session.
     */
    protected InvoiceDao invoiceDao;
    /**
     * Target of most forwarded calls; created last since it needs the other three collaborators.
     */
    private SalesDocumentService2 salesDocumentService;
    /**
     * Only passed to the service at construction; no method here uses it directly.
     */
    private FixedDrataNoTypeProvider typeProvider;

    /**
     * Protected, so only subclasses or this package create instances. The order is forced: the
     * session comes from the manager, the DAO from the session, the service from the DAO.
     */
    protected DocumentServiceFacadeAlt() {
        transactionManager = new TransactionManager();
        invoiceDao = new ReturnInvoiceDao2(transactionManager.getSession());
        typeProvider = new FixedDrataNoTypeProvider();
        salesDocumentService = new SalesDocumentService2(invoiceDao, transactionManager, typeProvider);
    }

    /**
     * Common save path for getClientSummaryId (sumType true, saveAsDefinitive) and getClientKey
     * (sumType false, saveDocument). Example: getClientKey(doc, true) checks the role, then calls
     * saveDocument(doc, true) and returns its id.
     */
    private Long resolveId(SalesDocument newRow, boolean oneRoot, boolean sumType) throws BusinessException {
        // Only distribution agents and hot sellers may save documents
        if (!UserRoles.isDistributionAgent() && !UserRoles.isHotSeller()) {
            // The argument is an Android string resource id; the service is never reached when
            // this throws.
            throw new BusinessException(R.string.op_err_ag_invalid_operation);
        }

        if (sumType) {
            return salesDocumentService.saveAsDefinitive(newRow, oneRoot);
        } else {
            return salesDocumentService.saveDocument(newRow, oneRoot);
        }
    }

    @Override
    public boolean isSaleSynced(Long id) throws BusinessException {
        return salesDocumentService.isCancelled(id);
    }

    @Override
    public void updateClientRecord(Long id, BaseEntity sale) throws BusinessException {
        // A sale that is not a SalesDocument fails with ClassCastException before any service
        // call.
        salesDocumentService.replaceDocument(id, (SalesDocument) sale);
    }

    @Override
    public List<CartItem> searchSaleReturns(String[] roleNames, List<Attribute> arrayList, int currentMonth, String currentYear, boolean b, boolean b1, Long totalCount, Long startRecord, int recordsPerPage, boolean descending, List<CartItem> carts, PolicyInterpretationFilterData policyInterpretationFilterData, FilterConfig appFilterConfiguration) throws BusinessException {
        // Forwards all thirteen arguments in order; nothing is filtered, paged or sorted in this
        // method.
        return salesDocumentService.searchSorted(roleNames, arrayList, currentMonth, currentYear, b, b1, totalCount, startRecord, recordsPerPage, descending, carts, policyInterpretationFilterData, appFilterConfiguration);
    }

    @Override
    public List<Attribute> filterClientRecords(String clientType, List<Attribute> expenses, boolean returns, Long price, Long costPrice, @Nullable PolicyInterpretationFilterData policyInterpretationFilterData, @Nullable FilterConfig appFilterConfiguration) {
        // The nullable filter objects are passed on as given; no defaults are filled in here.
        return salesDocumentService.searchByRange(clientType, expenses, returns, price, costPrice, policyInterpretationFilterData, appFilterConfiguration);
    }

    @Override
    public List<Attribute> filterClientRecordsByRoute(String status, List<Attribute> list, Long price, boolean currentClientInFilter, Long totalCount, Long startRecord, @Nullable PolicyInterpretationFilterData policyInterpretationFilterData, @Nullable FilterConfig appFilterConfiguration) {
        return salesDocumentService.searchByPeriod(status, list, price, currentClientInFilter, totalCount, startRecord, policyInterpretationFilterData, appFilterConfiguration);
    }

    @Override
    public boolean isClientActive(Long id) throws BusinessException {
        return salesDocumentService.isDocumentPaid(id);
    }

    @Override
    public List<SalesDocument> listClientRecords(Long id) throws BusinessException {
        return salesDocumentService.findDocumentsByCustomer(id);
    }

    @Override
    public boolean checkClientCode(String code, boolean b) throws BusinessException {
        // Returns the boolean deleteByNumber gives for this code and flag, with no check
        // beforehand.
        return salesDocumentService.deleteByNumber(code, b);
    }

    @Override
    public void renameClients(List<String> ids, String updatedName, String commentType) throws BusinessException {
        salesDocumentService.updateStatusByList(ids, updatedName, commentType);
    }

    @Override
    public List<CartItem> listClientsByIds(List<Attribute> items, List<Long> selectedClients, boolean b) throws BusinessException {
        return salesDocumentService.findAllMatches(items, selectedClients, b);
    }

    @Override
    public List<CartItem> searchClientRecords(String[] clients, List<Attribute> weer, Long price, int i, String totalWeight, boolean hasImages, boolean shouldCount, Long cartId, Long recordCount, PolicyInterpretationFilterData policyInterpretationFilterData, FilterConfig appFilterConfiguration) {
        return salesDocumentService.searchDetailed(clients, weer, price, i, totalWeight, hasImages, shouldCount, cartId, recordCount, policyInterpretationFilterData, appFilterConfiguration);
    }

    @Override
    public int countClientRecords(String[] clients, List<Attribute> weer, Long cartId, boolean shouldCount, Long expiredTotal, Long cacheTotal) {
        return salesDocumentService.countByStatus(clients, weer, cartId, shouldCount, expiredTotal, cacheTotal);
    }

    @Override
    public List<NamedEntry> listZonesForFilter(Customer2 customer) {
        return salesDocumentService.getPayerTypes(customer);
    }

    @Override
    public ReturnInvoiceReplacedItemData findReplacedItem(Long replacedItemId) {
        try {
            return invoiceDao.findInvoice(replacedItemId);
        } catch (FinderException e) {
            // The FinderException is kept as the cause of a new BusinessException, which
            // sneakyThrow raises even though this override declares no checked exception.
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
    public List<ReturnInvoiceData> listActivityReturnInvoices(Long tourItemActivityId) {
        List<ReturnInvoiceData> items = null;
        try {
            // On FinderException items keeps its null start value, so the caller receives null
            // instead of an exception or an empty list.
            items = invoiceDao.findItemsByInvoice(tourItemActivityId);
        } catch (FinderException e) {
            // Empty
        }
        return items;
    }

    @Override
    public List<Visit> listSupplierEntries(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException {
        // Never returned as created: a successful lookup replaces it and a FinderException throws.
        List<Visit> visitItems = new ArrayList<>();
        try {
            visitItems = invoiceDao.findVisitsByDateRange(filter, startDate, endDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return visitItems;
    }

    @Override
    public List<Visit> listSupplierEntriesByRoute(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException {
        List<Visit> visitItems = new ArrayList<>();
        try {
            // A FinderException here becomes the cause of a declared BusinessException.
            visitItems = invoiceDao.findRouteVisitsByDateRange(filter, startDate, endDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return visitItems;
    }

    @Override
    public ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException {
        // Fetched with the flags true and false; if it were null, getDrataNoItems below would
        // throw.
        SalesDocument opposite = salesDocumentService.findById(documentId, true, false);

        // The InvoiceH header is completed in three steps: totals, one row per item, then discount
        // lines.
        ExtendedRecord sum = new InvoiceH();

        salesDocumentService.fillSummaryWithTotals(opposite, sum);

        // One receipt row per document item
        List<ReceiptBase> receiptRows = new ArrayList<>();
        // Example: two items give two ReceiptH rows in the same order; no items give an empty row
        // list.
        for (DrataNoItem drataNoItem : opposite.getDrataNoItems()) {
            // Each item gets its own ReceiptH so that filled rows never share an object.
            ReceiptH receiptH = new ReceiptH();
            salesDocumentService.fillPaymentSummary(drataNoItem, receiptH);
            receiptRows.add(receiptH);
        }
        sum.setItems(receiptRows);

        // Discount lines are computed from the whole document after the item rows are attached.
        sum.setLines(salesDocumentService.buildDiscountSummaries(opposite));

        return sum;
    }

    @Override
    public List<Attribute> pageClientRecords(String[] clients, List<Attribute> weer, Long cartId, boolean shouldCount, Long expiredTotal, Long cacheTotal, @Nullable PolicyInterpretationFilterData policyInterpretationFilterData, @Nullable FilterConfig appFilterConfiguration) {
        return salesDocumentService.searchByPayer(clients, weer, cartId, shouldCount, expiredTotal, cacheTotal, policyInterpretationFilterData, appFilterConfiguration);
    }

    @Override
    public int countFilteredClients(String[] roleNames, List numbers1, boolean b, Long totalCount, Long startRecord, List numbers2, String product, Long count, Long currentYear, Long currentMonth) {
        // Hands this facade and the ten arguments, unchanged, to a Kotlin top-level function
        // compiled into OrderQueriesKt.
        return OrderQueriesKt.searchSaleQueries(this, roleNames, numbers1, b, totalCount, startRecord, numbers2, product, count, currentYear, currentMonth);
    }

    @Override
    public Long getClientSummaryId(SalesDocument newRow, boolean oneRoot) throws BusinessException {
        // Passing true routes the save through saveAsDefinitive.
        return resolveId(newRow, oneRoot, true);
    }

    @Override
    public void setClientNames(String businessName, String telephoneNumber, String email) {
        salesDocumentService.updateDocumentFields(businessName, telephoneNumber, email);
    }

    @Override
    public boolean isClientBlocked(Long id, boolean b) throws BusinessException {
        // Returns deleteById's answer for this id and flag.
        return salesDocumentService.deleteById(id, b);
    }

    @Override
    public Long getClientKey(BaseEntity baseEntity, boolean b) throws BusinessException {
        // The cast happens before the role check, so a non-SalesDocument fails with
        // ClassCastException for any user.
        return resolveId((SalesDocument) baseEntity, b, false);
    }

    @Override
    public Long getClientCustomerId(Long id) {
        return salesDocumentService.getCounterValue(id);
    }

    @Override
    public void cancelOrder(Long id) throws BusinessException {
        salesDocumentService.cancelDocument(id);
    }

    @Override
    public List<ReturnInvoiceData> listClientRecordsInPeriod(Date startDate, Date endDate) throws BusinessException {
        // Only distribution agents and hot sellers may list documents
        if (!UserRoles.isDistributionAgentRole() && !UserRoles.isHotSeller()) {
            // Thrown before the service is queried, so other roles never trigger a read.
            throw new BusinessException(R.string.op_err_ag_invalid_operation);
        }

        final List<SalesDocument> salesDocumentsByDateRange = salesDocumentService.findByDateRange(startDate, endDate);
        final List<ReturnInvoiceData> result = new ArrayList<>();
        // Casts each SalesDocument to ReturnInvoiceData in order; one that is not fails the whole
        // call, and an empty source gives an empty list.
        for (SalesDocument doc : salesDocumentsByDateRange) {
            result.add((ReturnInvoiceData) doc);
        }
        return result;
    }

    @Override
    public DrataNoItem findClientNote(Long id, boolean b) {
        return salesDocumentService.findPaymentById(id, b);
    }

    @Override
    public List listSupplierItems(InvoiceFilter filter, Date startDate, Date endDate) {
        // Passes this facade with the filter and dates to a Kotlin top-level report function and
        // returns its raw list.
        return ReportQueriesKt.listRouteReports(this, filter, startDate, endDate);
    }

    @Override
    public List listSupplierNotes(InvoiceFilter filter, Date startDate, Date endDate) {
        return ReportQueriesKt.listRouteReportsByZone(this, filter, startDate, endDate);
    }

    @Override
    public void updateClientNames(Long id, String businessName, String telephoneNumber) {
        salesDocumentService.updateDocumentTexts(id, businessName, telephoneNumber);
    }

    @Override
    public SalesDocument findClientByCode(String invalid, boolean b) throws BusinessException {
        // The second argument to findByNumber is fixed at false; only b comes from the caller.
        return salesDocumentService.findByNumber(invalid, false, b);
    }

    @Override
    public void deleteOrder(Long id) throws BusinessException {
        salesDocumentService.postDocument(id);
    }

    @Override
    public void saveClientRecord(BaseEntity baseEntity) throws BusinessException {
        // Fails with ClassCastException if the entity is not a SalesDocument.
        salesDocumentService.resetSentDocument((SalesDocument) baseEntity);
    }

    @Override
    public Date getClientDate(Long id) throws BusinessException {
        return salesDocumentService.getDocumentDate(id);
    }

    @Override
    public String getClientCode(Long id) {
        return salesDocumentService.getDocumentCodeById(id);
    }

    @Override
    public CartItem findClientInList(List<Attribute> items, Long id, boolean b) throws BusinessException {
        return salesDocumentService.findFirstMatch(items, id, b);
    }

    @Override
    public void setClientActive(BaseEntity baseClient, Boolean status) {
        // The boxed Boolean is passed on as it is, null included.
        salesDocumentService.resetSendingType((SalesDocument) baseClient, status);
    }

    @Override
    public List<NumberedItemData> listCatalogs() throws BusinessException {
        return salesDocumentService.findAllPaymentTypes();
    }

    @Override
    public Customer3 loadClientInfo(Long clientId) throws BusinessException {
        return salesDocumentService.findReferenceById(clientId);
    }

    @Override
    public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
        salesDocumentService.updateSentDocuments(sentDocuments, unsentDocuments);
    }

    @Override
    public void setClientCode(String code, Long id) {
        salesDocumentService.updateDocumentNumber(code, id);
    }

    @Override
    public List<Attribute> filterClientList(String[] clients, List<Attribute> weer, boolean shouldCount, Long expiredTotal, Long cacheTotal, @Nullable PolicyInterpretationFilterData policyInterpretationFilterData, @Nullable FilterConfig appFilterConfiguration) {
        return salesDocumentService.searchByStatus(clients, weer, shouldCount, expiredTotal, cacheTotal, policyInterpretationFilterData, appFilterConfiguration);
    }

    @Override
    public int countClientList(String[] clients, List<Attribute> weer, boolean shouldCount, Long expiredTotal, Long cacheTotal, List<CartItem> cartItems, PolicyInterpretationFilterData policyInterpretationFilterData, FilterConfig appFilterConfiguration) throws BusinessException {
        return salesDocumentService.countFiltered(clients, weer, shouldCount, expiredTotal, cacheTotal, cartItems, policyInterpretationFilterData, appFilterConfiguration);
    }

    /**
     * The customer's latest document, as findLatestById gives it.
     */
    @Override
    public SalesDocument findClientByOwner(Long id, boolean deep) {
        try {
            // A BusinessException from the service leaves through sneakyThrow as the same object,
            // though the override declares nothing.
            return salesDocumentService.findLatestById(id, deep);
        } catch (BusinessException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<SalesDocument> listAllClientRecords() {
        try {
            return salesDocumentService.findAllDocuments();
        } catch (BusinessException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void deleteClient(Long id) throws BusinessException {
        try {
            // A RemoveException is wrapped so callers see only BusinessException.
            invoiceDao.deleteById(id);
        } catch (RemoveException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public boolean isClientInZone(Long id, Long zoneId) {
        // Goes straight to the DAO; any exception it raises is not converted here.
        return invoiceDao.isOwnedBy(id, zoneId);
    }

    @Override
    public SalesDocument findClientForUpdate(Long id, boolean b, boolean b1) {
        return salesDocumentService.findById(id, b, b1);
    }

    @Override
    public List<ReturnInvoiceData> listClientNotes(Long startDate, Long endDate) throws BusinessException {
        // Only distribution agents and hot sellers may list documents
        if (!UserRoles.isDistributionAgentRole() && !UserRoles.isHotSeller()) {
            throw new BusinessException(R.string.op_err_ag_invalid_operation);
        }

        // Both Long bounds reach findByTwoIds unchanged; the following loop casts each result and
        // keeps order.
        final List<SalesDocument> invoicesBetweenIds = salesDocumentService.findByTwoIds(startDate, endDate);
        final List<ReturnInvoiceData> result = new ArrayList<>();
        for (SalesDocument doc : invoicesBetweenIds) {
            result.add((ReturnInvoiceData) doc);
        }
        return result;
    }

    /**
     * Returns null on FinderException; findReturnInvoiceByPermit throws instead.
     */
    @Override
    public ReturnInvoiceData findReturnInvoiceByPermitOrNull(Long permitId, boolean b1, boolean b2) {
        try {
            return invoiceDao.findInvoiceItem(permitId, b1, b2);
        } catch (FinderException e) {
            // Empty
        }
        return null;
    }

    @Override
    public ReturnInvoiceData findReturnInvoiceByPermit(Long permitId, boolean b1, boolean b2) throws BusinessException {
        try {
            // A miss becomes a declared BusinessException with the FinderException as cause.
            return invoiceDao.findInvoiceItem(permitId, b1, b2);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<ReturnInvoiceData> listClientRecordsByRoute(Long id, Date startDate, Date endDate) throws BusinessException {
        // Only distribution agents and hot sellers may list documents
        if (!UserRoles.isDistributionAgentRole() && !UserRoles.isHotSeller()) {
            throw new BusinessException(R.string.op_err_ag_invalid_operation);
        }

        // The id and both dates go to findByCustomerAndDate; results are cast one by one in the
        // loop below.
        final List<SalesDocument> invoicesByVisitIdInDateRange = salesDocumentService.findByCustomerAndDate(id, startDate, endDate);
        final List<ReturnInvoiceData> result = new ArrayList<>();
        for (SalesDocument doc : invoicesByVisitIdInDateRange) {
            result.add((ReturnInvoiceData) doc);
        }
        return result;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site, so checked exceptions pass the compiler; the erased cast
        // leaves the original object to be thrown. The declared RuntimeException return is never
        // produced and only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
