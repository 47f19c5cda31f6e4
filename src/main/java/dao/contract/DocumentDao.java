/*
 * Declares persistence for documents (OrderGroupData) and their items (OrderItemGroup): inserting
 * a document and its items, updating one or many, deleting by id, by parent or in cascade, and
 * many finders keyed by id, code, parent, flags and date ranges. Only the contract is given, and
 * methods differ in which checked exception they declare, some declaring none, so callers must
 * handle failure method by method.
 */
package dao.contract;

import app.model2.AttachmentData;
import app.model2.NamedEntry;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import app.ledger.InvoiceLine;
import app.ledger.LineItem;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;

/**
 * Document Data Access Object. <br>
 */
public interface DocumentDao {


	void insertItems(Long documentId, List<OrderGroupData> items) throws CreateException;

	void deleteCascade(Long target) throws UpdateException;

	OrderGroupData findByCodeFlags(String ownerCode, boolean b, boolean status) throws FinderException;

	Date findChangeDate(Long documentId) throws FinderException;

	/**
	 * Declares no checked exception, unlike findSingleByParent and findByParentWithFlags, so a
	 * miss cannot reach the caller as a FinderException.
	 */
	OrderGroupData findFirstByIdFlag(Long id, boolean numbers);

	OrderGroupData findSingleByParent(Long pk, boolean validdata) throws FinderException;

	void updateDocuments(List<OrderGroupData> orphanedOrders) throws UpdateException;

	boolean hasDocuments(Long orderId) throws FinderException;

	/**
	 * Declares no checked exception, while existsById declares FinderException.
	 */
	boolean existsByCode(String code);

	void updateDocument(OrderGroupData order) throws UpdateException;

	boolean existsById(Long id) throws FinderException;

	List<OrderGroupData> findBetween(Long srvPk, Long invoice) throws FinderException;

	/**
	 * Unlike deleteById, this delete declares no UpdateException.
	 */
	void deleteByParentId(Long orderId);

	List<OrderGroupData> findByLookupId(Long aLong);

	void updateCodes(String reportType, String oldCode, String code) throws UpdateException;

	/**
	 * Returns the new document's key as a Long.
	 */
	Long insertDocument(OrderGroupData persistTmpOrder) throws CreateException;

	List<OrderItemGroup> findDocumentItems(long aLong) throws FinderException;

	List<OrderGroupData> findByDateRange(boolean deliveryOrder, Date beginDate, Date endDate);

	void updateByCodes(List<String> orderIds, String ownerCode, String docCode) throws UpdateException;

	/**
	 * Links an OrderItemGroup to a LineItem and declares no checked exception.
	 */
	void linkItem(OrderItemGroup orderItem, LineItem orderLine);

	void updateItemsForObjectType(List<AttachmentData> value, NamedEntry photoTypeEntry) throws UpdateException;

	/**
	 * Declares FinderException rather than UpdateException, although its name suggests an update.
	 */
	void updateWithQuery(OrderGroupData document, InvoiceLine invLine) throws FinderException;

	List<OrderGroupData> findByParentFlag(Long id, boolean isActive);

	void deleteById(Long id) throws UpdateException;

	List<OrderGroupData> findByParentAndFlag(Long customerId, boolean isActive);

	/**
	 * The list finders from here to findByFlagParentDates take flag and date filters and declare
	 * no checked exception.
	 */
	List<OrderGroupData> findByFlag(boolean completed);

	List<OrderGroupData> findByFlagAndDateRange(boolean rejectOrder, Date startdate, Date endDate);

	List<OrderGroupData> findByParentAndDates(boolean not, Long supervisorId, Date beginDate, Date endDate);

	List<OrderGroupData> findByFlagParentDates(boolean rejectOrder, Long supervisorId, Date beginDate, Date endDate);

	List<OrderGroupData> findByForeignKey(Long pk) throws FinderException;

	List<OrderGroupData> findItemsByParentId(Long orderId, boolean B) throws FinderException;

	OrderItemGroup findItemById(Long id) throws FinderException;

	OrderGroupData findByParentWithFlags(Long pk, boolean validdata, boolean b) throws FinderException;

}
