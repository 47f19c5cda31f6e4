/*
 * The DAOs here are each built from transaction.getSession() of one TransactionManager, and
 * SalesDocumentService2 receives the order DAO, that same TransactionManager and a
 * FixedTypeProvider, so direct DAO calls and service calls go through one manager. Saves and
 * several list and count queries first check the distribution-agent role and throw
 * BusinessException when it is missing. The two removal paths, checkClientCode and
 * isClientBlocked, call reset, removeValdeVel, clearItems and commit in that order, call
 * commitQuietly on RemoveException, and call init in a finally block. Depending on the method, a
 * failing lookup becomes null, a wrapped BusinessException, or an undeclared rethrow through
 * sneakyThrow.
 */
package app.sales;

import androidx.annotation.Nullable;

import app.valdedor.ColdNonDefinitiveInvoiceDao;
import app.dao.schema.OrderDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.invoice.dao.InvoiceItemDao;
import app.invoice.filter.InvoiceFilter;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceB;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptA;
import app.model2.Customer3;
import app.model2.SalesResponse;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.NumberedItemData;
import app.model2.ProcessRecord;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.receipt2.ReceiptDaoImpl;
import app.service.CustomerService;
import app.service.OrderQueriesKt;
import app.service.ReportQueriesKt;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.UserRoles;
import app.workflow.Visit;
import products.filter.FilterConfig;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Facade that adapts the CustomerService interface onto invoice operations; most methods forward
 * to SalesDocumentService2 or the order DAO unchanged.
 */
public class InvoiceFacade implements CustomerService {

	/**
	 * Shared by the DAOs below through getSession() and handed to SalesDocumentService2; the
	 * removal methods drive it with reset, commit, commitQuietly and init.
	 */
	protected TransactionManager transaction = new TransactionManager();
	/**
	 * Declared as OrderDao but built as ColdNonDefinitiveInvoiceDao; the facade's direct order
	 * lookups, clearItems and deleteById go through it, and the same instance is passed to the
	 * service.
	 */
	protected OrderDao invoiceDao = new ColdNonDefinitiveInvoiceDao(transaction.getSession());
	private FixedTypeProvider invoiceRules = new FixedTypeProvider();
	/**
	 * Built from the three fields above it; Java runs field initialisers in declaration order, so
	 * they must stay declared before this one.
	 */
	private SalesDocumentService2 invoiceService = new SalesDocumentService2(invoiceDao, transaction, invoiceRules);
	/**
	 * Receipt DAO that removeValdeVel uses to find and cancel the receipt linked to an invoice.
	 */
	private InvoiceItemDao documentDao = new ReceiptDaoImpl(transaction.getSession());
	private DataDao attributeDao = new SalesDatabaseDao(transaction.getSession());
	/**
	 * Used only by removeValdeVel, to update the tour status of a receipt's payment.
	 */
	private TourDao activityChecker = new TourActivityDao(transaction.getSession());

	protected InvoiceFacade() {
	}

	/**
	 * Common save path for getClientSummaryId (isFinal true) and getClientKey (isFinal false).
	 * After the role check, isFinal picks saveAsDefinitive over saveDocument; saveItems is
	 * forwarded to either, and the service's returned id is passed back.
	 */
	private Long saveDocument(SalesDocument document, boolean saveItems, boolean isFinal) throws BusinessException {

		// The role check runs before any service call, so a caller without the role gets
		// BusinessException with this code and nothing is saved.
		if (!UserRoles.isDistributionAgent()) {
			throw new BusinessException(2131886134);
		}

		if (isFinal) {
			return invoiceService.saveAsDefinitive(document, saveItems);
		}

		return invoiceService.saveDocument(document, saveItems);
	}

	@Override
	public boolean isSaleSynced(Long saleKey) throws BusinessException {
		// Returns the service's isCancelled answer for the given key.
		return invoiceService.isCancelled(saleKey);
	}

