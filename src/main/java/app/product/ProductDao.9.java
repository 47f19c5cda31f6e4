package app.product;

import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.KeyedReference;
import app.model2.OrderItem2;
import app.model2.Product2;
import model.ProductListEntry;
import app.model2.ProductUnit;
import model.QuotaItem;

import util.Pair;
import util.QueryUtils;
import util.SessionContext;

import policy.SettlementPolicyFilter;

import filter.ProductFilter;

import app.base.DaoBase;

import app.dao3.DataDao;

import app.provider.TellaTecDao;

import app.data.ProductRepository;
import app.data.ProductTableColumns;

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
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.processor.model.AttachmentPair;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
    private final DataDao lookupDao;
    private final TellaTecDao plantDao;

    @Override
    @SneakyThrows
    public KeyedReference loadProductUnitByKey(Long id) {
        String where = "SRV_PK = " + id;
        try (Cursor cursor = Database.query("TBL_DM_TRACKING_FACTOR",
                ProductTableColumns.TRACKING_FACTOR_COLUMNS, where, null)) {
            List<KeyedReference> results = readItemList(cursor);
            // An unknown key throws instead of returning null, so callers always get a value.
            if (results.isEmpty()) {
                throw new FinderException(null, "عامل کنترل موجودی", new String[] { "SRV_PK" },
                        new Object[] { id });
            }
            return results.get(0);
        }
    }

    public List<Product2> findProductsBySalesOffice(
            Long salesOfficeId,
            boolean loadDetail,
            boolean activeCatalog) {
        StringBuilder sql = new StringBuilder()
                .append(" select prd._id,NAME,CODE,SECOND_CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,INVOICE_PRIORITY,ORDER_PRIORITY,IS_FREE,DEFINITION_DATE,LATIN_NAME,SRV_PK,FK_SLOF,USER_CAN_INSERT_TRACKING_FACTOR,PRODUCT_SUSPENDED from TBL_DM_PRODUCT prd join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on (  prd._id = prdSlof.FK_PRDT)  where ");

        // The IS_DELETED check must come before the FK_SLOF clause, because it ends in "and " that
        // the office clause completes.
        if (activeCatalog)
            sql.append("prdSlof.IS_DELETED = 0 and ");
        sql.append("FK_SLOF").append(" = ").append(salesOfficeId);
        try (Cursor cursor = Database.rawQuery(sql.toString(), null)) {
            return readProducts(cursor, loadDetail, false);
        }
    }

    @Override
    public List<CartItem> findProductsByPriceListAll(
            String[] searchTerms,
            List<Attribute> attributes,
            Long catalogId,
            int offset,
            String limit,
            boolean currencyParsed,
            boolean pipelineFast,
            Long priceListMedalsId,
            Long remainsFor,
            @Nullable SettlementPolicyFilter orderPolicy,
            @Nullable ProductFilter productFilterState) throws FinderException {

        StringBuilder sql = new StringBuilder(
                buildRecommendedProductQuery(attributes, pipelineFast, priceListMedalsId, remainsFor, catalogId, orderPolicy)

        );

        String[] terms = trimNonEmpty(searchTerms);
        int searchTermsLength = terms.length;
        // Each term adds its own clause joined by AND, so a product must match every term; blank
        // terms are dropped first so they do not add clauses.
        if (searchTermsLength > 0) {
            sql.append(" and (");
            for (int i = 0; i < searchTermsLength; i++) {
                sql.append(buildSearchClause(terms[i]));
                if (i < searchTermsLength - 1)
                    sql.append(" and ");
            }
            sql.append(")");
        }

        if (productFilterState != null) {

            String bulkFilterSql =
                    ProductQueries.buildFilterCondition(
                            productFilterState,
                            priceListMedalsId,
                            remainsFor
                    );

            // A blank filter condition is skipped so the query never ends in a dangling AND.
            if (!bulkFilterSql.isBlank()) {
                sql.append(" AND ").append(bulkFilterSql);
            }
        }
        // Selected products are sorted after the others, then by list priority
        if (productFilterState != null && !productFilterState.getSelectedProductIds().isEmpty()) {
            sql.append(" ORDER BY ")
                    .append("CASE WHEN prd._id IN (")
                    .append(QueryUtils.joinIds(productFilterState.getSelectedProductIds()))
                    .append(") THEN 1 ELSE 0 END ,")
                    .append(" recommendList.PRIORITY");
        } else {
            sql.append(" order by recommendList.PRIORITY");
        }
        // OFFSET is only added with a LIMIT, because SQLite does not accept OFFSET without LIMIT;
        // with no limit, offset is ignored.
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
            if (offset > 0)
                sql.append(" OFFSET ").append(offset);
        }
        try (Cursor cursor = Database.rawQuery(sql.toString(), null)) {
            return readProducts2(cursor, currencyParsed);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
    }

    @Override
    @Nullable
    public ProductListEntry findBarcodeById(long barcodeId) {
        Cursor productCursor = Database.query("TBL_DM_PRODUCT_LIST",
                ProductTableColumns.PRODUCT_GROUP_COLUMNS, "_id = " + barcodeId, null);
        try {
            if (productCursor.moveToNext()) {
                ProductListEntry entry = new ProductListEntry();
                entry.setCode(productCursor.getString(productCursor.getColumnIndex("CODE")));
                entry.setName(productCursor.getString(productCursor.getColumnIndex("NAME")));
                entry.setDeleted(productCursor.getInt(productCursor.getColumnIndex("IS_DELETED")) == 1);
                entry.setId(barcodeId);
                entry.setServerId(productCursor.getLong(productCursor.getColumnIndex("SRV_PK")));
                entry.setPriority(productCursor.getInt(productCursor.getColumnIndex("PRIORITY")));
                return entry;
            }
            return null;
        } finally {
            productCursor.close();
        }
    }

    @Override
    public List<Pair<String, String>> loadProductNameMap(Long productKey) {
        List<Pair<String, String>> descriptionRefs = new ArrayList<Pair<String, String>>();
        // The subquery must return a single quota row per product; if it returned more, SQLite
        // uses only the first. Amounts are summed per DESCRIPTION, and each pair holds the
        // description and "amount unit", for example "12 box".
        String sql = " SELECT TBL_DM_QUOTA_ITEMS.DESCRIPTION ,  Sum(TBL_DM_QUOTA_ITEMS.AMOUNT) AS AMOUNT , TBL_DM_MEASUREMENT_UNIT.NAME FROM TBL_DM_QUOTA_ITEMS INNER JOIN TBL_DM_PRODUCT_QUOTAS ON TBL_DM_PRODUCT_QUOTAS._id = TBL_DM_QUOTA_ITEMS.FK_PRODUCT_QUOTA INNER JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_MEASUREMENT_UNIT._id = TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT_UNIT WHERE FK_PRODUCT_QUOTA = ( SELECT _id FROM TBL_DM_PRODUCT_QUOTAS WHERE FK_PRODUCT = " + productKey + " )  AND TYPE = 4 GROUP BY DESCRIPTION";
        try (Cursor cursor = Database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                String amount = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                String unit = cursor.getString(cursor.getColumnIndex("NAME"));
                String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                // A NULL amount or unit turns into the text "null" in the joined value.
                descriptionRefs.add(new Pair(description, amount + " " + unit));
            }
        }
        return descriptionRefs;
    }

    @Override
    public void resetStock() throws UpdateException {

        // This marks every inventory row as deleted and leaves the rows in place.
        String sql = "update TBL_DM_PRODUCT_INVENTORY set IS_DELETED = 1";
        try {
            Database.execSql(sql);
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "انبار محصول", new String[] { "IS_DELETED" }, new Object[] { 1 });
        }
    }

    @Override
    public void removeAllProducts() throws RemoveException {
        try {
            // All tracking factor links are deleted; no products are removed.
            Database.delete("TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION", null, null);
        } catch (DataBaseException ex) {
            throw new RemoveException(ex, "عامل کنترل موجودی محصول", new String[0], new Object[0]);
        }
    }

    @Override
    public void updateAllProducts() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);
        try {
            // Every product-group row is marked deleted, with no filter.
            Database.update("TBL_DM_PRDT_PRODUCT_GROUP", values, null, null);
        } catch (DataBaseException ex) {
            throw new UpdateException(ex, "آیتم گروه محصول", null);
        }
    }

    @Override
    public boolean hasUnsentData() {
        boolean unsent = false;
        Cursor cursor = Database.rawQuery("SELECT count(*) FROM TBL_DM_PRODUCT_INVENTORY", null);
        try {
            // count(*) always returns one row, so moveToFirst succeeds even on an empty table. Any
            // row in the inventory table, deleted or not, counts as unsent.
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0)
                unsent = true;
        } finally {
            cursor.close();
        }
        return unsent;
    }

    @Override
    public OrderItem2 findTrackingFactor(long id) {
        OrderItem2 trackingFactor = null;
        Cursor cursor = Database.query("TBL_DM_PRDT_ITEM_PRODUCT_PACK", ProductTableColumns.PRODUCT_PACK_COLUMNS,
                "_id = " + id, null);
        try {
            List<OrderItem2> results = readProductPacks(cursor);
            // Returns null when no pack row matches the id.
            if (results.size() > 0)
                trackingFactor = results.get(0);
        } finally {
            cursor.close();
        }
        return trackingFactor;
    }

    @Override
    public List<Long> loadAllProductIds() {
        List<Long> productIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = salesOfficeProductQuery();

            cursor = Database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                productIds.add(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return productIds;
    }

    @Override
    public void saveProductPacks(Long productKey, List<Attachment2> attachments)
            throws CreateException {
        // Null or empty attachments return early without loading the product, so they never fail.
        if (attachments == null || attachments.isEmpty())
            return;
        Long productId;
        try {
            // The attachments are stored under the local product id, so the product must already
            // exist locally; a missing product becomes a CreateException.
            Product2 product = loadStock(productKey, false);
            productId = product.getId();
        } catch (FinderException ex) {
            throw new CreateException(ex, "محصول", new String[] { "SRV_PK" },
                    new Object[] { productKey });
        }
        for (Attachment2 dbImage : attachments)
            saveProductAttachment(productId, dbImage);
    }

    @NonNull
    public List<ProductUnit> findProductUnits2(
            Long productKey,
            boolean includeDeletedUnits,
            boolean includeSuspendedUnits,
            boolean includeInactiveUnits)
    {
        String sqlFormat = " select unit.NAME, unit.SRV_PK,IS_MAIN,DISTINATION_RATIO,SOURCE_RATIO,WEIGHT,VOLUME, prdUnit._id, prdUnit.UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit  join TBL_DM_MEASUREMENT_UNIT unit  on (unit._id = prdUnit.FK_MEASUREMENT)  join TBL_DM_PRODUCT prd  on (prd._id = prdUnit.FK_PRDT)  where prd.SRV_PK = %s and unit.IS_DELETED = 0";
        String sql = String.format(sqlFormat, productKey);
        // The base query already filters deleted and inactive measurement units; these flags only
        // control the per-product unit link and the unit's active and suspended state.
        if (!includeDeletedUnits)
            sql = sql + " and prdUnit.IS_DELETED = 0 ";
        if (!includeInactiveUnits)
            sql = sql + " and unit.IS_ACTIVE = 1";
        if (!includeSuspendedUnits)
            sql = sql + " and " + unitSuspendedClause(false);
        try (Cursor cursor = Database.rawQuery(sql, null)) {
            return readProductUnits(cursor);
        }
    }

    @Override
    public Product2 loadStock(Long productKey, boolean includeSuspendedUnits)
            throws FinderException {
        String where = "SRV_PK = " + productKey;
        try {
            return findFirstProduct(where, includeSuspendedUnits);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول", new String[] { "SRV_PK" }, new Object[] { productKey });
        }
    }

    @Override
    public LongSparseArray<Long> mapProductNamesFromIds(List<Long> productIds) {
        LongSparseArray<Long> map = new LongSparseArray();
        // Ids are looked up in batches of 50
        for (int i = 0; i < productIds.size(); i += 50) {
            int endIdx = i + 50;
            // The end index is capped at the list size so the last chunk does not run past the
            // end.
            String ids = joinNumberRange(productIds, i, (endIdx > productIds.size()) ? productIds.size() : endIdx);
            String select = "select _id, SRV_PK from TBL_DM_PRODUCT where SRV_PK in (%s)";
            select = String.format(select, ids);
            try (Cursor cursor = Database.rawQuery(select, null)) {
                while (cursor.moveToNext()) {
                    long key = cursor.getLong(cursor.getColumnIndex("SRV_PK"));
                    long value = cursor.getLong(cursor.getColumnIndex("_id"));
                    // Keys are server ids (SRV_PK) and values are local row ids (_id); a server id
                    // with no local row is simply absent.
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    @Override
    public int countByPlant(
            String[] equivalentProductIds,
            boolean returnedInvoice,
            Long isReturnInvoice,
            Long salesArea)
            {
        String customerGroup = "";
        if (equivalentProductIds != null)
            customerGroup = buildAndClause(equivalentProductIds);
        // Grouping by product code gives one row per code, so the row count is the number of
        // distinct codes, not the number of raw rows.
        String sql = buildWhereClause(null, null, returnedInvoice, isReturnInvoice, salesArea, null, null, null, null) + customerGroup + " group by prd.CODE";

        try (Cursor cursor = Database.rawQuery(sql, null)) {
            // getCount runs the query in full just to count its rows.
            return cursor.getCount();
        }
    }

    @Override
    public CartItem findProductById(
            List<Attribute> attributes,
            Long extraFilter,
            boolean currencyParsed) throws FinderException {
        List<CartItem> results;
        Cursor cursor = null;
        CartItem product = null;
        String sql = buildProductWhereClause(attributes, extraFilter);
        try {
            cursor = Database.rawQuery(sql, null);
            results = readCartItems(cursor, currencyParsed);
            if (results.size() > 0)
                product = results.get(0);
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return product;
    }

    @Override
    public List<AttachmentPair> loadAllAttachmentPairs() {
        List<AttachmentPair> attachmentPairList = new ArrayList<>();
        String productIds = "_id in ( SELECT FK_PRDT FROM TBL_DM_PRODUCT_SALES_OFFICE_INF  WHERE FK_SLOF = "
                + SessionContext.getInstance().getSalesOfficeId() + " AND IS_DELETED = 0 )";

        Cursor productCursor = Database.query("TBL_DM_PRODUCT",
                ProductTableColumns.IMAGE_SYNC_COLUMNS, productIds, null);
        try {
            while (productCursor.moveToNext()) {
                AttachmentPair photoImagePair = new AttachmentPair();
                // The pair is keyed by the server id, not the local _id.
                photoImagePair.setId(Long.valueOf(productCursor.getLong(productCursor.getColumnIndex("SRV_PK"))));
                // A NULL fetch date leaves the change date unset instead of turning it into "0".
                if (!productCursor.isNull(productCursor.getColumnIndex("IMAGES_LAST_FETCH_DATE")))
                    photoImagePair.setChangeDate(String.valueOf(productCursor.getLong(productCursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
                attachmentPairList.add(photoImagePair);
            }
        } finally {
            productCursor.close();
        }
        return attachmentPairList;
    }

    @Override
    public Product2 loadStockByPlant(Long productKey, boolean includeSuspendedUnits)
            throws FinderException {
        // The product is looked up by its local _id here, unlike loadStock, which uses SRV_PK, and
        // it must be linked to the current sales office and not deleted there.
        String sql = "select TBL_DM_PRODUCT.* from TBL_DM_PRODUCT join TBL_DM_PRODUCT_SALES_OFFICE_INF inf on (TBL_DM_PRODUCT._id = inf.FK_PRDT ) where TBL_DM_PRODUCT._id = "
                + productKey + " AND FK_SLOF = " + SessionContext.getInstance().getSalesOfficeId() + " AND inf.IS_DELETED = 0";
        try (Cursor cursor = Database.rawQuery(sql, null)) {
            List<Product2> results = readProducts(cursor, includeSuspendedUnits, false);
            if (results.isEmpty())
                throw new FinderException(null, "محصول", new String[]{"_id"},
                        new Object[]{productKey});
            return results.get(0);
        }
    }

    @Override
    public List<Attachment2> loadProductPacksById(Long pkId) {
        return getAttachments(pkId, this.lookupDao.findByTypeAndCode("PRODUCT_ATTACHMENT_TYPE", "1"));
    }

    @Override
    public LongSparseArray<List<QuotaItem>> mapNorriLiaIds(List<Long> productIds, Long
            plantId, Long salesAreaId, Long attachmentType, Long quotaPlantId, Long quotaStoreId) {
        LongSparseArray<List<QuotaItem>> result = new LongSparseArray<>();
        // PLANT_CASE, SORE_CASE and COMMA_SEPARATED_IDS are placeholders filled in below
        String query = " SELECT FK_PRODUCT, TYPE, TYPE_REFERENCE, AMOUNT, DESCRIPTION,  [NAME] PLANT_CASESORE_CASE FROM TBL_DM_QUOTA_ITEMS INNER JOIN TBL_DM_PRODUCT_QUOTAS INNER JOIN TBL_DM_MEASUREMENT_UNIT ON TBL_DM_PRODUCT_QUOTAS._id = FK_PRODUCT_QUOTA AND FK_PRODUCT_UNIT = TBL_DM_MEASUREMENT_UNIT._id WHERE TBL_DM_QUOTA_ITEMS.FK_PRODUCT_QUOTA IN ( SELECT TBL_DM_PRODUCT_QUOTAS._id FROM TBL_DM_PRODUCT_QUOTAS INNER JOIN TBL_DM_PRODUCT_SALES_OFFICE_INF ON TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT = TBL_DM_PRODUCT_SALES_OFFICE_INF.FK_PRDT )  AND TBL_DM_PRODUCT_QUOTAS.FK_PRODUCT IN (COMMA_SEPARATED_IDS) ";
        if (quotaPlantId != null) {
            query = query.replace("PLANT_CASE", " , CASE WHEN TBL_DM_QUOTA_ITEMS.FK_PLANT = " + quotaPlantId + " THEN 1 ELSE -1 END HAS_PLANT  ");
        } else {
            query = query.replace("PLANT_CASE", "");
        }
        if (quotaStoreId != null) {
            query = query.replace("SORE_CASE", " , CASE WHEN TBL_DM_QUOTA_ITEMS.FK_STORE = " + quotaStoreId + " OR TBL_DM_QUOTA_ITEMS.FK_STORE IS NULL  THEN 1 ELSE -1 END HAS_STORE ");
        } else {
            query = query.replace("SORE_CASE", "");
        }
        query = query + " ";
        // An empty productIds list yields "IN ()", which SQLite accepts and which matches no rows,
        // so the result map comes back empty.
        query = query.replace("COMMA_SEPARATED_IDS", TextUtils.join(",", productIds));
        try (Cursor cursor = Database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                QuotaItem quotaItem = new QuotaItem();
                quotaItem.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                long typeReference = cursor.getLong(cursor.getColumnIndex("TYPE_REFERENCE"));
                // Cursor.getLong returns 0 for a NULL column, so 0 is treated as "no reference"
                // and stored as null.
                if (typeReference == 0L)
                    quotaItem.setTypeReference(null);
                else
                    quotaItem.setTypeReference(typeReference);
                quotaItem.setAmount(cursor.getDouble(cursor.getColumnIndex("AMOUNT")));
                quotaItem.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                quotaItem.setUnitName(cursor.getString(cursor.getColumnIndex("NAME")));
                // HAS_PLANT is only selected when quotaPlantId is set, so it must only be read
                // under the same condition; otherwise getColumnIndex returns -1 and the read
                // fails.
                if (quotaPlantId != null) {
                    int hasPlant = cursor.getInt(cursor.getColumnIndex("HAS_PLANT"));
                    // The CASE yields only 1 or -1, so plantMatched is always set here; it stays
                    // null only when no plant id was given.
                    if (hasPlant == 1) {
                        quotaItem.setPlantMatched(Boolean.valueOf(true));
                    } else if (hasPlant == -1) {
                        quotaItem.setPlantMatched(Boolean.valueOf(false));
                    }
                }
                // HAS_STORE exists only when quotaStoreId is set; an item with no store (FK_STORE
                // null) counts as a match.
                if (quotaStoreId != null) {
                    int hasStore = cursor.getInt(cursor.getColumnIndex("HAS_STORE"));
                    if (hasStore == 1) {
                        quotaItem.setStoreMatched(Boolean.valueOf(true));
                    } else if (hasStore == -1) {
                        quotaItem.setStoreMatched(Boolean.valueOf(false));
                    }
                }
                // Several quota items can share one product, so rows are grouped into a list per
                // FK_PRODUCT.
                if (result.get(productId) == null)
                    result.put(productId, new ArrayList<>());
                result.get(productId).add(quotaItem);
            }
        }
        return result;
    }
}
