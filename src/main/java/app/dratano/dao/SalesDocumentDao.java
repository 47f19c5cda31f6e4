/*
 * Reads and writes sales documents and their allotment rows through SQL text whose table names,
 * column names and statement templates come from the ReturnInvoiceSqlSource passed in, so one
 * class serves any document kind that source describes. Templates are filled with String.format,
 * ids are spliced in raw, and strings go through toSqlLiteral. Status values are NamedEntry rows
 * found by code pairs in the SENDING_SALES_DOC_TYPE group, and allotment rows link to a sales
 * policy through FK_SLPLCY. Each cursor is closed in a finally block.
 */
package app.dratano.dao;

import app.model2.Assignment2;
import app.model2.AbstractDocument;
import app.model2.Customer3;
import app.model2.NamedEntry;
import app.model2.NumberedItemData;
import app.model2.OrderCondition;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.model2.UserLocationPeriod;

import app.util.DateTimeUtils;
import app.util.SessionManager;

import app.data.contract.EnforcementDao;
import app.data.sales.SalesDocumentColumns;
import app.dao4.SalesDatabaseDao;
import app.base.SqliteAccessor;
import app.dao.salespolicy.SalesPolicyDao;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class SalesDocumentDao {
	/**
	 * Resolves policy ids on allotment rows to OrderCondition objects; it is built as a
	 * SalesPolicyDao.
	 */
	private EnforcementDao salesPolicyDao;
	private SqliteAccessor database;
	/**
	 * Supplies the main and allotment table names, the owner and parent column names, every SQL
	 * template and the document factory used by queryItems.
	 */
	private ReturnInvoiceSqlSource containerDao;
	/**
	 * Created on first use by getLineItemDao and stays null until findLineItem is called.
	 */
	private TourDao lineItemDao;
	/**
	 * Looks up NamedEntry status rows by code pair and saves service errors.
	 */
	private SalesDatabaseDao docTypeDao;

	public SalesDocumentDao(final SqliteAccessor database, final ReturnInvoiceSqlSource containerDao) {
		this.database = database;
		this.containerDao = containerDao;
		this.docTypeDao = new SalesDatabaseDao(database);
		this.salesPolicyDao = new SalesPolicyDao(database);
	}

	/**
	 * Maps each allotment row matching the condition to a new document from the source's factory.
	 * Integer flags count as true only when exactly 1. VALUE is read as a double and stored as
	 * text, so 5 becomes "5.0". A null FK_SLPLCY leaves the status unset, and a failed policy
	 * lookup is rethrown with this entity's label.
	 */
	private List<AbstractDocument> queryItems(final String where) throws FinderException {
		Cursor c = null;
		try {
			c = database.query2(containerDao.allotmentTable(), SalesDocumentColumns.valueColumns, where, null);
			final List<AbstractDocument> items = new ArrayList<>();
			while (c.moveToNext()) {
				final AbstractDocument item = containerDao.createDocument();
				item.setAmount(c.getDouble(c.getColumnIndex("AMOUNT")));
				item.setId(c.getLong(c.getColumnIndex("_id")));
				item.setLocked(c.getInt(c.getColumnIndex("IS_ALLOTMENTED")) == 1);
				item.setDirty(c.getInt(c.getColumnIndex("IS_VALUE_CHANGED")) == 1);
				item.setVisible(Boolean.TRUE);
				final int policyIndex = c.getColumnIndex("FK_SLPLCY");
				if (!c.isNull(policyIndex))
					item.setStatus(findPolicy(c.getLong(policyIndex)));
				item.setTitle(String.valueOf(c.getDouble(c.getColumnIndex("VALUE"))));
				item.setDescription(c.getString(c.getColumnIndex("VALUE_TITLE")));
				item.setExpress(c.getInt(c.getColumnIndex("iS_VIEWABLE")) == 1);
				item.setPaid(c.getInt(c.getColumnIndex("iS_FIXED")) == 1);
				items.add(item);
			}
			return items;
		} catch (final FinderException e) {
			throw new FinderException(e, "\u0633\u06cc\u0627\u0633\u062a \u0633\u0646\u062f \u0641\u0631\u0648\u0634");
		} finally {
			if (c != null)
				c.close();
		}
	}

	private OrderCondition findPolicy(final Long id) throws FinderException {
		return salesPolicyDao.findById(id);
	}

	/**
	 * Turns a value into SQL text: null gives NULL, numbers are written as they are, and anything
	 * else is quoted by sqlEscapeString with inner quotes doubled, so ab'c becomes 'ab''c'.
	 */
	private static String toSqlLiteral(final Object value) {
		if (value == null)
			return "NULL";
		if (value instanceof Number)
			return value.toString();
		return DatabaseUtils.sqlEscapeString(value.toString());
	}

	private OrderCondition findPolicyById(final Long id) throws FinderException {
		return salesPolicyDao.getById(id);
	}

	/**
	 * Creates the line item DAO lazily, on the same database accessor as the rest of this class.
	 */
	private TourDao getLineItemDao() {
		if (lineItemDao == null)
			lineItemDao = new TourActivityDao(database);
		return lineItemDao;
	}

	/**
	 * Writes one allotment row per visible item, tied to the document through the owner column.
	 * All rows go to the database in a single insertRows call after the whole list has been built.
	 */
	public void insertAllotments(final List<AbstractDocument> slsDocAvOList, final Long documentId) throws CreateException {
		final List<ContentValues> valuesList = new ArrayList<>();
		for (final AbstractDocument item : slsDocAvOList) {
			if (!item.getVisible())
				continue;
			final ContentValues values = new ContentValues();
			values.put("IS_ALLOTMENTED", item.getLocked() ? 1 : 0);
			values.put("AMOUNT", item.getAmount());
			values.put("IS_VALUE_CHANGED", item.getDefaultFlag() ? 1 : 0);
			values.put("VALUE", item.getTitle());
			values.put("VALUE_TITLE", item.getDescription());
			// A null viewable flag counts as viewable and is stored as 1.
			values.put("iS_VIEWABLE", item.getViewable() == null || item.getViewable() ? 1 : 0);
			values.put("iS_FIXED", item.getPaid() ? 1 : 0);
			values.put(containerDao.ownerColumn(), documentId);
			values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
			// Each item must carry a status. If the status has no id, the policy is fetched by its
			// linked id; if that lookup fails, the old status stays and FK_SLPLCY is written as
			// null.
			if (item.getStatus().getId() == null) {
				try {
					item.setStatus(findPolicyById(item.getStatus().getLinkedId()));
				} catch (final FinderException ignored) {}
			}
			values.put("FK_SLPLCY", item.getStatus().getId());
			valuesList.add(values);
		}
		try {
			database.insertRows(containerDao.allotmentTable(), valuesList);
		} catch (final DataBaseException e) {
			throw new CreateException(e, "\u0633\u06cc\u0627\u0633\u062a \u0633\u0646\u062f \u0641\u0631\u0648\u0634", null);
		}
	}

	/**
	 * Runs the source's reset template with the id filled into its placeholder; clearFlagById
	 * follows the same pattern with the clear-flag template.
	 */
	public void resetById(final Long id) throws UpdateException {
		try {
			final String statement = String.format(containerDao.resetSql(), id);
			database.executeSql(statement);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		}
	}

	public void clearFlagById(final Long id) throws UpdateException {
		try {
			final String statement = String.format(containerDao.clearFlagSql(), id);
			database.executeSql(statement);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		}
	}

	/**
	 * Marks documents as sent. Only documents that carry a server error are updated, and the error
	 * is saved first so its id can go into the statement (FK_SRV_ERR).
	 */
	public void updateSendingType(final List<SalesDocument> listSalesDocsGuid) throws UpdateException {
		if (listSalesDocsGuid.isEmpty())
			return;
		try {
			// Status code 4 of the sending group is fetched once and shared by every statement.
			final NamedEntry slsStatus = docTypeDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "4");
			final List<String> statements = new ArrayList<>();
			for (final SalesDocument salesDocument : listSalesDocsGuid)
				if (salesDocument.getServiceError() != null) {
					// The error is saved before its statement is built because the returned id
					// fills the template's second placeholder; the status id fills the first.
					final Long docTypeId = docTypeDao.saveCustomer(salesDocument.getServiceError());
					statements.add(String.format(containerDao.updateDocTypeOfIdSql(), slsStatus.getId(), docTypeId) + " where GUID = " + toSqlLiteral(salesDocument.getGuid()));
				}
			// All statements go to executeAll in one call, and nothing runs when no document
			// carried an error.
			if (!statements.isEmpty())
				database.executeAll(statements);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", null);
		}
	}

	/**
	 * Runs one statement per response in list order, so a failure stops the loop after the earlier
	 * updates have already run. With status 7, number A12, a date of 1000 ms and id g1, it runs:
	 * update T set FK_LKP_STATUS = 7,NUMBER= 'A12',REGISTER_DATE= 1000 where GUID= 'g1', where T
	 * is tableName().
	 */
	public void updateStatusAndNumber(final List<SalesResponse> salesResponseList, final NamedEntry newStatus) throws UpdateException {
		if (salesResponseList.isEmpty())
			return;
		for (final SalesResponse salesResponse : salesResponseList)
			try {
				final String formedString = "update " + containerDao.tableName() + " set FK_LKP_STATUS = %s,NUMBER= %s,REGISTER_DATE= %s where GUID= %s";
				final String statement = String.format(formedString, newStatus.getId(), toSqlLiteral(salesResponse.getNumber()), salesResponse.getDate().getTime(), toSqlLiteral(salesResponse.getId()));
				database.executeSql(statement);
			} catch (final DataBaseException e) {
				throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "GUID" }, new Object[] { salesResponse.getId() });
			}
	}

	/**
	 * The server key fills the template and the GUID condition is appended. The statement is built
	 * before the try, so only execution failures are wrapped.
	 */
	public void updateServerPk(final String guid, final Long serverPk) throws UpdateException {
		final String statement = String.format(containerDao.updateServerPkSql(), serverPk) + " where GUID = " + toSqlLiteral(guid);
		try {
			database.executeSql(statement);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "GUID", "SRV_PK" },
					new Object[] { guid, serverPk });
		}
	}

	/**
	 * Does nothing for a null or empty list.
	 */
	public void updateDocTypeByGuids(final List<String> list, final String code, final String type) throws UpdateException {
		if (list == null || list.size() == 0)
			return;
		// Declared outside the try so the error can report the joined GUIDs; it is still null if
		// the failure comes before the join.
		String join = null;
		try {
			final NamedEntry slsStatus = docTypeDao.findNamedEntryByCodes(code, type);
			final String sql = containerDao.updateDocTypeSql();
			// quote each guid for the IN clause
			final List<String> quoted = new ArrayList<>();
			for (final String guid : list)
				quoted.add(toSqlLiteral(guid));
			// For guids a and b, the appended condition is where GUID in ('a','b').
			join = TextUtils.join(",", quoted);
			final String statement = String.format(sql, slsStatus.getId()) + " where GUID in (" + join + ")";
			database.executeSql(statement);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "GUID" }, new Object[] { join });
		}
	}

	public void updateDocTypeByGuid(final String guid, final String code, final String type) throws UpdateException {
		try {
			final NamedEntry slsStatus = docTypeDao.findNamedEntryByCodes(code, type);
			final String statement = String.format(containerDao.updateDocTypeSql(), slsStatus.getId()) + " where GUID = " + toSqlLiteral(guid);
			database.executeSql(statement);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "GUID" }, new Object[] { guid });
		}
	}

	public void updateDocTypeById(final Long id, final String code, final String type) throws UpdateException {
		try {
			final NamedEntry slsStatus = docTypeDao.findNamedEntryByCodes(code, type);
			// Here the id is written between single quotes, unlike the other id conditions in this
			// class.
			final String statement = String.format(containerDao.updateDocTypeSql(), slsStatus.getId()) + " where _id = '" + id + "'";
			database.executeSql(statement);
		} catch (final DataBaseException e) {
			throw new UpdateException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		}
	}

	/**
	 * The condition is passed through unchanged, so callers supply SQL that is valid against the
	 * main table.
	 */
	public void removeWhere(final String where) throws RemoveException {
		try {
			database.deleteRows(containerDao.tableName(), where, null);
		} catch (final DataBaseException e) {
			throw new RemoveException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", null);
		}
	}

	/**
	 * Returns true whenever no exception escapes; the result does not say whether a row was
	 * deleted.
	 */
	public boolean removeByGuid(final String guid) throws RemoveException {
		final String where = "GUID = " + toSqlLiteral(guid);
		try {
			removeWhere(where);
		} catch (final DataBaseException e) {
			throw new RemoveException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "GUID" }, new Object[] { guid });
		}
		return true;
	}

	@SneakyThrows
	public void removeById(final Long id) {
		final String where = "_id = " + id;
		try {
			removeWhere(where);
		} catch (final RemoveException e) {
			throw new RemoveException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		}
	}

	/**
	 * Deletes from the allotment table, not the document table, matching the parent column;
	 * removeByOwnerId does the same with the owner column.
	 */
	public void removeByParentId(final Long parentId) throws RemoveException {
		final String where = containerDao.parentColumn() + " = " + parentId;
		try {
			database.deleteRows(containerDao.allotmentTable(), where, null);
		} catch (final DataBaseException e) {
			throw new RemoveException(e, "\u0633\u06cc\u0627\u0633\u062a \u0642\u0644\u0645 \u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { parentId });
		}
	}

	public void removeByOwnerId(final Long ownerId) throws RemoveException {
		final String where = containerDao.ownerColumn() + " = " + ownerId;
		try {
			database.deleteRows(containerDao.allotmentTable(), where, null);
		} catch (final DataBaseException e) {
			throw new RemoveException(e, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { ownerId });
		}
	}

	/**
	 * Lists pending documents for the current user's sales office as entries holding _id, SRV_PK
	 * and NUMBER.
	 */
	public List<NumberedItemData> findPendingDocs() {
		final List<NumberedItemData> list = new ArrayList<>();
		final UserLocationPeriod slsOf = SessionManager.getInstance().getCurrentUserSalesOffice();
		final NamedEntry slsStatus = docTypeDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2");
		// Two or more %s tokens make the first and last positions differ, so both the office id
		// and the status id for code 2 are passed. With one token, or with none, where both
		// positions are -1, only the office id is passed; String.format ignores unused arguments.
		final String sql = containerDao.pendingDocsSql();
		// the query takes either the sales office only or the sales office and the status
		final String statement = sql.indexOf("%s") != sql.lastIndexOf("%s") ? String.format(sql, slsOf.getId(), slsStatus.getId()) : String.format(sql, slsOf.getId());
		Cursor c = null;
		try {
			c = database.rawQuery2(statement, null);
			while (c.moveToNext()) {
				final NumberedItemData item = new NumberedItemData();
				item.setFirstId(c.getLong(c.getColumnIndex("_id")));
				item.setSecondId(c.getLong(c.getColumnIndex("SRV_PK")));
				item.setText(c.getString(c.getColumnIndex("NUMBER")));
				list.add(item);
			}
			return list;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Code pairs in the SENDING_SALES_DOC_TYPE group: 1 is returned here, 2 by getOrderDocType and
	 * findPendingDocs, 3 by getReturnDocType and 4 by updateSendingType.
	 */
	public NamedEntry getDefaultDocType() {
		return docTypeDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "1");
	}

	/**
	 * @param id
	 * @return true if printed before
	 * @throws FinderException if the document does not exist in DB
	 */
	public boolean isPrinted(final Long id) throws FinderException {
		StringBuilder query = new StringBuilder(containerDao.printedSql());
		String statement = String.format(query.toString(), id);
		Cursor c = null;
		try {
			c = database.rawQuery2(statement, null);
			// Only the first row is read, and any value other than 1 counts as not printed.
			if (c.moveToNext())
				return c.getInt(c.getColumnIndex("IS_PRINTED")) == 1;
			else
				throw new FinderException(null, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * @param id
	 * @return true if shared before
	 * @throws FinderException if the document does not exist in DB
	 */
	public boolean isShared(final Long id) throws FinderException {
		StringBuilder query = new StringBuilder(containerDao.sharedSql());
		String statement = String.format(query.toString(), id);
		Cursor c = null;
		try {
			c = database.rawQuery2(statement, null);
			// As in isPrinted, only the first row counts, and any value other than 1 means not
			// shared.
			if (c.moveToNext())
				return c.getInt(c.getColumnIndex("IS_SHARED")) == 1;
			else
				throw new FinderException(null, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		} finally {
			if (c != null)
				c.close();
		}
	}

	public NamedEntry getReturnDocType(){
	    return docTypeDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "3");
    }

	public NamedEntry getOrderDocType(){
		return docTypeDao.findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2");
	}

	public Customer3 findText(final Long id) throws FinderException {
		final String stmtStr = String.format(containerDao.textSql(), id);
		Customer3 factor = null;
		Cursor c = null;
		try {
			c = database.rawQuery2(stmtStr, null);
			// Each row replaces factor, so the last row returned wins.
			while (c.moveToNext()) {
				factor = new Customer3();
				factor.setText(c.getString(c.getColumnIndex("TEXT")));
				factor.setId(c.getLong(c.getColumnIndex("_id")));
			}
			if (factor == null)
				throw new FinderException(null, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
			else
				return factor;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * The condition is the owner column equal to the id, spliced in raw; findByParentId uses the
	 * parent column the same way.
	 */
	public List<AbstractDocument> findByOwnerId(final Long ownerId) throws FinderException {
		return queryItems(containerDao.ownerColumn() + " = " + ownerId);
	}

	public List<AbstractDocument> findByParentId(final Long parentId) throws FinderException {
		return queryItems(containerDao.parentColumn() + " = " + parentId);
	}

	/**
	 * Delegates to the lazily created line item DAO.
	 */
	public Assignment2 findLineItem(final Long id) throws FinderException {
		return getLineItemDao().findTourActivityById(id);
	}

	/**
	 * Finds the TourActivity (FK_TIAC) to which the SalesDocument is related
	 * @param id the ID of the sls_doc
	 * @return the corresponding FK_TIAC, or null if not found
	 */
	public Long findTiacId(final Long id) {
		final String stmtStr = String.format(containerDao.tiacSql(), id);
		Cursor c = null;
		try {
			c = database.rawQuery2(stmtStr, null);
			// Returns the first row's FK_TIAC and ignores any further rows.
			if (c.moveToNext())
				return c.getLong(c.getColumnIndex("FK_TIAC"));
			else
				return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	public Date findStartDate(final Long id) throws FinderException {
		final String stmtStr = String.format(containerDao.startDateSql(), id);
		Cursor c = null;
		try {
			c = database.rawQuery2(stmtStr, null);
			// START_DATE holds epoch milliseconds, which are turned into a Date.
			if (c.moveToNext())
				return new Date(c.getLong(c.getColumnIndex("START_DATE")));
			throw new FinderException(null, "\u0633\u0646\u062f \u0641\u0631\u0648\u0634", new String[] { "_id" }, new Object[] { id });
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Works like insertAllotments, but rows are tied through the parent column instead. It also
	 * skips items whose viewable flag is explicitly false, so every row written here stores
	 * iS_VIEWABLE as 1.
	 */
	public void insertFilteredAllotments(final List<AbstractDocument> slsDocAvOList, final Long parentId) throws CreateException {
		final List<ContentValues> valuesList = new ArrayList<>();
		for (final AbstractDocument item : slsDocAvOList) {
			if(!item.getVisible() || (item.getViewable() != null && !item.getViewable()))
				continue;
			final ContentValues values = new ContentValues();
			values.put("IS_ALLOTMENTED", item.getLocked() ? 1 : 0);
			values.put("AMOUNT", item.getAmount());
			values.put("IS_VALUE_CHANGED", item.getDefaultFlag() ? 1 : 0);
			values.put("VALUE", item.getTitle());
			values.put("VALUE_TITLE", item.getDescription());
			values.put("iS_VIEWABLE", item.getViewable() == null || item.getViewable() ? 1 : 0);
			values.put("iS_FIXED", item.getPaid() ? 1 : 0);
			values.put(containerDao.parentColumn(), parentId);
			if (item.getStatus().getId() == null) {
				try {
					item.setStatus(findPolicyById(item.getStatus().getLinkedId()));
				} catch (final FinderException e) {}
			}
			values.put("FK_SLPLCY", item.getStatus().getId());
			values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());
			valuesList.add(values);
		}
		try {
			database.insertRows(containerDao.allotmentTable(), valuesList);
		} catch (final DataBaseException e) {
			throw new CreateException(e, "\u0633\u06cc\u0627\u0633\u062a \u0642\u0644\u0645 \u0633\u0646\u062f \u0641\u0631\u0648\u0634", null);
		}
	}
}
