package app.product;

import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Delivery;
import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.MeasurementRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.Suggestion2;
import app.util.SessionManager;
import app.util.DateTimeUtils;

import app.model4.PolicyInterpretationFilterData;
import app.model4.ProductExpirationDateData;

import app.base.DaoBase;
import app.data.ProductRepository;
import app.provider.TellaTecDao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.BarCodeData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
	private final TellaTecDao plantDao;

	
	@Override
	@NonNull
	public List<Product2> sortStocksDescending(boolean priceMode, String[] filterWord, int type,
											   List<Product2> productList, boolean onlyHot, Long plantId,
											   Long customerPriceId, String relatedKey, int version) {
        String ids = null;
        Cursor cursor;
		// With a null or empty list no id filter is passed, so the query is not narrowed to given
		// products.
		if (productList != null && productList.size() > 0) {
		    List<Long> list = new ArrayList<>();
            for (Product2 p : productList) {
                list.add(p.getId());
            }
            // Ids are joined as "3,7,12" for use in an SQL IN list.
            ids = TextUtils.join(",", list);
        }
        String query = buildFilteredQuery(filterWord, type, onlyHot, plantId, customerPriceId, relatedKey, version, ids, false);
		cursor = database.rawQuery(query, null);
		try {
			return readProducts(cursor, priceMode, false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	@NonNull
	public List<Attribute> findProductsByStoreFilter(String[] filterWord,
													 List<Attribute> images,
													 boolean active,
													 Long customerPriceId,
													 Long plantId,
													 @Nullable PolicyInterpretationFilterData filter,
													 @Nullable products.filter.FilterConfig storeFilter)
	{
		List<Attribute> attributes = new ArrayList<>();

		Cursor cursor;
		StringBuilder where = new StringBuilder();
		// Blank search words are dropped, so an all-blank filter adds no search clause.
		String[] searchTerms = trimNonEmpty(filterWord);
		int count = searchTerms.length;
		if (count > 0) {
			where.append(" and (");
			for (int i = 0; i < count; ++i) {
				where.append(buildSearchClause(searchTerms[i]));
				if (i < count - 1)
					where.append(" and ");
			}
			where.append(")");
		}

		if (storeFilter != null) {
			String filter1 = ProductQueries.buildFilterCondition(storeFilter, customerPriceId, plantId);
			// A blank store condition is skipped so the query never ends in a dangling "AND".
			if (!filter1.isBlank()) {
				where.append(" AND ");
				where.append(filter1);
			}
		}

		String query = buildGroupedQuery(images, null, active, customerPriceId, plantId, where.toString(), filter);
		cursor = database.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				// column 2 flags inactive rows, which are skipped unless inactive ones are wanted
				if (active || cursor.getInt(2) == 0) {
					attributes.add(readTag(cursor));
				}
			}
			return attributes;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void removeAllUnits() throws UpdateException {
		// Marks every tracking-factor row deleted rather than removing it, so rows stay in the
		// table.
		ContentValues values = new ContentValues();
		values.put("IS_DELETED", 1);
		try {
			database.update("TBL_DM_TRACKING_FACTOR", values, null, null);
		}
		catch (DataBaseException e) {
			throw new UpdateException(e, "عامل کنترل موجودی", null);
		}
	}

	@Override
	@NonNull
	public List<CartItem> findProductsByName(@NonNull String srvPk,
												 @NonNull Long formulaSubGroupId,
												 boolean isSecondaryCurrency,
												 @Nullable Long sourceWarehouseId,
												 @Nullable Long destWarehouseId,
									 @Nullable PolicyInterpretationFilterData filter)
            throws FinderException {
		String query = buildInventoryQuery(null, true, sourceWarehouseId, destWarehouseId, formulaSubGroupId, filter);
		// Single quotes are doubled so a value like O'K stays one SQL string literal.
		query += " AND GENERIC_CODE = '" + String.valueOf(srvPk).replace("'", "''") + "'  order by prd.code ";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			return readProductsWithUnits(cursor, isSecondaryCurrency);
		}
		catch (FinderException e) {
			throw new FinderException(e, "محصول");
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void resetAllPrices() throws UpdateException {
		// Soft-deletes every product pack row; nothing is physically removed.
		ContentValues values = new ContentValues();
		values.put("IS_DELETED", 1);
		try {
			database.update("TBL_DM_PRODUCT_PACK", values, null, null);
		}
		catch (DataBaseException e) {
			throw new UpdateException(e, "بسته محصولات", null);
		}
	}

	@Override
	public List<Long> saveTrackingFactors(List<MeasurementRecord> trackingFactors) throws CreateException {

		List<ContentValues> values = new ArrayList<>();
		for (MeasurementRecord tuple : trackingFactors) {
			ContentValues val = new ContentValues();
			val.put("NAME", tuple.getName());
			val.put("SRV_PK", tuple.getSecondaryId());
			val.put("IS_ACTIVE", tuple.isEnabled() ? 1 : 0);
			values.add(val);
		}
		try {
			return database.insertAll("TBL_DM_MEASUREMENT_UNIT", values);
		} catch (DataBaseException e) {
			throw new CreateException(e,
					"واحد سنجش",
					null);
		}
	}

	@Override
	public ProductUnit findPriceByTypeAndProduct(Long triplePK, Long doublePK) throws FinderException {
		// The primary keys are inserted with %s, so a null key becomes the text null and the where
		// clause matches no row.
		String query = String.format(" select unit.NAME," +
				"IS_MAIN," +
				"DISTINATION_RATIO," +
				"SOURCE_RATIO," +
				"prdUnit._id," +
				"WEIGHT," +
				"VOLUME," +
				"UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit " +
				" join TBL_DM_MEASUREMENT_UNIT unit on (unit._id = prdUnit.FK_MEASUREMENT)" +
				" join TBL_DM_PRODUCT prd on (prd._id = prdUnit.FK_PRDT) " +
				"where prd.SRV_PK = %s and unit.SRV_PK = %s and prdUnit.IS_DELETED = 0",
				triplePK,
				doublePK);
		try {
			return readProductUnitBySrvPk(query, triplePK, doublePK);
		} catch (FinderException e) {
			// The original exception is not kept; only the two server keys are reported.
			throw new FinderException(null,
					"واحد سنجش و محصول",
					new String[]{"SRV_PK", "SRV_PK"},
					new Object[]{triplePK, doublePK});
		}
	}

	@Override
	public ProductUnit findPriceByProduct(Long triplePK, Long doublePK) throws FinderException {
		// Same as the server-key lookup, but matched on local _id values and with a different
		// column order.
		String query = String.format(" select unit.NAME," +
						"IS_MAIN," +
						"DISTINATION_RATIO," +
						"SOURCE_RATIO," +
						"WEIGHT," +
						"VOLUME," +
						"prdUnit._id," +
						"UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit " +
						" join TBL_DM_MEASUREMENT_UNIT unit on (unit._id = prdUnit.FK_MEASUREMENT)" +
						" join TBL_DM_PRODUCT prd on (prd._id = prdUnit.FK_PRDT) " +
						"where prd._id = %s and unit._id = %s and prdUnit.IS_DELETED = 0",
				triplePK,
				doublePK);
		try {
			return readProductUnit(query, triplePK, doublePK);
		} catch (FinderException e) {
			throw new FinderException(null,
					"واحد سنجش و محصول",
					new String[]{"_id", "_id"},
					new Object[]{triplePK, doublePK});
		}
	}

	@Override
	public BarCodeData findBarCodeData(String Barcode) {
		BarCodeData barcode = null;
		// Only the first matching barcode row is read; null is returned when none matches.
		String where = " WHERE BARCODE = " + "'" + String.valueOf(Barcode).replace("'", "''") + "'";
		Cursor cursor = database.rawQuery("SELECT *  FROM TBL_DM_PRODUCT_BARCODE" + where, null);
		try {
			if (cursor.moveToNext()) {
				barcode = new BarCodeData();
				barcode.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				barcode.setBarcode(cursor.getString(cursor.getColumnIndex("BARCODE")));
				barcode.setFkProduct(cursor.getLong(cursor.getColumnIndex("FK_PRDT")));
				// UNIT_ID is optional, so the unit is set only when the column holds a value.
				if(!cursor.isNull(cursor.getColumnIndex("UNIT_ID")))
					barcode.setUnitId(cursor.getLong(cursor.getColumnIndex("UNIT_ID")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return barcode;
	}

	@Override
	public void saveAttachments(List<KeyedReference> attachments) throws CreateException {
		List<ContentValues> values = new ArrayList<>();
		for (KeyedReference tuple : attachments) {
			ContentValues val = new ContentValues();
			val.put("NAME", tuple.getLabel());
			// The weight is stored as the server key of the tracking factor.
			val.put("SRV_PK", tuple.getWeight());
			values.add(val);
		}
		try {
			database.insertAll("TBL_DM_TRACKING_FACTOR", values);
		} catch (DataBaseException e) {
			throw new CreateException(e,
					"عامل کنترل موجودی",
					null);
		}
	}

	@Override
	@NonNull
	public List<Suggestion2> loadProductUnitsByPlant(Long versionId,
													 Long plantId, boolean margin)
			throws FinderException {
		// A null version returns an empty list without querying.
		if (versionId == null)
			return new ArrayList<>();
		String SqlGetAllInventories = " select prdInv._id," +
				"FK_PRDT_MEUN," +
				"FK_STORE," +
				"FK_PLANT," +
				"FK_MEASUREMENT," +
				"PHYSICAL_INVENTORY," +
				"ACTUAL_INVENTORY," +
				"prdInv.IS_DELETED," +
				"FK_TRACKING_FACTOR_COLLECTION," +
				"prd._id  AS productId from TBL_DM_PRODUCT_INVENTORY prdInv " +
				"join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id) " +
				" join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id) " +
				" where prd.SRV_PK = " + versionId +
				" and prdInv.IS_DELETED = 0 and prdInv.FK_PRD_SLOF=" + plantId;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(SqlGetAllInventories, null);
			return readInventories(cursor, margin);
		}  catch (FinderException e) {
			throw new FinderException(e,
					"انبار محصول",
					new String[]{"SRV_PK",
							"FK_PRD_SLOF"},
					new Object[]{versionId, plantId}
			);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}


	@Override
	public List<Long> saveTrackingFactorCollections(List<Delivery> deliveries) throws CreateException, UpdateException {
		// A set drops any duplicate product and tracking-collection pair before the bulk insert.
		Set<ContentValues> values = new HashSet<>();
		List<Long> srvPKs = new ArrayList<>();
		for (Delivery delivery : deliveries) {
			srvPKs.add(delivery.getProduct().getAmount());
		}
		LongSparseArray<Long> srvPKsMapWithId = mapProductNamesFromIds(srvPKs);
		for (Delivery delivery : deliveries) {
			for (DocumentRecord trackingFactorCollecionData : delivery.getDocumentRecords()) {
				// Each document record is saved even when its product has no local id and no link
				// row is made for it.
				Long id = saveBarcode(trackingFactorCollecionData);
				// Deliveries whose product server key has no local match are left out of the link
				// table.
				if (srvPKsMapWithId.get(delivery.getProduct().getAmount()) != null) {
					ContentValues val = new ContentValues();
					val.put("FK_PRODUCT", srvPKsMapWithId.get(delivery.getProduct().getAmount()));
					val.put("FK_TRACKING_FACTOR_COLLECTION", id);
					values.add(val);
				}

			}
		}
		try {
			return database.bulkInsert("TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION", CollectionsKt.toList(values));
		} catch (DataBaseException e) {
			throw new CreateException(e,
					"عامل کنترل موجودی محصول",
					null);
		}
	}


	@Override
	public List<ProductExpirationDateData> loadProductCounts(@NonNull Long productId, @Nullable Long plantId, @Nullable Long storeId) {
		List<ProductExpirationDateData> counts = new ArrayList<>();
		// Results are always limited to the current session's sales office; plant and store
		// filters are added only when given.
		Cursor cursor = database.rawQuery("SELECT * FROM TBL_DM_PRODUCT_EXPDATE_INF WHERE FK_PRODUCT = " + productId + " AND " + "FK_SLOF" + " = " + SessionManager.getInstance().getCurrentSalesOfficeId() + ((plantId != null) ? " AND FK_PLANT = " + plantId : "") + (storeId != null ? " AND FK_STORE = " + storeId : ""), null);
		try {
			while (cursor.moveToNext()) {
				// EXPDATE is read as epoch milliseconds.
				counts.add(new ProductExpirationDateData(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")), cursor.getLong(cursor.getColumnIndex("FK_SLOF")), cursor.getLong(cursor.getColumnIndex("FK_PLANT")), cursor.getLong(cursor.getColumnIndex("FK_STORE")), new Date(cursor.getLong(cursor.getColumnIndex("EXPDATE"))), cursor.getString(cursor.getColumnIndex("VALUE_TITLE"))));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return counts;
	}

	@Override
	public void updateStocks(List<Product2> products, Long plantId) throws UpdateException {
		// Read once before the loop so each incoming product can be checked against the products
		// already tied to this sales office.
		List<Product2> products1 = findProductsBySalesOffice(plantId, false, false);
		List<ContentValues> values = new ArrayList<>();
		// Products whose server key matches an existing sales-office link skip the insert below
		// via this label, so a product is never linked twice to the same office.
		find:
		for (Product2 product : products) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("NAME", product.getName());
				contentValues.put("CODE", product.getCode());
				contentValues.put("STOCK", product.getDescription());
				// Without a start date the stock date falls back to the current time.
				contentValues.put("STOCK_DATE", product.getStartDate() != null ? product.getStartDate().getTime() : DateTimeUtils.getCurrentTimeMillis());
				contentValues.put("IS_FREE", product.getActive() ? 1 : 0);
				// An empty second code is stored as null rather than an empty string.
				contentValues.put("SECOND_CODE", product.getComment() != null && !product.getComment().isEmpty() ? product.getComment() : null);
				// The row is always written as not deleted, so an update revives a product that
				// was soft-deleted earlier.
				contentValues.put("IS_DELETED", false);
				contentValues.put("PRODUCT_SUSPENDED", product.getFavorite());
				contentValues.put("INVOICE_PRIORITY", product.getLevel());
				contentValues.put("ORDER_PRIORITY", product.getVersion());
				contentValues.put("USER_CAN_INSERT_TRACKING_FACTOR", product.isHidden() ? 1 : 0);
				if (product.getModifiedDate()!=null)
					contentValues.put("DEFINITION_DATE", product.getModifiedDate().getTime());
				contentValues.put("LATIN_NAME", product.getNote());

				// Looked up by server key only to get the local id for the tracking-factor
				// priority, so getMeta() needs a stored product to exist.
				Product2 productResult = loadStock(product.getAmount(), false);

				if (product.getMeta() != null) {
					saveTrackingFactorPriority(productResult.getId(), product.getMeta());
				}

				restoreProductSalesOffice(plantId, product.getId());

				// Rows are matched on the server key (getAmount), not on the local id, so a
				// product with no local row updates nothing here.
				String where = "SRV_PK" + " = " + product.getAmount().toString();
				database.update("TBL_DM_PRODUCT", contentValues, where, null);

				updateProductGroups(product);

				List<Attribute> images = product.getImages();
				if (images.size() > 0) {
					saveProductGroupLinks(product.getId(), images);
				}
				if (product.getBarcodes() != null) {
					syncBarcodes(product.getId(), product.getBarcodes());
				}
				// products already linked to this sales office get no new link row
				for (Product2 p : products1) {
					if (product.getAmount().equals(p.getAmount()))
						continue find;
				}
				ContentValues val = new ContentValues();
				val.put("FK_PRDT", product.getId());
				val.put("FK_SLOF", plantId);
				values.add(val);
			} catch (DataBaseException e) {
				throw new UpdateException(e,
						"محصول",
						null);
			}
		}
		try {
			// Skipping an empty list avoids a bulk insert call when every product was already
			// linked to this office.
			if (!values.isEmpty())
				database.insertAll("TBL_DM_PRODUCT_SALES_OFFICE_INF", values);
		} catch (DataBaseException e) {
			throw new UpdateException(e,
					"محصول",
					null);
		}
	}
}
