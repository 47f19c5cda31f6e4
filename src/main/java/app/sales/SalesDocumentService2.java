/*
 * Turns sales document, receipt, payment and product lookups into one service API, wrapping the
 * checked DAO exceptions in BusinessException. Every write follows the same cycle: reset the
 * transaction manager, run the DAO calls, commit, call commitQuietly before rethrowing on failure,
 * and call init in finally. Some methods, such as insertDocument and replaceDocument, call
 * saveAsNew, so its own cycle runs inside theirs. The product search and count methods hand their
 * arguments to the product repository and never touch the transaction. Static helpers keep a set
 * of temporary document ids in private SharedPreferences, and the summary helpers total the policy
 * results of document items by charge type.
 */
package app.sales;

import app.model2.Assignment2;
import app.model2.AbstractDocument;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.Customer2;
import app.model2.Customer3;
import app.model2.Document2;
import app.model2.Document3;
import app.model2.OrderCondition;
import app.model2.ListContainer;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.NumberedItemData;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.Tag;
import app.model2.Ticket;

import app.model4.PolicyInterpretationFilterData;

import app.ledger.ExtendedRecord;
import app.ledger.LineEntry;
import app.ledger.ReceiptBase;

import R.ChargeType;

import app.pricing.SortOrder;
import app.pricing.SortType;

import app.data.ProductRepository;
import app.data.sales.SalesDocumentDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.product.ProductDao;
import app.invoice.dao.InvoiceItemDao;
import app.receipt2.ReceiptDaoImpl;
import app.dao.payment.PaymentDaoImpl;
import app.tour3.TourActivityDao;

import app.service.Named;

import products.filter.FilterConfig;

import transaction.TransactionManager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Keeps no state beyond the DAOs and user session set in the constructor, so one instance's
 * methods all share the transaction manager and its session.
 */
public class SalesDocumentService2 {

    /**
     * Drives the reset, commit, commitQuietly and init calls that each write method wraps around
     * its DAO work; its session also backs the DAOs built in the constructor.
     */
    private final TransactionManager transactionManager;
    private final SalesDocumentDao salesDocumentDao;
    /**
     * Only its name is read, as the code for the ACTIVITY_TYPE entry that setActivityType and
     * isActivityLinked look up.
     */
    private final Named userSession;
    /**
     * Looks up named entries by category and code (sending types, receipt status types, activity
     * types, payer types), tags, and the current document metadata and logo.
     */
    private final DataDao domainValueDao;
    /**
     * Finds tour visits for setActivityType, deletes visit items in deleteReceipt and updates tour
     * status in isActivityLinked.
     */
    private final TourActivityDao activityDao;
    /**
     * Backs every product search and count method; those calls pass through without any
     * transaction calls.
     */
    private final ProductRepository searchDao;
    /**
     * Finds receipts by invoice id and invoice kind and saves their rows; used by replaceDocument,
     * resetSentDocument and updateReceiptStatus.
     */
    private final InvoiceItemDao invoiceDao;
    /**
     * Reads and saves the payment that replaceDocument moves from an old return invoice to its
     * replacement.
     */
    private final PaymentDaoImpl paymentDao;

    /**
     * The sales document DAO and transaction manager are injected, while the other five DAOs are
     * built here on txManager.getSession(), so they use the session the manager holds at
     * construction time.
     */
    public SalesDocumentService2(SalesDocumentDao drataNoDao,
                                 TransactionManager txManager,
                                 Named user) {
        this.transactionManager = txManager;
        this.salesDocumentDao = drataNoDao;
        this.userSession = user;
        this.domainValueDao = new SalesDatabaseDao(txManager.getSession());
        this.activityDao = new TourActivityDao(txManager.getSession());
        this.searchDao = new ProductDao(txManager.getSession());
        this.invoiceDao = new ReceiptDaoImpl(txManager.getSession());
        this.paymentDao = new PaymentDaoImpl(txManager.getSession());
    }

    /**
     * Adds up the codes of the record's steps, each parsed as a double; e.g. steps with codes
     * "10.5" and "4" give 14.5, and no steps give 0.0. A non-numeric code throws
     * NumberFormatException and a null code throws NullPointerException. updateReceiptStatus
     * compares this sum with the document total.
     */
    private Double sumAmounts(ProcessRecord processRecord) {

        Double amount = new Double(0);

        for (Ticket receipt : processRecord.getSteps()) {
            amount += Double.parseDouble(receipt.getCode());
        }

        return amount;
    }