	/**
	 * Looks up the invoice's receipt of type COLD_NON_DEFINITIVE_INVOICE. If there is one, it sets
	 * the tour status of that receipt's payment to the ACTIVITY_TYPE entry with code 4 and then
	 * cancels the receipt. Returns the tour update result, or false with no changes when no such
	 * receipt exists. It makes no transaction calls itself; checkClientCode and isClientBlocked
	 * wrap it in reset and commit.
	 */
	private boolean removeValdeVel(Long id) throws BusinessException {
		boolean result = false;
		try {

			ProcessRecord record = this.documentDao.findReceiptByInvoice(id,
					"COLD_NON_DEFINITIVE_INVOICE");
			if (record != null) {
				NamedEntry tourActivitiesType = attributeDao.findNamedEntryByCodes(
						"ACTIVITY_TYPE", "4");
				result = activityChecker.updateTourStatus(record.getPayment()
						.getId(), tourActivitiesType);
				this.documentDao.cancelItem(record.getId());
			}
		} catch (UpdateException e) {
			throw new BusinessException(e);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
		return result;
	}

	@Override
	public void updateClientRecord(Long documentId, BaseEntity document) throws BusinessException {
		// The document must be a SalesDocument; any other BaseEntity makes the cast throw
		// ClassCastException before the service is called.
		invoiceService.replaceDocument(documentId, (SalesDocument) document);
	}

	@Override
	public List<CartItem> searchSaleReturns(String[] docTypes, List<Attribute> filter, int filterType, String sortKey,
											boolean ascending, boolean searchAroundStart, Long start, Long nodes, int pageSize,
											boolean similarSearch, List<CartItem> addedAttributes, PolicyInterpretationFilterData interpretationFilterData, FilterConfig filterConfig) throws BusinessException {

		// All thirteen arguments pass unchanged to searchSorted, which owns the paging and sorting
		// rules.
		return invoiceService.searchSorted(docTypes, filter, filterType, sortKey, ascending, searchAroundStart, start, nodes, pageSize, similarSearch, addedAttributes, interpretationFilterData, filterConfig);
	}

	@Override
	public List<Attribute> filterClientRecords(String docType, List<Attribute> filter, boolean status, Long layerId, Long minLevel, @Nullable PolicyInterpretationFilterData interpretationFilterData, @Nullable FilterConfig filterConfig) {

		// The @Nullable filter objects are passed on without a null check.
		return invoiceService.searchByRange(docType, filter, status, layerId, minLevel, interpretationFilterData, filterConfig);
	}

	@Override
	public List<Attribute> filterClientRecordsByRoute(String docType, List<Attribute> filter, Long routeId, boolean status, Long layerId, Long minLevel
			, @Nullable PolicyInterpretationFilterData interpretationFilterData, @Nullable FilterConfig filterConfig) {

		return invoiceService.searchByPeriod(docType, filter, routeId, status, layerId, minLevel, interpretationFilterData, filterConfig);
	}

	@Override
	public boolean isClientActive(Long documentId) throws BusinessException {

		// Returns the service's isDocumentPaid answer for the id.
		return invoiceService.isDocumentPaid(documentId);
	}

	@Override
	public NonDefinitiveInvoice findInvoiceByOrderAssignment(Long orderAssignmentId, boolean loadDiscount, boolean loadCollection) {

		try {
			// A FinderException becomes null rather than an error, so callers must null-check the
			// result.
			return invoiceDao.findOrder(orderAssignmentId, loadDiscount, loadCollection);
		} catch (FinderException e) {
			return null;
		}
	}

	/**
	 * Finds the invoice by its code with gift lines included. It then removes its receipt link and
	 * clears its items between reset and commit, and returns removeValdeVel's result.
	 */
	@Override
	public boolean checkClientCode(String id, boolean fromBackground) throws BusinessException {

		boolean result = false;
		// The lookup runs before the try, so if it throws, neither reset nor the finally init is
		// reached.
		BaseEntity invoice = findClientByCode(id, true);
		try {
			// commit is reached only after both removeValdeVel and clearItems have returned.
			transaction.reset();
			result = removeValdeVel(invoice.getId());
			invoiceDao.clearItems(invoice.getId());
			transaction.commit();
		} catch (RemoveException e) {
			// commitQuietly is called before the RemoveException is rethrown wrapped in
			// BusinessException.
			transaction.commitQuietly();
			throw new BusinessException(e);
		} finally {
			// Runs after success and after any exception thrown inside the try.
			transaction.init();
		}
		return result;
	}

	@Override
	public void renameClients(List<String> salePks, String paymentKey, String newValue) throws BusinessException {

		// Passes the key list, payment key and new value to updateStatusByList as one call.
		invoiceService.updateStatusByList(salePks, paymentKey, newValue);
	}

	@Override
	public List<CartItem> listClientsByIds(List<Attribute> docTypes, List<Long> docIds, boolean checkEmpty) throws BusinessException {
		// checkEmpty is forwarded as given to findAllMatches.
		return invoiceService.findAllMatches(docTypes, docIds, checkEmpty);
	}

	@Override
	public List<CartItem> searchClientRecords(String[] docTypes, List<Attribute> filter, Long invoiceID, int filterType, String sortKey,
											  boolean ascending, boolean searchAroundStart, Long start, Long nodes, PolicyInterpretationFilterData interpretationFilterData, FilterConfig filterConfig) {
		return invoiceService.searchDetailed(docTypes, filter, invoiceID, filterType, sortKey, ascending, searchAroundStart, start, nodes, interpretationFilterData, filterConfig);
	}

	@Override
	public int countClientRecords(String[] docTypes, List<Attribute> filter, Long sellerId,
								  boolean searchAroundStart, Long start, Long nodes) {

		return invoiceService.countByStatus(docTypes, filter, sellerId, searchAroundStart, start, nodes);
	}

	@Override
	public List<NamedEntry> listZonesForFilter(Customer2 customer2) {
		return invoiceService.getPayerTypes(customer2);
	}

	@Override
	public List<Visit> listSupplierEntries(InvoiceFilter invoiceFilter, Date start, Date to)
			throws BusinessException {

		// The empty list is only a starting value: it is either replaced by the DAO result or the
		// method throws.
		List<Visit> result = new ArrayList<>();
		try {
			// A failed lookup surfaces as BusinessException, not as an empty list.
			result = invoiceDao.findVisitsByDateRange(invoiceFilter, start, to);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
		return result;
	}

	@Override
	public List<Visit> listSupplierEntriesByRoute(InvoiceFilter invoiceFilter, Date start, Date to)
			throws BusinessException {
		List<Visit> result = new ArrayList<>();
		try {
			// Same handling as listSupplierEntries, but uses the route-based date query.
			result = invoiceDao.findRouteVisitsByDateRange(invoiceFilter, start, to);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
		return result;
	}

	@Override
	public List<Attribute> pageClientRecords(String[] docTypes, List<Attribute> filter, Long sellerId, boolean sortByDate, Long index, Long count, @Nullable PolicyInterpretationFilterData interpretationFilterData, @Nullable FilterConfig filterConfig) {

		return invoiceService.searchByPayer(docTypes, filter, sellerId, sortByDate, index, count, interpretationFilterData, filterConfig);
	}

	@Override
	public int countFilteredClients(String[] docType, List filter, boolean sortByDate,
									Long index, Long count, List ex, String searchText, Long startTime, Long endTime, Long fromDocKey) {

		// Delegates to the Kotlin top-level searchSaleQueries and passes this facade, so that
		// function can call back into it. The raw List parameters go through unchecked.
		return OrderQueriesKt.searchSaleQueries(this, docType, filter, sortByDate, index, count, ex, searchText, startTime, endTime, fromDocKey);
	}

	@Override
	public Long getClientSummaryId(SalesDocument sale, boolean saveItems) throws BusinessException {

		// isFinal is true, so the sale goes through saveAsDefinitive after the role check.
		return saveDocument(sale, saveItems, true);
	}

	@Override
	public void setClientNames(String additionalInfo, String cancelKey, String addresGPS) {
		invoiceService.updateDocumentFields(additionalInfo, cancelKey, addresGPS);
	}

	/**
	 * Same removal sequence as checkClientCode, but the invoice is found by id through
	 * findClientForUpdate with both flags false. Because that lookup is inside the try, init also
	 * runs if it throws.
	 */
	@Override
	public boolean isClientBlocked(Long id, boolean isMoveToStorage) throws BusinessException {
		boolean result = false;

		try {
			BaseEntity invoice = findClientForUpdate(id, false, false);
			transaction.reset();
			result = removeValdeVel(invoice.getId());
			invoiceDao.clearItems(invoice.getId());
			transaction.commit();
		} catch (RemoveException e) {
			transaction.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transaction.init();
		}

		return result;
	}

	@Override
	public Long getClientKey(BaseEntity baseEntity, boolean withStartTime) throws BusinessException {
		// isFinal is false, so the draft path saveDocument is taken; withStartTime is passed as
		// the saveItems flag.
		return saveDocument((SalesDocument) baseEntity, withStartTime, false);
	}

	@Override
	public void cancelOrder(Long infoContainer) throws BusinessException {

		invoiceService.cancelDocument(infoContainer);
	}

	@Override
	public List<NonDefinitiveInvoice> listClientRecordsInPeriod(Date convertedProjectId, Date product)
			throws BusinessException {

		// Callers without the distribution-agent role are refused before any query runs.
		if (!UserRoles.isDistributionAgentRole()) {
			throw new BusinessException(2131886134);
		}

		List<SalesDocument> source = invoiceService.findByDateRange(convertedProjectId, product);

		List<NonDefinitiveInvoice> options = new ArrayList<>();
		// Each document is cast to NonDefinitiveInvoice, so any other SalesDocument from the
		// service throws ClassCastException; an empty source yields an empty list.
		for (SalesDocument sale : source) {
			options.add((NonDefinitiveInvoice) sale);
		}
		return options;
	}

	@Override
	public DrataNoItem findClientNote(Long paymentId, boolean b) {

		return invoiceService.findPaymentById(paymentId, b);
	}

	@Override
	public List listSupplierItems(InvoiceFilter invoiceFilter, Date value,
								  Date authorizationRemainingKey) {
		// Passes this facade, the filter and the two dates to the Kotlin report query; the result
		// is a raw List.
		return ReportQueriesKt.listRouteReports(this, invoiceFilter, value,
				authorizationRemainingKey);
	}

	@Override
	public List<NonDefinitiveInvoice> listClientRecordsByRoute(Long projectId, Date fd, Date td)
			throws BusinessException {

		// Same role gate and downcasting loop as listClientRecordsInPeriod, fed by
		// findByCustomerAndDate.
		if (!UserRoles.isDistributionAgentRole()) {
			throw new BusinessException(2131886134);
		}

		List<SalesDocument> source = invoiceService.findByCustomerAndDate(projectId, fd, td);
		List<NonDefinitiveInvoice> options = new ArrayList<>();
		for (SalesDocument sale : source) {
			options.add((NonDefinitiveInvoice) sale);
		}
		return options;
	}

	@Override
	public List<NonDefinitiveInvoice> listInvoicesBySalesAssignments(List<Long> salesAssignmentIds,
														 boolean includeGiftLines, boolean sortByDate) {
		try {
			// A FinderException yields null, not an empty list.
			return this.invoiceDao.findOrdersByKeys(salesAssignmentIds, includeGiftLines,
					sortByDate);
		} catch (FinderException e) {
			return null;
		}
	}

	@Override
	public void updateClientNames(Long infoContainer, String currencyCode, String isServiceItem) {

		invoiceService.updateDocumentTexts(infoContainer, currencyCode, isServiceItem);
	}

	@Override
	public void deleteOrder(Long infoContainer) throws BusinessException {

		// Calls the service's postDocument for the given id.
		invoiceService.postDocument(infoContainer);
	}

	@Override
	public NonDefinitiveInvoice findInvoiceBySalesAssignment(Long salesAssignmentId,
												   boolean includeGiftLines, boolean sortByDate) {
		try {
			// A FinderException surfaces as null.
			return invoiceDao.loadOrder(salesAssignmentId, includeGiftLines, sortByDate);
		} catch (FinderException e) {
			return null;
		}
	}

	@Override
	public void saveClientRecord(BaseEntity invoice) throws BusinessException {

		// Casts to SalesDocument and hands the document to resetSentDocument.
		invoiceService.resetSentDocument((SalesDocument) invoice);
	}

	@Override
	public Date getClientDate(Long saleKey) throws BusinessException {

		return invoiceService.getDocumentDate(saleKey);
	}

	@Override
	public List listSupplierNotes(InvoiceFilter invoiceFilter, Date object, Date material) {
		// Like listSupplierItems, but uses the zone variant of the report query.
		return ReportQueriesKt.listRouteReportsByZone(this, invoiceFilter, object,
				material);
	}

	@Override
	public List<NonDefinitiveInvoice> listInvoicesByOrderAssignments(List<Long> orderAssignmentIds,
															boolean includeGiftLines, boolean sortByDate) {
		try {
			// A FinderException yields null.
			return this.invoiceDao.findOrdersByIds(orderAssignmentIds, includeGiftLines,
					sortByDate);
		} catch (FinderException e) {
			return null;
		}
	}

	@Override
	public List<NonDefinitiveInvoice> listCustomerInvoices(Long customerId, Long tourItemActivityId)
			throws BusinessException {

		// Same role gate as the other invoice listings; the result of findByTwoIds is then
		// downcast item by item.
		if (!UserRoles.isDistributionAgentRole()) {
			throw new BusinessException(2131886134);
		}

		List<SalesDocument> source = invoiceService.findByTwoIds(customerId, tourItemActivityId);

		List<NonDefinitiveInvoice> options = new ArrayList<>();
		for (SalesDocument sale : source) {
			options.add((NonDefinitiveInvoice) sale);
		}
		return options;
	}

	@Override
	public String getClientCode(Long id) {

		return invoiceService.getDocumentCodeById(id);
	}

	@Override
	public CartItem findClientInList(List<Attribute> salePks, Long propertyKey, boolean b) throws BusinessException {
		return invoiceService.findFirstMatch(salePks, propertyKey, b);
	}

	@Override
	public void setClientActive(BaseEntity item, Boolean update) {

		// The cast requires a SalesDocument; update is passed on as a possibly null Boolean.
		invoiceService.resetSendingType((SalesDocument) item, update);
	}

	@Override
	public List<SalesDocument> listSalesDocuments(Long payerKey)
			throws BusinessException {

		return invoiceService.findDocumentsByCustomer(payerKey);
	}

	@Override
	public List<NumberedItemData> listCatalogs() throws BusinessException {
		return invoiceService.findAllPaymentTypes();
	}

	@Override
	public boolean isClientInZone(Long documentRef, Long payerRef) {
		// Answered by the order DAO directly, without the service.
		return invoiceDao.isOwnedBy(documentRef, payerRef);
	}

	@Override
	public SalesDocument findClientByCode(String alternateId, boolean includeGiftLines) throws BusinessException {

		// The middle flag of findByNumber is passed as false, and includeGiftLines goes in as the
		// last argument.
		return invoiceService.findByNumber(alternateId, false, includeGiftLines);
	}

	@Override
	public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
		invoiceService.updateSentDocuments(sentDocuments, unsentDocuments);
	}

	@Override
	public Customer3 loadClientInfo(Long clientId) throws BusinessException {
		return invoiceService.findReferenceById(clientId);
	}

	@Override
	public void setClientCode(String projectId, Long sale) {

		try {
			// A null sale id is rejected with BusinessException before the service is called. That
			// exception, and anything updateDocumentNumber throws, are caught as Throwable and
			// rethrown unchanged through sneakyThrow, because this method declares no checked
			// exceptions.
			if (sale == null)
				throw new BusinessException(
						2131889195);

			invoiceService.updateDocumentNumber(projectId, sale);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public NonDefinitiveInvoice findInvoiceStatusByOrderAssignment(Long orderAssignmentId) {

		return invoiceDao.findOrderByNumber(orderAssignmentId);
	}

	@Override
	public ExtendedRecord findInvoiceSummary(Long invoiceId) throws BusinessException {

		// The document is loaded with flags true and false. The summary is then built in three
		// steps: totals from the document, one ReceiptA per DrataNoItem, then the discount lines.
		// A null document would throw at getDrataNoItems.
		SalesDocument result = invoiceService.findById(invoiceId, true, false);
		ExtendedRecord data = new InvoiceB();

		invoiceService.fillSummaryWithTotals(result, data);

		List<ReceiptBase> dataItems = new ArrayList<>();
		// Items keep the order of getDrataNoItems; an empty list gives a summary with no items
		// that still has totals and discount lines.
		for (DrataNoItem item : result.getDrataNoItems()) {
			ReceiptA invoiceItem = new ReceiptA();
			invoiceService.fillPaymentSummary(item, invoiceItem);
			dataItems.add(invoiceItem);
		}
		data.setItems(dataItems);
		data.setLines(invoiceService.buildDiscountSummaries(result));

		return data;
	}

	@Override
	public NonDefinitiveInvoice findInvoiceStatusBySalesAssignment(Long salesAssignmentId) {

		return invoiceDao.findOrderSummary(salesAssignmentId);
	}

	@Override
	public List<Attribute> filterClientList(String[] docType, List<Attribute> filter, boolean sortByDate,
											Long index, Long count, @Nullable PolicyInterpretationFilterData interpretationFilterData, @Nullable FilterConfig filterConfig) {

		return invoiceService.searchByStatus(docType, filter, sortByDate, index, count, interpretationFilterData, filterConfig);
	}

	@Override
	public SalesDocument findClientForUpdate(Long invoiceId, boolean sortByDate, boolean includeGiftLines) {

		// isClientBlocked also uses this to fetch the invoice before removal.
		return invoiceService.findById(invoiceId, sortByDate, includeGiftLines);
	}

	@Override
	public int countCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException {

		// Role gate before counting, as in listCustomerInvoices.
		if (!UserRoles.isDistributionAgentRole()) {
			throw new BusinessException(2131886134);
		}
		return invoiceService.countByIds(customerId, tourItemActivityId);
	}

	@Override
	public int countClientList(String[] docTypes, List<Attribute> filter, boolean sortByDate,
							   Long index, Long count, List<CartItem> inList, PolicyInterpretationFilterData interpretationFilterData, FilterConfig filterConfig) throws BusinessException {

		return invoiceService.countFiltered(docTypes, filter, sortByDate, index, count, inList, interpretationFilterData, filterConfig);
	}

	// Rethrows a checked exception that the interface method does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At each throw sneakyThrow(e) call, T is inferred as RuntimeException, so the compiler
		// accepts the call; the cast is erased, and the original checked exception object is
		// thrown. No value is ever returned; the return type only lets callers write throw in
		// front of the call.
		throw (T) thrown;
	}

	/**
	 * The customer's latest document, as findLatestById gives it.
	 */
	@Override
	public SalesDocument findClientByOwner(Long id, boolean deep) {
		try {
			// A BusinessException from the service is rethrown undeclared, not wrapped.
			return invoiceService.findLatestById(id, deep);
		} catch (BusinessException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public List<SalesDocument> listAllClientRecords() {
		try {
			// Same undeclared rethrow as findClientByOwner.
			return invoiceService.findAllDocuments();
		} catch (BusinessException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void deleteClient(Long id) throws BusinessException {
		try {
			// Deletes through the order DAO directly, without a reset/commit pair, and wraps
			// RemoveException in BusinessException.
			invoiceDao.deleteById(id);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		}
	}
}
