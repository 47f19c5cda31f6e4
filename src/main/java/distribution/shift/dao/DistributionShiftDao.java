/*
 * Maps TBL_DM_DISTRIBUTION_SHIFTS rows to DistributionShiftData objects carrying TITLE, SRV_PK and
 * _id. Rows are soft-deleted: flush sets IS_DELETED = 1 on every row, and updateShifts or
 * undeleteBySrvPk clear it per SRV_PK. After a flush, only the rows that are then updated stay
 * visible to findAll. Every finder builds a raw where clause and passes it to queryShifts, which
 * reads each row through readShift.
 */
package distribution.shift.dao;

import app.model2.DistributionShiftData;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import persistence.RecordDao;
import app.base.DaoBase;
import app.base.SqliteAccessor;
import persistence.SrvTitleColumns;

public class DistributionShiftDao extends DaoBase implements RecordDao {

	public DistributionShiftDao(SqliteAccessor database) {
		super(database);
	}

	@Override
	public DistributionShiftData findByKey(Long key)
			throws FinderException {
		// The key is concatenated into the where clause, so a null key gives "_id = null". That
		// matches no row and ends in a FinderException.
		List<DistributionShiftData> distributionShiftDataList = queryShifts(" _id = " + key);
		if (distributionShiftDataList.isEmpty())
			throw new FinderException(null, "نوبت توزیع", new String[] { "_id" }, new Object[] { key });
		// When several rows match, only the first one from the cursor is returned.
		return distributionShiftDataList.get(0);
	}

	@Override
	public DistributionShiftData findById(Long srvPk)
			throws FinderException {
		List<DistributionShiftData> distributionShiftDataList = queryShifts(" SRV_PK = " + srvPk);
		if (distributionShiftDataList.isEmpty())
			throw new FinderException(null, "نوبت توزیع", new String[] { "SRV_PK" }, new Object[] { srvPk });
		return distributionShiftDataList.get(0);
	}

	@Override
	public List<DistributionShiftData> findAll() {
		// Only this finder filters out soft-deleted rows; findByKey and findById still return
		// rows flagged IS_DELETED = 1.
		return queryShifts(" IS_DELETED = 0");
	}

	@Override
	public void updateAll(List<DistributionShiftData> sourceList)
			throws UpdateException {
		// updateShifts already clears IS_DELETED; after it, each shift also gets its own undelete
		// statement, run one at a time.
		updateShifts(sourceList);
		for (DistributionShiftData dataDM : sourceList)
			undeleteBySrvPk(dataDM.getSrvPk());
	}

	public void undeleteBySrvPk(Long srvPk) throws UpdateException {
		try {
			// String.format writes a null srvPk as "null", so the statement then matches no row.
			database.executeSql(String.format(" update TBL_DM_DISTRIBUTION_SHIFTS set IS_DELETED = 0  where SRV_PK = %s ", srvPk));
		} catch (DataBaseException e) {
			throw new UpdateException(e, "نوبت توزیع", new String[] { "SRV_PK" }, new Object[] { srvPk });
		}
	}

	@Override
	public void insertAll(List<DistributionShiftData> entityList)
			throws CreateException {
		insertShifts(entityList);
	}

