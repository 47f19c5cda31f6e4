/*
 * Implements the sales-service contract for cold invoices on top of a ColdDefinitiveInvoiceDao,
 * sending most document work to a SalesDocumentService2 delegate built on that DAO. All four DAOs
 * are opened on the session of one TransactionManager, and the delegate receives the same
 * instance, so the removal paths can reset, commit and re-initialize it around several DAO writes.
 * Removing an invoice runs removeValdeVel, which updates the linked receipt's tour status and
 * cancels the receipt, then clears the invoice items and commits. getClientSummaryId, getClientKey
 * and the two period listings check UserRoles and throw a BusinessException before doing any work.
 * Checked DAO exceptions become BusinessException, and sneakyThrow rethrows them where the
 * interface declares none.
 */
package app.sales;

import app.valdedor.ColdDefinitiveInvoiceDao;
import app.dao.schema.InvoiceDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.invoice.dao.InvoiceItemDao;
import app.invoice.filter.InvoiceFilter;
import app.ledger.ReceiptC;
import app.ledger.InvoiceC;
import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;
import app.model2.SalesResponse;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.CartItem;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.ProcessRecord;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.receipt2.ReceiptDaoImpl;
import app.service.ReportQueriesKt;
import app.service.OrderQueriesKt;
import app.service.SalesService2;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.UserRoles;
import app.workflow.Visit;
import products.filter.FilterConfig;
import transaction.TransactionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of {@link SalesService2} for cold invoices.
 *
 */
public class ValdeVelServiceImpl implements SalesService2 {

    /**
     * Unit of work.
     */
    protected TransactionManager unitOfWork;

    /**
     * Invoice DAO.
     */
    protected InvoiceDao invoiceDao;

    /**
     * Passed to the delegate at construction and not read anywhere else in this class.
     */
    private Code3ProviderAlt converter;

    /**
     * Shares invoiceDao and unitOfWork with this class, so its writes fall under the same reset
     * and commit calls.
     */
    private SalesDocumentService2 delegate;

    /**
     * Receipt DAO that removeValdeVel uses to find and then cancel the receipt recorded for an
     * invoice.
     */
    private InvoiceItemDao statusDao;

    /**
     * Supplies the named entry that removeValdeVel writes as the new tour status.
     */
    private DataDao activityDao;

    /**
     * Writes that status onto the tour activity of the receipt's payment.
     */
    private TourDao activityLinkDao;

    /**
     * Constructor initializing dependencies.
     */
    protected ValdeVelServiceImpl() {
        // Must come first, because every DAO below and the delegate take this unit or its session.
        unitOfWork = new TransactionManager();
        invoiceDao = new ColdDefinitiveInvoiceDao(this.unitOfWork.getSession());
        converter = new Code3ProviderAlt();
        // Built right after invoiceDao so it works on the same invoice DAO instance that this
        // class uses directly.
        delegate = new SalesDocumentService2(invoiceDao, unitOfWork, converter);
        statusDao = new ReceiptDaoImpl(unitOfWork.getSession());
        activityDao = new SalesDatabaseDao(unitOfWork.getSession());
        activityLinkDao = new TourActivityDao(unitOfWork.getSession());
    }

    /**
     * Shared save path: getClientSummaryId passes definitive true and reaches saveAsDefinitive,
     * while getClientKey passes false and reaches saveDocument. For example, getClientKey(doc,
     * true) ends in delegate.saveDocument(doc, true). The role check runs before either save, so
     * other users save nothing.
     */
    private Long resolveInvoiceNumber(SalesDocument document, boolean initializeTree, boolean definitive)
            throws BusinessException {
        if (!UserRoles.isDistributionAgent()) {
            throw new BusinessException(2131886134);
        }
        return definitive ? delegate.saveAsDefinitive(document, initializeTree)
                : delegate.saveDocument(document, initializeTree);
    }

