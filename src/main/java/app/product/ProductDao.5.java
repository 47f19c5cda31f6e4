package app.product;

import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.Category2;
import app.model2.CartItem;
import app.model2.MeasurementRecord;
import app.model2.NamedEntry;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.Suggestion2;
import app.model2.TimeSlot;

import app.pricing.SortOrder;
import app.pricing.SortType;
import app.util.AppUtils;
import app.util.SessionManager;

import app.model4.PolicyInterpretationFilterData;

import app.data.ProductRepository;
import app.data.ProductTableColumns;

import app.base.DaoBase;

import app.dao3.DataDao;
import app.dao5.ItemDao;
import app.provider.TellaTecDao;
import settings.SettingsDao;

import products.filter.FilterConfig;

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
import com.sg.norsalor.data.BarCodeData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {

    private final DataDao lookupDao;
    private final ItemDao storeDao;
    private final TellaTecDao plantDao;
    private final SettingsDao settingsDao;

    @Override
    public List<Suggestion2> loadAllProductUnits() throws FinderException {
        Cursor cursor = null;
        try {
            List<Suggestion2> productUnits = new ArrayList<>();
            cursor = database.query("TBL_DM_PRODUCT_INVENTORY", ProductTableColumns.STOCK_COLUMNS, null, null);
            while (cursor.moveToNext()) {
                Suggestion2 unit = new Suggestion2();
                unit.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                unit.setFlagged(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 0 ? false : true);
                unit.setPrice(cursor.getDouble(cursor.getColumnIndex("PHYSICAL_INVENTORY")));
                unit.setDiscount(cursor.getDouble(cursor.getColumnIndex("ACTUAL_INVENTORY")));
                unit.setCategory(findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), false));
                int storeIndex = cursor.getColumnIndex("FK_STORE");
                if (!cursor.isNull(storeIndex))
                    unit.setBrand(storeDao.findStoreById(cursor.getLong(storeIndex)));
                int plantIndex = cursor.getColumnIndex("FK_PLANT");
                if (!cursor.isNull(plantIndex))
                    unit.setUnit(plantDao.findPlantById(cursor.getLong(plantIndex)));
                unit.setDetail(findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
                productUnits.add(unit);
            }
            return productUnits;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reconciles the stored rows of list fkProductList with the incoming items: a stored row whose
     * product amount equals an item's end id is updated in place, every other item is inserted,
     * and stored rows that nothing matched are deleted at the end.
     */
    public void saveProductList(long fkProductList, List<TimeSlot> productLists) throws CreateException {
        ContentValues contentValues;
        // Read once before the loop; matched rows are removed from this list, so whatever is left
        // after the loop is exactly the set of rows to delete.
        List<TimeSlot> productListItems = readProductListItems(fkProductList);
        try {
            itemsLabel:
            for (TimeSlot item : productLists) {
                try {
                    contentValues = new ContentValues();
                    if (productListItems != null && !productListItems.isEmpty()) {
                        final Iterator<TimeSlot> iterator = productListItems.iterator();
                        while (iterator.hasNext()) {
                            TimeSlot plItem = iterator.next();
                            Product2 product = loadStockLight(plItem.getStartId(), false);
                            if (product != null && product.getAmount().compareTo(item.getEndId()) == 0) {
                                // Removing the matched row keeps a second incoming item with the
                                // same end id from reusing it, and keeps the row out of the final
                                // delete.
                                iterator.remove();
                                updateProductList(plItem.getId(), fkProductList, product.getId(), item);
                                // Skips the insert below, since this item has already been written
                                // as an update of an existing row.
                                continue itemsLabel;
                            }
                        }
                    }
                    try {
                        // An item is inserted only when a product with its end id exists and is
                        // not flagged by getFavorite; otherwise it is dropped silently, including
                        // when the lookup throws.
                        Product2 product = loadStock(item.getEndId(), false);
                        if (product != null && !product.getFavorite()) {
                            item.setStartId(product.getId());
                            // An end time of null or zero or less leaves the start time as it came
                            // in.
                            if (item.getEndTime() != null && item.getEndTime() > 0)
                                item.setStartTime(findMeasurementUnitIdBySrvPk(item.getEndTime()));
                        } else {
                            continue;
                        }
                    } catch (FinderException ignored) {
                        continue;
                    }
                    contentValues.put("FK_PRODUCT", item.getStartId());
                    contentValues.put("FK_MEASUREMENT_UNIT", item.getFactor());
                    contentValues.put("DEFUALT_QUANTITY", item.getRatio());
                    contentValues.put("FK_PRODUCT_LIST", fkProductList);
                    database.insert("TBL_DM_PRDT_PRODUCT_LIST", null, contentValues);
                } catch (DataBaseException dbe) {
                    throw new CreateException(dbe, "محصول لیست محصولات", item);
                }
            }
            if (productListItems != null && !productListItems.isEmpty()) {
                StringBuilder where = new StringBuilder("_id in ( ");
                for (TimeSlot timeSplitJoiner : productListItems) {
                    where.append(timeSplitJoiner.getId()).append(" , ");
                }
                where.append("0 )");
                database.delete("TBL_DM_PRDT_PRODUCT_LIST", where.toString(), null);
            }
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "محصول لیست محصولات", null);
        }
    }

    @Override
    public boolean existsTrackingFactor(long productId) {
        Cursor cursor = null;
        try {
            String query = "SELECT _ID FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = " + productId;
            cursor = database.rawQuery(query, null);
            return cursor.moveToFirst();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public List<Attribute> findProductsByGroup(String name, List<Attribute> groups, boolean forSaleInvoice, Long storeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        List<Attribute> result = new ArrayList<>();
        String searchText = normalizeSearchText(name);
        String condition = "";
        if (searchText != null) {
            condition = " and " + buildSearchClause(searchText);
        }
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
            if (!filterCond.isBlank()) {
                condition = condition + " AND " + filterCond;
            }
        }
        String query = buildGroupedQuery(groups, null, forSaleInvoice, storeId, plantId, condition, filter);
        Cursor cursor = database.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                // Column 2 of the grouped query is read as a flag here: when the result is not for
                // a sale invoice, rows where it is non zero are left out.
                if (!forSaleInvoice && cursor.getInt(2) != 0)
                    continue;
                result.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    @Override
    public List<Attribute> findProductsByPriceType(String name, List<Attribute> groups, Long priceTypeId, boolean forSaleInvoice, Long storeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        List<Attribute> result = new ArrayList<>();
        String searchText = normalizeSearchText(name);
        String condition = "";
        if (searchText != null) {
            condition = " and " + buildSearchClause(searchText);
        }
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
            if (!filterCond.isBlank()) {
                condition = condition + " AND " + filterCond;
            }
        }
        String query = buildGroupedQuery(groups, priceTypeId, forSaleInvoice, storeId, plantId, condition, filter);
        Cursor cursor = database.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                if (!forSaleInvoice && cursor.getInt(2) != 0)
                    continue;
                result.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    @Override
    public List<Attribute> findProductsByStore(String name, List<Attribute> groups, Long storeId, boolean forSaleInvoice, Long salesOfficeId, Long plantId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        List<Attribute> result = new ArrayList<>();
        String searchText = normalizeSearchText(name);
        String condition = (searchText != null) ? " and " + buildSearchClause(searchText) : "";
        // EXISTS(...) = 0 keeps only products that have no row in TBL_DM_CONTAINER_PRODUCT.
        condition += " and EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0";
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, salesOfficeId, plantId);
            if (!filterCond.isBlank()) {
                condition = condition + " AND " + filterCond;
            }
        }
        String query = buildGroupedQuery(groups, storeId, forSaleInvoice, salesOfficeId, plantId, condition, filter);
        Cursor cursor = database.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                if (!forSaleInvoice && cursor.getInt(2) != 0)
                    continue;
                result.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public void saveProductAttachment(Long productId, Attachment2 inventoryDetail) throws CreateException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FK_PRDT", productId);
        contentValues.put("FK_LKP_TYPE", inventoryDetail.getType().getId());
        contentValues.put("FK_LKP_MIME_TYPE", inventoryDetail.getMimeType().getId());
        contentValues.put("SRV_PK", inventoryDetail.getServerPrimaryKey());
        contentValues.put("NAME", inventoryDetail.getName());
        contentValues.put("IS_PRIMARY", inventoryDetail.getIsPrimary() ? 1 : 0);
        contentValues.put("CONTENT", inventoryDetail.getContent());
        try {
            database.insert("TBL_DM_PRODUCT_ATTACHMENT", null, contentValues);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "تصاویر محصول", inventoryDetail);
        }
    }

    @Override
    public boolean isProductActive(Long trackingFactorId) throws FinderException {
        // Any FinderException from the lookup propagates to the caller.
        MeasurementRecord tracking = findTrackingFactorById(trackingFactorId);
        return !tracking.isEnabled();
    }

    @Override
    @NonNull
    public List<ProductUnit> loadPriceLists(Long productId, boolean forSale) {
        return findProductUnits2(productId, false, forSale, false);
    }

    @Override
    public void createPriceLists(Long productId, List<PricingRecord> productPrices) throws CreateException {
        List<ContentValues> cvs = new ArrayList<>();
        MeasurementRecord productPropertyType;
        NamedEntry currency;
        // Declared outside the loop, so a price whose item id is neither "1" nor "2" reuses the
        // type of the previous price, or null if no earlier price matched.
        Long priceType = null;
        // Both lookups run once, before the loop, rather than once per price.
        NamedEntry priceType1 = lookupDao.findEntryByCodes("PRICE_TYPE", "1");
        NamedEntry priceType2 = lookupDao.findEntryByCodes("PRICE_TYPE", "2");
        for (PricingRecord productPrice : productPrices) {
            ContentValues contentValues = new ContentValues();
            try {
                productPropertyType = findTrackingFactorById(productPrice.getBatchId());
            } catch (FinderException ignored) {
                // A price whose batch id has no tracking factor is skipped instead of failing the
                // whole batch.
                continue;
            }
            try {
                contentValues.put("FEE", productPrice.getFactor());
                contentValues.put("DESCRIPTION", productPrice.getLabel());
                currency = lookupDao.findCurrencyById(productPrice.getUnitId());
                contentValues.put("FK_CURRENCY", currency.getId());
                if (productPrice.getItemId().toString().equals("1"))
                    priceType = priceType1.getId();
                else if (productPrice.getItemId().toString().equals("2"))
                    priceType = priceType2.getId();
                contentValues.put("FK_LKP_PRICE_TYPE", priceType);
                contentValues.put("FK_PRODUCT", productId);
                contentValues.put("FK_PRODUCT_UNIT", productPropertyType.getId());
                cvs.add(contentValues);
            } catch (FinderException fe) {
                // A missing currency fails the whole call, and nothing is written because the bulk
                // insert has not run yet.
                throw new CreateException(fe, "قیمت محصول", productPrice);
            }
        }
        try {
            // All rows go in through a single bulk insert once the loop ends; an empty price list
            // passes an empty collection.
            database.bulkInsert("TBL_DM_PRODUCT_PRICE", cvs);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "قیمت محصول", null);
        }
    }

    public void saveBarcode(long productId, BarCodeData barCodeData) throws CreateException {
        ContentValues cv = new ContentValues();
        cv.put("FK_PRDT", productId);
        cv.put("BARCODE", barCodeData.getBarcode());
        cv.put("UNIT_ID", barCodeData.getUnitId());
        try {
            database.insert("TBL_DM_PRODUCT_BARCODE", null, cv);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "بارکد محصولات", barCodeData);
        }
    }

    /**
     * The group's SRV_PK comes from item.getParentId(), and the new local row id is what its
     * products are linked to and what is returned.
     */
    public Long saveProductGroup(Category2 item, Long childId) throws CreateException {
        ContentValues cv1 = new ContentValues();
        cv1.put("SRV_PK", item.getParentId());
        cv1.put("NAME", item.getName());
        try {
            long parentId = database.insert("TBL_DM_PRODUCT_GROUP", null, cv1);
            // Products are saved only when the group has at least one.
            if (item.getProducts() != null && item.getProducts().size() > 0) {
                saveProductGroups(parentId, item.getProducts(), childId);
            }
            return parentId;
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "گروه محصول", item);
        }
    }

    /**
     * Maps each server key to its local _id; keys with no matching unit are simply absent. srvPks
     * must not be empty, or "in ()" makes the SQL invalid.
     */
    public LongSparseArray<Long> getUnitIdsBySrvPk(List<Long> srvPks) {
        LongSparseArray<Long> pkIdArray = new LongSparseArray<>();
        Cursor cursor = null;
        try {
            String query = "select _id, SRV_PK from TBL_DM_MEASUREMENT_UNIT where SRV_PK in (" + TextUtils.join(",", srvPks) + ")";
            cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                pkIdArray.put(cursor.getLong(cursor.getColumnIndex("SRV_PK")), cursor.getLong(cursor.getColumnIndex("_id")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pkIdArray;
    }

    public void saveProductUnit(Long productId, ProductUnit productUnit, Long measureUnitId, boolean unitIsHidden) throws CreateException {
        ContentValues cv5 = new ContentValues();
        cv5.put("FK_PRDT", productId);
        cv5.put("FK_MEASUREMENT", measureUnitId);
        cv5.put("IS_MAIN", productUnit.getIsMain() ? 1 : 0);
        cv5.put("DISTINATION_RATIO", productUnit.getDestinationRatio());
        cv5.put("SOURCE_RATIO", productUnit.getSourceRatio());
        // The boolean is stored directly; ContentValues keeps it as a Boolean, unlike IS_MAIN
        // above, which is written as 1 or 0.
        cv5.put("UNIT_SUSPENDED", unitIsHidden);
        cv5.put("WEIGHT", productUnit.getWeight());
        cv5.put("VOLUME", productUnit.getVolume());
        try {
            database.insert("TBL_DM_PRDT_MEUN_INF", null, cv5);
        } catch (DataBaseException dbe) {
            throw new CreateException(dbe, "واحد سنجش و محصول", productUnit);
        }
    }

    @Override
    public List<CartItem> searchProductsPaged(String[] searchPhrase, List<Attribute> groups, int searchFor, String fetchSize, boolean forSaleInvoice, boolean allowZeroAmount, Long storeId, Long plantId, SortType sortType, SortOrder sortOrder, List<CartItem> excludedItems, boolean ignoreContainers, String searchText, Long excludePriceListId, Long groupId, Long favoriteGroupId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) throws FinderException {
        String query = "";
        String notInIds;
        if (excludedItems != null && !excludedItems.isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (CartItem excludedItem : excludedItems) {
                ids.add(excludedItem.getId());
            }
            // Joined as "1,2,3" and passed to the MAIN_FEE and MARGIN builders; the default branch
            // ignores excludedItems.
            notInIds = TextUtils.join(",", ids);
        } else {
            notInIds = "";
        }
        // With no search phrase this is the empty string, because query is still "" at this point.
        String andClause = searchPhrase != null ? buildAndClause(searchPhrase) : query;
        switch (sortType) {
            case MAIN_FEE:
                query = buildMainfeeQueryWithInterpretations(groups, andClause, allowZeroAmount, storeId, plantId, "", sortOrder == SortOrder.Ascending, notInIds, ignoreContainers, filter, filterConfig);
                break;
            case MARGIN:
                query = buildMainfeeQueryWithMargin(groups, andClause, allowZeroAmount, storeId, plantId, sortOrder == SortOrder.Ascending, notInIds, ignoreContainers, filter, filterConfig);
                break;
            default:
                query = buildWhereClause(groups, searchText, allowZeroAmount, storeId, plantId, excludePriceListId, groupId, favoriteGroupId, filter);
                if (ignoreContainers) {
                    query += " and IS_CONTAINER = 0 ";
                }
                if (filterConfig != null) {
                    String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
                    if (!filterCond.isBlank()) {
                        query = query + " AND " + filterCond;
                    }
                }
                if (searchPhrase != null) {
                    query = query + andClause;
                }
                break;
        }
        String order = sortOrder.getSqlValue();
        switch (sortType) {
            case ORGANIZATIONAL_UNIT_RELATED:
                String value = settingsDao.getSettingValue("OrderPriorityMethod", SessionManager.getInstance().getCurrentUserId());
                // The setting is read as a number through Long.decode, so "0x1F" is accepted as
                // well as decimal; a value that is not a number throws NumberFormatException.
                if (value != null)
                    query = buildOrderClauseWithSpec(true, query, Long.decode(value).intValue(), Boolean.parseBoolean(settingsDao.getSettingValue("OrderIsAscending", SessionManager.getInstance().getCurrentUserId())), groups, allowZeroAmount, storeId, plantId, andClause, notInIds, ignoreContainers, filter, filterConfig);
                else
                    query += " order by prd.code " + order;
                break;
            case SALES_SHEET:
                value = settingsDao.getSettingValue("InvoicePriorityMethod", SessionManager.getInstance().getCurrentUserId());
                if (value != null)
                    query = buildOrderClauseWithSpec(false, query, Long.decode(value).intValue(), Boolean.parseBoolean(settingsDao.getSettingValue("InvoiceIsAscending", SessionManager.getInstance().getCurrentUserId())), groups, allowZeroAmount, storeId, plantId, andClause, notInIds, ignoreContainers, filter, filterConfig);
                else
                    query += " order by prd.code " + order;
                break;
            case CODE:
            case CODE_SEARCH:
                query += " order by prd.code " + order;
                break;
            case NAME:
                query += " order by prd.name " + order;
                break;
            case INVENTORY:
                query += " order by sum " + order;
                break;
            case DATE:
                query += " order by prd.DEFINITION_DATE " + order;
                break;
            case SETTLEMENT_AND_DELAY_MARGIN:
                // With no filter, this sort adds no ORDER BY at all.
                if (filter != null)
                    query += " order by " + ProductQueries.settlementRespiteSortColumns("prd._id", sortOrder, filter) + order;
                break;
            case EXPIRATION_DATE_MARGIN:
                query += " order by " + ProductQueries.expiryDateSortColumns(sortOrder, plantId, storeId) + order;
                break;
            case LATIN_ALPHABET:
                query += " order by " + ProductQueries.fullNameSortColumns() + order;
                break;
        }
        // The offset is added only together with a limit, and only when searchFor is greater than
        // zero; fetchSize 20 with searchFor 40 gives " LIMIT 20 OFFSET 40".
        if (fetchSize != null) {
            query += " LIMIT " + fetchSize;
            if (searchFor > 0)
                query += " OFFSET " + searchFor;
        }
        String finalQuery = query;
        // The CASE expression is 1 for end-list ids and 0 otherwise, so once it is placed in front
        // of the ORDER BY those products sort after all others.
        if (filterConfig != null && !filterConfig.getEndListItems().isEmpty()) {
            String orderPrefix = " CASE WHEN prd._id IN (" + AppUtils.joinWithComma(filterConfig.getEndListItems()) + ") THEN 1 ELSE 0 END ";
            finalQuery = ProductQueries.replaceOrderBy(query, orderPrefix);
        }
        try (Cursor cursor = database.rawQuery(finalQuery, null)) {
            return readProducts(cursor, forSaleInvoice);
        } catch (FinderException fe) {
            throw new FinderException(fe, "محصول");
        }
    }

    @Override
    public int countProductsFiltered(String[] searchPhrase, List<Attribute> groups, boolean allowZeroAmount, Long storeId, Long plantId, List<CartItem> excludedItems, String searchText, Long excludePriceListId, Long favoriteGroupId, Long groupId, @Nullable PolicyInterpretationFilterData filter, @Nullable FilterConfig filterConfig) {
        // favoriteGroupId and groupId are passed here in the reverse of the order used by
        // searchProductsPaged.
        StringBuilder sb = new StringBuilder(buildWhereClause(groups, searchText, allowZeroAmount, storeId, plantId, excludePriceListId, favoriteGroupId, groupId, filter));
        if (excludedItems != null && !excludedItems.isEmpty()) {
            StringBuilder noInIds = new StringBuilder(" and prd._id not in (");
            for (CartItem excludedItem : excludedItems) {
                noInIds.append(excludedItem.getId()).append(",");
            }
            // Drops the trailing comma; for ids 4 and 7 the clause becomes " and prd._id not in
            // (4,7) ".
            noInIds = new StringBuilder(noInIds.substring(0, noInIds.length() - 1));
            noInIds.append(") ");
            sb.append(noInIds);
        }
        if (filterConfig != null) {
            String filterCond = ProductQueries.buildFilterCondition(filterConfig, storeId, plantId);
            if (!filterCond.isBlank()) {
                sb.append(" AND ").append(filterCond);
            }
        }
        // Empty phrases are removed first, so the loop below never adds an empty condition and "
        // and (" is added only when at least one phrase is left.
        searchPhrase = trimNonEmpty(searchPhrase);
        int size = searchPhrase.length;
        if (size > 0) {
            sb.append(" and (");
            for (int i = 0; i < size; i++) {
                sb.append(buildSearchClause(searchPhrase[i]));
                if (i < size - 1) {
                    sb.append(" and ");
                }
            }
            sb.append(")");
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sb.toString(), null);
            // The count is the number of rows the query returns, so every matching row is read.
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void removeAttachment(Long salesOfficeId) throws RemoveException {
        // Deletes inventory rows for this sales office's product units, except rows that an order
        // item still references.
        String sb = String.format("delete from TBL_DM_PRODUCT_INVENTORY where _id not in ( select FK_PRODUCT_INVENTORY from TBL_DM_ORDER_ITEM where FK_PRODUCT_INVENTORY is not null) And FK_PRDT_MEUN in (select pu._id from TBL_DM_PRDT_MEUN_INF pu join TBL_DM_PRODUCT_SALES_OFFICE_INF ps on ps.FK_PRDT = pu.FK_PRDT where ps.FK_SLOF = %s)",
                salesOfficeId);
        try {
            database.execSQL(sb);
        } catch (DataBaseException dbe) {
            throw new RemoveException(dbe, "انبار محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    @Override
    public List<MeasurementRecord> loadAllProductsList() {
        List<MeasurementRecord> result;
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_MEASUREMENT_UNIT", ProductTableColumns.CATEGORY_COLUMNS, null, null);
            result = new ArrayList<>();
            while (cursor.moveToNext()) {
                MeasurementRecord measurementUnit = new MeasurementRecord();
                measurementUnit.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                measurementUnit.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
                measurementUnit.setSecondaryId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                // Any non-zero IS_ACTIVE means enabled.
                measurementUnit.setEnabled(cursor.getInt(cursor.getColumnIndex("IS_ACTIVE")) != 0);
                result.add(measurementUnit);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

}
