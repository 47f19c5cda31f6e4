/*
 * Serves return reasons, return permits, office reports and sales documents through the
 * ContractService and ReturnService interfaces, mostly by handing calls on to a
 * SalesDocumentService2 and to three DAOs. The constructor takes one SqliteAccessor from the
 * TransactionManager session and gives it to the item, reason and report DAOs, while the document
 * service gets the item DAO and the same TransactionManager. saveReturnReasons,
 * markReturnReasonsDeleted, saveReports and deleteOfficeReports run their DAO calls between
 * transaction.reset() and transaction.commit(); when they catch a DAO exception they call
 * commitQuietly() and rethrow it wrapped in a BusinessException, and all but
 * markReturnReasonsDeleted then call transaction.init() in a finally block. Return reasons are
 * Resource2 records matched by owner id, and their last sync time lives in a single ReturnReasons
 * LinkedNode whose level holds it.
 */
package app.sales;

import static app.network.ApiRequest.ApiOperation.ReturnReasons;

import app.base.SqliteAccessor;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceI;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptI;
import app.model2.SalesResponse;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.LinkedNode;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.Resource2;
import app.model2.DrataNoItem;
import app.model2.BaseEntity;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.pelrivo.PelriVoDao;

import app.service.ContractService;
import app.service.ReturnService;
import app.model2.Publication;
import app.report.CollectionListDao;
import dao.impl.ReportDaoImpl;
import app.service.OrderQueriesKt;
import app.usersync.UserSlofDao;
import app.sync5.SyncDao;
import products.filter.FilterConfig;
import transaction.TransactionManager;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReturnServiceImpl implements ContractService, ReturnService {

    /**
     * Holds the Resource2 return reason records and also answers the permit and adjustment lookups
     * below; the same instance is handed to logic, so both work on one DAO.
     */
    private PelriVoDao itemDao;
    /**
     * Keeps the ReturnReasons LinkedNode marker; resetReturnReason writes it and
     * getReturnReasonsSyncTime reads it.
     */
    private UserSlofDao reasonDao;
    /**
     * Not used directly here; it is only handed to the SalesDocumentService2 constructor.
     */
    private FixedCodeProvider helper;
    /**
     * Most document, customer and payment methods of this class forward their arguments to this
     * service unchanged and return its result.
     */
    private SalesDocumentService2 logic;
    /**
     * Created by the field initializer, which runs before the constructor body, so getSession()
     * can be called there; the write methods call reset, commit, commitQuietly and init on this
     * same instance.
     */
    private TransactionManager transaction = new TransactionManager();
    /**
     * Handles the Publication reports: reads by filter, key or tour, saving a list and removing by
     * key.
     */
    private CollectionListDao returnItemDao;

    protected ReturnServiceImpl() {
        super();
        // One accessor is taken from the session and passed to every DAO built below, so all of
        // them and logic work on the accessor that this transaction manager handed out.
        SqliteAccessor acessor = transaction.getSession();
        itemDao = new app.talledex.PelriVoDao(acessor);
        reasonDao = new SyncDao(acessor);
        helper = new FixedCodeProvider();
        // logic must be built after itemDao, because it receives that DAO together with the
        // transaction manager and helper.
        logic = new SalesDocumentService2(itemDao, transaction, helper);
        returnItemDao = new ReportDaoImpl(acessor);
    }

    /**
     * Deletes every stored ReturnReasons node, then creates a single node whose level holds the
     * given reason. This leaves exactly one node, which is the case getReturnReasonsSyncTime reads. A
     * null reason is stored as it is.
     */
    private void resetReturnReason(Long reason) throws CreateException,
            RemoveException {
        List<LinkedNode> reasons = reasonDao.findAll(ReturnReasons);
        // Nodes are deleted one id at a time; if a delete throws, the RemoveException leaves this
        // method before the new node is created and reaches the catch in saveReturnReasons.
        for (LinkedNode reason2 : reasons) {
            reasonDao.delete(reason2.getId());
        }
        LinkedNode node = new LinkedNode();
        node.setPayload(ReturnReasons);
        node.setLevel(reason);
        reasonDao.create(node);
    }

    @Override
    public List<CartItem> searchSaleReturns(String[] statuses,
                                            List<Attribute> fields, int limit,
                                            String notExistingCodes, boolean regex, boolean strict,
                                            Long clientId, Long roadId, int search, boolean chooseDate,
                                            List<CartItem> item,
                                            PolicyInterpretationFilterData creditType,
                                            FilterConfig clientSearch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Attribute> filterClientRecords(String status,
                                               List<Attribute> fields, boolean regex, Long clientId,
                                               Long code,
                                               @Nullable PolicyInterpretationFilterData creditType,
                                               @Nullable FilterConfig clientSearch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Attribute> filterClientRecordsByRoute(String status,
                                                      List<Attribute> fields, Long routeId, boolean chooseStatus,
                                                      Long forRouteId, Long fromClientId,
                                                      @Nullable PolicyInterpretationFilterData creditType,
                                                      @Nullable FilterConfig clientSearch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean checkClientCode(String on, boolean calcBonuses) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameClients(List<String> clientIds, String checkAllItemsExpired,
                              String clientId) throws BusinessException {
        logic.updateStatusByList(clientIds, checkAllItemsExpired, clientId);
    }

    @Override
    public List<CartItem> listClientsByIds(List<Attribute> toDel, List<Long> codes,
                                           boolean sort) throws BusinessException {
        return logic.findAllMatches(toDel, codes, sort);
    }

    @Override
    public List<CartItem> searchClientRecords(String[] channelIds,
                                              List<Attribute> regions, Long invoiceTypeId, int search,
                                              String notExistingCodes, boolean regex, boolean isOnSalesArea,
                                              Long clientTypeId, Long roadId,
                                              PolicyInterpretationFilterData creditType,
                                              FilterConfig clientSearch) {
        return logic.searchDetailed(channelIds, regions, invoiceTypeId, search,
                notExistingCodes, regex, isOnSalesArea, clientTypeId,
                roadId, creditType, clientSearch);
    }

    @Override
    public int countClientRecords(String[] channelIds, List<Attribute> regions,
                                  Long invoiceTypeId, boolean isOnSalesArea, Long clientTypeId,
                                  Long permitId) {
        return logic.countByStatus(channelIds, regions, invoiceTypeId, isOnSalesArea,
                clientTypeId, permitId);
    }

    @Override
    public List<NamedEntry> listZonesForFilter(Customer2 region) {
        return logic.getPayerTypes(region);
    }

    @Override
    public ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException {
        // The document is loaded with the flags true and false, and a header is built from it in
        // three steps: totals first, then one receipt per DrataNoItem, then the discount lines.
        SalesDocument doc = logic.findById(documentId, true, false);
        ExtendedRecord head = new InvoiceI();
        logic.fillSummaryWithTotals(doc, head);
        List<ReceiptBase> items = new ArrayList<ReceiptBase>();
        // Receipts keep the order of getDrataNoItems(); a document with no such items gets an
        // empty items list, not null.
        for (DrataNoItem permit : doc.getDrataNoItems()) {
            ReceiptI item = new ReceiptI();
            logic.fillPaymentSummary(permit, item);
            items.add(item);
        }
        head.setItems(items);
        // The lines come from the same loaded document, so header, receipts and discount summaries
        // all describe one read.
        head.setLines(logic.buildDiscountSummaries(doc));
        return head;
    }

    @Override
    public List<Attribute> pageClientRecords(String[] items, List<Attribute> toDel,
                                             Long id, boolean searchProductRecords, Long socialType,
                                             Long staffId,
                                             @Nullable PolicyInterpretationFilterData creditType,
                                             @Nullable FilterConfig clientSearch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countFilteredClients(String[] items, List types, boolean getResource,
                                    Long role, Long dispatchMethod, List toRestore, String toSet,
                                    Long setResource, Long setDeliveryMethod, Long runAsUser) {
        // This service itself is passed as the first argument, followed by every parameter in the
        // order it arrived; the count is whatever searchSaleQueries returns.
        return OrderQueriesKt.searchSaleQueries(this, items, types, getResource, role,
                dispatchMethod, toRestore, toSet, setResource,
                setDeliveryMethod, runAsUser);
    }

    @Override
    public void setClientNames(String role, String answerText, String mode) {
        logic.updateDocumentFields(role, answerText, mode);
    }

    @Override
    public boolean isClientBlocked(Long clientId, boolean chooseContractCommand) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveReturnReasons(List<Resource2> reasons, Long syncTime)
            throws BusinessException {
        try {
            // reset() comes before the stored items are read, so the read and all writes below
            // fall between reset and commit.
            transaction.reset();
            // Stored items are loaded once, before the loop, so reasons added to the update or
            // insert lists in this call are never matched against each other; two new reasons with
            // the same unseen owner both go to insert.
            List<Resource2> items = itemDao.getAllItems();
            List<Resource2> update = new ArrayList<Resource2>();
            List<Resource2> insert = new ArrayList<Resource2>();
            // Records whose owner is already stored are updated, the rest are inserted
            for (Resource2 contract : reasons) {
                boolean isUpdate = false;
                // The lookup compares every contract against every stored item, so the cost grows
                // as reasons times items. A contract whose getOwnerId() returns null throws a
                // NullPointerException, and that exception is not one of the caught types. Several
                // reasons with the same owner all go to the update list.
                for (Resource2 item : items) {
                    if (contract.getOwnerId().equals(item.getOwnerId())) {
                        update.add(contract);
                        isUpdate = true;
                        break;
                    }
                }
                if (!isUpdate) {
                    insert.add(contract);
                }
            }
            // Updates are written before inserts, and both before the sync marker, so the marker
            // is only replaced once both item writes have returned without an exception.
            itemDao.updateItems(update);
            itemDao.createItems(insert);
            // The sync time is written inside the same reset/commit block as the items; a null
            // syncTime is stored as a null level.
            this.resetReturnReason(syncTime);
            transaction.commit();
        } catch (CreateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (RemoveException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (FinderException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            // init() runs after commit on success and after the rethrow on failure, including for
            // exceptions that none of the catches handle.
            transaction.init();
        }
    }

    @Override
    public List<Resource2> listReturnReasons() throws BusinessException {
        try {
            // Only the items that getPendingItems returns are listed; a FinderException is
            // wrapped, and nothing else is changed.
            return itemDao.getPendingItems();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<SalesDocument> listTourItemReturnPermits(Long tourItemId, boolean basic,
                                                     boolean detailed) throws BusinessException {
        try {
            // tourItemId and the two flags go unchanged to findAdjustments, and its list of
            // SalesDocument is returned as it is.
            return itemDao.findAdjustments(tourItemId, basic, detailed);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public Resource2 findReturnReasonBySrvPk(Long srvPk) throws BusinessException {
        try {
            // The lookup uses the server-side key, not the local id that findReturnReason takes.
            return itemDao.findItemByServerId(srvPk);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void cancelOrder(Long contractId) {
    }

    @Override
    public DrataNoItem findClientNote(Long clientId,
                                       boolean chooseContractCommand) {
        return logic.findPaymentById(clientId, chooseContractCommand);
    }

    @Override
    public SalesDocument findClientByCode(String keyName, boolean calcBonus) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getReturnReasonsSyncTime() {
        // The sync time is valid only when there is exactly one marker node, the state
        // resetReturnReason leaves behind.
        List<LinkedNode> reasons = reasonDao.findAll(ReturnReasons);
        // init() is called after the read whatever the result; if findAll throws, the exception
        // propagates and this call is skipped.
        transaction.init();
        // Example: after saveReturnReasons(list, 1500L) the single node has level 1500 and 1500 is
        // returned; with no node, or with two, the answer is 0. A node stored with a null level
        // makes this return null, not 0.
        if (reasons.size() == 1) {
            return reasons.get(0).getLevel();
        } else {
            return 0L;
        }
    }

    @Override
    public Resource2 findReturnReason(Long returnReasonId)
            throws BusinessException {
        try {
            // Looks the reason up by its local id through findPermitItem; saving and listing go
            // through other methods of the same DAO.
            return itemDao.findPermitItem(returnReasonId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void updateClientNames(Long clientId, String suppliersByTeamId,
                                  String tableName) {
        logic.updateDocumentTexts(clientId, suppliersByTeamId, tableName);
    }

    @Override
    public void deleteOrder(Long contractId) {
    }

    @Override
    public Date getClientDate(Long billType) throws BusinessException {
        return logic.getDocumentDate(billType);
    }

    @Override
    public String getClientCode(Long documentId) {
        return logic.getDocumentCodeById(documentId);
    }

    @Override
    public CartItem findClientInList(List<Attribute> types, Long id,
                                     boolean read) throws BusinessException {
        return logic.findFirstMatch(types, id, read);
    }

    @Override
    public Long findReturnPermitIdBySrvPk(Long srvPk) {
        // The result comes from nextNumber for the given server key; no transaction calls are made
        // here.
        return itemDao.nextNumber(srvPk);
    }

    /**
     * Pending items are committed inside their own reset/commit pair. An UpdateException is
     * committed quietly and rethrown as a BusinessException. Unlike saveReturnReasons, init is
     * not called afterwards.
     */
    @Override
    public void markReturnReasonsDeleted() throws BusinessException {
        try {
            transaction.reset();
            itemDao.commitPending();
            transaction.commit();
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public List<NumberedItemData> listCatalogs() throws BusinessException {
        return logic.findAllPaymentTypes();
    }

    @Override
    public boolean isClientInZone(Long state, Long query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Customer3 loadClientInfo(Long clientId) throws BusinessException {
        return logic.findReferenceById(clientId);
    }

    @Override
    public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
        logic.updateSentDocuments(sentDocuments, unsentDocuments);
    }

    @Override
    public void setClientCode(String diskStatus, Long taskId) {
        logic.updateDocumentNumber(diskStatus, taskId);
    }

    @Override
    public List<Attribute> filterClientList(String[] annotations,
                                            List<Attribute> resources, boolean chooseContract, Long sendInstead,
                                            Long code,
                                            @Nullable PolicyInterpretationFilterData creditType,
                                            @Nullable FilterConfig clientSearch) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int countClientList(String[] annotations, List<Attribute> resources,
                               boolean chooseContract, Long sendInstead, Long code,
                               List<CartItem> zones, PolicyInterpretationFilterData creditType,
                               FilterConfig clientSearch) {
        throw new UnsupportedOperationException();
    }

    /**
     * The two flags are passed straight through to findById. buildPrintHeader calls the same
     * lookup with true and false.
     */
    @Override
    public SalesDocument findClientForUpdate(Long transformation, boolean warehouse,
                                             boolean pairCatalogVariant) {
        return logic.findById(transformation, warehouse, pairCatalogVariant);
    }


    @Override
    public List<Publication> listOfficeReportsByObjectTypes(Long salesOfficeId, List<NamedEntry> objectTypes, boolean withNested) throws BusinessException {
        try {
            // Reports are read through the report DAO only; salesOfficeId, the object types and
            // withNested go unchanged to findByFilter.
            return returnItemDao.findByFilter(salesOfficeId, objectTypes, withNested);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public Publication findReport(Long reportId, boolean withNested) throws BusinessException {
        try {
            return returnItemDao.findByPk(reportId, withNested);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void saveReports(List<Publication> reports) throws BusinessException {
        try {
            transaction.reset();
            // The whole list is saved in one reset/commit block; only a CreateException is caught,
            // and anything else still passes through the finally that calls init().
            returnItemDao.saveAll(reports);
            transaction.commit();
        } catch (CreateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    @Override
    public List<Publication> listOfficeReports(Long salesOfficeId, boolean withNested) throws BusinessException {
        try {
            // The office id is passed as the tour argument of findByTour, with withNested
            // unchanged.
            return returnItemDao.findByTour(salesOfficeId, withNested);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void deleteOfficeReports(Long salesOfficeId) throws BusinessException {
        try {
            transaction.reset();
            // The office id is passed as the key to removeByPk; a RemoveException is committed
            // quietly and wrapped, and init() runs in every case.
            returnItemDao.removeByPk(salesOfficeId);
            transaction.commit();
        } catch (RemoveException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    @Override
    public boolean isSaleSynced(Long id) throws BusinessException {
        // The boolean answer is the one logic.isCancelled gives for this id.
        return logic.isCancelled(id);
    }

    @Override
    public void updateClientRecord(Long id, BaseEntity document) throws BusinessException {
        // The BaseEntity is cast to SalesDocument before logic is called, so any other entity type
        // fails with a ClassCastException and logic is never reached; getClientKey,
        // saveClientRecord and setClientActive cast the same way.
        logic.replaceDocument(id, (SalesDocument) document);
    }

    @Override
    public boolean isClientActive(Long id) throws BusinessException {
        return logic.isDocumentPaid(id);
    }

    @Override
    public Long getClientSummaryId(SalesDocument document, boolean update) throws BusinessException {
        // Returns the id that saveAsDefinitive produces, with the update flag passed through.
        return logic.saveAsDefinitive(document, update);
    }

    @Override
    public Long getClientKey(BaseEntity document, boolean update) throws BusinessException {
        return logic.saveDocument((SalesDocument) document, update);
    }

    @Override
    public void saveClientRecord(BaseEntity document) throws BusinessException {
        logic.resetSentDocument((SalesDocument) document);
    }

    @Override
    public void setClientActive(BaseEntity document, Boolean sendingType) {
        logic.resetSendingType((SalesDocument) document, sendingType);
    }

    @Override
    public List<SalesDocument> listClientRecordsInPeriod(Date from, Date to) throws BusinessException {
        return logic.findByDateRange(from, to);
    }

    @Override
    public List<SalesDocument> listClientRecordsByRoute(Long id, Date from, Date to) throws BusinessException {
        return logic.findByCustomerAndDate(id, from, to);
    }

    /**
     * The customer's latest document, as findLatestById gives it.
     */
    @Override
    public SalesDocument findClientByOwner(Long id, boolean deep) {
        try {
            // A BusinessException from logic leaves this method unchanged through sneakyThrow,
            // even though the signature declares no checked exception; callers get the original
            // exception, not a wrapper.
            return logic.findLatestById(id, deep);
        } catch (BusinessException e) {
            // The throw keyword here only satisfies the compiler, since sneakyThrow never returns
            // normally.
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<SalesDocument> listAllClientRecords() {
        try {
            // Uses the same sneakyThrow path as findClientByOwner, so a BusinessException from
            // findAllDocuments reaches the caller unwrapped.
            return logic.findAllDocuments();
        } catch (BusinessException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void deleteClient(Long id) throws BusinessException {
        try {
            // The delete goes straight to itemDao without reset or commit, unlike the other write
            // methods; only a RemoveException is wrapped.
            itemDao.deleteById(id);
        } catch (RemoveException e) {
            throw new BusinessException(e);
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so this cast does nothing at run time and the original
        // Throwable is thrown as is; at the call sites T is inferred as RuntimeException, which is
        // why the compiler does not ask for a throws clause.
        throw (T) thrown;
    }
}