    private void removeValdeVel(Long sale) throws BusinessException {
        try {
            // Looks up the receipt for the invoice, passing the COLD_NON_DEFINITIVE_INVOICE
            // literal to the DAO.
            ProcessRecord salePayment = statusDao.findReceiptByInvoice(sale, "COLD_NON_DEFINITIVE_INVOICE");

            // A null result means the invoice has no such receipt, and the method returns without
            // writing anything.
            if (salePayment != null) {
                // The status entry is looked up by type and code each time it is needed, not
                // cached.
                NamedEntry cancelledStatus = activityDao
                        .findNamedEntryByCodes("ACTIVITY_TYPE", "4");
                // The tour status is written first and the receipt cancelled second. Neither write
                // is committed here; the callers commit both together.
                activityLinkDao.updateTourStatus(salePayment.getPayment().getId(), cancelledStatus);

                statusDao.cancelItem(salePayment.getId());
            }
        } catch (UpdateException exception) {
            // Each of the three DAO exception types is wrapped in the same way, so callers only
            // see BusinessException.
            throw new BusinessException(exception);
        } catch (RemoveException exception) {
            throw new BusinessException(exception);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSaleSynced(Long id) throws BusinessException {
        return delegate.isCancelled(id);
    }

    /** {@inheritDoc} */
    @Override
    public void updateClientRecord(Long id, BaseEntity entity) throws BusinessException {
        // After the replacement, the status text is set with the literal key and code through
        // updateDocumentTexts; saveClientRecord does the same after resetting the sent state.
        delegate.replaceDocument(id, (SalesDocument) entity);
        delegate.updateDocumentTexts(entity.getId(), "COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "2");
    }

    @Override
    public List<CartItem> searchSaleReturns(String[] headerValues, List<Attribute> sortCriteria, int startStock,
            String baseFilter, boolean filterByWarehouse, boolean inMemoryOnly, Long pendingType, Long plan,
            int endStock, boolean isFirstFilter, List<CartItem> mainField,
            PolicyInterpretationFilterData currentPolicy, FilterConfig config) throws BusinessException {
        // All thirteen arguments reach searchSorted in the order received and its list is returned
        // unchanged.
        return delegate.searchSorted(headerValues, sortCriteria, startStock, baseFilter, filterByWarehouse,
                inMemoryOnly, pendingType, plan, endStock, isFirstFilter, mainField, currentPolicy, config);
    }

    @Override
    public List<Attribute> filterClientRecords(String search, List<Attribute> sortInfo, boolean filterByStatus,
            Long statusValue, Long productGroup, @Nullable PolicyInterpretationFilterData currentPolicy,
            @Nullable FilterConfig config) {
        return delegate.searchByRange(search, sortInfo, filterByStatus, statusValue, productGroup, currentPolicy,
                config);

    }

    @Override
    public List<Attribute> filterClientRecordsByRoute(String search, List<Attribute> sortInfo, Long paymentTypeId,
            boolean filterByPayer, Long payerId, Long routeValue,
            @Nullable PolicyInterpretationFilterData currentPolicy, @Nullable FilterConfig config) {
        return delegate.searchByPeriod(search, sortInfo, paymentTypeId, filterByPayer, payerId, routeValue,
                currentPolicy, config);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isClientActive(Long id) throws BusinessException {
        return delegate.isDocumentPaid(id);
    }

    @Override
    public boolean checkClientCode(String code, boolean canceledClientCheck) throws BusinessException {
        // The document is found by its number, with true passed as the second flag to
        // findClientByCode.
        BaseEntity document = findClientByCode(code, true);

        try {
            // The receipt cancellation and the item clearing both run between reset and commit on
            // the shared unit of work.
            unitOfWork.reset();

            Long sale = document.getId();

            removeValdeVel(sale);

            // Clears the invoice's items by id after its receipt has been handled.
            invoiceDao.clearItems(sale);

            unitOfWork.commit();
        } catch (RemoveException exception) {
            // A RemoveException can only come from clearItems here; the unit is committed quietly
            // before the wrapped exception leaves. A BusinessException from removeValdeVel is not
            // caught, so no commit runs.
            unitOfWork.commitQuietly();
            throw new BusinessException(exception);
        } finally {
            // init runs on every exit, whether the commit succeeded or an exception is leaving.
            unitOfWork.init();
        }

        // True is returned whenever no exception was thrown.
        return true;
    }

    @Override
    public void renameClients(List<String> keys, String holderId, String tourId) throws BusinessException {
        delegate.updateStatusByList(keys, holderId, tourId);
    }

    @Override
    public List<CartItem> listClientsByIds(List<Attribute> baseList, List<Long> searchKeys, boolean invoiceWarehouse)
            throws BusinessException {
        return delegate.findAllMatches(baseList, searchKeys, invoiceWarehouse);
    }

    @Override
    public List<CartItem> searchClientRecords(String[] headerValues, List<Attribute> sortCriteria, Long startStock,
            int baseFilter, String filterByWarehouse, boolean inMemoryOnly, boolean pendingType, Long plan, Long endStock,
            PolicyInterpretationFilterData currentPolicy, FilterConfig config) {
        return delegate.searchDetailed(headerValues, sortCriteria, startStock, baseFilter, filterByWarehouse,
                inMemoryOnly, pendingType, plan, endStock, currentPolicy, config);
    }

    @Override
    public int countClientRecords(String[] headerValues, List<Attribute> sortCriteria, Long startStock,
            boolean filterByWarehouse, Long pendingType, Long plan) {
        return delegate.countByStatus(headerValues, sortCriteria, startStock, filterByWarehouse, pendingType, plan);
    }

    @Override
    public List<NamedEntry> listZonesForFilter(Customer2 zone) {
        return delegate.getPayerTypes(zone);
    }

    @Override
    public List<Visit> listSupplierEntries(InvoiceFilter filterOptions, Date dateFrom, Date dateTo) throws BusinessException {
        List<Visit> summaryList = new ArrayList<>();

        try {
            // Unlike the report service, no unitOfWork.init() follows this read; the list goes
            // back directly.
            summaryList = invoiceDao.findVisitsByDateRange(filterOptions, dateFrom, dateTo);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }

        return summaryList;
    }

    @Override
    public List<Visit> listSupplierEntriesByRoute(InvoiceFilter filterOptions, Date beginDate, Date endDate)
            throws BusinessException {
        List<Visit> summaryList = new ArrayList<>();

        try {
            // Same pattern as listSupplierEntries but with the finder's route query.
            summaryList = invoiceDao.findRouteVisitsByDateRange(filterOptions, beginDate, endDate);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }

        return summaryList;
    }

    @Override
    public List<Attribute> pageClientRecords(String[] headerValues, List<Attribute> sortCriteria, Long startStock,
            boolean inMemoryOnly, Long pendingType, Long plan,
            @Nullable PolicyInterpretationFilterData currentPolicy, @Nullable FilterConfig config) {
        // Arguments pass to searchByPayer in the order received.
        return delegate.searchByPayer(headerValues, sortCriteria, startStock, inMemoryOnly, pendingType, plan,
                currentPolicy, config);
    }

    @Override
    public ExtendedRecord findSalesSummary(Long invoiceId) throws BusinessException {
        SalesDocument sale = delegate.findById(invoiceId, true, false);

        // Builds the same shape as the invoice facade's print header, but with InvoiceC and
        // ReceiptC: totals first, then one receipt per item in item order, then the discount
        // lines.
        ExtendedRecord record = new InvoiceC();
        delegate.fillSummaryWithTotals(sale, record);

        List<ReceiptBase> items = new ArrayList<>();
        for (DrataNoItem item : sale.getDrataNoItems()) {
            ReceiptC cartItem = new ReceiptC();
            delegate.fillPaymentSummary(item, cartItem);
            items.add(cartItem);
        }

        record.setItems(items);

        record.setLines(delegate.buildDiscountSummaries(sale));
        return record;
    }

    @Override
    public int countFilteredClients(String[] headerValues, List sortCriteria, boolean filterByWarehouse,
            Long startStock, Long pendingType, List plan, String baseFilter, Long endStock, Long isFirstFilter, Long mainField) {
        // Passes this service and all ten filter arguments to OrderQueriesKt.searchSaleQueries and
        // returns its count.
        return OrderQueriesKt.searchSaleQueries(this
                , headerValues
                , sortCriteria
                , filterByWarehouse
                , startStock
                , pendingType
                , plan
                , baseFilter
                , endStock
                , isFirstFilter
                , mainField);
    }

    @Override
    public Long getClientSummaryId(SalesDocument sale, boolean bookingWarehouse)
            throws BusinessException {
        // Goes through the role check and then the definitive save.
        return resolveInvoiceNumber(sale, bookingWarehouse, true);
    }

    @Override
    public void setClientNames(String codeId, String name, String value) {
        delegate.updateDocumentFields(codeId, name, value);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isClientBlocked(Long id, boolean deleteChildren) throws BusinessException {
        try {
            Long sale = id;
            // Loaded with both flags false. Its id is what removeValdeVel and clearItems act on
            // between reset and commit.
            BaseEntity document = findClientForUpdate(sale, false, false);

            unitOfWork.reset();

            removeValdeVel(document.getId());

            invoiceDao.clearItems(document.getId());

            unitOfWork.commit();
        } catch (RemoveException exception) {
            // As in checkClientCode, only a RemoveException from clearItems leads to the quiet
            // commit before rethrowing.
            unitOfWork.commitQuietly();
            throw new BusinessException(exception);
        } finally {
            unitOfWork.init();
        }

        return true;
    }

    @Override
    public List<SalesDocument> loadInvoices(Long tourItemId, boolean modified, boolean disabled)
            throws BusinessException {
        List<SalesDocument> documentList = new ArrayList<>();

        try {
            // The empty starting list is replaced by the DAO result, or abandoned when a
            // FinderException is wrapped and thrown.
            documentList = invoiceDao.listInvoices(tourItemId, modified, disabled);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }

        return documentList;
    }

    /** {@inheritDoc} */
    @Override
    public Long getClientKey(BaseEntity event, boolean bookingWarehouse) throws BusinessException {
        // Casts the entity and takes the non-definitive save path after the role check.
        return resolveInvoiceNumber((SalesDocument) event, bookingWarehouse, false);
    }

    /** {@inheritDoc} */
    @Override
    public void deleteClient(Long id) throws BusinessException {
        try {
            invoiceDao.deleteById(id);
        } catch (RemoveException exception) {
            throw new BusinessException(exception);
        }
    }

    @Override
    public void cancelOrder(Long id) throws BusinessException {
        // Cancellation is handled entirely by the delegate.
        delegate.cancelDocument(id);
    }

    @Override
    public List<ColdDefinitiveInvoiceData> listClientRecordsInPeriod(Date start, Date end) throws BusinessException {
        // Uses isDistributionAgentRole, a separate check from the isDistributionAgent test applied
        // when saving.
        if (!UserRoles.isDistributionAgentRole()) {
            throw new BusinessException(2131886134);
        }

        List<SalesDocument> salesDocuments = delegate.findByDateRange(start, end);
        List<ColdDefinitiveInvoiceData> documents = new ArrayList<>();

        for (SalesDocument salesDocument : salesDocuments) {
            // Each document is cast one by one. A result that is not ColdDefinitiveInvoiceData
            // stops the loop with ClassCastException, and nothing is returned.
            documents.add((ColdDefinitiveInvoiceData) salesDocument);
        }
        return documents;
    }

    @Override
    public DrataNoItem findClientNote(Long keyTourActivity, boolean sourceTree) {
        return delegate.findPaymentById(keyTourActivity, sourceTree);
    }

    @Override
    public List listSupplierItems(InvoiceFilter filterOptions, Date beginDate, Date endDate) {
        // Returns whatever ReportQueriesKt.listRouteReports builds from this service, the filter
        // and the two dates, as an untyped list.
        return ReportQueriesKt.listRouteReports(this, filterOptions, beginDate, endDate);
    }

    @Override
    public List<ColdDefinitiveInvoiceData> listClientRecordsByRoute(Long customerId, Date start, Date end)
            throws BusinessException {
        if (!UserRoles.isDistributionAgentRole()) {
            throw new BusinessException(2131886134);
        }

        // Same role gate and cast loop as listClientRecordsInPeriod, but limited to one customer.
        List<SalesDocument> salesDocuments = delegate.findByCustomerAndDate(customerId, start, end);
        List<ColdDefinitiveInvoiceData> documents = new ArrayList<>();

        for (SalesDocument salesDocument : salesDocuments) {
            documents.add((ColdDefinitiveInvoiceData) salesDocument);
        }

        return documents;
    }

    @Override
    public void updateClientNames(Long keyTourActivity, String keyTourActivityValue, String codePartner) {
        delegate.updateDocumentTexts(keyTourActivity, keyTourActivityValue, codePartner);
    }

    @Override
    public void saveSale(SalesDocument document) throws BusinessException {
        try {
            // The item is removed before the document is updated. A RemoveException stops before
            // the update; an UpdateException comes after the removal has already run. Nothing is
            // committed here.
            invoiceDao.removeItem(document);
            invoiceDao.updateDocument(document);
        } catch (RemoveException exception) {
            throw new BusinessException(exception);
        } catch (UpdateException exception) {
            throw new BusinessException(exception);
        }
    }

    @Override
    public void deleteOrder(Long id) throws BusinessException {
        // Here deleteOrder posts the document through the delegate.
        delegate.postDocument(id);
    }

    @Override
    public SalesDocument findClientByCode(String code, boolean canceledClientCheck) throws BusinessException {
        // The delegate's second flag is always false on this path; only the third comes from the
        // caller.
        return delegate.findByNumber(code, false, canceledClientCheck);
    }

    @Override
    public List<SalesDocument> listInvoicesByStatus(Long tourItemId, NamedEntry[] statuses, boolean bookingWarehouse,
            boolean treeValue) throws BusinessException {
        List<SalesDocument> returnValue = new ArrayList<>();

        try {
            // The status array and both flags pass through to the DAO unchanged.
            returnValue = invoiceDao.listItemsByFilter(tourItemId, statuses, bookingWarehouse, treeValue);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }

        return returnValue;
    }

    @Override
    public void saveClientRecord(BaseEntity event) throws BusinessException {
        delegate.resetSentDocument((SalesDocument) event);
        // Sets the same status text as updateClientRecord, once the sent state has been reset.
        delegate.updateDocumentTexts(event.getId(), "COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "2");
    }

    /** {@inheritDoc} */
    @Override
    public Date getClientDate(Long clientId) throws BusinessException {
        return delegate.getDocumentDate(clientId);
    }

    @Override
    public List listSupplierNotes(InvoiceFilter filterOptions, Date beginDate, Date endDate) {
        // Zone variant of listSupplierItems, also built by ReportQueriesKt from this service.
        return ReportQueriesKt.listRouteReportsByZone(this, filterOptions, beginDate, endDate);
    }

    @Override
    public String getClientCode(Long tourItemCode) {
        return delegate.getDocumentCodeById(tourItemCode);
    }

    @Override
    public CartItem findClientInList(List<Attribute> baseList, Long searchKey, boolean invoiceWarehouse)
            throws BusinessException {
        return delegate.findFirstMatch(baseList, searchKey, invoiceWarehouse);
    }

    @Override
    public void setClientActive(BaseEntity sale, Boolean state) {
        delegate.resetSendingType((SalesDocument) sale, state);
    }

    @Override
    public List<NumberedItemData> listCatalogs() throws BusinessException {
        return delegate.findAllPaymentTypes();
    }

    @Override
    public boolean isClientInZone(Long needToRetrieve, Long srvpk) {
        // Asked directly of the invoice DAO, with no exception wrapping.
        return invoiceDao.isOwnedBy(needToRetrieve, srvpk);
    }

    @Override
    public List<SalesDocument> listTourInvoicesByStatus(Long tourId, NamedEntry[] statuses, boolean bookingWarehouse,
            boolean treeValue) throws BusinessException {

        List<SalesDocument> returnValues = null;

        try {
            // Same filter arguments as listInvoicesByStatus, but sent to the DAO's
            // findItemsByFilter query.
            returnValues = invoiceDao.findItemsByFilter(tourId, statuses, bookingWarehouse, treeValue);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }

        return returnValues;
    }

    @Override
    public Customer3 loadClientInfo(Long clientId) throws BusinessException {
        return delegate.findReferenceById(clientId);
    }

    @Override
    public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
        delegate.updateSentDocuments(sentDocuments, unsentDocuments);
    }

    @Override
    public void setClientCode(String documentId, Long invoiceDate) {
        delegate.updateDocumentNumber(documentId, invoiceDate);
    }

    @Override
    public SalesDocument findSaleBySrvPk(Long id, boolean isLoanTypeTrade, boolean bookingWarehouse) {
        // The given server key is replaced by the local _id that the DAO's nextNumber finds for it
        // (SRV_PK = the key) before the lookup.
        id = invoiceDao.nextNumber(id);
        return delegate.findById(id, isLoanTypeTrade, bookingWarehouse);
    }

    @Override
    public int countSales(Long tourItemId, NamedEntry[] statuses, boolean bookingWarehouse, boolean treeValue)
            throws BusinessException {

        int returnValue = 0;

        try {
            // On failure the starting 0 is never returned, because the FinderException is wrapped
            // and thrown.
            returnValue = invoiceDao.countItemsByFilter(tourItemId, statuses, bookingWarehouse, treeValue);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
        }

        return returnValue;
    }

    @Override
    public List<Attribute> filterClientList(String[] headerValues, List<Attribute> sortCriteria, boolean filterByWarehouse,
            Long startStock, Long endStock, @Nullable PolicyInterpretationFilterData currentPolicy,
            @Nullable FilterConfig config) {
        // Arguments pass to searchByStatus unchanged.
        return delegate.searchByStatus(headerValues, sortCriteria, filterByWarehouse, startStock, endStock, currentPolicy,
                config);
    }

    @Override
    public int countClientList(String[] headerValues, List<Attribute> sortCriteria, boolean filterByWarehouse,
            Long startStock, Long endStock, List<CartItem> plan,
            PolicyInterpretationFilterData currentPolicy, FilterConfig config) throws BusinessException {
        // Same filter as filterClientList plus the given cart items, sent to the delegate's count.
        return delegate.countFiltered(headerValues, sortCriteria, filterByWarehouse, startStock, endStock, plan,
                currentPolicy, config);
    }

    /** {@inheritDoc} */
    @Override
    public SalesDocument findClientForUpdate(Long contractId, boolean isLoanTypeTrade, boolean bookingWarehouse) {
        // Same lookup that findSaleBySrvPk performs after it has translated its key.
        return delegate.findById(contractId, isLoanTypeTrade, bookingWarehouse);
    }

    /**
     * The customer's latest document, as findLatestById gives it.
     */
    @Override
    public SalesDocument findClientByOwner(Long id, boolean deep) {
        try {
            // The interface method declares no checked exception, so the delegate's
            // BusinessException leaves through sneakyThrow instead of being wrapped.
            return delegate.findLatestById(id, deep);
        } catch (BusinessException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<SalesDocument> listAllClientRecords() {
        try {
            return delegate.findAllDocuments();
        } catch (BusinessException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased, unchecked cast lets the original throwable propagate untouched; the return
        // type exists only so callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
