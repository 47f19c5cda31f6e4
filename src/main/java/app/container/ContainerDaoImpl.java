/*
 * Reads and writes container rows in TBL_DM_CONTAINER as AutoCompleteItemData objects. Every
 * finder builds a where clause, queries with GoodsColumns.COLUMNS and hands the cursor to
 * readContainers. readContainers also loads each row's parent container through findById and its
 * measurement unit through the product repository. Inserts and updates write one row per container
 * and then call savePricing, which creates a link entity through the second DAO when the container
 * has a linked id. The id-mapping methods translate between the local _id and the server SRV_PK,
 * and the batched ones query at most 50 keys at a time.
 */
package app.container;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.data.ProductRepository;
import app.invoice.dao2.ReturnInvoiceDao;
import app.model2.AutoCompleteItemData;
import app.model2.LormeLixEntity;
import app.product.ProductDao;
import app.sales.order.OrderLine;
import dao.contract.ContainerDao;
import dao.contract.GoodsColumns;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class ContainerDaoImpl extends DaoBase implements ContainerDao {

	/**
	 * Resolves each container's measurement unit in readContainers; the unit is stored as the
	 * container's group.
	 */
	private ProductRepository productRepository;
	/**
	 * Declared as ReturnInvoiceDao but built as a LormeLixDao. getIdMapByItems reads server keys
	 * from it, and savePricing creates link entities through it.
	 */
	private ReturnInvoiceDao lormeLixDao;

	/**
	 * Both helper DAOs are built on the same SqliteAccessor as this class.
	 */
	public ContainerDaoImpl(SqliteAccessor sqliteAccessor) {
		super(sqliteAccessor);
		productRepository = new ProductDao(sqliteAccessor);
		lormeLixDao = new app.lormelix.LormeLixDao(sqliteAccessor);
	}

	/**
	 * Builds one AutoCompleteItemData for each remaining cursor row. FEE is read as a number and
	 * stored as text in the summary, so 2500 becomes "2500.0", and RATIO goes into amount. The
	 * caller owns the cursor and closes it.
	 */
	private List<AutoCompleteItemData> readContainers(Cursor cursor) throws FinderException {
		List<AutoCompleteItemData> containers = new ArrayList<>();
		while (cursor.moveToNext()) {
			AutoCompleteItemData container = new AutoCompleteItemData();
			container.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
			container.setSecondaryKey(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
			container.setTitle(cursor.getString(cursor.getColumnIndex("NAME")));
			container.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
			container.setSummary(String.valueOf(cursor.getDouble(cursor.getColumnIndex("FEE"))));
			container.setAmount(cursor.getDouble(cursor.getColumnIndex("RATIO")));

			// A NULL MAIN_CONTAINER_SRV_PK means the container has no parent. Otherwise the parent
			// is loaded by its server key through findById, which reads its own parent the same
			// way, so a whole chain of containers is loaded with one query per level.
			Long mainId = null;
			if (!cursor.isNull(cursor.getColumnIndex("MAIN_CONTAINER_SRV_PK")))
				mainId = cursor.getLong(cursor.getColumnIndex("MAIN_CONTAINER_SRV_PK"));
			AutoCompleteItemData parent = null;
			if (mainId != null)
				try {
					parent = findById(mainId);
					container.setParent(parent);
				} catch (FinderException e) {
					// A failed parent lookup is rethrown with the container label and ends the
					// whole read.
					throw new FinderException(e, "ظرف امانی");
				}

			Long unitPk = cursor
					.getLong(cursor.getColumnIndex("UNIT_SRV_PK"));
			// A failed unit lookup likewise aborts the read instead of leaving the group empty.
			try {
				container.setGroup(productRepository
						.findMeasurementUnitBySrvPk(unitPk));
			} catch (FinderException e) {
				throw new FinderException(e, "ظرف امانی");
			}
			containers.add(container);
		}
		return containers;
	}

	@Override
	public AutoCompleteItemData findById(long id) throws FinderException {
		Cursor c = null;
		try {
			// Matches the server key, and only the first matching row is returned.
			String where = "SRV_PK = " + id;
			c = database.query2("TBL_DM_CONTAINER",
					GoodsColumns.COLUMNS, where, null);
			List<AutoCompleteItemData> list = readContainers(c);
			// An empty result raises FinderException carrying the searched key column and its
			// value.
			if (list == null || list.isEmpty()){
				String key = "SRV_PK";
				Object keyValue = id;
				throw new FinderException(null, "ظرف امانی", new String[] { key }, new Object[] { keyValue });
			}
			return list.get(0);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void updateAll(List<AutoCompleteItemData> containers) throws UpdateException {

		// Each container is matched by the SRV_PK in its secondary key, and its group must be
		// non-null here, unlike in insertAll. The loop stops at the first database failure, and
		// this method does not undo rows it has already updated.
		for (AutoCompleteItemData container : containers) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("NAME", container.getTitle());
			contentValues.put("CODE", container.getCode());
			contentValues.put("UNIT_SRV_PK",
					container.getGroup().getSrvPk());
			contentValues.put("FEE", container.getSummary());
			// A missing parent writes an explicit NULL, so any earlier parent link is cleared.
			if (container.getParent() != null)
				contentValues.put("MAIN_CONTAINER_SRV_PK",
						container.getParent().getSecondaryKey());
			else
				contentValues.putNull("MAIN_CONTAINER_SRV_PK");
			contentValues.put("RATIO", container.getAmount());
			// Every update resets the deleted flag, so an updated container becomes active again.
			contentValues.put("IS_DELETED", false);
			try {
				database.updateRows("TBL_DM_CONTAINER", contentValues,
						"SRV_PK = " + container.getSecondaryKey().toString(), null);
				savePricing(container);
			} catch (DataBaseException e) {
				throw new UpdateException(e, "ظرف امانی", container);
			}
		}
	}

	@Override
	public void deleteByIds(List<Long> ids) throws UpdateException {
		int count = 0;
		while (count < ids.size()) {
			// Each pass handles at most 50 ids, and the last batch may be shorter.
			int end = count + 50;
			if (end > ids.size())
				end = ids.size();
			String in = joinIds(ids, count, end);

			String where = "SRV_PK not in (" + in + ")";

			ContentValues cv = new ContentValues();
			cv.put("IS_DELETED", 1);

			try {
				database.updateRows("TBL_DM_CONTAINER", cv, where, null);
			} catch (DataBaseException e) {
				throw new UpdateException(e, "ظرف امانی", null);
			}
			count += 50;
		}
	}

	/**
	 * Joins ids from startIndex up to end (exclusive) with commas. For example, [7, 9, 12] over
	 * 0..3 gives "7,9,12", and an empty range gives "".
	 */
	private String joinIds(List<? extends Number> ids, int startIndex,
			int end) {
		String where = "";
		for (int i = startIndex; i < end; i++) {
			if (where.length() != 0)
				where += ",";
			where += String.valueOf(ids.get(i));
		}
		return where;
	}

	@Override
	@NonNull
	public LongSparseArray<Long> getIdMapByItems(List<OrderLine> items) {
		// Keys are the order lines' product ids. Lines without a custom price get their value from
		// the LormeLix DAO. Custom-price ids are collected and looked up here by container _id,
		// and their value is SRV_PK.
		LongSparseArray<Long> containerIds = new LongSparseArray<>();
		List<Long> customContainerIds = new ArrayList<>();
		Long srvPkId;
		for (OrderLine item : items) {
			if (!item.isCustomPrice()) {
				srvPkId = lormeLixDao.findSrvPkId(item.getProductId());
				containerIds.put(item.getProductId(), srvPkId);
			} else customContainerIds.add(item.getProductId());
		}
		// All custom ids go into a single IN query, without the 50-key batching used elsewhere.
		String query = "select _id, SRV_PK from TBL_DM_CONTAINER where _id in (" + TextUtils.join(",", customContainerIds) + ")";
		Cursor cursor = database.rawQuery2(query, null);
		while (cursor.moveToNext()) {
			containerIds.put(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getLong(cursor.getColumnIndex("SRV_PK")));
		}
		cursor.close();
		return containerIds;
	}

	@Override
	public AutoCompleteItemData findBySrvPk(long srvPk) throws FinderException {
		Cursor c = null;
		try {
			// Matches the local _id column, whatever the parameter is called.
			String where = "_id = " + srvPk;
			c = database.query2("TBL_DM_CONTAINER", GoodsColumns.COLUMNS, where, null);
			List<AutoCompleteItemData> list = readContainers(c);
			if (list == null || list.isEmpty()){
				String key = "_id";
				Object keyValue = srvPk;
				throw new FinderException(null, "ظرف امانی", new String[] { key }, new Object[] { keyValue });
			}
			return list.get(0);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public List<AutoCompleteItemData> findByCodes(String[] codes) throws FinderException {
		// Each code is trimmed, has its single quotes doubled for the SQL literal and is matched
		// as a substring of NAME or CODE, with the codes joined by AND. For example, {"ab", "c'd"}
		// gives "(( NAME like '%ab%' or CODE like '%ab%') and ( NAME like '%c''d%' or CODE like
		// '%c''d%'))".
		String where = "";
		if (codes != null && codes.length > 0) {
			int codesLength = codes.length;
			where += "(";
			for (int i = 0; i < codesLength; i++) {
				where += "( NAME like '%" + codes[i].trim().replace("'", "''") + "%' or CODE like '%" + codes[i].trim().replace("'", "''") + "%')";
				if (i < (codesLength - 1))
					where += " and ";
			}
			where += ")";
		}
		Cursor c = null;
		try {
			where += where.isEmpty() ? "IS_DELETED = 0 " : " AND IS_DELETED = 0 ";
			c = database.query2("TBL_DM_CONTAINER", GoodsColumns.COLUMNS, where, null);
			return readContainers(c);
		} catch (FinderException e) {
			throw new FinderException(e, "ظرف امانی");
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public List<AutoCompleteItemData> findByStatusFlag(boolean active) throws FinderException {
		Cursor c = null;
		try {
			String where = "";
			// When active is false the where string stays empty, so no IS_DELETED filter is
			// applied.
			if (active) {
				where += "IS_DELETED = 0 ";
			}

			c = database.query2("TBL_DM_CONTAINER", GoodsColumns.COLUMNS, where, null);
			return readContainers(c);
		} catch (FinderException e) {
			throw new FinderException(e, "ظرف امانی");
		} finally {
			if (c != null)
				c.close();
		}
	}

	/*
	 * maps server keys to local ids of all containers in the database, regardless of their state
	 */
	@Override
	public LongSparseArray<Long> getIdMapByIds(List<Long> ids) {
		LongSparseArray<Long> containerIds = new LongSparseArray<>();
		int count = 0;
		// Uses the same 50-key batches, so 120 ids run as 0–50, 50–100 and 100–120. Keys with no
		// matching row are absent from the returned map.
		while (count < ids.size()) {
			int end = count + 50;
			if (end > ids.size())
				end = ids.size();

			String query = "select _id, SRV_PK from TBL_DM_CONTAINER where SRV_PK in (" + joinIds(ids, count, end) + ")";
			Cursor cursor = null;
			try {
				cursor = database.rawQuery2(query, null);
				while (cursor.moveToNext()) {
					containerIds.put(cursor.getLong(cursor.getColumnIndex("SRV_PK")),
							cursor.getLong(cursor.getColumnIndex("_id")));
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			count += 50;
		}
		return containerIds;
	}

	@Override
	public List<Long> insertAll(List<AutoCompleteItemData> containers) throws CreateException {
		List<Long> added = new ArrayList<>();
		for (AutoCompleteItemData container : containers) {
			ContentValues contentValues = new ContentValues();
			// Unlike updateAll, group and parent are optional here and IS_DELETED is not set. An
			// absent parent leaves the column out instead of writing NULL.
			contentValues.put("SRV_PK", container.getSecondaryKey());
			contentValues.put("NAME", container.getTitle());
			contentValues.put("CODE", container.getCode());
			if (container.getGroup() != null)
				contentValues.put("UNIT_SRV_PK", container.getGroup().getSrvPk());
			contentValues.put("FEE", container.getSummary());
			if (container.getParent() != null)
				contentValues.put("MAIN_CONTAINER_SRV_PK", container.getParent().getSecondaryKey());
			contentValues.put("RATIO", container.getAmount());
			try {
				long id = database.insertRow("TBL_DM_CONTAINER", null, contentValues);
				added.add(id);
				// The new row id is stored on the container before savePricing runs.
				container.setItemId(id);
				savePricing(container);
			} catch (DataBaseException e) {
				throw new CreateException(null, "ظرف امانی", container);
			}
		}
		return added;
	}

	private void savePricing(AutoCompleteItemData container) throws CreateException {
		// Only containers with a linked id get a link entity, built from the container's id and
		// that linked id.
		if (container.getLinkedId() != null) {
			LormeLixEntity lormeLixEntity = new LormeLixEntity(container.getId(), container.getLinkedId());
			lormeLixDao.create(lormeLixEntity);
		}
	}

}
