/*
 * Serves the visit-service contract for sales documents. The constructor opens one
 * TransactionManager, builds a SalesAssignmentDao on its session, and then builds a
 * SalesDocumentService2 delegate from that same DAO, the same unit of work and a Code3Provider, so
 * the facade and the delegate work through shared objects. Most calls go unchanged to the delegate
 * or straight to the DAO. buildPrintHeader is different: it assembles a printable record from
 * document totals, per-item receipts and discount lines, while countFilteredClients hands the
 * facade itself to OrderQueriesKt. Checked DAO exceptions are wrapped in BusinessException, and
 * where the interface declares no checked exception a delegate BusinessException is rethrown
 * through sneakyThrow.
 */
package app.sales;

import app.dao.salesassignment.api.AssignmentProductDao;
import app.dao.salesassignment.SalesAssignmentDao;
import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptD;
import app.ledger.InvoiceD;
import app.model2.SalesResponse;
import app.model2.Customer3;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.SalesAssignment;
import app.model2.DrataNoItem;
import app.model2.BaseEntity;
import app.model2.NumberedItemData;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.service.OrderQueriesKt;
import app.service.VisitService;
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
 * {@link VisitService} implementation operating on
 * {@link app.model2.SalesDocument}.
 *
 */
public class InvoiceFacadeBase implements VisitService {

	/**
	 * Underlying unit of work.
	 */
	protected TransactionManager unitOfWork;

	/**
	 * Underlying invoice finder.
	 */
	protected AssignmentProductDao invoiceFinder;

	/**
	 * Passed to the delegate at construction and not read anywhere else in this class.
	 */
	private Code3Provider converter;

	/**
	 * Handles most document reads and writes. It holds the same invoiceFinder and unitOfWork
	 * instances as this facade, so both act on one DAO and one unit of work.
	 */
	private SalesDocumentService2 delegate;

	/**
	 * Constructor initializing dependencies
	 */
	protected InvoiceFacadeBase() {
		// Must be assigned first, because the DAO on the next line is opened on this unit's
		// session and the delegate also receives this instance.
		unitOfWork = new TransactionManager();
		invoiceFinder = new SalesAssignmentDao(this.unitOfWork.getSession());
		converter = new Code3Provider();
		// Built last so that all three of its arguments are already assigned; building it earlier
		// would hand it null references.
		delegate = new SalesDocumentService2(invoiceFinder, unitOfWork, converter);
	}