    /**
     * Reads the documents between the two dates, passing false as the DAO's first flag, and calls
     * init only after the read succeeds; on a FinderException init is skipped and the error is
     * wrapped.
     */
    public List<SalesDocument> findByDateRange(Date date1, Date date2) throws BusinessException {
        try {
            final List<SalesDocument> salesDocument = salesDocumentDao.findByDateRange(false, date1, date2);
            transactionManager.init();
            return salesDocument;
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * The status code of the tour of the activity's tour item (the phase that checkInvoiceAllowed
     * reads). The path is followed without null checks past the activity itself.
     */
    public static String getTypeCode(Assignment2 tourItemActivity) {

        if (tourItemActivity != null) {

            return tourItemActivity.getGrade().getTour().getStatus().getSortKey();
        }
        return null;
    }

    /**
     * Marks a document id as temporary by adding its string form to a string set in a private
     * preferences file; isTemporaryDocId and removeTemporaryDocId use the same file name and key.
     */
    public static void addTemporaryDocId(Context context, Long Id) {
        SharedPreferences prefs = context.getSharedPreferences("SALES_DOC_ACTIVITY_SHARED_PREFS_TAG", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // adding. Adding an id that is already stored leaves the set as it was.
        Set<String> savedSet = new HashSet<>(prefs.getStringSet("TEMPORARY_DOCS_ID", new HashSet<>()));
        // A null Id throws NullPointerException here, before anything is written.
        savedSet.add(Id.toString());
        edit.putStringSet("TEMPORARY_DOCS_ID", savedSet);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a later isTemporaryDocId call in the same process already sees the id.
        edit.apply();
    }

    /**
     * Returns findByCustomer's list for the id, wrapping FinderException; no transaction calls are
     * made.
     */
    public List<SalesDocument> findByOwner(Long appId) throws BusinessException {

        try {

            return salesDocumentDao.findByCustomer(appId);

        } catch (FinderException e) {

            throw new BusinessException(e);
        }
    }

    /**
     * Returns the documents that findByTourAndCustomer matches on both ids, wrapping
     * FinderException.
     */
    public List<SalesDocument> findByTwoIds(Long tourId, Long customerId) throws BusinessException {

        try {

            return salesDocumentDao.findByTourAndCustomer(tourId, customerId);

        } catch (FinderException e) {

            throw new BusinessException(e);
        }
    }

    /**
     * Looks up the ACTIVITY_TYPE entry whose code is the session user's name, then sets the
     * document's tour visit to the visit that activityDao finds for the document's customer
     * record, state lookup and that type. saveSendingDocument, saveAsNew and resetSendingType call
     * it inside their own open transaction, so it makes no transaction calls itself.
     */
    private void setActivityType(SalesDocument document) throws UpdateException {

        final NamedEntry activityType = domainValueDao.findNamedEntryByCodes("ACTIVITY_TYPE", userSession.getName());

        document.setTourVisit(activityDao.findVisitByForm(document.getCustomerRecord(), document.getStateLookup(), activityType));
    }


    /**
     * Returns countItems for the two ids, wrapping FinderException in BusinessException.
     */
    public int countByIds(Long tourItemId, Long activityTypeId) throws BusinessException {
        try {

            return salesDocumentDao.countItems(tourItemId, activityTypeId);

        } catch (FinderException ex) {

            throw new BusinessException(ex);
        }
    }

    /**
     * Returns countProductsByCustomer for the same arguments, unchanged; this method has no
     * exception wrapping and no transaction calls.
     */
    public int countDocuments(String[] orgIds, List<Attribute> levelCombination,
                       boolean priceListEnabled, Long productType, Long productTypeNot, List<CartItem> cartItems,
                       @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                       @Nullable FilterConfig filterConfig) {
        int count = searchDao.countProductsByCustomer(orgIds, levelCombination,
                priceListEnabled, productType, productTypeNot, cartItems, policyInterpretationFilterData, filterConfig);
        return count;
    }

    /**
     * Passes its arguments in order to findProductsByStore; both filter arguments may be null.
     */
    public List<Attribute> searchByText(String text, List<Attribute> levelCombination, Long productType,
                                        boolean priceListEnabled, Long productGroup, Long pricingDate,
                                        @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                                        @Nullable FilterConfig filterConfig) {

        return searchDao.findProductsByStore(text, levelCombination, productType, priceListEnabled, productGroup,
                pricingDate, policyInterpretationFilterData, filterConfig);

    }

    /**
     * Passes its arguments in order to findProductsByPlant with no wrapping.
     */
    public List<Attribute> searchByFilter(String s, List<Attribute> levelCombination, boolean priceListEnabled,
                                          Long productType, Long view, @Nullable PolicyInterpretationFilterData policyInterpretationFilterData, @Nullable FilterConfig filterConfig) {

        return searchDao.findProductsByPlant(s, levelCombination, priceListEnabled, productType, view, policyInterpretationFilterData, filterConfig);

    }

    /**
     * The FinderException is wrapped in BusinessException, and SneakyThrows lets that checked
     * exception out without a throws clause, so callers can receive it without being made to catch
     * it.
     */
    @SneakyThrows
    public List<Attribute> searchByCodeList(String[] variationPlans, List<Attribute> levelCombination,
                                            Long productType, boolean clearCache, Long group, Long salesOrg,
                                            @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                                            @Nullable FilterConfig filterConfig) {

        try {
            return searchDao.findProductsByCustomer(variationPlans, levelCombination, productType, clearCache, group,
                    salesOrg, policyInterpretationFilterData, filterConfig);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Passes its arguments to findProductsForStore; clearCache comes before productType here, in
     * the DAO's order.
     */
    public List<Attribute> searchByCodeFlag(String[] variationPlans, List<Attribute> levelCombination,
                                            boolean clearCache, Long productType, Long group,
                                            @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                                            @Nullable FilterConfig filterConfig) {

        return searchDao.findProductsForStore(variationPlans, levelCombination, clearCache, productType, group, policyInterpretationFilterData, filterConfig);
    }

    /**
     * True only if addTemporaryDocId stored the id's string form and removeTemporaryDocId has not
     * removed it since; a missing file or key gives false because the default is an empty set.
     */
    public static Boolean isTemporaryDocId(Context context, Long Id) {
        SharedPreferences prefs = context.getSharedPreferences("SALES_DOC_ACTIVITY_SHARED_PREFS_TAG", Context.MODE_PRIVATE);
        Set<String> savedSet = new HashSet<>(prefs.getStringSet("TEMPORARY_DOCS_ID", new HashSet<>()));
        return savedSet.contains(Id.toString());
    }

    /**
     * Removing an id that isn't stored writes the same set back unchanged; a null Id throws
     * NullPointerException before the write.
     */
    public static void removeTemporaryDocId(Context context, Long Id) {
        SharedPreferences prefs = context.getSharedPreferences("SALES_DOC_ACTIVITY_SHARED_PREFS_TAG", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Set<String> savedSet = new HashSet<>(prefs.getStringSet("TEMPORARY_DOCS_ID", new HashSet<>()));
        savedSet.remove(Id.toString());
        edit.putStringSet("TEMPORARY_DOCS_ID", savedSet);
        edit.apply();
    }

    /**
     * searchDetailed under the name SalesFacade calls, declaring the BusinessException that
     * searchDetailed throws unchecked.
     */
    public List<CartItem> searchPaged(String[] companyCodes, List<Attribute> levelCombination,
                                      Long salesArea, int searchPlugin, String detailSearchPlugIn,
                                      boolean forcePriceList, boolean forceLevelCombination, Long dropShipPlant, Long productType,
                                      PolicyInterpretationFilterData policyInterpretationFilterData, FilterConfig filterConfig)
            throws BusinessException {
        return searchDetailed(companyCodes, levelCombination, salesArea, searchPlugin, detailSearchPlugIn,
                forcePriceList, forceLevelCombination, dropShipPlant, productType, policyInterpretationFilterData,
                filterConfig);
    }

    /**
     * Wraps findProductsByPriceList; the resulting BusinessException leaves through SneakyThrows
     * unchecked, which is why searchPaged declares it.
     */
    @SneakyThrows
    public List<CartItem> searchDetailed(String[] companyCodes, List<Attribute> levelCombination,
                                         Long salesArea, int searchPlugin, String detailSearchPlugIn,
                                         boolean forcePriceList, boolean forceLevelCombination, Long dropShipPlant, Long productType,
                                         PolicyInterpretationFilterData policyInterpretationFilterData, FilterConfig filterConfig) {
        try {
            return searchDao.findProductsByPriceList(companyCodes, levelCombination,
                    salesArea, searchPlugin, detailSearchPlugIn, forcePriceList, forceLevelCombination, dropShipPlant,
                    productType, policyInterpretationFilterData, filterConfig);

        } catch (FinderException e) {

            throw new BusinessException(e);
        }
    }

    /**
     * Totals the amounts of visible policy results, across all items, whose status description
     * equals the charge type's code ignoring case. E.g. visible DISCOUNT results of 2.0 and 3.5
     * plus a hidden one of 1.0 give 5.5; a document with no items gives 0.0. fillSummaryWithTotals
     * calls it for DISCOUNT and TAX.
     */
    private Double sumByType(SalesDocument document, ChargeType ItemType) {

        Double price;

        double sum = 0;

        for (DrataNoItem PaymentItem : document.getDrataNoItems()) {

            for (AbstractDocument summaryItem : PaymentItem.getPolicyResults()) {

                if (summaryItem.getStatus().getDescription().equalsIgnoreCase(ItemType.getTypeCode()) && summaryItem.getVisible()) {

                    price = summaryItem.getAmount();

                    sum += price;
                }
            }
        }
        return sum;
    }

    /**
     * Inserts a return invoice that has no old document to replace: saveAsNew inserts it, the row
     * found by GUID gets the server key, the returned id is set, and the row is rewritten.
     * saveAsNew makes its own reset, commit and init calls, so they fall between this method's
     * reset and its commit.
     */
    private void insertDocument(SalesDocument newDocument) throws BusinessException {
        try {

            transactionManager.reset();

            // The flag is true when the document has an activity, so saveAsNew fills the tour
            // visit through setActivityType.
            Long newId = saveAsNew(newDocument, newDocument.getActivity() != null);

            salesDocumentDao.updateStatusById(newDocument.getGuid(), newDocument.getSrvPk());

            // The id is set only after the insert, so the updateDocument call below writes the
            // document with the id that saveAsNew returned.
            newDocument.setId(newId);

            salesDocumentDao.updateDocument(newDocument);

            transactionManager.commit();

        } catch (UpdateException ex) {

            // Only UpdateException is handled here; a BusinessException from saveAsNew passes
            // through without commitQuietly, though the finally block still calls init.
            transactionManager.commitQuietly();

            throw new BusinessException(ex);

        } finally {

            transactionManager.init();
        }
    }

    /**
     * Wraps findProductsByPriceType, passing the arguments in order; the wrapped BusinessException
     * escapes through SneakyThrows.
     */
    @SneakyThrows
    public List<Attribute> searchByPeriod(String customerData, List<Attribute> levelCombination,
                                          Long customer, boolean clearCache, Long productType, Long period,
                                          @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                                          @Nullable FilterConfig filterConfig) {
        try {
            return searchDao.findProductsByPriceType(customerData, levelCombination,
                    customer, clearCache, productType, period, policyInterpretationFilterData, filterConfig);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Wraps findProductsByGroup, with totalAmount in the last Long slot before the filter data.
     */
    @SneakyThrows
    public List<Attribute> searchByRange(String seg, List<Attribute> levelCombination, boolean clearCache,
                                       Long productType, Long totalAmount,
                                       @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                                       @Nullable FilterConfig filterConfig) {
        try {
            return searchDao.findProductsByGroup(seg, levelCombination, clearCache, productType, totalAmount, policyInterpretationFilterData, filterConfig);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Calls the same findProductsByCustomer as searchByCodeList, so the two differ only in
     * parameter names; limit fills the slot that searchByCodeList calls salesOrg.
     */
    @SneakyThrows
    public List<Attribute> searchByPayer(String[] ownerIds, List<Attribute> levelCombination, Long productTypeId,
             boolean clearCache, Long groupId, Long limit,
             @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
             @Nullable FilterConfig filterConfig) {
        try {
            return searchDao.findProductsByCustomer(ownerIds, levelCombination, productTypeId, clearCache, groupId, limit, policyInterpretationFilterData, filterConfig);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Wraps findProductsByStoreFilter, passing the arguments in order.
     */
    @SneakyThrows
    public List<Attribute> searchByStatus(String[] searchPlugIns, List<Attribute> levelCombination, boolean priceListEnabled,
                                          Long productType, Long limit,
                                          @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                                          @Nullable FilterConfig filterConfig) {
        try {
            return searchDao.findProductsByStoreFilter(searchPlugIns, levelCombination, priceListEnabled, productType, limit, policyInterpretationFilterData, filterConfig);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * There is no try block here, so any checked exception from countProductsByGroup escapes
     * through SneakyThrows as it is, not wrapped in BusinessException.
     */
    @SneakyThrows
    public int countByStatus(String[] variationPlans, List<Attribute> levelCombination, Long productType,
                               boolean clearCache, Long group, Long salesOrg) {
        return searchDao.countProductsByGroup(variationPlans, levelCombination, productType, clearCache, group, salesOrg);
    }

    /**
     * Loads the document with includeParent true and returns its tour status key; the result is
     * null when the document has no tour item activity.
     */
    public String getDocumentCodeById(Long documentId) {

        SalesDocument document = findById(documentId, false, true);

        // the document's tour item activity, as the document DAOs read it (FK_TIAC)
        return SalesDocumentService2.getTypeCode(document.getTourItemActivity());
    }

    /**
     * Finds a document by GUID; deleteByNumber calls it with filterCancelled true.
     */
    public SalesDocument findByNumber(String guid, boolean rootOnly, boolean filterCancelled) throws BusinessException {
        try {
            return salesDocumentDao.findByGuid(guid, rootOnly, filterCancelled);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Saves with setSendingTypeTo4 false, so saveSendingDocument uses insert rather than
     * insertNew; the sending type code is "1" in both cases.
     */
    public Long saveDocument(SalesDocument document, boolean openPaymentsTransferMode) throws BusinessException {
        return saveSendingDocument(document, openPaymentsTransferMode, false);
    }

    /**
     * Loads a document by id; a FinderException is wrapped in BusinessException and thrown
     * unchecked through SneakyThrows.
     */
    @SneakyThrows
    public SalesDocument findById(Long id, boolean includeChildren, boolean includeParent) {
        try {
            return salesDocumentDao.findById(id, includeChildren, includeParent);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Sets the sending type to the SENDING_SALES_DOC_TYPE entry with code "1" before the insert,
     * whatever setSendingTypeTo4 is; that flag only picks insertNew over insert. In
     * openPaymentsTransferMode setActivityType fills the tour visit first, so it is saved with the
     * row. Returns the DAO's new id. On CreateException or UpdateException commitQuietly runs
     * before the wrap, and init runs in every case.
     */
    public Long saveSendingDocument(SalesDocument document, boolean openPaymentsTransferMode,
                                    boolean setSendingTypeTo4) throws BusinessException {
        try {
            transactionManager.reset();

            //Initiate Sending Sales document Type
            document.setSendingType(domainValueDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "1"));

            if (openPaymentsTransferMode) {

                setActivityType(document);
            }

            Long id;

            // saveAsDefinitive passes true here and saveDocument passes false.
            if (setSendingTypeTo4) {

                id = salesDocumentDao.insertNew(document);

            } else
                id = salesDocumentDao.insert(document);

            transactionManager.commit();

            return id;

        } catch (CreateException | UpdateException ex) {

            transactionManager.commitQuietly();

            throw new BusinessException(ex);

        } finally {

            transactionManager.init();
        }
    }

    /**
     * Refuses documents by tour status: sort key "1" to "4" throws with the canceled, sent,
     * important or confirmed message, and a null key throws the empty-type message. Any other key,
     * or a null activity, returns normally. E.g. key "2" throws
     * business_exception_document_is_sent, and key "5" passes.
     */
    public static void checkDocumentState(Assignment2 activity) throws BusinessException {

        // Zero means no error; only the matching cases and the null-key branch change it.
        int messageId = 0;

        if (activity != null) {

            String code = getTypeCode(activity);

            if (code != null) {

                // The match is exact and case-sensitive, and any key other than "1" to "4" leaves
                // messageId at 0.
                switch (code) {

                    case "1":

                        messageId = R.string.business_exception_document_is_canceled;

                        break;

                    case "2":

                        messageId = R.string.business_exception_document_is_sent;

                        break;

                    case "3":

                        messageId = R.string.business_exception_document_is_important;

                        break;

                    case "4":

                        messageId = R.string.business_exception_document_is_confirmed;

                        break;
                }
            } else {

                // Reached only when the status sort key itself is null, because activity is
                // non-null here and getTypeCode does no null checks along the path.
                messageId = R.string.business_exception_document_type_is_empty;
            }

            if (messageId != 0) {

                throw new BusinessException(messageId);
            }
        }
    }

    /**
     * Returns what hasItems reports for the id, wrapping FinderException.
     */
    public boolean isDocumentPaid(Long id) throws BusinessException {
        try {
            return salesDocumentDao.hasItems(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Saves with setSendingTypeTo4 true, so the row goes in through insertNew; the sending type is
     * still set to code "1".
     */
    public Long saveAsDefinitive(SalesDocument document, boolean openPaymentsTransferMode) throws BusinessException {
        return saveSendingDocument(document, openPaymentsTransferMode, true);
    }

    /**
     * Returns isLocked for the id, wrapping FinderException.
     */
    public boolean isCancelled(Long id) throws BusinessException {

        try {

            return salesDocumentDao.isLocked(id);
        } catch (FinderException e) {

            throw new BusinessException(e);
        }
    }

    /**
     * Works like saveSendingDocument but sets sending type code "2" and always uses insert.
     * insertDocument and replaceDocument call it between their own reset and commit, so its reset,
     * commit and init calls run inside their cycle.
     */
    public Long saveAsNew(SalesDocument document, boolean openPaymentsTransferMode) throws BusinessException {

        Long salesDocumentId;

        try {
            transactionManager.reset();

            document.setSendingType(domainValueDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2"));

            if (openPaymentsTransferMode) {
                setActivityType(document);
            }

            salesDocumentId = salesDocumentDao.insert(document);

            transactionManager.commit();

            return salesDocumentId;

        } catch (CreateException | UpdateException ex) {

            transactionManager.commitQuietly();

            throw new BusinessException(ex);

        } finally {
            transactionManager.init();
        }
    }

    /**
     * Loads a document item by id, with deep passed through; the wrapped FinderException escapes
     * through SneakyThrows.
     */
    @SneakyThrows
    public DrataNoItem findPaymentById(Long id, boolean deep) {
        try {
            return salesDocumentDao.findItem(id, deep);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Returns findHeader for the id, wrapping FinderException.
     */
    public Customer3 findReferenceById(Long id) throws BusinessException {
        try {
            return salesDocumentDao.findHeader(id);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * In its own transaction, runs updateStatusById with the GUID and the given id; insertDocument
     * and replaceDocument make the same call with the document's server key.
     */
    @SneakyThrows
    public void updateDocumentNumber(String id, Long drataNoId) {
        try {
            transactionManager.reset();
            salesDocumentDao.updateStatusById(id, drataNoId);
            transactionManager.commit();
        } catch (UpdateException ex) {
            transactionManager.commitQuietly();
            throw new BusinessException(ex);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Loads with findLatest and calls init only after the read succeeds, as findByDateRange does.
     */
    public SalesDocument findForUpdate(Long id, boolean deep) throws BusinessException {
        try {
            final SalesDocument result = salesDocumentDao.findLatest(id, deep);
            transactionManager.init();
            return result;
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Hands the whole list, status and description to updateAll in one transaction; an empty list
     * goes to the DAO as it is.
     */
    public void updateStatusByList(List<String> documentList, String status, String description) throws BusinessException {
        try {
            transactionManager.reset();
            salesDocumentDao.updateAll(documentList, status, description);
            transactionManager.commit();
        } catch (UpdateException ex) {
            transactionManager.commitQuietly();
            throw new BusinessException(ex);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * No transaction calls and no exception wrapping; returns getSequence's value as it is.
     */
    public Long getCounterValue(Long documentListId) {
        return salesDocumentDao.getSequence(documentListId);
    }

    /**
     * Runs updateReference with the three strings in its own transaction; a wrapped
     * UpdateException escapes through SneakyThrows.
     */
    @SneakyThrows
    public void updateDocumentFields(String salesOrg, String chargeType1, String description) {
        try {
            transactionManager.reset();
            salesDocumentDao.updateReference(salesOrg, chargeType1, description);
            transactionManager.commit();
        } catch (UpdateException ex) {
            transactionManager.commitQuietly();
            throw new BusinessException(ex);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Returns findByAssignment for the id with the flag true.
     */
    public List<SalesDocument> findOpenDocuments(Long customerId) throws BusinessException {
        try {
            return salesDocumentDao.findByAssignment(customerId, true);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Runs updateSignature in its own transaction, with the usual commitQuietly and init handling.
     */
    @SneakyThrows
    public void updateDocumentTexts(Long drataNoId, String numberWithoutIdentifier, String status) {
        try {
            transactionManager.reset();
            salesDocumentDao.updateSignature(drataNoId, numberWithoutIdentifier, status);
            transactionManager.commit();
        } catch (UpdateException ex) {
            transactionManager.commitQuietly();
            throw new BusinessException(ex);
        } finally {
            transactionManager.init();
        }

    }

    /**
     * Returns getCreateDate for the id, wrapping FinderException.
     */
    public Date getDocumentDate(Long salesDocumentId) throws BusinessException {
        try {
            return salesDocumentDao.getCreateDate(salesDocumentId);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Builds surcharge and discount lines from visible policy results that are neither DISCOUNT
     * nor TAX. Secondary sort key "2" gives INCREASING and "3" gives DECREADING; any other key is
     * skipped. Amounts add into the mapped entry for a description only while its direction stays
     * the same. E.g. for one description: +5 (key 2), +3 (key 2), 4 (key 3), 1 (key 2) gives 8
     * INCREASING, 4 DECREADING and 1 INCREASING.
     */
    public List<LineEntry> buildDiscountSummaries(SalesDocument document) {

        List<LineEntry> result = new ArrayList<>();

        // Keyed by the exact description, while the filter above ignores case, so descriptions
        // differing only in case get separate entries.
        HashMap<String, LineEntry> discSurchargeMap = new HashMap<>();

        for (DrataNoItem PaymentItem : document.getDrataNoItems()) {

            for (AbstractDocument summaryItem : PaymentItem.getPolicyResults()) {

                if (summaryItem.getVisible()) {

                    final OrderCondition status = summaryItem.getStatus();

                    if (!status.getDescription().equalsIgnoreCase(ChargeType.DISCOUNT.getTypeCode()) &&
                            !status.getDescription().equalsIgnoreCase(ChargeType.TAX.getTypeCode())) {

                        final LineEntry.Direction sign;

                        if ("2".equalsIgnoreCase(status.getSecondary().getSortKey())) {

                            sign = LineEntry.Direction.INCREASING;

                        } else if ("3".equalsIgnoreCase(status.getSecondary().getSortKey())) {

                            sign = LineEntry.Direction.DECREADING;

                        } else
                            continue;

                        // When the direction changes, a new entry replaces this one in the map;
                        // the old entry stays in the result but stops accumulating.
                        final LineEntry summary = discSurchargeMap.get(status.getDescription());

                        if (summary != null && summary.getDirection() == sign) {

                            summary.setAmount(summary.getAmount() + summaryItem.getAmount());

                        } else {

                            LineEntry summaryResult = new LineEntry();

                            // Each entry's text comes from the note of the first result that
                            // starts it.
                            summaryResult.setText(status.getNote());

                            summaryResult.setAmount(summaryItem.getAmount());

                            summaryResult.setDirection(sign);

                            // The result keeps insertion order, so entries appear in the order
                            // their first result is met.
                            result.add(summaryResult);

                            discSurchargeMap.put(status.getDescription(), summaryResult);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Replaces the document stored under oldSDocId with document; a return invoice with no old id
     * is just inserted. Otherwise the old document is loaded. If its activity is not linked, its
     * receipt and return payment are detached and its items cleared. The new document is then
     * inserted by saveAsNew in every case, stamped with its server key, and any detached receipt
     * or payment is pointed at it. All of this runs in one reset and commit.
     */
    public void replaceDocument(Long oldSDocId, SalesDocument document) throws BusinessException {

        if (oldSDocId == null && document instanceof ReturnInvoiceData) {

            insertDocument(document);

        } else {
            try {
                // The old document is read before reset, so this read is outside the transaction
                // cycle.
                final SalesDocument oldDoc = findById(oldSDocId, false, true);

                final Assignment2 activity = oldDoc.getActivity();

                transactionManager.reset();

                ProcessRecord record = null;
                Document3 payment = null;

                // isActivityLinked writes: for an activity with an id it updates the tour status,
                // and its result decides whether the old rows are kept.
                if (!isActivityLinked(activity)) {

                    if (oldDoc instanceof ListContainer || oldDoc instanceof NonDefinitiveInvoice ||
                            oldDoc instanceof ColdDefinitiveInvoiceData) {

                        // Never null here, because the instanceof check above limits oldDoc to the
                        // three kinds getInvoiceKind maps.
                        String type = getInvoiceKind(oldDoc);

                        if (invoiceDao.hasReceiptForInvoice(oldSDocId, type)) {

                            record = invoiceDao.findReceiptByInvoice(oldSDocId, type);

                            // Only receipts with status key "1" or "2" have all three invoice
                            // links cleared and the row saved; for other keys nothing is saved
                            // here, and updateReceiptStatus below also saves only keys "1" and
                            // "2".
                            if (record.getType().getSortKey().equals("1") || record.getType().getSortKey().equals("2")) {
                                record.setContainer(null);
                                record.setContact(null);
                                record.setAddress(null);
                                invoiceDao.updateReceiptRow(record);
                            }
                        }
                    }

                    // A return invoice's payment is unlinked before the old rows go (its rows would go with
                    // them) and linked to the new document further down.
                    if (oldDoc instanceof ReturnInvoiceData && (payment = paymentDao.findByIdAndCode(oldSDocId, "RETURN_INVOICE")) != null) {
                        payment.setBranch(null);
                        paymentDao.updatePayment(payment);
                    }

                    // Clears the old document's items; a RemoveException is caught below with the
                    // other DAO exceptions.
                    salesDocumentDao.clearItems(oldSDocId);
                }

                // The activity flag follows the new document, not the old one, so the new row's
                // tour visit depends on the replacement's own activity.
                final Long newId = saveAsNew(document, document.getActivity() != null);

                // The new row (by its GUID) gets the server's key the document carries.
                salesDocumentDao.updateStatusById(document.getGuid(), document.getSrvPk());

                document.setId(newId);

                // record is non-null only when the old document was an invoice with a receipt. The
                // new document's class picks which link is set, and updateReceiptStatus then rates
                // the receipt against the new total.
                if (record != null) {
                    if (document instanceof ListContainer) {
                        record.setContainer((ListContainer) document);
                    } else if (document instanceof NonDefinitiveInvoice) {
                        record.setContact((NonDefinitiveInvoice) document);
                    } else if (document instanceof ColdDefinitiveInvoiceData) {
                        record.setAddress((ColdDefinitiveInvoiceData) document);
                    }
                    updateReceiptStatus(record, document);
                }
                if (payment != null) {
                    // payment is non-null only when the old document was a return invoice, and
                    // this cast succeeds only if the replacement is one too.
                    payment.setBranch((ReturnInvoiceData) document);
                    paymentDao.updatePayment(payment);
                }

                // Written last, after setId, so the row holds the new id and everything set on the
                // document above.
                salesDocumentDao.updateDocument(document);

                transactionManager.commit();

            } catch (RemoveException | FinderException | CreateException | UpdateException e) {

                transactionManager.commitQuietly();

                throw new BusinessException(e);

            } finally {

                transactionManager.init();

            }
        }
    }

    /**
     * Deletes the visit item whose id is the old tour item activity id; resetSendingType and
     * resetSentDocument call it after detaching that activity.
     */
    private void deleteReceipt(Long processRecordId) throws RemoveException {
        activityDao.deleteVisitItem(processRecordId);
    }

    /**
     * Returns removeByGuid's result when the activity is not linked, and true when it is linked
     * and nothing is removed. With checkDeletableStatus, a document whose tour status key is "1"
     * to "4" or null is refused before reset. The BusinessExceptions thrown before the try's catch
     * pass through, but init still runs in finally.
     */
    public boolean deleteByNumber(String guid, boolean checkDeletableStatus) throws BusinessException {

        boolean result = true;

        try {

            // A cancelled document is filtered out here, so the lookup may return null, which is
            // reported as a cancelled document.
            final SalesDocument salesDocument = findByNumber(guid, false, true);

            if (salesDocument == null)
                throw new BusinessException(R.string.business_exception_document_is_canceled);

            final Assignment2 activity = salesDocument.getActivity();

            if (checkDeletableStatus)
                checkDocumentState(activity);

            transactionManager.reset();

            // Linked activities keep their document; only unlinked ones are removed by GUID.
            if (!isActivityLinked(activity)) {

                result = salesDocumentDao.removeByGuid(guid);
            }

            transactionManager.commit();

        } catch (RemoveException e) {

            transactionManager.commitQuietly();

            throw new BusinessException(e);

        } finally {

            transactionManager.init();
        }

        return result;
    }

    // Returns false once the document has been removed.
    public boolean deleteById(Long id, boolean checkDeletableStatus) throws BusinessException {

        // Unlike deleteByNumber, this clears items by id rather than removing by GUID, and returns
        // true when a linked activity kept the document.
        boolean result;

        try {

            result = true;

            // Loaded through SneakyThrows, so a FinderException arrives as BusinessException
            // before any transaction call.
            final SalesDocument document = findById(id, false, true);

            final Assignment2 activity = document.getActivity();

            if (checkDeletableStatus)
                checkDocumentState(activity);

            transactionManager.reset();

            if (!isActivityLinked(activity)) {

                salesDocumentDao.clearItems(id);

                result = false;
            }

            transactionManager.commit();

        } catch (RemoveException e) {

            transactionManager.commitQuietly();

            throw new BusinessException(e);

        } finally {

            transactionManager.init();
        }

        return result;
    }

    /**
     * Runs markPrinted for the id in its own transaction.
     */
    public void postDocument(Long id) throws BusinessException {

        try {
            transactionManager.reset();
            salesDocumentDao.markPrinted(id);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Attaches the item to the receipt base in memory; no DAO or transaction calls are made.
     */
    public void fillPaymentSummary(DrataNoItem targetItem, ReceiptBase receiptBase) {

        receiptBase.setEntry(targetItem);
    }

    /**
     * Runs resetPrices for the id in its own transaction.
     */
    public void cancelDocument(Long id) throws BusinessException {

        try {

            transactionManager.reset();

            salesDocumentDao.resetPrices(id);

            transactionManager.commit();


        } catch (UpdateException e) {

            transactionManager.commitQuietly();

            throw new BusinessException(e);

        } finally {

            transactionManager.init();
        }
    }

    /**
     * Wraps searchProductsByGroup, passing the arguments in order; the wrapped exception escapes
     * through SneakyThrows.
     */
    @SneakyThrows
    public List<CartItem> searchByGroup(String[] orgFilter, List<Attribute> levelCombination,
                                        Long batch, int currency, String limit,
                                        boolean forcePriceList, boolean clearCache, Long dropshipLocation,
                                        Long showOutletAvailability, PolicyInterpretationFilterData
                                         policyInterpretationFilterData, FilterConfig filterConfig) {
        try {
            return searchDao.searchProductsByGroup(orgFilter, levelCombination, batch, currency, limit,
                    forcePriceList, clearCache, dropshipLocation, showOutletAvailability, policyInterpretationFilterData, filterConfig);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }

    }

    /**
     * Fills the record with the discount total as amount, the total minus tax as balance, the tax
     * total as total value, the document as header, and the current document metadata with the
     * corporation logo as backup. E.g. total text "121.0", visible TAX results of 21.0 and
     * DISCOUNT results of 5.0 give amount 5.0, balance 100.0 and total value 21.0. The discount is
     * not subtracted from the balance.
     */
    public void fillSummaryWithTotals(SalesDocument document, ExtendedRecord result) throws BusinessException {

        final Double discountSum = sumByType(document, ChargeType.DISCOUNT);

        final Double taxsSum = sumByType(document, ChargeType.TAX);

        Double total;

        try {

            // Empty or non-numeric text becomes the empty-net-total BusinessException; null text
            // throws NullPointerException, which this catch does not handle.
            total = Double.valueOf(document.getTotalText());

        } catch (NumberFormatException e) {

            throw new BusinessException(R.string.business_exception_document_has_empty_net_total_price);
        }

        final Double netTotal = total - taxsSum;

        Document2 metaData;
        try {
            // The logo is set on the metadata object before it is stored in the result.
            metaData = domainValueDao.findCurrentDocument();
            metaData.setBackup(domainValueDao.findCorporationLogo());
        } catch (FinderException e) {
            throw new BusinessException(e);
        }

        result.setHeader(document);
        result.setAmountValue(discountSum);
        result.setBalanceValue(netTotal);
        result.setTotalValue(taxsSum);
        result.setMeta(metaData);
    }

    /**
     * Same header and metadata as fillSummaryWithTotals, without any totals.
     */
    public void fillSummary(SalesDocument document, ExtendedRecord result) throws BusinessException {

        Document2 metaData;
        try {
            metaData = domainValueDao.findCurrentDocument();
            metaData.setBackup(domainValueDao.findCorporationLogo());
        } catch (FinderException e) {
            throw new BusinessException(e);
        }

        result.setHeader(document);
        result.setMeta(metaData);
    }

    /**
     * The type code and sort key are read without null checks, so the sending type and both of
     * its values must be set.
     */
    @SneakyThrows
    public void resetSendingType(SalesDocument salesDocument, Boolean isActivityUpdateNeada) {

        try {

            transactionManager.reset();

            Long processId = null;

            boolean needUpdateProcess = false;
            String typecode = salesDocument.getSendingType().getCode();
            String typesortkey = salesDocument.getSendingType().getSortKey();

            // Only a document with sending type SENDING_SALES_DOC_TYPE and key "4" goes back to
            // key "1", loses its tour item activity and, after saving, has that activity's visit
            // item deleted. Any other document keeps its sending type and is only saved.
            if (typecode.equalsIgnoreCase("SENDING_SALES_DOC_TYPE") && typesortkey.equalsIgnoreCase("4")) {

                needUpdateProcess = true;

                // The id is taken before the activity is cleared below, so deleteReceipt can still
                // use it.
                if (salesDocument.getTourItemActivity() != null)
                    processId = salesDocument.getTourItemActivity().getId();

                salesDocument.setSendingType(domainValueDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "1"));
            }

            if (needUpdateProcess)
                salesDocument.setTourItemActivity(null);

            // A null flag counts as false.
            if (isActivityUpdateNeada != null && isActivityUpdateNeada)
                setActivityType(salesDocument);

            // The document is saved with its tour item activity already null before the visit item
            // is deleted.
            salesDocumentDao.saveChanges(salesDocument);

            if (needUpdateProcess) {

                if (processId != null)
                    deleteReceipt(processId);
            }

            transactionManager.commit();

        } catch (RemoveException | UpdateException e) {

            transactionManager.commitQuietly();

            throw new BusinessException(e);

        } finally {

            transactionManager.init();
        }
    }

    /**
     * Returns findAllTypes' list, wrapping FinderException.
     */
    public List<NumberedItemData> findAllPaymentTypes() throws BusinessException {

        try {

            return salesDocumentDao.findAllTypes();

        } catch (FinderException e) {

            throw new BusinessException(e);
        }
    }

    /**
     * In one transaction, applies the SENDING_SALES_DOC_TYPE entry with code "2" to the sent
     * responses through applyItems, then saves the unsent documents through saveAll; an
     * UpdateException from either leads to commitQuietly and a wrap.
     */
    public void updateSentDocuments(List<SalesResponse> sentDocsList,
                                    List<SalesDocument> unsentDocsList) throws BusinessException {

        try {

            transactionManager.reset();

            NamedEntry type = domainValueDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2");

            salesDocumentDao.applyItems(sentDocsList, type);

            salesDocumentDao.saveAll(unsentDocsList);

            transactionManager.commit();

        } catch (UpdateException ex) {

            transactionManager.commitQuietly();

            throw new BusinessException(ex);

        } finally {

            transactionManager.init();
        }
    }

    /**
     * Wraps findProductsByPriceListAll, passing the arguments in order.
     */
    public List<CartItem> searchWithTotals(String[] plantOrganizations, List<Attribute> levelCombination,
                                                  Long salesArea, int type,
                                                  String campaignProductCheck, boolean forceVariations,
                                                  boolean priceListEnabled, Long productType, Long batch,
                                                  PolicyInterpretationFilterData policyInterpretationFilterData,
                                                  FilterConfig filterConfig) throws BusinessException {
        try {
            return searchDao.findProductsByPriceListAll(plantOrganizations, levelCombination,
                    salesArea, type, campaignProductCheck, forceVariations, priceListEnabled, productType, batch,
                    policyInterpretationFilterData, filterConfig);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Returns findByOwner for the id with the flag true.
     */
    public List<SalesDocument> findRelatedDocuments(Long drataNoId) throws BusinessException {
        try {
            return salesDocumentDao.findByOwner(drataNoId, true);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Returns the single result of findProductById for the id and level combination.
     */
    public CartItem findFirstMatch(List<Attribute> levelCombination,
                                  Long productId, boolean forcePriceList)
            throws BusinessException {
        try {
            return searchDao.findProductById(levelCombination,
                    productId, forcePriceList);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Returns findProductsByListIds for the id list, wrapping FinderException.
     */
    public List<CartItem> findAllMatches(List<Attribute> levelCombination,
                                                List<Long> productIds, boolean forcePriceList) throws BusinessException {
        try {
            return searchDao.findProductsByListIds(levelCombination,
                    productIds, forcePriceList);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Sets every document that has a document type to sending type code "2". For the key-"4" case
     * it also detaches the tour activity and deletes its visit item. It then rates any invoice
     * receipt against the document total and writes the document, all in one transaction.
     */
    public void resetSentDocument(SalesDocument salesDocument) throws BusinessException {

        try {

            transactionManager.reset();

            // The early return happens after reset but before commit; the finally block still
            // calls init.
            if (salesDocument.getDocumentType() == null) {
                return;
            }

            Long processId = null;

            boolean needUpdateProcess = false;

            // Reads the document type, whereas resetSendingType reads the sending type.
            String typecode = salesDocument.getDocumentType().getCode();

            String typesortkey = salesDocument.getDocumentType().getSortKey();

            // Only documents whose type code is SENDING_SALES_DOC_TYPE with sort key "4" have
            // their tour activity detached and its receipt removed. In that branch a missing
            // tour item activity leaves no receipt to remove.
            if (typecode.equalsIgnoreCase("SENDING_SALES_DOC_TYPE") && typesortkey.equalsIgnoreCase("4")) {

                needUpdateProcess = true;

                if (salesDocument.getTourItemActivity() != null)
                    processId = salesDocument.getTourItemActivity().getId();

            }

            if (needUpdateProcess)
                salesDocument.setTourItemActivity(null);

            // Unlike resetSendingType, every document that gets this far receives key "2", not
            // only the key-"4" ones.
            salesDocument.setSendingType(domainValueDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2"));

            // Here the visit item is deleted before the document is written by updateDocument, the
            // opposite order to resetSendingType.
            if (needUpdateProcess) {

                if (processId != null)
                    deleteReceipt(processId);
            }

            if (salesDocument instanceof ListContainer || salesDocument instanceof NonDefinitiveInvoice ||
                    salesDocument instanceof ColdDefinitiveInvoiceData) {

                String type = getInvoiceKind(salesDocument);

                // A receipt of any status is loaded, but updateReceiptStatus only changes and
                // saves those with key "1" or "2".
                if (invoiceDao.hasReceiptForInvoice(salesDocument.getId(), type)) {

                    ProcessRecord record = invoiceDao.findReceiptByInvoice(salesDocument.getId(), type);

                    updateReceiptStatus(record, salesDocument);
                }
            }

            salesDocumentDao.updateDocument(salesDocument);

            transactionManager.commit();

        } catch (RemoveException | FinderException | UpdateException | CreateException ex) {

            transactionManager.commitQuietly();

            throw new BusinessException(ex);

        } finally {

            transactionManager.init();
        }
    }

    /**
     * Returns findByContract for the id with the flag true.
     */
    public List<SalesDocument> findDocumentsByCustomer(Long customerId) throws BusinessException {
        try {
            return salesDocumentDao.findByContract(customerId, true);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Returns findUnsent(true)'s list, wrapping FinderException.
     */
    public List<SalesDocument> findAllDocuments() throws BusinessException {
        try {
            return salesDocumentDao.findUnsent(true);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Loads with findActive and calls init only after the read succeeds.
     */
    public SalesDocument findLatestById(Long drataNoId, boolean deep) throws BusinessException {
        try {
            final SalesDocument result = salesDocumentDao.findActive(drataNoId, deep);
            transactionManager.init();
            return result;
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Keeps the PAYER_TYPE entries whose sort key equals some tag's name exactly, each entry at
     * most once and in PAYER_TYPE order. The first kept entry with key "3" then gets " - " and the
     * customer's last name appended, or is dropped when customer is null. E.g. entries with keys
     * 1, 3 and 5, tags named "1" and "3", and a customer with last name X give entry 1 and "<name
     * of entry 3> - X".
     */
    public List<NamedEntry> getPayerTypes(Customer2 customer) {

        List<NamedEntry> result = new ArrayList<>();

        List<NamedEntry> domainValues = domainValueDao.listNamedEntriesByName("PAYER_TYPE");

        List<Tag> tags = domainValueDao.listTags();

        for (NamedEntry domainValue : domainValues) {

            for (Tag tag : tags) {

                if (domainValue.getSortKey().equals(tag.getName())) {
                    result.add(domainValue);

                    // Stops at the first matching tag, so an entry that matches several tags is
                    // added once.
                    break;
                }
            }
        }

        int outerCustomerPaymentCodeIndex = -1;

        for (int i = 0; i < result.size(); i++) {

            // Compared ignoring case, although the tag match above is case-sensitive.
            if (result.get(i).getSortKey().equalsIgnoreCase("3")) {
                outerCustomerPaymentCodeIndex = i;
                break;
            }
        }

        if (outerCustomerPaymentCodeIndex != -1) {

            if (customer != null) {

                NamedEntry outerCustomerPaymentCode = result.get(outerCustomerPaymentCodeIndex);

                // Renames the entry object that domainValueDao returned; no copy is made.
                outerCustomerPaymentCode.setName(outerCustomerPaymentCode.getName() + " - " + customer.getLastName());

            } else {

                result.remove(outerCustomerPaymentCodeIndex);
            }
        }

        return result;
    }

    /**
     * Maps the three invoice classes to the kind string that receipts are stored under; it returns
     * null for any other document, and the callers here check for those three classes before
     * calling it.
     */
    @Nullable
    private String getInvoiceKind(SalesDocument salesDocument) {

        if (salesDocument instanceof ListContainer)
            return "HOT_SALE_INVOICE";
        else if (salesDocument instanceof NonDefinitiveInvoice)
            return "COLD_NON_DEFINITIVE_INVOICE";
        else if (salesDocument instanceof ColdDefinitiveInvoiceData)
            return "COLD_DEFINITIVE_INVOICE";

        return null;
    }

    /**
     * Acts only on receipts with status key "1" or "2": it sets RECEIPT_STATUS_TYPE "1" when the
     * step amounts reach the document total and "2" when they fall short, then saves the row. E.g.
     * steps 60 and 40 against total "100" give 100 ≥ 100, so "1"; a single step of 60 gives "2".
     * Receipts with other keys are not changed or saved.
     */
    private void updateReceiptStatus(ProcessRecord processRecord, SalesDocument document)
            throws CreateException, UpdateException {

        if (processRecord.getType().getSortKey().equals("1") || processRecord.getType().getSortKey().equals("2")) {

            Double sumAmounts = sumAmounts(processRecord);

            // If the total text is not numeric, NumberFormatException escapes; if either side is
            // NaN, neither branch matches, so the type stays as it is but the row is still saved.
            if (sumAmounts >= Double.parseDouble(document.getTotalText())) {

                processRecord.setType(domainValueDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "1"));

            } else if (sumAmounts < Double.parseDouble(document.getTotalText())) {

                processRecord.setType(domainValueDao.findNamedEntryByCodes("RECEIPT_STATUS_TYPE", "2"));
            }

            invoiceDao.updateReceiptRow(processRecord);
        }
    }

    /**
     * False for a null activity or one without an id. Otherwise it looks up ACTIVITY_TYPE by the
     * user's name and returns updateTourStatus's result, so the check also writes tour status.
     * Callers run it after reset, which puts that write inside their transaction. True makes the
     * delete and replace methods keep the old rows.
     */
    private boolean isActivityLinked(Assignment2 activity) throws BusinessException {

        if (activity != null) {
            if (activity.getId() != null) {

                final NamedEntry type = domainValueDao.findNamedEntryByCodes("ACTIVITY_TYPE", userSession.getName());

                try {
                    return activityDao.updateTourStatus(activity.getId(), type);

                } catch (UpdateException e) {

                    throw new BusinessException(e);
                }
            }
        }

        return false;
    }

    /**
     * Reads by period with false as the DAO's first flag, then calls init only after the read
     * succeeds.
     */
    public List<SalesDocument> findByCustomerAndDate(Long tourId,
                                                     Date startDate, Date endDate) throws BusinessException {

        try {

            final List<SalesDocument> docs = salesDocumentDao.findByPeriod(false,tourId, startDate, endDate);

            transactionManager.init();

            return docs;

        } catch (FinderException e) {

            throw new BusinessException(e);
        }
    }


    /**
     * Converts the old int sort constant with SortType.getSortTypeFromOldConstants and the boolean
     * into Ascending or Descending, and passes false then four nulls between providedProducts and
     * the filter data.
     */
    public List<CartItem> searchSorted(String[] companyCodes,  List<Attribute> levelCombination,
                                                 int salesView, String customerId, boolean forcePriceList,
                                                 boolean forceVariations, Long batch, Long productType,
                                                 int sortType, boolean sortAscending,
                                                 List<CartItem> providedProducts,
                                                 PolicyInterpretationFilterData policyInterpretationFilterData,
                                                 FilterConfig filterConfig) throws BusinessException {
        try {

            return searchDao.searchProductsPaged(companyCodes, levelCombination, salesView, customerId,
                    forcePriceList, forceVariations, batch, productType, SortType.getSortTypeFromOldConstants(sortType),
                    sortAscending ? SortOrder.Ascending : SortOrder.Descending, providedProducts, false,null,null,null,
                    null, policyInterpretationFilterData, filterConfig);

        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Calls countProductsFiltered with the four slots that countLegacy fills (search term, pricing
     * date, promotion type, contract type) set to null, and the filter data supplied.
     */
    public int countFiltered(String[] companyCodes, List<Attribute> levelCombination,
                         boolean forcePriceList, Long productType, Long batch, List<CartItem> providedProducts,
                         @Nullable PolicyInterpretationFilterData policyInterpretationFilterData,
                         @Nullable FilterConfig filterConfig) throws BusinessException {
        try {
            return searchDao.countProductsFiltered(companyCodes, levelCombination,
                    forcePriceList, productType, batch, providedProducts,null,null,null,null,
                    policyInterpretationFilterData, filterConfig);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }

    /**
     * Makes the same countProductsFiltered call as countFiltered, but fills search term, pricing
     * date, promotion type and contract type and passes null for both filter-data arguments.
     */
    @Deprecated
    public int countLegacy(String[] companyCodes, List<Attribute> levelCombination,
                         boolean forcePriceList, Long productType, Long batch, List<CartItem> providedProducts,
                         String searchTerm, Long pricingDate, Long promotionType, Long contractType) throws BusinessException {
        try {
            return searchDao.countProductsFiltered(companyCodes, levelCombination,
                    forcePriceList, productType, batch, providedProducts, searchTerm, pricingDate,  promotionType, contractType,null,null);
        } catch (FinderException ex) {
            throw new BusinessException(ex);
        }
    }
}
