/*
 * Reads and writes reports in SQLite: a report row in TBL_DM_REPORT owns parameter rows in
 * TBL_DM_REPORT_PARAMETER, each owning lookup rows in TBL_DM_REPORT_PARAMETER_LOOKUP, and links to
 * object types through TBL_DM_REPORT_OBJECT_TYPE_INF. Loading walks that tree downward: a cursor
 * row becomes a Publication, then its object types and, when withNested is set, its parameters and
 * their lookups are queried in turn. Saving walks the same tree top-down, inserting each parent
 * first so its generated key can be written as the child's foreign key. Lookup ids become
 * NamedEntry objects, and back, through objectTypeDao; FK_SLOF is loaded through slofDao.
 */
package dao.impl;

import app.model2.Contract;
import app.model2.ContractItem;
import app.model2.NamedEntry;
import app.model2.Publication;

import app.util.AppUtils;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.database.DocumentDao;
import app.cyvotro.dao.CyvoTroDaoImpl;

import app.report.CollectionListDao;
import app.report.ReportColumns;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportDaoImpl extends DaoBase implements CollectionListDao {
	/**
	 * Resolves a stored lookup id to a NamedEntry when reading, and a code plus sort key to a
	 * lookup row when writing; built on the same accessor as this DAO.
	 */
	private DataDao objectTypeDao;
	/**
	 * Loads the item referenced by a report's FK_SLOF column, which becomes the report's cover.
	 */
	private DocumentDao slofDao;

	public ReportDaoImpl(SqliteAccessor database) {
		super(database);
		objectTypeDao = new SalesDatabaseDao(database);
		slofDao = new CyvoTroDaoImpl(database);
	}

	@Override
	public Publication findByPk(Long pk, boolean withNested)
			throws FinderException {
		Publication item = null;
		Cursor cursor = null;
		// The key is concatenated into the SQL; a null pk gives "_id = null", which matches no row
		// and so ends in the FinderException below.
		String whereClause = "_id = " + pk;

		try {
			cursor = database.query2("TBL_DM_REPORT",
					ReportColumns.REPORT_COLUMNS, whereClause, null);

			// Only the first row of the cursor is read.
			if (cursor.moveToNext()) {
				item = readReport(cursor, withNested);
			} else
				throw new FinderException(null, "گزارش",
						new String[] { "_id" }, new Object[] { pk });
		} finally {
			// Closing in finally releases the cursor whether the row was found, missing or failed
			// to parse.
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	@Override
	public List<Publication> findByTour(Long objectId, boolean withNested)
			throws FinderException {
		List<Publication> resultList = new ArrayList<Publication>();
		Cursor cursor = null;
		// Selects every report with this FK_SLOF; no matching rows is not an error and yields an
		// empty list.
		String whereClause = "FK_SLOF = " + objectId;
		try {
			cursor = database.query2("TBL_DM_REPORT",
					ReportColumns.REPORT_COLUMNS, whereClause, null);

			while (cursor.moveToNext()) {
				resultList.add(readReport(cursor, withNested));
			}
		} catch (FinderException exc) {
			// Failures while building any report are rewrapped with the FK_SLOF key and value so
			// the caller sees which query failed.
			throw new FinderException(exc, "گزارش",
					new String[] { "FK_SLOF" }, new Object[] { objectId });
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return resultList;
	}

	@Override
	public List<Publication> findByFilter(Long objectId,
			List<NamedEntry> voucherTypes, boolean withNested)
			throws FinderException {

		List<Publication> items = new ArrayList<Publication>();
		List<Long> typeIds = new ArrayList<Long>();
		// A null voucherTypes throws NullPointerException here; each entry contributes only its id
		// to the IN list.
		for (NamedEntry type : voucherTypes) {
			typeIds.add(type.getId());
		}
		Publication item = null;
		Cursor cursor = null;
		// reports of the sale office linked to any of the given object types
		String rawSql = String.format(
				"select distinct report._id from TBL_DM_REPORT report "
						+ " join TBL_DM_REPORT_OBJECT_TYPE_INF objectType "
						+ " on (report._id = objectType.FK_REPORT)"
						+ " where report.FK_SLOF = %s "
						+ " and objectType.FK_LKP_OBJECT_TYPE in (%s)",
				objectId, AppUtils.joinLongIds(typeIds));

		try {
			cursor = database.rawQuery2(rawSql, null);

			while (cursor.moveToNext()) {

				// The query yields ids only; each report is reloaded through findByPk, one more
				// query per row plus any nested ones.
				Long itemId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				item = findByPk(itemId, withNested);
				items.add(item);
			}
		} catch (FinderException exc) {
			throw new FinderException(exc, "گزارش");
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return items;
	}

	@Override
	public void removeByPk(Long objectId) throws RemoveException {
		// Removes every report whose FK_SLOF equals objectId, not one report by its _id; this
		// statement targets TBL_DM_REPORT rows only.
		String whereClause = "FK_SLOF = " + objectId;
		try {
			database.deleteRows("TBL_DM_REPORT", whereClause,
					null);
		} catch (DataBaseException exc) {
			throw new RemoveException(exc, "گزارش",
					new String[] { "FK_SLOF" },
					new Object[] { objectId });
		}
	}

	@Override
	public void saveAll(List<Publication> items) throws CreateException {
		ContentValues initialValues = null;

		// Each report is inserted before its parameters and object-type links because their rows
		// need its generated key, which is also set back on the Publication; a DataBaseException
		// stops the loop, so later reports are not attempted.
		for (Publication item : items) {
			initialValues = new ContentValues();

			// NAME takes the title and TITLE the subtitle; readReport maps them back the same way.
			initialValues.put("SRV_PK", item.getRevisionId());
			initialValues.put("NAME", item.getTitle());
			initialValues.put("TITLE", item.getSubtitle());
			// getCover() must not be null, since its id is read without a check.
			initialValues.put("FK_SLOF", item.getCover().getId());
			Long key;
			try {
				key = database.insertRow("TBL_DM_REPORT", null,
						initialValues);
				item.setId(key);
				insertParameters(key, item.getChapters());
				insertObjectTypes(key, item.getPages());
			} catch (DataBaseException exc) {
				throw new CreateException(exc, "گزارش", item);
			}
		}
	}

	/**
	 * Returns one report's parameters in cursor order; with withNested each parameter also loads
	 * its lookup rows, one extra query per parameter.
	 */
	public List<Contract> findParameters(Long documentId, boolean withNested)
			throws FinderException {
		List<Contract> items = new ArrayList<Contract>();
		Cursor cursor = null;
		Contract item = null;
		String whereClause = "FK_REPORT = " + documentId;

		try {
			cursor = database.query2("TBL_DM_REPORT_PARAMETER",
					ReportColumns.REPORT_PARAMETER_COLUMNS, whereClause, null);

			while (cursor.moveToNext()) {
				item = readParameter(cursor, withNested);
				items.add(item);
			}
		} catch (FinderException exc) {
			throw new FinderException(exc, "پارامترهای گزارش",
					new String[] { "FK_REPORT" },
					new Object[] { documentId });
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return items;
	}

	/**
	 * Returns an empty list when the parameter has no lookup rows.
	 */
	public List<ContractItem> findParameterLookups(Long reportParameterId)
			throws FinderException {
		List<ContractItem> items = new ArrayList<ContractItem>();
		Cursor cursor = null;
		ContractItem item = null;
		String whereClause = "FK_REPORT_PARAMETER = "
				+ reportParameterId;

		try {
			cursor = database.query2(
					"TBL_DM_REPORT_PARAMETER_LOOKUP",
					ReportColumns.REPORT_PARAMETER_VALUE_COLUMNS,
					whereClause, null);

			while (cursor.moveToNext()) {
				item = readParameterLookup(cursor);
				items.add(item);
			}

		} catch (FinderException exc) {
			throw new FinderException(exc, "مقادیر ثابت پارامترهای گزارش",
					new String[] { "FK_REPORT_PARAMETER" },
					new Object[] { reportParameterId });
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return items;
	}

	/**
	 * Has no catch, so failures from objectTypeDao propagate unchanged; an empty list means the
	 * report has no object-type links.
	 */
	public List<NamedEntry> findObjectTypes(Long reportId) {
		List<NamedEntry> items = new ArrayList<NamedEntry>();
		Cursor cursor = null;
		NamedEntry item = null;
		String whereClause = "FK_REPORT = " + reportId;

		try {
			cursor = database.query2(
					"TBL_DM_REPORT_OBJECT_TYPE_INF",
					ReportColumns.REPORT_OBJECT_COLUMNS, whereClause, null);

			while (cursor.moveToNext()) {
				item = readObjectType(cursor);
				items.add(item);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return items;
	}

	private NamedEntry readObjectType(Cursor cursor) {
		long typeId = cursor.getLong(cursor
				.getColumnIndex("FK_LKP_OBJECT_TYPE"));
		// Returns whatever objectTypeDao yields for the stored type id.
		return objectTypeDao.findNamedEntry(typeId);
	}

	private ContractItem readParameterLookup(Cursor cursor) throws FinderException {
		ContractItem item = new ContractItem();
		// CODE fills title and TITLE fills code, mirroring insertParameterLookups, so a saved
		// lookup reads back with the same fields.
		item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("CODE")));
		item.setCode(cursor.getString(cursor
				.getColumnIndex("TITLE")));
		long parameterId = cursor.getLong(cursor
				.getColumnIndex("FK_REPORT_PARAMETER"));
		// The parent is a stub Contract carrying only the parameter id, not a loaded parameter.
		Contract param = new Contract();
		param.setId(parameterId);
		item.setParent(param);
		// Dates are stored as millisecond longs; a NULL column gives a null date rather than the
		// epoch.
		int columnIndex = cursor.getColumnIndex("CHANGE_DATE");
		if (cursor.isNull(columnIndex))
			item.setChangeDate(null);
		else {
			Long lDate = cursor.getLong(columnIndex);
			Date date = new Date(lDate);
			item.setChangeDate(date);
		}
		columnIndex = cursor.getColumnIndex("CREATE_DATE");
		if (cursor.isNull(columnIndex))
			item.setCreateDate(null);
		else {
			Long lDate = cursor.getLong(columnIndex);
			Date date = new Date(lDate);
			item.setCreateDate(date);
		}

		return item;
	}

	private Contract readParameter(Cursor cursor, boolean withNested) throws FinderException {
		Contract item = new Contract();
		try{
		item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("NAME")));
		item.setCode(cursor.getString(cursor
				.getColumnIndex("TITLE")));
		long reportId = cursor.getLong(cursor
				.getColumnIndex("FK_REPORT"));
		Publication reportDto = new Publication();
		reportDto.setId(reportId);
		// The agency is a stub Publication holding only the report id.
		item.setAgency(reportDto);
		long objectTypeId = cursor.getLong(cursor
				.getColumnIndex("FK_LKP_TYPE"));
		NamedEntry objectType = objectTypeDao.findNamedEntry(objectTypeId);
		item.setPrimaryStatus(objectType);
		
		// The reference type is optional: NULL leaves the secondary status null, otherwise it is
		// resolved like the primary type.
		int columnIndex = cursor.getColumnIndex("FK_LKP_REFERENCE_TYPE");
		if(cursor.isNull(columnIndex)){
			item.setSecondaryStatus(null);
		}else{
			long refObjectTypeId = cursor.getLong(columnIndex);
		    NamedEntry refObjectType = objectTypeDao.findNamedEntry(refObjectTypeId);
		    item.setSecondaryStatus(refObjectType);
		}
		    
		item.setDescription(cursor.getString(cursor
				.getColumnIndex("DEFAULT_VALUE")));
		// Only the value 1 counts as mandatory; 0 or any other number gives false, and
		// insertParameters writes 1 or 0.
		boolean isMandatory = cursor.getInt(
				cursor.getColumnIndex("IS_MANDATORY")) == 1;
		item.setEnabled(isMandatory);
		// CHANGE_DATE fills endDate and CREATE_DATE fills startDate.
		columnIndex = cursor.getColumnIndex("CHANGE_DATE");
		if (cursor.isNull(columnIndex))
			item.setEndDate(null);
		else {
			Long lDate = cursor.getLong(columnIndex);
			Date date = new Date(lDate);
			item.setEndDate(date);
		}
		columnIndex = cursor.getColumnIndex("CREATE_DATE");
		if (cursor.isNull(columnIndex))
			item.setStartDate(null);
		else {
			Long lDate = cursor.getLong(columnIndex);
			Date date = new Date(lDate);
			item.setStartDate(date);
		}
		if (withNested) {
			List<ContractItem> items = findParameterLookups(item.getId());
			item.setItems(items);
		}
		}catch (FinderException f){
			throw new FinderException(f,"پارامترهای گزارش");
		}
		return item;
	}

	/**
	 * Cover and object types are always loaded; withNested only decides whether parameters and
	 * their lookups are read.
	 */
	private Publication readReport(Cursor cursor, boolean withNested)
			throws FinderException {

		Publication item = new Publication();
		try{
		item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		item.setRevisionId(cursor.getLong(cursor
				.getColumnIndex("SRV_PK")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("NAME")));
		item.setSubtitle(cursor.getString(cursor
				.getColumnIndex("TITLE")));
		long slofId = cursor.getLong(cursor
				.getColumnIndex("FK_SLOF"));
		item.setCover(slofDao.findItemById(slofId));
		List<NamedEntry> pages = findObjectTypes(item.getId());
		item.setPages(pages);

		int columnIndex = cursor.getColumnIndex("CHANGE_DATE");
		if (cursor.isNull(columnIndex))
			item.setPublishDate(null);
		else {
			Long lDate = cursor.getLong(columnIndex);
			Date date = new Date(lDate);
			item.setPublishDate(date);
		}
		columnIndex = cursor.getColumnIndex("CREATE_DATE");
		if (cursor.isNull(columnIndex))
			item.setPrintDate(null);
		else {
			Long lDate = cursor.getLong(columnIndex);
			Date date = new Date(lDate);
			item.setPrintDate(date);
		}

		if (withNested) {
			// withNested is passed on as true here, so each parameter also loads its lookups.
			List<Contract> params = findParameters(item.getId(), withNested);
			item.setChapters(params);
		}
		}catch (FinderException exc){
			throw new FinderException(exc,"گزارش");
		}
		return item;
	}

	private void insertParameterLookups(Long reportParameterId, List<ContractItem> items)
			throws CreateException {
		ContentValues initialValues;

		// Each lookup gets the parameter's key as FK_REPORT_PARAMETER and receives its generated
		// id; a null list throws NullPointerException.
		for (ContractItem item : items) {

			initialValues = new ContentValues();

			// Title goes to CODE and code to TITLE, the inverse of readParameterLookup.
			initialValues.put("CODE", item.getTitle());
			initialValues.put("TITLE", item.getCode());
			initialValues.put("FK_REPORT_PARAMETER",
					reportParameterId);

			try {
				Long key = database.insertRow(
						"TBL_DM_REPORT_PARAMETER_LOOKUP", null,
						initialValues);

				item.setId(key);
			} catch (DataBaseException exc) {
				throw new CreateException(exc, "مقادیر ثابت پارامترهای گزارش", item);
			}
		}
	}

	private void insertParameters(Long reportId, List<Contract> values)
			throws CreateException {
		ContentValues initialValues;

		for (Contract item : values) {
			
			try {

				initialValues = new ContentValues();

				initialValues.put("NAME", item.getTitle());
				initialValues.put("TITLE", item.getCode());
				initialValues.put("FK_REPORT", reportId);
				// Statuses are stored by the id of the lookup row found via code and sort key, not
				// by the entry's own id; a null status leaves its column out of the row.
				if (item.getPrimaryStatus() != null) {
					NamedEntry statusItem = objectTypeDao.findNamedEntryByCodes(
							item.getPrimaryStatus().getCode(), item
									.getPrimaryStatus().getSortKey());
					initialValues.put("FK_LKP_TYPE",
							statusItem.getId());
				}
				if (item.getSecondaryStatus() != null) {
					NamedEntry statusItem = objectTypeDao.findNamedEntryByCodes(
							item.getSecondaryStatus().getCode(), item
									.getSecondaryStatus().getSortKey());
					initialValues.put("FK_LKP_REFERENCE_TYPE",
							statusItem.getId());
				}
				initialValues.put("DEFAULT_VALUE",
						item.getDescription());
				// Written as 1 or 0 to match the == 1 test in readParameter.
				initialValues.put("IS_MANDATORY",
						(item.getEnabled() ? 1 : 0));
				
					// The parameter row is inserted first because its lookups point at its new
					// key.
					Long key = database.insertRow(
							"TBL_DM_REPORT_PARAMETER", null,
							initialValues);
					item.setId(key);
					insertParameterLookups(key, item.getItems());
				
			} catch (DataBaseException exc) {
				throw new CreateException(exc, "پارامترهای گزارش", item);
			}
		}
	}

	private void insertObjectTypes(Long reportId, List<NamedEntry> pages)
			throws CreateException {
		ContentValues initialValues;
		NamedEntry objectType;

		for (NamedEntry page : pages) {

			try {
				initialValues = new ContentValues();
				initialValues.put("FK_REPORT", reportId);
				// A null page still inserts a link row that holds only FK_REPORT.
				if (page != null) {
					objectType = objectTypeDao.findNamedEntryByCodes(page.getCode(), page.getSortKey());
					initialValues.put("FK_LKP_OBJECT_TYPE",
							objectType.getId());
				}
				// The generated key is discarded; link rows are only read back by report id.
				database.insertRow(
						"TBL_DM_REPORT_OBJECT_TYPE_INF", null,
						initialValues);
			} catch (DataBaseException exc) {
				throw new CreateException(exc, "موجودیت مرتبط با گزارش", page);
			}
		}
	}

}
