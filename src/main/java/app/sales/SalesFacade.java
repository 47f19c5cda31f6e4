/*
 * Implements SummaryRepository for sales documents. Most calls go to a SalesDocumentService2, and
 * some go straight to an OrderRepository or ProductDao; the constructor builds all three from
 * sessions of one TransactionManager. Service results typed as SalesDocument are copied into
 * List<OrderData> by casting each element, so every returned document must be an OrderData or the
 * cast fails. Many list methods and saveDocument first check the user's role and throw a
 * BusinessException carrying a string resource otherwise. Methods that do not declare
 * BusinessException rethrow it unchecked through sneakyThrow. Of the ProductDao searches,
 * searchSummaryItems returns null on a FinderException while the other three rethrow.
 */
package app.sales;

import com.sg.norsalor.R;
import app.data.ProductRepository;
import app.invoice.filter.InvoiceFilter;
import app.ledger.ExtendedRecord;
import app.ledger.InvoiceG;
import app.ledger.ReceiptBase;
import app.ledger.ReceiptG;
import app.model2.Attribute;
import app.model2.BaseEntity;
import app.model2.CartItem;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.SalesDocument;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.DrataNoItem;
import app.model2.DrataNoSettlementRespiteData;
import app.model2.SalesResponse;
import app.model4.PolicyInterpretationFilterData;
import app.order.OrderRepository;
import app.order.dao.OrderDataAccess;
import app.pricing.SortOrder;
import app.pricing.SortType;
import app.product.ProductDao;
import app.service.ReportQueriesKt;
import app.service.SummaryRepository;
import app.ui.helpers.PelriVoSettings;
import app.util.DateTimeUtils;
import app.util.UserRoles;
import app.workflow.Visit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

import products.filter.FilterConfig;

import transaction.TransactionManager;

/**
 * The documents come from OrderRepository, which reads every row as OrderData, so the service's
 * SalesDocument results are OrderData where the summary contract asks for that type.
 */
public class SalesFacade implements SummaryRepository {

    // create a DAO object here for use in methods
    private final OrderDataAccess documentDao;
    /**
     * Built as ProductDao. Only the four product searches use it.
     */
    private final ProductRepository itemDao;
	/**
	 * Shares documentDao and the TransactionManager with the facade. The direct documentDao calls
	 * in this class make no reset or commit calls of their own.
	 */
	private final SalesDocumentService2 documentService;

    protected SalesFacade() {
        // The manager stays a local variable: after construction, only documentService holds a
        // reference to it.
        TransactionManager transactionManager = new TransactionManager();
        documentDao = new OrderRepository(transactionManager.getSession());
        itemDao = new ProductDao(transactionManager.getSession());
		documentService = new SalesDocumentService2(documentDao, transactionManager, new DefaultValueProvider());
    }

    @Override
    public boolean isSaleSynced(Long saleOrderSentId) throws BusinessException {
        // The answer is the value of documentService.isCancelled for the id.
        return documentService.isCancelled(saleOrderSentId);
    }

    @Override
    public void renameSummary(String newFlatListNo, Long flatListId) throws BusinessException {
		try {
			documentDao.updateNumber(newFlatListNo, flatListId);
		} catch (UpdateException e) {
			throw new BusinessException(e);
		}
    }

    @Override
    public void updateClientRecord(Long documentId, BaseEntity supplierDocument3) throws BusinessException {
		// The entity must be a SalesDocument; any other BaseEntity makes the cast throw
		// ClassCastException.
		documentService.replaceDocument(documentId, (SalesDocument) supplierDocument3);
    }

	@Override
	public List<CartItem> searchSaleReturns(String[] orderBy, List<Attribute> user, int userId, String userName, boolean inquiryWin, boolean isBlock, Long popUpWin, Long zoneID, int listId, boolean hideForWaKiller, List<CartItem> unsyncedDetailsList, PolicyInterpretationFilterData policyFilter, FilterConfig filterConfig) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<OrderData> listClientRecordsInPeriod(Date startPeriod, Date endPeriod) throws BusinessException {
		// The role check runs before any query. A non-visitor gets the BusinessException without
		// the service being called.
		if (UserRoles.isVisitorRole()) {

			List<SalesDocument> pyh = documentService.findByDateRange(startPeriod, endPeriod);
			// The loop copies each SalesDocument into a List<OrderData> because a List<SalesDocument> cannot
			// be returned as List<OrderData> directly; order is kept and an empty result gives an
			// empty list.
			List<OrderData> pyhs = new ArrayList<>();
			for (SalesDocument p : pyh)
				pyhs.add((OrderData) p);
			return pyhs;
		} else throw new BusinessException(R.string.service_context_is_not_visitor_resident);
	}

