/*
 * Declares the persistence operations for sales documents, their items and their values. Finders
 * raise FinderException, inserts raise CreateException, updates raise UpdateException and deletes
 * raise RemoveException, while getSequence, nextNumber and isOwnedBy declare no checked exception.
 * The boolean flags on the finders choose how much of each document is loaded, from the header
 * alone up to its items and values.
 */
package app.data.sales;

import app.model2.Customer3;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.SalesResponse;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;

public interface SalesDocumentDao {
	void deleteById(Long id) throws RemoveException;

	List<NumberedItemData> findAllTypes() throws FinderException;

	Date getCreateDate(Long id) throws FinderException;

	Long getSequence(Long id);

	Long nextNumber(Long type);

	void updateStatusById(String status, Long id)
			throws UpdateException;

	void resetPrices(Long docId)
			throws UpdateException;

	void clearItems(Long id) throws RemoveException;

	/**
	 * Applies one status and one service error to the documents named by specialOrders in a single
	 * call.
	 */
	void updateAll(List<String> specialOrders,
				   String status, String serviceError) throws UpdateException;

	void updateReference(String docType, String docGuid, String orderGuid) throws UpdateException;

	void updateSignature(Long id, String signature, String name) throws UpdateException;

	/**
	 * fetchItemsAndValues and fullFetch are separate switches, so a caller can load the item and
	 * value rows with or without the full fetch; findByGuid takes the same pair.
	 */
	SalesDocument findById(Long id, boolean fetchItemsAndValues, boolean fullFetch) throws FinderException;

	SalesDocument findByGuid(String value, boolean fetchItemsAndValues, boolean fullFetch) throws FinderException;

	SalesDocument findLatest(Long customerId, boolean fetchItemsForResult) throws FinderException;
	List<SalesDocument> findByPeriod(boolean fetchItemsAndValues, Long customerId, Date startedTime, Date endedTime) throws FinderException;

	List<SalesDocument> findUnsent(boolean fetchItemsAndValues) throws FinderException;

	List<SalesDocument> findByCustomer(Long customerId) throws FinderException;

	List<SalesDocument> findByOwner(Long uid, boolean fetchItemsAndValues) throws FinderException;

	List<SalesDocument> findByDateRange(boolean fetchItemsAndValues, Date startedTime, Date endedTime) throws FinderException;

	List<SalesDocument> findByAssignment(Long ownerId, boolean fetchItemsAndValues) throws FinderException;

	List<SalesDocument> findByAddress(Long id) throws FinderException;

	List<DrataNoItem> findItems(Long id, boolean fetchValues) throws FinderException;

	List<SalesDocument> findByTourAndCustomer(Long tourId, Long csmrId) throws FinderException;

	List<SalesDocument> findByContract(Long contractId, boolean fetchItemsAndValues) throws FinderException;

	SalesDocument findActive(Long customerId, boolean fetchItems) throws FinderException;

	DrataNoItem findItem(Long docId, boolean full) throws FinderException;

	Customer3 findHeader(Long id) throws FinderException;

	/**
	 * Both insert and insertNew take a whole SalesDocument and return a Long key for it.
	 */
	Long insert(SalesDocument drataNo) throws CreateException;
	Long insertNew(SalesDocument drataNo) throws CreateException;

	Boolean isOwnedBy(Long id, Long id2);

	void updateDocument(SalesDocument doc) throws UpdateException;

	void saveAll(List<SalesDocument> drataNo) throws UpdateException;

	/**
	 * Reports its outcome as a boolean, unlike deleteById, which returns nothing.
	 */
	boolean removeByGuid(String orderId) throws RemoveException;

	boolean hasItems(Long docId) throws FinderException;

	void markPrinted(Long id) throws UpdateException;

	void saveChanges(SalesDocument saleDoc) throws UpdateException;

	void applyItems(List<SalesResponse> items, NamedEntry doc) throws UpdateException;

	boolean isLocked(Long id) throws FinderException;

	/**
	 * Counts the items that match both the document id and the second id.
	 */
	int countItems(Long docId, Long id) throws FinderException;
}
