package app.product;

import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Product2;
import app.model2.ProductGroup;
import app.model2.ProductInventoryData;
import app.model2.ProductUnit;
import app.model2.SuggestionItem;
import app.model4.SettlementPolicyFilter;
import app.data.ProductRepository;
import app.data.ProductTableColumns;
import app.base.DaoBase;
import app.dao5.ItemDao;
import app.provider.TellaTecDao;
import products.filter.FilterConfig;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.processor.model.AttachmentPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
    private final ItemDao itemDao;
    private final TellaTecDao iDao;

    @Override
    public List<Attribute> findProductsByCustomer(String[] strings, final List<Attribute> trackingDtoList
            , final Long customerId, boolean includeDeleted
            , final Long orderId, final Long orderTypeId, @Nullable SettlementPolicyFilter settlementFilter,
                                                  @Nullable FilterConfig filterConfig) {
        List<Attribute> products = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        // Blank entries are removed first so that the loop never emits an empty clause between two
        // "and"s.
        String[] strings1 = trimNonEmpty(strings);
        int length = strings1.length;

        if (length > 0) {
            where.append(" and (");
            for (int i = 0; i < length; i++) {
                where.append(buildSearchClause(strings1[i]));
                if (i < length - 1) {
                    where.append(" and ");
                }
            }
            where.append(")");
        }
        if (filterConfig != null) {
            String f = ProductQueries.buildFilterClause(filterConfig, orderId, orderTypeId);
            if (!f.isBlank()) {
                where.append(" AND ").append(f);
            }
        }
        String query = buildGroupedQuery(trackingDtoList, customerId, includeDeleted, orderId, orderTypeId, where.toString(), settlementFilter);

        // The search terms are joined with AND, so a product must match every non-blank term. An
        // empty or all-blank search adds no condition.
        try (Cursor cursor = Database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                if (!includeDeleted) {
                    // Column 2 of the grouped query is read as the deleted flag. Rows where it is
                    // non-zero are dropped here rather than in SQL when deleted products are not
                    // wanted.
                    if (cursor.getInt(2) != 0)
                        continue;
                }
                Attribute trackingDto = readTag(cursor);
                products.add(trackingDto);

            }
        }
        return products;
    }


    // A product that is not found counts as deleted.
    @Override
    public boolean isProductInStock(Long productId) throws FinderException {
        String query = buildIsDeletedQuery(productId);

        try (Cursor cursor = Database.rawQuery(query, null)) {
            if (cursor.moveToNext()) {
                // An existing row yields true only when IS_DELETED is exactly 1.
                return cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 1;
            }
        }
        return true;
    }

    @Override
    public int countProductsByCustomer(String[] search, List<Attribute> brands,
                                       boolean includeDeleted, Long orderTypeId, Long orderId, List<CartItem> cartItemList,
                                       @Nullable SettlementPolicyFilter settlementFilter,
                                       @Nullable FilterConfig filterConfig) {

        StringBuilder query = new StringBuilder(buildWhereClause(
                brands, null, includeDeleted, orderTypeId, orderId,
                null, null, null, settlementFilter
        ));

        if (cartItemList != null && !cartItemList.isEmpty()) {
            // Products already in the cart are excluded by id. The trailing comma left by the loop
            // is cut off before the list is closed.
            StringBuilder exclusion = new StringBuilder(" and prd._id not in (");
            for (CartItem item : cartItemList) {
                exclusion.append(item.getId()).append(",");
            }
            exclusion = new StringBuilder(exclusion.substring(0, exclusion.length() - 1));
            query.append(exclusion).append(") ");
        }

        String[] searchArray = trimNonEmpty(search);

        int count = searchArray.length;
        if (count > 0) {
            query.append(" and (");
            for (int i = 0; i < count; i++) {
                query.append(buildSearchClause(searchArray[i]));
                if (i < count - 1) {
                    query.append(" and ");
                }
            }
            query.append(")");
        }

        // Container products are never counted.
        query.append(" and IS_CONTAINER = 0");

        if (filterConfig != null) {
            String f = ProductQueries.buildFilterClause(filterConfig, orderTypeId, orderId);
            if (!f.isBlank()) {
                query.append(" AND ").append(f);
            }
        }

        // The count is the number of rows the query returns, so the whole result is read just to
        // count it.
        try (Cursor cursor = Database.rawQuery(query.toString(), null);) {
            return cursor.getCount();
        }
    }

    @Nullable
    @Override
    public ProductGroup findNorriLiaById(long unitId) {

        try (Cursor cursor = Database.query("TBL_DM_PRDT_ITEM_PRODUCT_PACK",
                ProductTableColumns.PRODUCT_PACK_COLUMNS, "SRV_PK = " + unitId, null)) {

            List<ProductGroup> productGroups = readProductPacks(cursor);

            // Only the first pack with this server key is returned. Null means none.
            if (productGroups.size() > 0) {
                return productGroups.get(0);
            }
        }
        return null;
    }

    @Override
    public List<Attribute> findProductsByPlant(final String search, final List<Attribute> trackingFactorList
            , boolean includeDeleted, final Long orderId, final Long orderTypeId, @Nullable SettlementPolicyFilter settlementFilter,
                                               @Nullable FilterConfig filterConfig) {
        List<Attribute> trackingDtoList = new ArrayList<>();
        String newStr = "";
        // A blank or null search adds no condition.
        String search1 = trimToNull(search);

        if (search1 != null) {
            search1 = buildSearchClause(search1);
            newStr = " and " + search1;
        }
        if (filterConfig != null) {
            String f = ProductQueries.buildFilterClause(filterConfig, orderId, orderTypeId);
            if (!f.isBlank()) {
                newStr = newStr + " AND " + f;
            }
        }
        // Products that appear in the container-product table are left out. The search and filter
        // clauses are placed before this condition.
        String query = buildGroupedQuery(trackingFactorList, null, includeDeleted, orderId, orderTypeId,
                newStr + " and " + "EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0", settlementFilter);

        try (Cursor cursor = Database.rawQuery(query, null)) {

            while (cursor.moveToNext()) {
                if (!includeDeleted) {
                    if (cursor.getInt(2) != 0)
                        continue;
                }
                Attribute trackingDto = readTag(cursor);
                trackingDtoList.add(trackingDto);
            }
        }
        return trackingDtoList;
    }

    @Override
    public ProductInventoryData findTrackingCollectionByFactors(Long FK_PLANT, final Long FK_STORE, String FIRST_TRACKING_FACTOR_VALUE
            , Long FIRST_PART_TRACKING_FACTOR, String SECOND_TRACKING_FACTOR_VALUE, Long SECOND_PART_TRACKING_FACTOR
            , String THIRD_TRACKING_FACTOR_VALUE, Long THIRD_PART_TRACKING_FACTOR, String FOURTH_TRACKING_FACTOR_VALUE
            , Long FOURTH_PART_TRACKING_FACTOR, String FIFTH_TRACKING_FACTOR_VALUE, Long FIFTH_PART_TRACKING_FACTOR) throws FinderException {

        String where = "";
        // The plant and store conditions each end with " and ", so they chain straight into the
        // first tracking-factor condition. Either can be left out.
        if (FK_PLANT != null) {
            where += "FK_PLANT = " + FK_PLANT + " and ";
        }
        if (FK_STORE != null) {
            where += "FK_STORE = " + FK_STORE + " and ";
        }
        StringBuilder queryBuilder = new StringBuilder(" select prdInv._id,FK_PRDT_MEUN,FK_STORE,FK_PLANT,FK_MEASUREMENT,PHYSICAL_INVENTORY,ACTUAL_INVENTORY,prdInv.IS_DELETED,FK_TRACKING_FACTOR_COLLECTION,prd._id  AS productId from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  join TBL_DM_TRACKING_FACTOR_COLLECTION tracking on ( FK_TRACKING_FACTOR_COLLECTION = tracking._id )");

        // Text values are quoted with embedded quotes doubled.
        queryBuilder.append(" WHERE ").append(where).append("FIRST_PART_TRACKING_FACTOR").append(FIRST_PART_TRACKING_FACTOR != null ? " = " + FIRST_PART_TRACKING_FACTOR : " is null").append(" AND ").append("FIRST_TRACKING_FACTOR_VALUE").append(FIRST_TRACKING_FACTOR_VALUE != null ? " = '" + FIRST_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("SECOND_PART_TRACKING_FACTOR").append(SECOND_PART_TRACKING_FACTOR != null ? " = " + SECOND_PART_TRACKING_FACTOR : " is null").append(" AND ").append("SECOND_TRACKING_FACTOR_VALUE").append(SECOND_TRACKING_FACTOR_VALUE != null ? " = '" + SECOND_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("THIRD_PART_TRACKING_FACTOR").append(THIRD_PART_TRACKING_FACTOR != null ? " = " + THIRD_PART_TRACKING_FACTOR : " is null").append(" AND ").append("THIRD_TRACKING_FACTOR_VALUE").append(THIRD_TRACKING_FACTOR_VALUE != null ? " = '" + THIRD_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("FOURTH_PART_TRACKING_FACTOR").append(FOURTH_PART_TRACKING_FACTOR != null ? " = " + FOURTH_PART_TRACKING_FACTOR : " is null").append(" AND ").append("FOURTH_TRACKING_FACTOR_VALUE").append(FOURTH_TRACKING_FACTOR_VALUE != null ? " = '" + FOURTH_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null").append(" AND ").append("FIFTH_PART_TRACKING_FACTOR").append(FIFTH_PART_TRACKING_FACTOR != null ? " = " + FIFTH_PART_TRACKING_FACTOR : " is null").append(" AND ").append("FIFTH_TRACKING_FACTOR_VALUE").append(FIFTH_TRACKING_FACTOR_VALUE != null ? " = '" + FIFTH_TRACKING_FACTOR_VALUE.replace("'", "''") + "'" : " is null");

        String query = queryBuilder.toString();

        try (Cursor cursor = Database.rawQuery(query, null)) {
            // Only the first matching inventory row is returned. Null means no collection matched.
            List<ProductInventoryData> trackingFactorCollectionDtoList = readInventories(cursor, false);
            if (trackingFactorCollectionDtoList.isEmpty()) {
                return null;
            }
            return trackingFactorCollectionDtoList.get(0);
        }
    }

    @Override
    public void updateProductAttachment(Long productId, String attachment, Date date) throws UpdateException {
        ContentValues rowValues = new ContentValues();
        rowValues.put("STOCK", attachment);
        // The date must not be null. It is stored as epoch milliseconds.
        rowValues.put("STOCK_DATE", date.getTime());
        String whereClause = "SRV_PK = " + productId;
        try {
            Database.update("TBL_DM_PRODUCT", rowValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "محصول", new String[]{"SRV_PK"}, new Object[]{productId});
        }
    }

    @Override
    public void removeProductGroup(Long SLOF_PK) throws RemoveException {

        // Only prices of products linked to this sales office are deleted. The products and their
        // sales-office links stay.
        String deletePrice = String.format(" delete  from TBL_DM_PRODUCT_PRICE where FK_PRODUCT in " +
                " (select prd._id from TBL_DM_PRODUCT prd " +
                " join TBL_DM_PRODUCT_SALES_OFFICE_INF prdSlof on (prd._id = prdSlof.FK_PRDT) " +
                " where prdSlof.FK_SLOF = %s) ", SLOF_PK);

        try {
            Database.execSql(deletePrice);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "قیمت محصول", new String[]{"FK_SLOF"}, new Object[]{SLOF_PK});
        }
    }

    @Override
    public void saveProductUnits(List<ProductInventoryData> units, Long slofId) {

        for (ProductInventoryData unit : units) {
            ContentValues row = new ContentValues();
            try {

                row.put("IS_DELETED", 0);
                // The price goes to PHYSICAL_INVENTORY and the discount to ACTUAL_INVENTORY.
                row.put("PHYSICAL_INVENTORY", unit.getPrice());
                row.put("ACTUAL_INVENTORY", unit.getDiscount());
                ProductUnit product;
                try {
                    // When no product-unit row exists for this product and measurement unit pair,
                    // one is created, so every inventory row gets an FK_PRDT_MEUN.
                    product = findProductUnitBySrvPk(unit.getCategory().getProduct().getSrvPk(), unit.getCategory().getMeasurementUnit().getSrvPk());
                } catch (FinderException e) {
                    product = createProductMeasurement(unit.getCategory().getProduct().getSrvPk(), unit.getCategory().getMeasurementUnit().getSrvPk());
                }

                row.put("FK_PRDT_MEUN", product.getId());
                // Store, plant and tracking collection are set only when the unit carries them.
                // Otherwise those columns are left unset in the insert.
                if (unit.getBrand() != null) row.put("FK_STORE", itemDao.findItem(unit.getBrand().getSrvPk()).getId());
                if (unit.getUnit() != null) row.put("FK_PLANT", this.iDao.findAssignment(unit.getUnit().getSrvPk()).getId());
                if (unit.getDetail() != null) {
                    Long id = saveBarcode(unit.getDetail());
                    row.put("FK_TRACKING_FACTOR_COLLECTION", id);
                }
                row.put("FK_PRD_SLOF", slofId);

                // Every row is inserted with IS_DELETED 0 and tied to the given sales office.
                Database.insert("TBL_DM_PRODUCT_INVENTORY", null, row);

            } catch (DataBaseException e) {
                // A row that cannot be stored is skipped.
            }
        }
    }


    public List<Product2> getProductsByGroup(long groupId, boolean includeDeleted) {
        List<Product2> result = new ArrayList<>();

        // Only group links with IS_DELETED 0 are read, whatever includeDeleted is. includeDeleted
        // only applies when each product is loaded.
        try (Cursor cursor = Database.query("TBL_DM_PRDT_PRODUCT_GROUP", ProductTableColumns.PRODUCT_GROUP_COLUMNS, "FK_PRODUCT_GROUP = " + groupId + " AND IS_DELETED = 0", null)) {
            while (cursor.moveToNext()) {
                long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                Product2 product = loadStockByPlant(productId, includeDeleted);
                result.add(product);
            }

        } catch (FinderException e) {
            e.printStackTrace();
            // One product that cannot be loaded makes the whole result null, not a partial list.
            return null;
        }

        return result;
    }

    @Override
    public int countProductsWithStock(String[] search, boolean includeDeleted, Long orderTypeId, Long orderId) {
        // A null search array adds no search condition.
        String searchStr = search != null ? buildAndClause(search) : "";

        String query = buildWhereClause(
                null, null, includeDeleted, orderTypeId, orderId,
                null, null, null, null)
                + searchStr
                + " and IS_CONTAINER = 0 group by prd.CODE";


        try (Cursor cursor = Database.rawQuery(query, null)) {
            return cursor.getCount();
        }
    }

    public void updateAttachment(Attachment2 attachment) throws UpdateException {
        String whereClause = "SRV_PK = " + attachment.getSrvPk();
        ContentValues rowValues = new ContentValues();
        rowValues.put("FK_LKP_TYPE", attachment.getType().getId());
        rowValues.put("FK_LKP_MIME_TYPE", attachment.getMimeType().getId());
        rowValues.put("SRV_PK", attachment.getSrvPk());
        rowValues.put("NAME", attachment.getName());
        rowValues.put("IS_PRIMARY",
                attachment.getIsPrimary().booleanValue() ? 1 : 0);
        rowValues.put("CONTENT", attachment.getData());
        try {
            Database.update("TBL_DM_PRODUCT_ATTACHMENT", rowValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "تصاویر محصول", attachment);
        }
    }

    public void updateBarcode(final long productId, BarCodeData data) throws UpdateException {
        // Rows are matched by barcode text, with embedded quotes doubled. A null barcode is
        // matched as the text "null".
        String whereClause = "BARCODE = '" + String.valueOf(data.getBarcode()).replace("'", "''") + "'";

        ContentValues row = new ContentValues();
        // The barcode row is reassigned to the given product and unit.
        row.put("FK_PRDT", productId);
        row.put("BARCODE", data.getBarcode());
        row.put("UNIT_ID", data.getUnitId());

        try {
            Database.update("TBL_DM_PRODUCT_BARCODE", row, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "بارکد محصولات", data);
        }
    }

    @Override
    public List<AttachmentPair> loadProductAttachments(long srvPk) {
        List<AttachmentPair> attachmentPairs = new ArrayList<>();

        Product2 product = null;
        try {
            // A product that cannot be found gives an empty list.
            product = loadStock(srvPk, false);
        } catch (FinderException e) {
            e.printStackTrace();
        }
        if (product == null) return attachmentPairs;
        try (Cursor cursor = Database.query("TBL_DM_PRODUCT_ATTACHMENT", ProductTableColumns.ATTACHMENT_COLUMNS, "FK_PRDT = " + product.getId(), null)) {
            while (cursor.moveToNext()) {
                AttachmentPair attachmentPair = new AttachmentPair();
                attachmentPair.setId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                // A null CHANGE_DATE leaves the pair's change date unset. Otherwise the epoch
                // value is kept as text.
                if (!cursor.isNull(cursor.getColumnIndex("CHANGE_DATE"))) {
                    attachmentPair.setChangeDate(String.valueOf(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
                }
                attachmentPairs.add(attachmentPair);
            }
        }
        return attachmentPairs;
    }

    public void updateUnit(ProductUnit unit) throws UpdateException {
        ContentValues rowValues = new ContentValues();
        String whereClause = "_id = " + unit.getId();
        // A null isMain throws before any update is attempted.
        rowValues.put("IS_MAIN", unit.getIsMain() ? 1 : 0);
        rowValues.put("DISTINATION_RATIO", unit.getDestinationRatio());
        rowValues.put("SOURCE_RATIO", unit.getSourceRatio());
        // Updating a unit always marks it as not deleted.
        rowValues.put("IS_DELETED", 0);
        rowValues.put("UNIT_SUSPENDED", unit.getUnitSuspended());
        rowValues.put("WEIGHT", unit.getWeight());
        rowValues.put("VOLUME", unit.getVolume());
        try {
            Database.update("TBL_DM_PRDT_MEUN_INF", rowValues, whereClause, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "واحد سنجش محصول", unit);
        }
    }


    @Override
    public List<Long> saveTrackingCollections(List<SuggestionItem> trackingCollections, boolean includeDeleted) throws CreateException {

        List<SuggestionItem> trackingCollectionList = findProductList(false);
        List<Long> ids = new ArrayList<>();
        for (SuggestionItem trackingCollection : trackingCollections) {
            try {
                if (trackingCollectionList != null && !trackingCollectionList.isEmpty()) {
                    Iterator<SuggestionItem> iterator = trackingCollectionList.iterator();
                    boolean exist = false;
                    while (iterator.hasNext()) {
                        SuggestionItem trackingCollectionDto = iterator.next();
                        // A server list counts as already stored when its second id equals that of
                        // a stored list. That stored entry is then updated in place rather than
                        // inserted again.
                        if (trackingCollectionDto.getSecondIdValue() == trackingCollection.getSecondIdValue()) {
                            // The matched entry is removed from the stored list. After the loop,
                            // only the stored lists the server no longer sends remain, and the
                            // final delete removes exactly those.
                            iterator.remove();
                            updateProductList2(trackingCollection.getSecondIdValue(), trackingCollection);
                            if (trackingCollection.getChildren() != null) {
                                // Children and customers are attached under the existing local _id
                                // (first id value), not under the server id.
                                saveProductList(trackingCollectionDto.getFirstIdValue(), trackingCollection.getChildren());
                            }

                            if (trackingCollection.getSelectedIds() != null) {
                                addCustomersToList(trackingCollectionDto.getFirstIdValue(), trackingCollection.getSelectedIds(), includeDeleted);

                            }
                            exist = true;
                            break;
                        }
                    }
                    if (exist)
                        continue;
                }

                ContentValues row = new ContentValues();
                row.put("NAME", trackingCollection.getText());
                row.put("SRV_PK", trackingCollection.getSecondIdValue());
                // The item's expanded flag is what is stored as IS_DELETED, both here and in
                // updateProductList2.
                row.put("IS_DELETED", trackingCollection.isExpanded() ? 1 : 0);
                row.put("CODE", trackingCollection.getCode());

                long id = Database.insert("TBL_DM_PRODUCT_LIST", null, row);
                // Only newly inserted rows are reported. Updated lists add no id to the result.
                ids.add(id);
                if (trackingCollection.getChildren() != null) {
                    saveProductList(id, trackingCollection.getChildren());
                }

                if (trackingCollection.getSelectedIds() != null)
                    addCustomersToList(id, trackingCollection.getSelectedIds(), includeDeleted);

            } catch (DataBaseException e) {
                // The first database failure stops the whole sync. Lists processed before it stay
                // written.
                throw new CreateException(e, "لیست محصولات", trackingCollection);
            }

        }

        // Lists that no longer came from the server are removed.
        if (trackingCollectionList != null && !trackingCollectionList.isEmpty()) {
            StringBuilder str = new StringBuilder("_id in ( ");
            for (SuggestionItem item : trackingCollectionList) {
                str.append(item.getFirstIdValue()).append(" , ");
            }
            // The trailing "0" closes the list after the last " , " separator. For stored ids 7
            // and 9 the clause becomes "_id in ( 7 , 9 , 0 )".
            str.append("0 )");

            try {
                Database.delete("TBL_DM_PRODUCT_LIST", str.toString(), null);
            } catch (DataBaseException e) {
                throw new CreateException(e, "لیست محصولات", null);

            }
        }

        return ids;
    }

    @Override
    public List<Attribute> findProductsNotInContainers(String[] strings, final List<Attribute> trackingDtoList
            , final Long customerId, boolean includeDeleted
            , final Long orderId, final Long orderTypeId, @Nullable SettlementPolicyFilter settlementFilter,
                                                       @Nullable FilterConfig filterConfig) {
        List<Attribute> products = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String[] strings1 = trimNonEmpty(strings);
        int length = strings1.length;

        if (length > 0) {
            where.append(" and (");
            for (int i = 0; i < length; i++) {
                where.append(buildSearchClause(strings1[i]));
                if (i < length - 1) {
                    where.append(" and ");
                }
            }
            where.append(")");
        }
        if (filterConfig != null) {
            String f = ProductQueries.buildFilterClause(filterConfig, orderId, orderTypeId);
            if (!f.isBlank()) {
                where.append(" AND ").append(f);
            }
        }
        // Same as findProductsByCustomer, except that products listed in the container-product
        // table are excluded.
        String query = buildGroupedQuery(trackingDtoList, customerId, includeDeleted, orderId, orderTypeId,
                where.append(" and EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0").toString(), settlementFilter);

        try (Cursor cursor = Database.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                if (!includeDeleted) {
                    if (cursor.getInt(2) != 0)
                        continue;
                }
                Attribute trackingDto = readTag(cursor);
                products.add(trackingDto);
            }
        }
        return products;
    }


    public void updateUnits2(List<ProductUnit> units) throws UpdateException {
        for (ProductUnit unit : units) {
            // Units are updated one at a time. A failure stops the loop, and earlier units stay
            // updated.
            updateUnit(unit);
        }
    }

    public void saveSalesOffices(List<Long> unitids, final Long slofId) throws CreateException {
        List<ContentValues> rows = new ArrayList<>();
        for (Long unitid : unitids) {
            ContentValues row = new ContentValues();
            row.put("FK_PRDT", unitid);
            row.put("FK_SLOF", slofId);
            rows.add(row);
        }
        try {
            // All links are inserted in one call. An empty id list still passes an empty row list.
            Database.insertAll("TBL_DM_PRODUCT_SALES_OFFICE_INF", rows);
        } catch (DataBaseException e) {
            throw new CreateException(e, "مرکز فروش محصول", null);
        }
    }

    public void updateProductList2(long id, SuggestionItem item) throws UpdateException {
        ContentValues rowValues = new ContentValues();
        rowValues.put("NAME", item.getText());
        rowValues.put("IS_DELETED", item.isExpanded() ? 1 : 0);
        rowValues.put("CODE", item.getCode());
        rowValues.put("PRIORITY", item.getLevel());

        try {
            // The list is located by server id (SRV_PK), not by local _id. PRIORITY is written
            // here but is not set on insert.
            Database.update("TBL_DM_PRODUCT_LIST", rowValues, "SRV_PK = " + id, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "لیست محصولات", item);
        }
    }


}