	@Override
	public List<Attribute> filterClientRecords(String documentNo, List<Attribute> payerNamesArray, boolean isDraft, Long criteria, Long listId, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig) {
		return documentService.searchByRange(documentNo, payerNamesArray, isDraft, criteria, listId, policyFilter, filterConfig);
	}

	@Override
	public List<Attribute> filterClientRecordsByRoute(String documentNumber, List<Attribute> payerNamesArray, Long zoneID, boolean drafting, Long payerTypeId,Long listId, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig) {
		return documentService.searchByPeriod(documentNumber, payerNamesArray, zoneID, drafting, payerTypeId, listId, policyFilter, filterConfig);
    }

    @Override
    public boolean isClientActive(Long customerId) throws BusinessException {
        return documentService.isDocumentPaid(customerId);
    }

    @Override
    public boolean checkClientCode(String billNo, boolean inquiryWin) throws BusinessException {
        return documentService.deleteByNumber(billNo, inquiryWin);
    }

    @Override
    public List<CartItem> searchSummaryItems(String[] orderBy, List<Attribute> user, int readMode, String username, boolean checkBox, boolean b, Long popUpWin, Long parentZoneId, SortType sortBy, SortOrder sortType, List<CartItem> forPickingProducts, String discountCode, Long tourId, Long customerId1, Long customerId2, @NonNull PolicyInterpretationFilterData policyFilter, @NonNull FilterConfig filterConfig) {
        try {
            // The twelfth argument is always false. On a FinderException this search returns null
            // instead of throwing, so callers must handle null.
            return itemDao.searchProductsPaged(orderBy, user, readMode, username, checkBox, b, popUpWin, parentZoneId, sortBy, sortType, forPickingProducts, false, discountCode, tourId, customerId1, customerId2,policyFilter,filterConfig);
        } catch (FinderException e) {
            return null;
        }
    }

    @Override
    public void renameClients(List<String> documentNumbers, String oldNumber, String newNumber) throws BusinessException {
		documentService.updateStatusByList(documentNumbers, oldNumber, newNumber);
	}

	@Override
	public List<OrderData> listSummaryRows(Long tempOrderId) throws BusinessException {
		if (UserRoles.isVisitorRole()) {

			// Same shape as listClientRecordsInPeriod: role check, service lookup, then an
			// element-by-element cast into a new OrderData list.
			List<SalesDocument> pyh = documentService.findByOwner(tempOrderId);
			List<OrderData> pyhs = new ArrayList<>();
			for (SalesDocument p : pyh)
				pyhs.add((OrderData) p);
			return pyhs;
		} else throw new BusinessException(R.string.service_context_is_not_visitor_resident);
	}

	@Override
	public List<CartItem> listClientsByIds(List<Attribute> user, List<Long> zoneIDs, boolean hideForWaKiller) throws BusinessException {
		return documentService.findAllMatches(user, zoneIDs, hideForWaKiller);
	}

	@Override
	public List<CartItem> searchClientRecords(String[] orderBy, List<Attribute> user, Long searchCode, int searchMode, String searchValue, boolean searchResult, boolean snapshotCheck, Long userId, Long tourId, PolicyInterpretationFilterData policyFilter, FilterConfig filterConfig) {
		try {
			return documentService.searchPaged(orderBy, user, searchCode, searchMode, searchValue, searchResult, snapshotCheck, userId, tourId, policyFilter, filterConfig);
		} catch (BusinessException ex) {
			// A BusinessException from the search is rethrown unchecked through sneakyThrow.
			throw sneakyThrow(ex);
		}
	}

    @Override
    public int countClientRecords(String[] orderBy, List<Attribute> user, Long popUpStatus, boolean goodsStatus, Long userId, Long dueDate) {
		return documentService.countByStatus(orderBy, user, popUpStatus, goodsStatus, userId, dueDate);
    }

    @Override
    public List<OrderData> listClientRecordsByRoute(Long autoSave, Date startPeriod, Date endPeriod) throws BusinessException {
        if (UserRoles.isVisitorRole()) {

			List<SalesDocument> pyh = documentService.findByCustomerAndDate(autoSave, startPeriod, endPeriod);
            List<OrderData> pyhs = new ArrayList<OrderData>();
            for (SalesDocument p : pyh)
                pyhs.add((OrderData) p);
            return pyhs;
        } else
            throw new BusinessException(R.string.service_context_is_not_visitor_resident);
    }