	@Override
	public List<CartItem> searchSaleReturns(String[] queryStatus, List<Attribute> sortInfo, int statusType,
			String searchString, boolean activeOnly, boolean thisUserOnly, Long warehouseId, Long zoneId, int zoneType,
			boolean filterByProductGroup, List<CartItem> productGroupProducts,
			PolicyInterpretationFilterData currentPolicy, FilterConfig config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Attribute> filterClientRecords(String search, List<Attribute> sortInfo, boolean filterByStatus,
			Long statusValue, Long productGroup, @Nullable PolicyInterpretationFilterData currentPolicy,
			@Nullable FilterConfig config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Attribute> filterClientRecordsByRoute(String search, List<Attribute> sortInfo, Long paymentTypeId,
			boolean filterByPayer, Long payerId, Long routeValue,
			@Nullable PolicyInterpretationFilterData currentPolicy, @Nullable FilterConfig config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkClientCode(String search, boolean filterByProductGroup) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void renameClients(List<String> ids, String groupCode, String oldCode) throws BusinessException {
		// The three arguments reach updateStatusByList in the order received, so the list of ids
		// comes first and the two codes follow.
		delegate.updateStatusByList(ids, groupCode, oldCode);
	}

	@Override
	public List<CartItem> listClientsByIds(List<Attribute> baseList, List<Long> searchKeys, boolean invoiceWarehouse)
			throws BusinessException {

		return delegate.findAllMatches(baseList, searchKeys, invoiceWarehouse);
    }

	@Override
	public ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException {
		// Loads the document the way findClientForUpdate(documentId, true, false) would, through
		// the delegate's findById with the same flags.
		SalesDocument sale = delegate.findById(documentId, true, false);

        // InvoiceD is the concrete header type; the delegate writes the document's totals into it
        // before any items or lines are attached.
        ExtendedRecord record = new InvoiceD();
        delegate.fillSummaryWithTotals(sale, record);

        List<ReceiptBase> items = new ArrayList<>();
        // One ReceiptD is built per document item, in item order, so the receipt list matches
        // the item list in size and position.
        for (DrataNoItem item : sale.getDrataNoItems()) {
            ReceiptD cartItem = new ReceiptD();
            // The delegate fills each fresh ReceiptD from its own item, so no two receipts share
            // an instance.
            delegate.fillPaymentSummary(item, cartItem);
            items.add(cartItem);
		}
        // The receipt list is attached only after the loop, so a failure while filling an item
        // leaves the record without items.
        record.setItems(items);

        // Discount lines are derived from the same loaded document as the totals and items, so all
        // three parts describe one snapshot.
        record.setLines(delegate.buildDiscountSummaries(sale));
        return record;
	}

	@Override
	public List<CartItem> searchClientRecords(String[] queryStatus, List<Attribute> sortInfo, Long statusValue,
			int statusType, String searchString, boolean activeOnly, boolean thisUserOnly, Long warehouseId,
			Long zoneId, PolicyInterpretationFilterData currentPolicy, FilterConfig config) {
		// All eleven filter arguments pass through in their declared order and the delegate's list
		// is returned as is.
		return delegate.searchDetailed(queryStatus, sortInfo, statusValue, statusType, searchString, activeOnly,
				thisUserOnly, warehouseId, zoneId, currentPolicy, config);
	}

	@Override
	public int countClientRecords(String[] queryStatus, List<Attribute> sortInfo, Long statusValue,
			boolean filterByStatus, Long statusId, Long payerCustomerId) {
		return delegate.countByStatus(queryStatus, sortInfo, statusValue, filterByStatus, statusId, payerCustomerId);
	}

	@Override
	public List<NamedEntry> listZonesForFilter(Customer2 zone) {
		return delegate.getPayerTypes(zone);
	}

	@Override
	public NamedEntry findZone(Long srvpk) {
		// Goes to the DAO directly instead of through the delegate. No checked exception is caught
		// or declared on this path.
		return invoiceFinder.findStatusByItemId(srvpk);
	}

	@Override
	public List<Attribute> pageClientRecords(String[] queryStatus, List<Attribute> sortInfo, Long statusValue,
			boolean activeOnly, Long payerCustomerId, Long routeValue,
			@Nullable PolicyInterpretationFilterData currentPolicy, @Nullable FilterConfig config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countFilteredClients(String[] arrayParams, List listParams, boolean conditionFlag, Long state,
                                    Long persona, List additionalConditions, String numberFilter, Long productName, Long storeCode, Long specialCode) {
        // Passes this facade and all ten filter arguments to OrderQueriesKt.searchSaleQueries and
        // returns its count unchanged.
        return OrderQueriesKt.searchSaleQueries(this
                , arrayParams
                , listParams
                , conditionFlag
                , state
                , persona
                , additionalConditions
                , numberFilter
                , productName
                , storeCode
                , specialCode);
	}

	@Override
	public void setClientNames(String documentId, String displayName, String internalId) {
		delegate.updateDocumentFields(documentId, displayName, internalId);
	}

	@Override
	public SalesAssignment findCustomerGroup(Long customerId) throws BusinessException {
		try {
			// A FinderException is wrapped in BusinessException, so callers only handle the one
			// checked type that the interface declares.
			return invoiceFinder.findItemAssignment(customerId);
		} catch (FinderException exception) {
			throw new BusinessException(exception);
		}
	}

	@Override
	public boolean isClientBlocked(Long contractId, boolean commit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SalesDocument> listVisitSummaries(Long statusCod, boolean filter, boolean isPayment)
			throws BusinessException {
		try {
			// The three arguments go to findAllByTourItem in the order received; the same
			// FinderException wrapping applies.
			return invoiceFinder.findAllByTourItem(statusCod, filter, isPayment);
		} catch (FinderException exception) {
			throw new BusinessException(exception);
		}
	}

	@Override
	public void cancelOrder(Long id) {
		// nothing to do for this service
	}

	@Override
	public DrataNoItem findClientNote(Long statusCod, boolean filter) {
		return delegate.findPaymentById(statusCod, filter);
	}

	@Override
	public SalesDocument findClientByCode(String code, boolean bringFullTree) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateClientNames(Long keyTourActivity, String keyTourActivityValue, String codePartner) {
		delegate.updateDocumentTexts(keyTourActivity, keyTourActivityValue, codePartner);
	}

	@Override
	public Long getVisitStatus(Long countQueried, Long cantidadSincronizar) throws BusinessException {
		try {
			// Both values are passed to findIdBySrvPkAndTour in the order received, and the id it
			// finds is returned unchanged.
			return invoiceFinder.findIdBySrvPkAndTour(countQueried, cantidadSincronizar);
		} catch (FinderException exception) {
			throw new BusinessException(exception);
		}
	}

	@Override
	public List<DrataNoItem> listVisitNotes(Long summary, boolean filter) throws BusinessException {
        // This empty list is either replaced by the DAO result or discarded when the lookup
        // throws, so the method never returns it.
        List<DrataNoItem> returnItems = new ArrayList<>();
        try {
            returnItems = invoiceFinder.findItems(summary, filter);
        } catch (FinderException exception) {
            throw new BusinessException(exception);
		}

		return returnItems;
	}

	@Override
	public void deleteOrder(Long id) {
		// nothing to do for this service
	}

	@Override
	public Date getClientDate(Long clientId) throws BusinessException {
		return delegate.getDocumentDate(clientId);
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
	public Long getVisitOwnerId(Long summaryId) {
		// Reads the id straight from the DAO without wrapping any exception.
		return invoiceFinder.findIdBySrvPk(summaryId);
	}

	@Override
	public boolean isClientInZone(Long contractId, Long holderPk) {
		throw new UnsupportedOperationException();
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
	public List<Attribute> filterClientList(String[] queryStatus, List<Attribute> sortInfo, boolean filterByStatus,
			Long statusValue, Long productGroup, @Nullable PolicyInterpretationFilterData currentPolicy,
			@Nullable FilterConfig config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countClientList(String[] queryStatus, List<Attribute> sortInfo, boolean filterByStatus, Long statusValue,
			Long productGroup, List<CartItem> remaining, PolicyInterpretationFilterData policy, FilterConfig config) {
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	public SalesDocument findClientForUpdate(Long contractId, boolean update, boolean isPayment) {
		return delegate.findById(contractId, update, isPayment);
	}

	@Override
	public boolean isSaleSynced(Long id) throws BusinessException {
		// Answers with the delegate's cancellation check for the given id.
		return delegate.isCancelled(id);
	}

	@Override
	public void updateClientRecord(Long id, BaseEntity document) throws BusinessException {
		// The cast means any BaseEntity that is not a SalesDocument fails with ClassCastException
		// before the delegate is called.
		delegate.replaceDocument(id, (SalesDocument) document);
	}

	@Override
	public boolean isClientActive(Long id) throws BusinessException {
		// Answers with the delegate's paid-state check for the document id.
		return delegate.isDocumentPaid(id);
	}

	@Override
	public Long getClientSummaryId(SalesDocument document, boolean update) throws BusinessException {
		// Saves through the delegate's definitive path and returns the id it gives back.
		// getClientKey uses the ordinary saveDocument path instead.
		return delegate.saveAsDefinitive(document, update);
	}

	@Override
	public Long getClientKey(BaseEntity document, boolean update) throws BusinessException {
		// Same cast rule as updateClientRecord; the id returned comes from the delegate's save.
		return delegate.saveDocument((SalesDocument) document, update);
	}

	@Override
	public void saveClientRecord(BaseEntity document) throws BusinessException {
		// The cast happens before the delegate resets the sent state, so a wrong entity type
		// changes nothing.
		delegate.resetSentDocument((SalesDocument) document);
	}

	@Override
	public void setClientActive(BaseEntity document, Boolean sendingType) {
		delegate.resetSendingType((SalesDocument) document, sendingType);
	}

	@Override
	public List<SalesDocument> listClientRecordsInPeriod(Date from, Date to) throws BusinessException {
		return delegate.findByDateRange(from, to);
	}

	@Override
	public List<SalesDocument> listClientRecordsByRoute(Long id, Date from, Date to) throws BusinessException {
		return delegate.findByCustomerAndDate(id, from, to);
	}

	/**
	 * The customer's latest document, as findLatestById gives it.
	 */
	@Override
	public SalesDocument findClientByOwner(Long id, boolean deep) {
		try {
			// The interface method declares no checked exception, so the BusinessException leaves
			// unchanged through sneakyThrow. A caller that catches only RuntimeException will not
			// catch it.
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

	@Override
	public void deleteClient(Long id) throws BusinessException {
		try {
			// A RemoveException from the DAO delete is wrapped in BusinessException.
			invoiceFinder.deleteById(id);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public List<NumberedItemData> listCatalogs() throws BusinessException {
		return delegate.findAllPaymentTypes();
	}

	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original throwable propagates
		// as it is. The RuntimeException return type only lets callers write throw sneakyThrow(e)
		// so the compiler sees the branch end.
		throw (T) thrown;
	}
}
