/*
 * Implements ReportRepository for hot-sale documents, mostly by forwarding each call to a
 * SalesDocumentService2 and wrapping DAO checked exceptions in BusinessException. The constructor
 * builds one TransactionManager, opens every DAO on its session and hands documentDao and the
 * manager to the processor, so all of them work on the same session. In this class only
 * checkClientCode and isClientBlocked run their own reset, commit and init: they cancel the
 * document's hot-sale receipt, then mark its activity and clear its items through deleteActivity.
 * Listing methods gated by the hot-seller role cast each returned SalesDocument to ListContainer.
 * The two methods whose signatures declare no checked exception rethrow BusinessException
 * unchecked through sneakyThrow.
 */
package app.sales;

import com.sg.norsalor.R;
import androidx.annotation.Nullable;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.invoice.dao.InvoiceItemDao;
import app.invoice.filter.InvoiceFilter;
import app.invoice2.HotSalesInvoiceDao;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceE;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptE;
import app.model2.SalesResponse;
import app.model2.Customer3;
import app.model2.Assignment2;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.ProcessRecord;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model4.PolicyInterpretationFilterData;
import app.receipt2.ReceiptDaoImpl;
import app.service.OrderQueriesKt;
import app.service.ReportQueriesKt;
import app.service.ReportRepository;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.UserRoles;
import app.workflow.Visit;
import products.filter.FilterConfig;
import sales.SalesRepository;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityDocumentService implements ReportRepository {

	/**
	 * Shared by every DAO built in the constructor and by the processor. Methods that write
	 * through several DAOs bracket the work with reset, commit and init on this manager.
	 */
	protected TransactionManager transactionManager;

	/**
	 * A HotSalesInvoiceDao on the shared session. The same instance is handed to
	 * documentProcessor, so direct calls here and calls made by the processor go through one DAO.
	 */
	protected SalesRepository documentDao;

	/**
	 * Passed to the processor; its getName always returns "2".
	 */
	private app.sales.VersionProvider versionProvider;

	private SalesDocumentService2 documentProcessor;

	/**
	 * Held as InvoiceItemDao but built as a ReceiptDaoImpl. removeHotSaleInvoice uses it to find
	 * and cancel the receipt tied to a document.
	 */
	private InvoiceItemDao hotSaleInvoiceDao;

	/**
	 * Changes the tour status of activities in deleteActivity and removeHotSaleInvoice.
	 */
	private app.tour.columns.TourDao activityDao;

	/**
	 * Looks up NamedEntry rows by code type and code value, here the ACTIVITY_TYPE entries.
	 */
	private DataDao codeDao;

	protected HotSalesInvoiceDao auxDao;

	/**
	 * Order matters: transactionManager must exist before any DAO asks for its session, and
	 * documentDao and versionProvider must exist before the processor that takes them.
	 */
	protected ActivityDocumentService() {
		transactionManager = new TransactionManager();
		documentDao = new HotSalesInvoiceDao(transactionManager.getSession());
		versionProvider = new VersionProvider();
		documentProcessor = new SalesDocumentService2(documentDao,
				transactionManager, versionProvider);
		hotSaleInvoiceDao = new ReceiptDaoImpl(
				transactionManager.getSession());
		activityDao = new TourActivityDao(transactionManager.getSession());
		codeDao = new SalesDatabaseDao(transactionManager.getSession());
		auxDao = new HotSalesInvoiceDao(transactionManager.getSession());
	}

	/**
	 * Saves the document and returns its id. isConfirmedSale true goes through saveAsDefinitive
	 * (used by getClientSummaryId), false through saveDocument (used by getClientKey), and
	 * isUpdate is passed on unchanged. Users who are not hot sellers get
	 * BusinessException(invalid_menu) before anything is saved.
	 */
	private Long generateNumber(SalesDocument document, boolean isUpdate,
			boolean isConfirmedSale) throws BusinessException {
		Long documentId = null;
		if (!UserRoles.isHotSeller()) {
			throw new BusinessException(R.string.invalid_menu);
		}
		if (isConfirmedSale) {
			documentId = documentProcessor.saveAsDefinitive(document, isUpdate);
		} else {
			documentId = documentProcessor.saveDocument(document, isUpdate);
		}
		return documentId;
	}

	/**
	 * Sets the activity's tour status to the ACTIVITY_TYPE entry with code "2", then clears the
	 * document's items, and returns what updateTourStatus returned. If the status update throws,
	 * clearItems is never reached. Update and remove failures are both turned into
	 * BusinessException, so callers handle one exception type.
	 */
	private boolean deleteActivity(final Long documentId, final Assignment2 activity) throws BusinessException {
		final NamedEntry type = codeDao
				.findNamedEntryByCodes("ACTIVITY_TYPE", "2");
		boolean result = false;
		try {
			result = activityDao.updateTourStatus(activity.getId(),	type);
			documentDao.clearItems(documentId);

		} catch (UpdateException e) {
			throw new BusinessException(e);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		}
		return result;
	}

	/**
	 * Finds the receipt of type HOT_SALE_INVOICE for the document; when there is none, nothing
	 * happens. Otherwise the tour status of the record with the receipt's payment id is set to
	 * ACTIVITY_TYPE code "4" first, and only then is the receipt itself cancelled.
	 */
	private void removeHotSaleInvoice(final Long documentId) throws BusinessException {
		try {
			final ProcessRecord hotSalesInvoice = hotSaleInvoiceDao.findReceiptByInvoice(
					documentId, "HOT_SALE_INVOICE");
			final NamedEntry type;
			if (hotSalesInvoice != null) {
				type = codeDao.findNamedEntryByCodes(
						"ACTIVITY_TYPE", "4");
				activityDao.updateTourStatus(hotSalesInvoice.getPayment()
						.getId(), type);
				hotSaleInvoiceDao.cancelItem(hotSalesInvoice.getId());
			}
		} catch (UpdateException e) {
			throw new BusinessException(e);
		} catch (FinderException e) {
			throw new BusinessException(e);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		}

	}

	@Override
	public boolean isSaleSynced(Long documentId) throws BusinessException {
		// The answer is whatever isCancelled on the processor reports for this id.
		return documentProcessor.isCancelled(documentId);
	}

	@Override
	public void updateClientRecord(Long documentId, BaseEntity document)
			throws BusinessException {
		// The cast fails with ClassCastException if the entity is not a SalesDocument.
		documentProcessor.replaceDocument(documentId, (SalesDocument) document);
	}

	@Override
	public List<CartItem> searchSaleReturns(String[] statuses,
			List<Attribute> attributes, int offset, String sortAttr,
			boolean desc, boolean isFilter, Long fromId, Long toId,
			int fromIndex, boolean useSale, List<CartItem> selectedSales,
			PolicyInterpretationFilterData policySettings,
			FilterConfig filterConfig)
			throws BusinessException {
		 return
		 documentProcessor.searchSorted(statuses, attributes, offset, sortAttr,
		 desc,	isFilter, fromId, toId, fromIndex, useSale, selectedSales,policySettings,filterConfig);
	}

	@Override
	public List<Attribute> filterClientRecords(String filter,
			List<Attribute> attributes, boolean isSearch, Long paymentId,
			Long categoryId, @Nullable PolicyInterpretationFilterData policySettings,
			@Nullable FilterConfig filterConfig) {
		return documentProcessor.searchByFilter(filter, attributes, isSearch, paymentId, categoryId,
				policySettings,filterConfig);
	}

	@Override
	public List<Attribute> filterClientRecordsByRoute(String filter,
			List<Attribute> attributes, Long routeId, boolean isSearch,
			Long fromId, Long toId, @Nullable PolicyInterpretationFilterData policySettings,
			@Nullable FilterConfig filterConfig) {
		return documentProcessor.searchByPeriod(filter, attributes, routeId, isSearch, fromId, toId,
				policySettings,filterConfig);
	}

	@Override
	public boolean isClientActive(Long documentId) throws BusinessException {
		// The answer comes from isDocumentPaid on the processor.
		return documentProcessor.isDocumentPaid(documentId);
	}

	@Override
	public boolean checkClientCode(String code, boolean isSearch)
			throws BusinessException {
		// Stays false when the document has no activity with an id, since deleteActivity is then
		// skipped.
		boolean result=false;
		try {
			transactionManager.reset();
			// The lookup by code runs after reset, inside the same unit of work as the changes
			// below, with isPayment set to true.
			final SalesDocument doc = findClientByCode(code, true);
			final Assignment2 activity;
			// The receipt is cancelled before the activity is touched, and doc.getId() keys both
			// steps.
			removeHotSaleInvoice(doc.getId());
			activity = doc.getTourItemActivity();
			if (activity != null && activity.getId() != null) {
				result=deleteActivity(doc.getId(), activity);
			}
			// Reached only if every step succeeded; any exception skips commit, while init in
			// finally still runs and leaves the manager ready for the next call.
			transactionManager.commit();
		} finally{
			transactionManager.init();
		}
		return result;
	}

	@Override
	public void renameClients(List<String> clientIds, String firstStatus,
			String newStatus) throws BusinessException {
		documentProcessor.updateStatusByList(clientIds, firstStatus, newStatus);
	}

	@Override
	public List<CartItem> listClientsByIds(List<Attribute> attributes,
			List<Long> clientIds, boolean useSync) throws BusinessException {
		return documentProcessor.findAllMatches(attributes, clientIds, useSync);
	}

	@Override
	public List<CartItem> searchClientRecords(String[] statuses,
			List<Attribute> attributes, Long catalogId, int offset,
			String sortAttr, boolean desc, boolean isFilter, Long fromId,
			Long toId, PolicyInterpretationFilterData policySettings,
			FilterConfig filterConfig) {
		return documentProcessor.searchDetailed(statuses, attributes, catalogId,
				offset, sortAttr, desc, isFilter, fromId, toId, policySettings, filterConfig);
	}

	@Override
	public int countClientRecords(String[] statuses, List<Attribute> attributes,
			Long catalogId, boolean isFilter, Long fromId, Long toId) {
		return documentProcessor.countByStatus(statuses, attributes, catalogId,
				isFilter, fromId, toId);
	}

	@Override
	public List<NamedEntry> listZonesForFilter(
			Customer2 filter) {
		return documentProcessor.getPayerTypes(filter);
	}

	@Override
	public List<Visit> listSupplierEntries(
			InvoiceFilter filter, Date fromDate, Date toDate)
			throws BusinessException {
		// The empty list is replaced by the DAO's result; a FinderException becomes
		// BusinessException instead.
		List<Visit> result = new ArrayList<Visit>();
		try {
			result = documentDao.findVisitsByDateRange(filter, fromDate,
					toDate);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
		return result;
	}

	@Override
	public List<Visit> listSupplierEntriesByRoute(InvoiceFilter filter,
			Date fromDate, Date toDate) throws BusinessException {
		List<Visit> result = new ArrayList<Visit>();
		try {
			// Same as listSupplierEntries, but through findRouteVisitsByDateRange.
			result = documentDao.findRouteVisitsByDateRange(filter, fromDate,
					toDate);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
		return result;
	}

	@Override
	public List<Attribute> pageClientRecords(String[] statuses,
			List<Attribute> attributes, Long fromId, boolean isSearch,
			Long toId, Long categoryId, @Nullable PolicyInterpretationFilterData policySettings,
			@Nullable FilterConfig filterConfig) {
		return documentProcessor.searchByPayer(statuses, attributes, fromId,
				isSearch, toId, categoryId, policySettings,filterConfig);
	}

	@Override
	public int countFilteredClients(String[] statuses, List attributes,
			boolean isSearch, Long paymentMethodId, Long fromId, List cartItems,
			String saleTypeNumber, Long criteriaValue,
			Long paymentMethodIdArgument, Long documentNumber) {
		// The count is computed by the Kotlin function searchSaleQueries, which receives this
		// repository together with every argument.
		return OrderQueriesKt.searchSaleQueries(this, statuses, attributes, isSearch, paymentMethodId, fromId, cartItems, saleTypeNumber, criteriaValue, paymentMethodIdArgument, documentNumber);
	}

	@Override
	public Long getClientSummaryId(SalesDocument baseRecord,
			boolean useSent) throws BusinessException {
		// true selects saveAsDefinitive, and useSent becomes the isUpdate flag.
		return generateNumber(baseRecord, useSent, true);
	}

	@Override
	public void setClientNames(String status, String saleType, String errorCode) {
		documentProcessor.updateDocumentFields(status, saleType, errorCode);
	}

	/**
	 * Same as checkClientCode but by id. A document without an activity skips deleteActivity and
	 * returns false.
	 */
	@Override
	public boolean isClientBlocked(Long clientId, boolean isReport)
			throws BusinessException {
		boolean result = false;
		try {
			transactionManager.reset();
			final SalesDocument doc;
			// Here the receipt is removed before the document is loaded, and the load uses
			// findById(clientId, false, true).
			removeHotSaleInvoice(clientId);
			doc = documentProcessor.findById(clientId, false, true);
			final Assignment2 activity;
			activity = doc.getTourItemActivity();
			// Only null is checked here, so an activity whose id is null still goes to
			// deleteActivity.
			if (activity != null) {
				result=deleteActivity(clientId, activity);
			}
			transactionManager.commit();
		} finally {
			transactionManager.init();
		}
		return result;
	}

	@Override
	public Long getClientKey(BaseEntity baseRecord, boolean useSent)
			throws BusinessException {
		// false selects saveDocument; the cast fails with ClassCastException if baseRecord is not
		// a SalesDocument.
		return generateNumber((SalesDocument) baseRecord, useSent, false);
	}

	@Override
	public void deleteClient(Long clientId) throws BusinessException {
		try {
			// Deletes directly through documentDao, with no reset or commit in this method; a
			// RemoveException is wrapped.
			documentDao.deleteById(clientId);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public void cancelOrder(Long docId) throws BusinessException {
		 documentProcessor.cancelDocument(docId);
	}

	@Override
	public List<ListContainer> listClientRecordsInPeriod(Date fromDate, Date toDate) throws BusinessException {
		// Uses isHotSellerRole, not the isHotSeller check of generateNumber, so non-hot-seller
		// users get invalid_menu before any lookup.
		if (!UserRoles.isHotSellerRole()) {
			throw new BusinessException(R.string.invalid_menu);
		}
		List<SalesDocument> documents = documentProcessor.findByDateRange(fromDate, toDate);
		List<ListContainer> containers = new ArrayList<ListContainer>();
		// Each document is cast to ListContainer, so an element that is not one throws
		// ClassCastException; an empty result gives an empty list.
		for (SalesDocument document : documents) {
			containers.add((ListContainer) document);
		}
		return containers;
	}

	@Override
	public DrataNoItem findClientNote(Long itemKey, boolean isPartInvoke) {
		return documentProcessor.findPaymentById(itemKey, isPartInvoke);
	}

	@Override
	public List listSupplierItems(InvoiceFilter filter, Date startDate, Date endDate) {
		// The report list is built by ReportQueriesKt.listRouteReports with this repository passed
		// in, and it is returned as a raw List.
		return ReportQueriesKt.listRouteReports(this, filter, startDate, endDate);
	}

	@Override
	public List<ListContainer> listClientRecordsByRoute(Long customerId, Date fromDate, Date toDate) throws BusinessException {
		if (!UserRoles.isHotSellerRole()) {
			throw new BusinessException(R.string.invalid_menu);
		}
		// Same role check and cast as listClientRecordsInPeriod, for one customer's documents
		// within the dates.
		List<SalesDocument> documents = documentProcessor.findByCustomerAndDate(customerId, fromDate, toDate);
		List<ListContainer> containers = new ArrayList<ListContainer>();
		for (SalesDocument document : documents) {
			containers.add((ListContainer) document);
		}
		return containers;
	}

	@Override
	public void updateClientNames(Long docId, String status, String saleType) {
		 documentProcessor.updateDocumentTexts(docId, status, saleType);
	}

	@Override
	public void deleteOrder(Long docId) throws BusinessException {
		 // Forwards to postDocument on the processor.
		 documentProcessor.postDocument(docId);
	}

	@Override
	public List<CartItem> searchReport(String[] statuses,
			List<Attribute> attributes, Long catalogId, int offset,
			String sortAttr, boolean desc, boolean isFilter, Long fromId,
			Long toId, @Nullable PolicyInterpretationFilterData policySettings,
			@Nullable FilterConfig filterConfig) throws BusinessException {
		return documentProcessor.searchWithTotals(statuses, attributes, catalogId,
				offset, sortAttr, desc, isFilter, fromId, toId, policySettings, filterConfig);
	}

	@Override
	public ExtendedRecord findInvoiceSummary(Long invoiceId) throws BusinessException {
		// Loads the document with findById(invoiceId, true, false), then builds its summary with
		// the overload below.
		return findInvoiceSummary(documentProcessor.findById(invoiceId, true, false));
	}

	/** The invoice view of a document already loaded (a modified invoice's, which lives with the latest invoices). */
	public ExtendedRecord findInvoiceSummary(SalesDocument document) throws BusinessException {
		// The header, with totals, is filled by fillSummaryWithTotals into a fresh InvoiceE.
		ExtendedRecord record = new InvoiceE();
		documentProcessor.fillSummaryWithTotals(document, record);

		List<ReceiptBase> lines = new ArrayList<ReceiptBase>();
		// One ReceiptE per DrataNoItem, kept in the document's order; a document with an empty
		// item list gives an empty items list.
		for (DrataNoItem item : document.getDrataNoItems()) {
			ReceiptE receiptE = new ReceiptE();
			documentProcessor.fillPaymentSummary(item, receiptE);
			lines.add(receiptE);
		}
		record.setItems(lines);
		// Discount lines are built from the whole document, separately from the per-item receipts.
		record.setLines(documentProcessor.buildDiscountSummaries(document));
		return record;
	}

	@Override
	public SalesDocument findClientByCode(String code, boolean isPayment)
			throws BusinessException {
		// Calls findByNumber with false as its second flag and isPayment as its third.
		return documentProcessor.findByNumber(code, false, isPayment);
	}

	@Override
	public void saveClientRecord(BaseEntity baseRecord)
			throws BusinessException {
		documentProcessor.resetSentDocument((SalesDocument)baseRecord);
	}

	@Override
	public Date getClientDate(Long clientId) throws BusinessException {
		return documentProcessor.getDocumentDate(clientId);
	}

	@Override
	public Integer countReports(Long clientId) throws BusinessException {
		try {
			// A FinderException from the count is wrapped in BusinessException.
			return documentDao.countItems(clientId);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public List listSupplierNotes(InvoiceFilter filter, Date fromDate, Date toDate) {
		// Built by ReportQueriesKt.listRouteReportsByZone with this repository passed in, and
		// returned as a raw List.
		return ReportQueriesKt.listRouteReportsByZone(this, filter, fromDate,
				toDate);
	}

	@Override
	public List<ListContainer> listCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException {
		if (!UserRoles.isHotSellerRole()) {
			throw new BusinessException(R.string.invalid_menu);
		}
		// The documents matching both the customer id and the tour activity id, cast one by one to
		// ListContainer.
		List<SalesDocument> documentsByAval = documentProcessor.findByTwoIds(customerId, tourItemActivityId);
		List<ListContainer> containers = new ArrayList<ListContainer>();
		for (SalesDocument document : documentsByAval) {
			containers.add((ListContainer) document);
		}
		return containers;
	}

	@Override
	public String getClientCode(Long recordId) {
		return documentProcessor.getDocumentCodeById(recordId);
	}

	@Override
	public CartItem findClientInList(List<Attribute> documents, Long recordId,
			boolean isCalendar) throws BusinessException {
		return documentProcessor.findFirstMatch(documents, recordId, isCalendar);
	}

	@Override
	public void setClientActive(BaseEntity baseRecord,
			Boolean isCalendar) {
		documentProcessor.resetSendingType((SalesDocument)baseRecord, isCalendar);
	}

	@Override
	public List<NumberedItemData> listCatalogs() throws BusinessException {
		return documentProcessor.findAllPaymentTypes();
	}

	@Override
	public boolean isClientInZone(Long clientId, Long zoneId) {
		// Answered directly by documentDao.isOwnedBy, without going through the processor.
		return documentDao
				.isOwnedBy(clientId, zoneId);
	}

	@Override
	public List<ListContainer> listRecent(Long distributorId) throws BusinessException {
		if (!UserRoles.isHotSellerRole()) {
			throw new BusinessException(R.string.invalid_menu);
		}
		// The owner's documents, after the same role check, each cast to ListContainer.
		List<SalesDocument> documentsBySaupId = documentProcessor.findByOwner(
				distributorId);
		List<ListContainer> containers = new ArrayList<ListContainer>();
		for (SalesDocument document : documentsBySaupId) {
			containers.add((ListContainer) document);
		}
		return containers;
	}

	@Override
	public Customer3 loadClientInfo(Long clientId) throws BusinessException {
		return documentProcessor.findReferenceById(clientId);
	}

	@Override
	public void mergeClientRecords(List<SalesResponse> sentDocuments, List<SalesDocument> unsentDocuments) throws BusinessException {
		documentProcessor.updateSentDocuments(sentDocuments, unsentDocuments);
	}

	@Override
	public void setClientCode(String pcpc, Long doid) {
		documentProcessor.updateDocumentNumber(pcpc, doid);

	}

	@Override
	public List<Attribute> filterClientList(String[] statuses,
			List<Attribute> attributes, boolean isSearch, Long fromId,
			Long toId, @Nullable PolicyInterpretationFilterData policySettings,
			@Nullable FilterConfig filterConfig) {
		return documentProcessor.searchByStatus(statuses, attributes, isSearch, fromId,
				toId, policySettings,filterConfig);
	}

	@Override
	public int countCustomerInvoices(Long customerId, Long tourItemActivityId) throws BusinessException {
		if (!UserRoles.isHotSellerRole()) {
			throw new BusinessException(R.string.invalid_menu);
		}
		// Counts with countByIds only after the same hot-seller role check as the listing methods.
		return documentProcessor.countByIds(customerId, tourItemActivityId);
	}

	@Override
	public List<SalesDocument> listDetails(Long parentId) throws BusinessException {
		return documentProcessor.findDocumentsByCustomer(parentId);
	}

	@Override
	public int countClientList(String[] statuses, List<Attribute> attributes,
			boolean isSearch, Long fromId, Long toId, List<CartItem> cartItems,
			@Nullable PolicyInterpretationFilterData policySettings,
			@Nullable FilterConfig filterConfig)
			throws BusinessException {
		return documentProcessor.countFiltered(statuses, attributes, isSearch, fromId, toId,
				cartItems,policySettings,filterConfig);
	}

	/**
	 * The customer's latest document, as findLatestById gives it.
	 */
	@Override
	public SalesDocument findClientByOwner(Long id, boolean deep) {
		try {
			return documentProcessor.findLatestById(id, deep);
		} catch (BusinessException e) {
			// The interface method declares no checked exception, so BusinessException is rethrown
			// unchanged but unchecked; the throw keyword only satisfies the compiler, since
			// sneakyThrow never returns.
			throw sneakyThrow(e);
		}
	}

	@Override
	public List<SalesDocument> listAllClientRecords() {
		try {
			return documentProcessor.findAllDocuments();
		} catch (BusinessException e) {
			// Same unchecked rethrow as in findClientByOwner.
			throw sneakyThrow(e);
		}
	}

	@Override
	public SalesDocument findClientForUpdate(final Long clientId,
			final boolean isPartFetch, final boolean isJoinFetch) {
		// The flags go straight to findById; findInvoiceSummary passes (true, false) and
		// isClientBlocked passes (false, true).
		return documentProcessor.findById(clientId, isPartFetch, isJoinFetch);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call sites T is inferred as RuntimeException, and the cast is erased at run time,
		// so the original exception object is thrown with its own type and stack trace.
		throw (T) thrown;
	}
}