    @Override
    public List<OrderData> listSummaryDetails(Long goodsItemID) throws BusinessException {
        // No role check runs here, unlike the period, route and owner lists. The same element-wise
        // cast follows.
        List<SalesDocument> orders = documentService.findOpenDocuments(goodsItemID);
        List<OrderData> orderData = new ArrayList<>();
        for (SalesDocument p : orders)
            orderData.add((OrderData) p);
        return orderData;
    }

    @Override
    public Integer countSummaries(Long remoteId) throws BusinessException {
        try {
            // A FinderException from the count is wrapped, so callers see only BusinessException.
            return documentDao.countByOrderId(remoteId);
        }catch (FinderException e){
            throw new BusinessException(e);
        }
    }

    @Override
    public List<NamedEntry> listZonesForFilter(Customer2 subStore) {
		return documentService.getPayerTypes(subStore);
	}

    @Override
    public boolean hasSummaries(List<OrderData> orders) {
        // When the setting is off, the answer is false without looking at the orders. Otherwise it
        // is true as soon as one order has an item passing isFutureDated. Example: with two orders
        // where only the second has such an item, the result is true.
        if (!PelriVoSettings.isExpiredBatchInfoHidden()) {
            return false;
        }

        return CollectionsKt.any(orders, SalesFacade.this::hasFutureItems);
    }