	public void updateShifts(List<DistributionShiftData> distributionShiftDataList) throws UpdateException {
		List<String> sqlList = new ArrayList<String>();
		for (DistributionShiftData data : distributionShiftDataList) {
			// single quotes in the title are doubled so the SQL literal stays intact
			String title = data.getTitle();
			// A null title is written as SQL NULL.
			sqlList.add(String.format(" update TBL_DM_DISTRIBUTION_SHIFTS set TITLE = %s ,IS_DELETED = 0 where SRV_PK = %s ",
					title != null ? "'" + title.replace("'", "''") + "'" : "NULL", data.getSrvPk()));
		}
		try {
			database.executeAll(sqlList);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "مرکز نگهداری حوزه فروش", null);
		}
	}

	public void insertShifts(List<DistributionShiftData> distributionShiftDataList) throws CreateException {
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		for (DistributionShiftData data : distributionShiftDataList) {
			ContentValues contentValues = new ContentValues();
			// Neither _id nor IS_DELETED is put here, so the database supplies both for each new
			// row.
			contentValues.put("TITLE", data.getTitle());
			contentValues.put("SRV_PK", data.getSrvPk());
			contentValuesList.add(contentValues);
		}
		try {
			database.insertRows("TBL_DM_DISTRIBUTION_SHIFTS", contentValuesList);
		} catch (DataBaseException e) {
			throw new CreateException(e, "نوبت توزیع", null);
		}
	}

	/**
	 * The selection is used as a raw where clause with no bound arguments, so callers must pass
	 * finished SQL.
	 */
	public List<DistributionShiftData> queryShifts(String selection) {
		List<DistributionShiftData> distributionShifts = new ArrayList<DistributionShiftData>();
		Cursor cursor = null;
		try {
			cursor = database.query2("TBL_DM_DISTRIBUTION_SHIFTS", SrvTitleColumns.SRV_TITLE_COLUMNS,
					selection, null);
			while (cursor.moveToNext()) {
				distributionShifts.add(readShift(cursor));
			}
		} finally {
			// The cursor is closed even when reading throws. The null check covers query2 failing
			// before it assigns a cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
		return distributionShifts;
	}

	private DistributionShiftData readShift(Cursor cursor) {
		DistributionShiftData data = new DistributionShiftData();
		// Columns are looked up by name, so SRV_TITLE_COLUMNS must include TITLE, SRV_PK and _id.
		// A missing column yields index -1, and the getter then fails.
		data.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
		data.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
		data.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		return data;
	}

	@Override
	public Map<Long, Long> findSrvPkByIds(List<Long> ids) {
		Map<Long, Long> srvPkIdMap = new HashMap<Long, Long>();
		for (Long id : ids) {
			// The input values are matched against SRV_PK, and each is seeded with null. Values
			// with no matching row stay in the map as null, and duplicate inputs collapse into one
			// key.
			srvPkIdMap.put(id, null);
		}

		// the lookup runs in chunks of 50 keys per query
		int step = 50;
		int beginIdx = 0;
		int endIdx = step;
		// An empty list skips the loop and returns an empty map. With 120 values, the queries
		// cover [0,50), [50,100) and [100,120).
		while (beginIdx < ids.size()) {
			// This clamps the last chunk to the list end, so joinIds never reads past it.
			endIdx = endIdx > ids.size() ? ids.size() : endIdx;
			String srvPkStr = joinIds(ids, beginIdx, endIdx);
			String rawSql = "select _id, SRV_PK from TBL_DM_DISTRIBUTION_SHIFTS "
					+ "where SRV_PK in (" + srvPkStr + ")";
			Cursor cursor = null;
			try {
				cursor = database.rawQuery2(rawSql, null);
				while (cursor.moveToNext()) {
					// The map key is the row's SRV_PK and the value is its local _id.
					srvPkIdMap.put(cursor.getLong(cursor.getColumnIndex("SRV_PK")),
							cursor.getLong(cursor.getColumnIndex("_id")));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			beginIdx = endIdx;
			endIdx = beginIdx + step;
		}

		return srvPkIdMap;
	}

	/**
	 * Builds a comma-separated list of the half-open range. For example, values 7, 9, 12 over
	 * [0,3) give "7,9,12".
	 */
	private String joinIds(List<? extends Number> ids, int beginIdx, int endIdx) {
		String srvPkStr = "";
		for (int i = beginIdx; i < endIdx; i++) {
			if (srvPkStr.length() != 0)
				srvPkStr += ",";
			srvPkStr += String.valueOf(ids.get(i));
		}
		return srvPkStr;
	}

	@Override
	public void flush() throws UpdateException {
		try {
			// Nothing is removed here; findAll hides these rows until an update clears the flag
			// again.
			database.executeSql(" update TBL_DM_DISTRIBUTION_SHIFTS set IS_DELETED = 1 ");
		} catch (DataBaseException e) {
			throw new UpdateException(e, "نوبت توزیع", null);
		}
	}
}
