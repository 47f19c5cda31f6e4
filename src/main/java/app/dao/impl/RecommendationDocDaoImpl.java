/*
 * Stores and loads one recommendation document per customer in SQLite, with its item rows in a
 * separate table keyed by the document row id. findById matches the customer key, reads the first
 * document row and closes that cursor. It then runs a second query for the items, and each item
 * row triggers further product and unit lookups through ProductDao. createAll goes the other way:
 * it resolves the customer, replaces any existing document, inserts the header row and uses the
 * returned row id as the foreign key for insertItems. Database failures are rethrown as the
 * package's create or remove exceptions, carrying the entity involved.
 */
package app.dao.impl;

import app.model2.Assignment;
import app.model2.Note;

import app.util.DateTimeUtils;

import app.data2.EntityDao;
import app.data2.ColumnNames;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.customer.CustomerDao;
import app.data.ProductRepository;
import app.product.ProductDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecommendationDocDaoImpl extends DaoBase implements EntityDao {

	private CustomerDao customerDao;
	private ProductRepository productDao;

	/**
	 * Both helper DAOs are built on the same accessor, so customer and product lookups run against
	 * the database this DAO reads and writes.
	 */
	public RecommendationDocDaoImpl(SqliteAccessor database) {
		super(database);
		customerDao = new CustomerDao(database);
		productDao = new ProductDao(database);
	}

	/**
	 * Only the cursor's first row is read, and an empty result gives null. Both dates are stored
	 * as epoch milliseconds and turned back into Date objects here.
	 */
	private Assignment readDocument(Cursor cursor)
			throws FinderException {
		Assignment tuple = null;

		if (cursor.moveToFirst()) {
			tuple = new Assignment();
			tuple.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			Long fk = cursor.getLong(cursor.getColumnIndex("FK_CUSTOMER"));
			// The customer is loaded in full each time a document is read, costing one extra query
			// per call.
			tuple.setPriority(customerDao.fetchCustomerById(fk, false));

			long t = cursor.getLong(cursor
					.getColumnIndex("RECOMMENDATION_DATE"));
			long t2 = cursor.getLong(cursor.getColumnIndex("RECOMMENDATION_FETCH_DATE"));
			tuple.setStartDate((new Date(t)));
			tuple.setEndDate((new Date(t2)));
		}

		return tuple;
	}

	/**
	 * The id is concatenated into the where clause; a null id gives "FK_RECOMMENDATION_DOC =
	 * null", which SQL never treats as true, so no items come back.
	 */
	private List<Note> loadItems(Long id)
			throws FinderException {
		String s = "FK_RECOMMENDATION_DOC = " + id;
		return queryItems(s);
	}

	/**
	 * The cursor is closed in finally only after readItems has copied every row into Note objects,
	 * so the returned list does not depend on the open cursor.
	 */
	private List<Note> queryItems(String where) throws FinderException {
		Cursor cursor = null;
		try {
			cursor = database
					.query("TBL_DM_RECOMMENDATION_DOC_ITEMS",
							ColumnNames.orderLineColumns, where, null);
			return readItems(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * moveToNext from the cursor's starting position visits every row, so an empty result gives an
	 * empty list, never null.
	 */
	private List<Note> readItems(Cursor cursor)
			throws FinderException {
		List<Note> object = new ArrayList<Note>();

		while (cursor.moveToNext()) {
			Note orderLine = new Note();

			orderLine.setSortOrder(cursor.getInt(cursor
					.getColumnIndex("PRIORITY")));
			Long fkProduct = cursor.getLong(cursor
					.getColumnIndex("FK_PRODUCT"));
			// One product lookup per item row; if findNorriLia returns null, getProduct throws.
			orderLine.setOwner(productDao.findNorriLia(fkProduct, false).getProduct());

			Long fkUnit = cursor.getLong(cursor
					.getColumnIndex("FK_UNIT"));
			orderLine.setAttachment(productDao.loadProductList(fkUnit));
			orderLine.setScore(cursor.getDouble(cursor
					.getColumnIndex("QUANTITY")));

			// COLOR is optional: when the column is SQL NULL, setText is not called and the note
			// keeps its default text.
			int columnIndexFreeAmountComment = cursor.getColumnIndex("COLOR");
			if (!cursor.isNull(columnIndexFreeAmountComment)) {
				orderLine.setText(cursor.getString(cursor.getColumnIndexOrThrow("COLOR")));
			}

			object.add(orderLine);
		}

		return object;
	}


	/**
	 * The argument is compared with FK_CUSTOMER, so callers pass a customer id; createAll relies
	 * on this when it checks for an existing document.
	 */
	@Override
	public Assignment findById(Long id)
			throws FinderException {
		String where = "FK_CUSTOMER = " + id;
		Cursor c = database
				.query("TBL_DM_RECOMMENDATION_DOC",
						ColumnNames.recommendationColumns, where, null);

		Assignment tuple;
		try {
			tuple = readDocument(c);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The item query runs only after the header cursor is closed, so at most one cursor is
		// open at a time.
		if (tuple != null) {
			List<Note> items = loadItems(tuple.getId());
			tuple.setChoices(items);
		}

		return tuple;
	}

	/**
	 * Each note becomes one row pointing at docId. The product lookup may give null, and that null
	 * is stored as FK_PRODUCT; the unit lookup's result is dereferenced directly. A
	 * DataBaseException stops the loop and reports the failing note.
	 */
	public void insertItems(Long docId, List<Note> object)
			throws CreateException {

		for (Note t : object) {
			try {
				ContentValues values = new ContentValues();

				values.put("FK_RECOMMENDATION_DOC", docId);
				values.put("PRIORITY", t.getSortOrder());
				values.put("FK_PRODUCT", productDao.findProductIdBySrvPkOrNull(t.getOwner().getAmount()));
				values.put("FK_UNIT", productDao.findMeasurementUnitBySrvPk(t.getAttachment().getSecondaryId()).getId());
				values.put("QUANTITY", t.getScore());
				values.put("COLOR", t.getText());

				database.insert("TBL_DM_RECOMMENDATION_DOC_ITEMS",
						null, values);
			} catch (DataBaseException ex) {
				throw new CreateException(ex, "قلم محصول پیشنهادی", t);
			}
		}

	}

	public void deleteByCustomer(Long customerId) throws RemoveException {
		try {
			// Deletes the document rows; their item rows go with them (the items' foreign key
			// cascades on delete, and the connection enforces foreign keys).
			String where = "FK_CUSTOMER = " + customerId;
			database.delete("TBL_DM_RECOMMENDATION_DOC", where,
					null);
		} catch (DataBaseException ex) {
			throw new RemoveException(ex, "مقدار اولویت عامل کنترل", null);
		}

	}

	@Override
	public void removeAll() throws RemoveException {
		try {
			database.delete("TBL_DM_RECOMMENDATION_DOC",
					null, null);
		} catch (DataBaseException ex) {
			throw new RemoveException(ex, "مقدار اولویت عامل کنترل", null);
		}

	}

	@Override
	public void createAll(List<Assignment> object)
			throws CreateException {

		for (Assignment tuple : object) {
			try {
				ContentValues values = new ContentValues();

				// The server key is resolved to a local customer id first, because both the
				// existing-document check and the insert use the local id.
				Long customerId = customerDao.findOptionalCustomerId(tuple.getPriority().getSrvPk());

				// a customer keeps only one recommendation document, so the old one is replaced
				Assignment existingDoc = findById(customerId);
				if (existingDoc != null) {

					// Deleting before the insert keeps a single document per customer. Otherwise
					// findById, which reads only the first matching row, could return the older
					// document.
					deleteByCustomer(customerId);
				}

				values.put("FK_CUSTOMER", customerId);
				values.put("RECOMMENDATION_DATE",
						tuple.getStartDate().getTime());

				// The fetch date records when this save ran, not any value from the tuple.
				final Long currentTimeMillis = DateTimeUtils.getCurrentTimeMillis();
				values.put("RECOMMENDATION_FETCH_DATE", currentTimeMillis);
				// insert returns the new row id, which becomes FK_RECOMMENDATION_DOC for every
				// item row.
				long id = database.insert("TBL_DM_RECOMMENDATION_DOC", null,
						values);

				List<Note> items = tuple.getChoices();
				// A null or empty choice list saves the header row alone.
				if (items != null && items.size() > 0) {
					insertItems(id, items);
				}
			} catch (DataBaseException ex) {
				throw new CreateException(ex, "محصولات پیشنهایی", tuple);
			}
		}

	}

}