    @Override
    public List<Visit> listSupplierEntries(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException {
        List<Visit> pyhC = new ArrayList<>();
        try {
            // The empty list set before the try is always replaced by the DAO result or dropped by
            // the throw. The caller therefore gets exactly what the DAO returned, null included.
            pyhC = documentDao.findVisitsByDateRange(filter, startDate, endDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return pyhC ;
    }

    @Override
	public List<Visit> listSupplierEntriesByRoute(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException {
		List<Visit> pyhD = new ArrayList<>();
		try {
			// Same handling as listSupplierEntries, but using the route query.
			pyhD = documentDao.findRouteVisitsByDateRange(filter,startDate,endDate);
		} catch (FinderException e) {
            throw new BusinessException(e);
        }
		return pyhD;
	}

    @Override
    @NonNull
    public List<CartItem> findSummaryItems(@NonNull String purchaseOrderNumber, Long remoteId, boolean isDraft, Long pyhId, Long id, PolicyInterpretationFilterData policyFilter) {
        try {
            // The method is marked @NonNull, so a failed lookup surfaces as a BusinessException
            // thrown unchecked rather than as null.
            return itemDao.findProductsByKeyword(purchaseOrderNumber, remoteId, isDraft, pyhId, id, policyFilter);
        } catch (FinderException e) {
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
	public ExtendedRecord findSummaryHeader(Long pyhId) throws BusinessException {
		// Passes true and false in the places that loadOrder names includeChildren and
		// includeParent, before the loop reads the document's DrataNoItems.
		SalesDocument inv = documentService.findById(pyhId, true, false);

        ExtendedRecord pyhC = new InvoiceG();
		documentService.fillSummaryWithTotals(inv, pyhC);

        List<ReceiptBase> pyhDs = new ArrayList<ReceiptBase>();
        // Builds one ReceiptG per DrataNoItem, keeping item order; an invoice with no items gives
        // an empty item list.
        for (DrataNoItem pd : inv.getDrataNoItems()) {
            ReceiptBase pyhD = new ReceiptG();
			// The cast cannot fail, because pyhD was created as a ReceiptG just above.
			documentService.fillPaymentSummary(pd, (ReceiptG) pyhD);
            pyhDs.add(pyhD);
        }
        pyhC.setItems(pyhDs);

		// Lines are set only in this method. findSummaryTotal builds the same header and items
		// with fillSummary and leaves the lines unset.
		pyhC.setLines(documentService.buildDiscountSummaries(inv));

        return pyhC;
    }

	@Override
	public List<Attribute> pageClientRecords(String[] user, List<Attribute> flatListNo, Long userId, boolean isBlock, Long cursorCount, Long dueDate, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig) {
		return documentService.searchByPayer(user, flatListNo, userId, isBlock, cursorCount, dueDate, policyFilter, filterConfig);
	}

    @Override
	@Deprecated
	public int countFilteredClients(String[] version, List<Attribute> flatListNo, boolean filter, Long zoneID, Long id, List<CartItem> aList, String paymentcriteria, Long id1, Long id2, Long id3) throws BusinessException {
		return documentService.countLegacy(version, flatListNo, filter, zoneID, id, aList, paymentcriteria, id1, id2, id3);
	}

	@Override
	public List<OrderData> listAllSummaries() throws BusinessException {
		List<SalesDocument> pyh = documentService.findAllDocuments();
        List<OrderData> pyhs = new ArrayList<OrderData>();
        for (SalesDocument p : pyh)
            pyhs.add((OrderData) p);
        return pyhs;
    }

    @Override
    public Long getClientSummaryId(SalesDocument pyhd, boolean forceASymErrorRenew) throws BusinessException {
        // Saves through saveAsDefinitive, with forceASymErrorRenew passed on as the simulate flag.
        return saveDocument(pyhd, forceASymErrorRenew, true);
    }

    private Long saveDocument(SalesDocument document, boolean simulate, boolean definitive) throws BusinessException {
		// This uses UserRoles.isVisitor, while the list methods check isVisitorRole. Any user
		// failing it gets the BusinessException before the service is called.
		if (!UserRoles.isVisitor()) {
			throw new BusinessException(R.string.service_context_is_not_visitor_resident);
		}
		// definitive picks saveAsDefinitive, otherwise saveDocument; simulate is passed to either.
		// getClientSummaryId passes true and getClientKey passes false.
		if (definitive) {
			return documentService.saveAsDefinitive(document, simulate);
		}
		return documentService.saveDocument(document, simulate);
    }

    @Override
    public void setClientNames(String newFlatListNo, String activity, String uNo) {
		documentService.updateDocumentFields(newFlatListNo, activity, uNo);
	}


    @Override
    public boolean isClientBlocked(Long documentId, boolean seedFlag) throws BusinessException {
        // Returns the boolean that documentService.deleteById gives for the id and seedFlag.
        return documentService.deleteById(documentId, seedFlag);
    }

    @Override
    public List<SalesDocument> listSummaryLines(Long departmentId) throws BusinessException {
		return documentService.findDocumentsByCustomer(departmentId);
	}

	@Override
	public List<OrderData> listSummaryNotes(Long tempOrderId) throws BusinessException {
		List<SalesDocument> pyh = documentService.findRelatedDocuments(tempOrderId);
        List<OrderData> pyhs = new ArrayList<OrderData>();
        for (SalesDocument p : pyh)
            pyhs.add((OrderData) p);
        return pyhs;
    }

    private boolean anyFutureDate(List<OrderItemData> items) {
        // Uses CollectionsKt.any, so an empty item list gives false.
        return CollectionsKt.any(items, SalesFacade::isFutureDated);
    }

    private static Boolean isFutureDated(OrderItemData item) {
        Date date = item.getDate();
        // A null date gives false before compareDates runs. Otherwise the result is true only when
        // compareDates(now, date) is positive.
        return date != null && DateTimeUtils.compareDates(DateTimeUtils.now(), date) > 0;
    }

    private Boolean hasFutureItems(OrderData it){
        // Used by hasSummaries. hasDatedItems runs the same check for hasSummary.
        return anyFutureDate(it.getItems());
    }

    private Boolean hasDatedItems(OrderData it){
        return anyFutureDate(it.getItems());
    }

	@Override
    public Long getClientKey(BaseEntity supplierDocument3, boolean simulate) throws BusinessException {
		// The entity must be a SalesDocument. The save is not definitive, and simulate is passed
		// on.
		return saveDocument((SalesDocument) supplierDocument3, simulate, false);
    }


	@Override
	public void deleteClient(Long documentId) throws BusinessException {
		try {
			// Deletes directly through the DAO without reset or commit. Only a RemoveException is
			// wrapped.
			documentDao.deleteById(documentId);
		} catch (RemoveException e) {
			throw new BusinessException(e);
		}
	}

    @Override
	public void cancelOrder(Long orderNumber) throws BusinessException {
		documentService.cancelDocument(orderNumber);
    }

	@Override
	public DrataNoItem findClientNote(Long id, boolean forUpdate) {
		return documentService.findPaymentById(id, forUpdate);
	}

	@Override
    public List listSupplierItems(InvoiceFilter filter, Date startDate, Date endDate) {
		// Hands this facade to the Kotlin report query, which returns a raw List.
		return ReportQueriesKt.listRouteReports(this, filter, startDate, endDate);
	}

	@Override
    public OrderData findSummaryByKey(Long orderNumbers, boolean isChange) throws BusinessException {
		// The service result is cast to OrderData, so anything else throws ClassCastException.
		return (OrderData) documentService.findForUpdate(orderNumbers, isChange);
	}

	@Override
	public void updateClientNames(Long id, String paymentTypeNumber, String documentNo) {
		documentService.updateDocumentTexts(id, paymentTypeNumber, documentNo);
	}

    @Override
    public void deleteOrder(Long orderNumber) throws BusinessException {
		// Forwards the number to documentService.postDocument.
		documentService.postDocument(orderNumber);
        }

	@Override
	public List<CartItem> searchSummary(String[] symErrorString, List<Attribute> warehouseStatus, Long orderNo, int orderID, String orderNumbers, boolean isChange, boolean expectEmail, Long flStatus, Long startPeriod, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig) {
		try {
			return documentService.searchWithTotals(symErrorString, warehouseStatus, orderNo, orderID, orderNumbers, isChange, expectEmail, flStatus, startPeriod, policyFilter, filterConfig);
		} catch (BusinessException ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
    public OrderData loadSummary(Long orderId, boolean isDraft) throws BusinessException {
		return (OrderData) documentService.findLatestById(orderId, isDraft);
	}

	@Override
	public SalesDocument loadOrder(Long id, boolean includeChildren, boolean includeParent) {
		return documentService.findById(id, includeChildren, includeParent);
	}

	@Override
	public OrderData findClientByOwner(Long orderId, boolean isDraft) {
		try {
			// Same lookup as loadSummary, for callers whose contract does not declare
			// BusinessException; the exception is rethrown unchecked.
			return loadSummary(orderId, isDraft);
		} catch (BusinessException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public List<OrderData> listAllClientRecords() {
		try {
			// Wraps listAllSummaries so that its BusinessException leaves unchecked through
			// sneakyThrow.
			return listAllSummaries();
		} catch (BusinessException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void saveClientRecord(BaseEntity supplierDocument3) throws BusinessException {
		// Resets the sent state of the given document; the argument must be a SalesDocument or the cast
		// fails.
		documentService.resetSentDocument((SalesDocument) supplierDocument3);
	}


    @Override
    public Date getClientDate(Long documentId) throws BusinessException {
		return documentService.getDocumentDate(documentId);
	}

    @Override
	public List listSupplierNotes(InvoiceFilter filter, Date startDate, Date endDate) {
		return ReportQueriesKt.listRouteReportsByZone(this, filter, startDate, endDate);
	}

	@Override
	public String getClientCode(Long documentId) {
		return documentService.getDocumentCodeById(documentId);
	}

	@Override
	public CartItem findClientInList(List<Attribute> user, Long zId, boolean isOfAType) throws BusinessException {
		return documentService.findFirstMatch(user, zId, isOfAType);
	}

	@Override
	public void setClientActive(BaseEntity supplierDocument3, Boolean saveAsSupplier) {
		// The entity must be a SalesDocument. saveAsSupplier is passed to resetSendingType as
		// given, null included.
		documentService.resetSendingType((SalesDocument) supplierDocument3, saveAsSupplier);
	}

    @Override
    public List<NumberedItemData> listCatalogs() throws BusinessException {
		return documentService.findAllPaymentTypes();
	}

	@Override
	public boolean isClientInZone(Long righra, Long saleOrderId) {
		return documentDao.isOwnedBy(righra, saleOrderId);
	}

    @Override
    public boolean isSummaryOpen() {
        return documentDao.hasPendingChanges();
    }

    @Override
	public SalesDocument findClientByCode(String billNo, boolean inquiryWin) throws BusinessException {
		// The second argument to findByNumber is always false here.
		return documentService.findByNumber(billNo, false, inquiryWin);
	}

	@Override
	@NonNull
	public DrataNoSettlementRespiteData findSummaryDetail(@NonNull Long id) {
		try {
			// A FinderException is rethrown unchecked, which keeps the @NonNull return from ever
			// being null on failure.
			return documentDao.findOrderById(id);
		} catch (FinderException e) {
			throw sneakyThrow(new BusinessException(e));
		}
    }

	@Override
	public void setClientCode(String documentNo, Long documentId) {
		documentService.updateDocumentNumber(documentNo, documentId);
	}

	@Override
	public void mergeClientRecords(List<SalesResponse> salesResponses, List<SalesDocument> supplierDocument3s) throws BusinessException {
		documentService.updateSentDocuments(salesResponses, supplierDocument3s);
    }

    @Override
    @NonNull
    public List<CartItem> listSummaryByName(@NonNull String name, boolean isDraft, Long valueOf, Long idLong, Long salesAreaOrderId, Long factorListStatus, Long pyh, PolicyInterpretationFilterData policyFilter) {
        try {
            return itemDao.findProductsByCriteria(name, isDraft, valueOf, idLong,salesAreaOrderId, factorListStatus, pyh, policyFilter);
        } catch (FinderException e) {
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
	public Customer3 loadClientInfo(Long documentId) throws BusinessException {
		return documentService.findReferenceById(documentId);
    }

    @Override
	public ExtendedRecord findSummaryTotal(Long orderNo) throws BusinessException {
		// Loaded with the same flags as findSummaryHeader. Here fillSummary is used instead of
		// fillSummaryWithTotals.
		SalesDocument calOrderNo = documentService.findById(orderNo, true, false);

        ExtendedRecord calCs = new InvoiceG();
		documentService.fillSummary(calOrderNo, calCs);

        List<ReceiptBase> calDs = new ArrayList<ReceiptBase>();
        for (DrataNoItem cd : calOrderNo.getDrataNoItems()) {
            ReceiptBase calD = new ReceiptG();
			documentService.fillPaymentSummary(cd, (ReceiptG) calD);
            calDs.add(calD);
        }

        calCs.setItems(calDs);
        return calCs;
    }

    @Override
	public boolean hasSummary(@NonNull Long customerId) {
        // When the setting is off, the answer is false before any lookup.
        if (!PelriVoSettings.isExpiredBatchInfoHidden()) {
            return false;
        }

		try {
            // Checks the documents from listSummaryNotes. A BusinessException from that lookup
            // gives false, so a failed lookup reads the same as "no dated items".
            return CollectionsKt.any(listSummaryNotes(customerId), SalesFacade.this::hasDatedItems);
        } catch (BusinessException ex) {
            return false;
        }
    }

	@Override
	public List<Attribute> filterClientList(String[] symErrorString, List<Attribute> warehouseStatus, boolean isOfAType, Long customerId1, Long customerId2, @Nullable PolicyInterpretationFilterData policyFilter, @Nullable FilterConfig filterConfig) {
		return documentService.searchByStatus(symErrorString, warehouseStatus, isOfAType, customerId1, customerId2, policyFilter, filterConfig);
	}

	@Override
	@NonNull
	public List<CartItem> listSummaryEntries(@NonNull String phrase, @NonNull Long version, boolean newClient, Long customerId, Long valueOf, PolicyInterpretationFilterData policyFilter) {
		try {
			return itemDao.findProductsByName(phrase, version, newClient, customerId, valueOf, policyFilter);
		} catch (FinderException e) {
			throw sneakyThrow(new BusinessException(e));
		}
    }

	@Override
    public boolean isSummaryBetween(Long id, Date startDate, Date endDate) throws BusinessException {

        // Returns true on the first invoice whose id equals id; the pyhs list is filled but
        // never used for the result. A null id makes equals false for every record.
        List<SalesDocument> pyh = documentService.findByDateRange(startDate, endDate);
        List<OrderData> pyhs = new ArrayList<OrderData>();
        for (SalesDocument p : pyh) {
            if (p.getId().equals(id)) {
                return true;
            }
            pyhs.add((OrderData) p);
        }
        return false;

    }

	@Override
	public void closeSummary(@NonNull Long orderId, @Nullable Integer status) throws BusinessException {
		try {
			// status may be null and is passed to the DAO unchanged.
			documentDao.updateStatus(orderId, status);
		} catch (UpdateException e) {
			throw new BusinessException(e);
		}
    }

	@Override
	public int countClientList(String[] symErrorString, List<Attribute> warehouseStatus, boolean isOfAType, Long customerId1, Long customerId2, List<CartItem> aList, PolicyInterpretationFilterData policyFilter, FilterConfig filterConfig) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SalesDocument findClientForUpdate(Long priceListNo, boolean isDraft, boolean b) {
        // isDraft and b fill the second and third places of findById, which loadOrder names
        // includeChildren and includeParent.
        return documentService.findById(priceListNo, isDraft, b);
	}

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same erased cast as InventoryFacade uses: the original exception is thrown as is, and
        // the method never returns a value.
        throw (T) thrown;
    }
}
