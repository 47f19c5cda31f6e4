package app.product;

import app.base.DaoBase;
import customer.CustomerRepository;
import customerdao.CustomerDao;
import products.filter.FilterConfig;
import app.dao3.DataDao;
import app.model2.Attachment2;
import app.model2.Attribute;
import app.model2.CartItem;
import app.model2.Category2;
import app.model2.Customer2;
import app.model2.MeasurementRecord;
import app.model2.NamedEntry;
import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.Suggestion2;
import app.model2.SuggestionItem;
import app.provider.TellaTecDao;
import app.data.ProductRepository;
import app.data.ProductTableColumns;
import settlement.SettlementPolicyFilter;
import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.LongSparseArray;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.BarCodeData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column lookups by name assume every named column is in the cursor. This lint check is turned off
 * for the whole class.
 */
@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
    private final DataDao lookupDao;
    private final TellaTecDao plantDao;

    @Override
    public void updateProductsList(List<MeasurementRecord> products) throws UpdateException {

        StringBuilder basicInfo;
        List<String> sqls = new ArrayList<>();
        for (MeasurementRecord measurementUnit : products) {
            basicInfo = new StringBuilder();
            basicInfo.append(" update ")
                    .append("TBL_DM_MEASUREMENT_UNIT")
                    .append(" set ")
                    .append("NAME")
                    .append(" = '")
                    .append(measurementUnit.getName() == null ? null : measurementUnit.getName().replace("'", "''"))
                    .append("' , ")
                    .append("IS_ACTIVE")
                    .append(" = ")
                    .append(measurementUnit.isEnabled() ? 1 : 0);
            // Every unit in the list is marked not deleted again. After resetProductData has set
            // IS_DELETED = 1 on the whole table, only the units passed here come back, and rows
            // missing from the list stay deleted.
            basicInfo.append(" ,").append("IS_DELETED").append(" = 0 ");
            basicInfo.append(" where ")
                    .append("SRV_PK")
                    .append(" = ")
                    .append(measurementUnit.getSecondaryId())
                    .append(" ");
            sqls.add(basicInfo.toString());
        }
        try {
            // All updates go to the database in one executeBatch call. Any DataBaseException is
            // rethrown as an UpdateException for the whole list.
            database.executeBatch(sqls);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634", null);
        }
    }

    /**
     * A null or empty attachment list saves nothing.
     */
    public void addAttachments(Long productId, @Nullable List<Attachment2> attachments) throws CreateException {
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment2 attachment : attachments) {
                saveProductAttachment(productId, attachment);
            }
        }
    }

    @Override
    public MeasurementRecord loadProductList(Long primaryKey) throws FinderException {
        String where = "_id = " + primaryKey;
        try {
            return findSingleMeasurementUnit(where);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634", new String[]{"_id"}, new Object[]{primaryKey});
        }
    }

    @Override
    public void removeProductsByIds(List<Long> productList) throws RemoveException {
        // Only the attachments of each product are removed here.
        for (Long productId : productList)
            removeProductAttachment(productId);
    }

    @Override
    public int countProductsByStatus(String[] searchString, String status, boolean isTourPlanEnabled, Long plantId,
                                     Long customerId, Long customerHierarchyId, Long paymentAgreementId,
                                     Long salesTypeId) {

        StringBuilder basicInfo;
        String searchBasicInfos = "";
        if (searchString != null)
            searchBasicInfos = buildAndClause(searchString);
        // The search clause is appended after the full where clause. It must therefore start with
        // its own connector.
        basicInfo = new StringBuilder(buildWhereClause(null, status, isTourPlanEnabled, plantId, customerId, customerHierarchyId, paymentAgreementId, salesTypeId, null));
        basicInfo.append(searchBasicInfos);
        // Grouping by product code makes getCount return the number of distinct codes, not the
        // number of joined rows. A product that matches through several units or inventories is
        // counted once.
        basicInfo.append(" group by prd.CODE");
        try (Cursor cursor = database.rawQuery(basicInfo.toString(), null)) {
            return cursor.getCount();
        }
    }

    @Override
    public List<CartItem> findProductsByListIds(List<Attribute> attributes, List<Long> productGroupIds, boolean isSpecial) throws FinderException {
        String sqlQuery = buildProductInClause(attributes, productGroupIds);
        try (Cursor cursor = database.rawQuery(sqlQuery, null)) {
            return readCartItems(cursor, isSpecial);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644");
        }
    }

    @Override
    public List<CartItem> searchProductsByGroup(String[] primaryNames, List<Attribute> attributes, Long groupId, int offset,
                                                String limit, boolean isSpecial, boolean isTourPlanEnabled, Long plantId,
                                                Long customerHierarchyId, @Nullable SettlementPolicyFilter policyFilter,
                                                @Nullable FilterConfig filterConfig)
            throws FinderException {
        StringBuilder basicInfo = new StringBuilder(buildInventoryQuery(attributes, isTourPlanEnabled, plantId, customerHierarchyId, groupId, policyFilter));
        String[] selectBasicInfos = trimNonEmpty(primaryNames);
        // Every search term must match: the terms are joined with "and" inside one parenthesised
        // group.
        if (selectBasicInfos.length > 0)
            basicInfo.append(" and (");
        for (int index = 0; index < selectBasicInfos.length; index++) {
            String code = selectBasicInfos[index];
            basicInfo.append(buildSearchClause(code));
            if (index < selectBasicInfos.length - 1)
                basicInfo.append(" and ");
        }
        if (selectBasicInfos.length > 0)
            basicInfo.append(")");

        // Extra filter condition, applied before the ordering.
        if (filterConfig != null) {
            // A blank filter condition adds nothing, so no dangling AND is written.
            String filterClause = ProductQueries.buildFilterCondition(filterConfig, plantId, customerHierarchyId);
            if (!filterClause.isBlank()) {
                basicInfo.append(" AND ").append(filterClause);
            }
        }

        // Items of the end list are sorted after all others.
        if (filterConfig != null && !filterConfig.getEndListItems().isEmpty()) {
            // The CASE gives 1 to products in the end list and 0 to all others. End-list products
            // therefore sort after the rest, and each part is ordered by code.
            basicInfo.append(" ORDER BY CASE WHEN prd._id IN (")
                    .append(AppUtils.joinWithComma(filterConfig.getEndListItems()))
                    .append(") THEN 1 ELSE 0 END , prd.code ");
        } else {
            basicInfo.append(" order by prd.code ");
        }

        //pagination for product
        if (limit != null) {
            basicInfo.append(" LIMIT ").append(limit);
            if (offset > 0)
                basicInfo.append(" OFFSET ").append(offset);
        }
        try (Cursor cursor = database.rawQuery(basicInfo.toString(), null)) {
            return readProductsWithUnits(cursor, isSpecial);
        } catch (FinderException e) {
            throw new FinderException(e, "\u0645\u062d\u0635\u0648\u0644");
        }
    }

    @Override
    public int countProductsByGroup(String[] searchString, List<Attribute> attributes, Long justSales,
                                    boolean isTourPlanEnabled, Long plantId, Long customerId) {
        return 0;
    }

    public void saveProductItems(Long productId, List<ProductUnit> productItems) throws CreateException {
        if (productItems == null || productItems.isEmpty())
            return;

        // With no product id given, the local id is taken from the first item's product by its
        // SRV_PK. All items are then saved under that one product.
        if (productId == null) {
            Product2 product;
            try {
                product = loadStock(productItems.get(0).getProduct().getSrvPk(), false);
            } catch (FinderException e) {
                throw new CreateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634 \u0648 \u0645\u062d\u0635\u0648\u0644", null);
            }
            productId = product.getId();
        }
        for (ProductUnit item : productItems) {
            MeasurementRecord trackingCollection;
            try {
                // Each unit is linked through the local id of its measurement unit, found by the
                // server id.
                trackingCollection = findTrackingFactorById(item.getTrackingFactor().getSecondaryId());
            } catch (FinderException e) {
                // units whose measurement unit is not stored are skipped
                continue;
            }
            Long trackingId = trackingCollection.getId();
            try {
                saveProductUnit(productId, item, trackingId, item.isMainUnit());
            } catch (CreateException e) {
                throw new CreateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634 \u0648 \u0645\u062d\u0635\u0648\u0644", item);
            }
        }
    }

    @Override
    public List<Offer> loadProductGroups(boolean withItems) {

        // Only packs not marked deleted are read.
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_PACK", ProductTableColumns.MEASUREMENT_UNIT_COLUMNS,
                "IS_DELETED = 0 ", null)) {
            return readProductDefinitions(cursor, withItems);
        }
    }

    @Override
    public Suggestion2 findTrackingCollection(String factor1, Long unitId1, String factor2, Long unitId2, String factor3, Long unitId3, String factor4, Long unitId4, String factor5, Long unitId5) throws FinderException {
        Suggestion2 inventory = findTrackingCollectionByFactors(null, null, factor1, unitId1, factor2, unitId2, factor3, unitId3, factor4, unitId4, factor5, unitId5);
        // No matching inventory for the five tracking factors raises FinderException listing the
        // factor values. This method never returns null.
        if (inventory == null)
            throw new FinderException(null, "\u0627\u0646\u0628\u0627\u0631 \u0645\u062d\u0635\u0648\u0644", new String[]{"FIRST_PART_TRACKING_FACTOR",
                    "SECOND_PART_TRACKING_FACTOR", "THIRD_PART_TRACKING_FACTOR", "FOURTH_PART_TRACKING_FACTOR",
                    "FIFTH_PART_TRACKING_FACTOR"}, new Object[]{factor1, factor2, factor3, factor4, factor5});
        return inventory;
    }

    /**
     * Customers that cannot be loaded, or that are already linked to this list, are skipped, so
     * running this again does not add duplicate links. When duplicateIgnore is set, a database
     * error on one customer is swallowed and the loop goes on with the next customer.
     */
    public void addCustomersToList(long productListId, List<Long> customerIds, boolean duplicateIgnore) throws CreateException {

        CustomerRepository customerDao = new CustomerDao(database);
        for (Long customerId : customerIds) {
            try {
                Customer2 customer = customerDao.loadCustomerById(customerId, false);
                if (customer == null || hasCustomerProductLink(productListId, customer.getId()))
                    continue;
                ContentValues values = new ContentValues();
                values.put("FK_CUSTOMER", customer.getId());
                values.put("FK_PRODUCT_LIST", productListId);
                database.insert("TBL_DM_CUSTOMER_PRODUCT_LIST", null, values);

            } catch (DataBaseException e) {
                if (!duplicateIgnore)
                    throw new CreateException(e, "\u0645\u0634\u062a\u0631\u06cc \u0644\u06cc\u0633\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a", null);
            }
        }
    }

    @Override
    public Suggestion2 loadProductUnit(Long primaryKey, boolean isSpecial) throws FinderException {

        String sql = " select prdInv._id,FK_PRDT_MEUN,FK_STORE,FK_PLANT,FK_MEASUREMENT,PHYSICAL_INVENTORY,ACTUAL_INVENTORY,prdInv.IS_DELETED,FK_TRACKING_FACTOR_COLLECTION,prd._id  AS productId from TBL_DM_PRODUCT_INVENTORY prdInv join TBL_DM_PRDT_MEUN_INF prdUnit on (  prdInv.FK_PRDT_MEUN = prdUnit._id)  join TBL_DM_PRODUCT prd on (  prdUnit.FK_PRDT = prd._id)  where prdInv._id = "
                + primaryKey;

        try (Cursor cursor = database.rawQuery(sql, null)) {
            List<Suggestion2> inventories;
            try {
                inventories = readInventories(cursor, isSpecial);
            } catch (FinderException e) {
                throw new FinderException(e, "\u0627\u0646\u0628\u0627\u0631 \u0645\u062d\u0635\u0648\u0644", new String[]{"_id"}, new Object[]{primaryKey});
            }
            // A key that matches no inventory row raises FinderException carrying the id, rather
            // than returning null.
            if (inventories.isEmpty())
                throw new FinderException(null, "\u0627\u0646\u0628\u0627\u0631 \u0645\u062d\u0635\u0648\u0644", new String[]{"_id"}, new Object[]{primaryKey});
            return inventories.get(0);
        }
    }

    @Override
    public LongSparseArray<Long> mapProductIdsToFactors(List<Long> srvPks) {

        LongSparseArray<Long> result = new LongSparseArray<>();

        // IDs are looked up in chunks of 50 to keep each IN list short. For example, 120 ids give
        // the ranges 0–50, 50–100 and 100–120. An empty list runs no query and returns an empty
        // array.
        int offset, limit = 50;
        for (offset = 0; offset < srvPks.size(); offset = offset + limit) {
            int endIndex = offset + limit > srvPks.size() ? srvPks.size() : offset + limit;
            String in = joinNumberRange(srvPks, offset, endIndex);
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("select ")
                    .append("_id")
                    .append(", ")
                    .append("SRV_PK")
                    .append(" from ")
                    .append("TBL_DM_PRDT_ITEM_PRODUCT_PACK")
                    .append(" where ")
                    .append("SRV_PK")
                    .append(" in (");
            sqlBuilder.append(in);
            sqlBuilder.append(")");

            String sql = sqlBuilder.toString();
            try (Cursor cursor = database.rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    // LongSparseArray.append is cheap when keys arrive in increasing order;
                    // otherwise it behaves like put. If a SRV_PK appears more than once, the last
                    // row read wins.
                    result.append(cursor.getLong(cursor.getColumnIndex("SRV_PK")),
                            cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
        }
        return result;
    }

    public List<Attachment2> getAttachments(Long productPrimaryKey, NamedEntry lookup) {

        List<Attachment2> attachments = new ArrayList<>();

        String basicInfo;
        if (lookup != null)
            basicInfo = String.format(" select  prdAttch._id, prdAttch.FK_PRDT, prdAttch.FK_LKP_TYPE, prdAttch.FK_LKP_MIME_TYPE, prdAttch.SRV_PK, prdAttch.NAME, prdAttch.IS_PRIMARY, prdAttch.CONTENT from TBL_DM_PRODUCT_ATTACHMENT prdAttch join TBL_DM_PRODUCT prd on (prdAttch.FK_PRDT = prd._id)  where prd.SRV_PK = %s and prdAttch.FK_LKP_TYPE = %s",
                    productPrimaryKey, lookup.getId());
        else
            basicInfo = String.format(" select  prdAttch._id, prdAttch.FK_PRDT, prdAttch.FK_LKP_TYPE, prdAttch.FK_LKP_MIME_TYPE, prdAttch.SRV_PK, prdAttch.NAME, prdAttch.IS_PRIMARY, prdAttch.CONTENT from TBL_DM_PRODUCT_ATTACHMENT prdAttch  join TBL_DM_PRODUCT prd on (prdAttch.FK_PRDT = prd._id) where prd.SRV_PK = %s",
                    productPrimaryKey);
        try (Cursor cursor = database.rawQuery(basicInfo, null)) {
            while (cursor.moveToNext()) {
                Attachment2 attachment = new Attachment2();
                attachment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // With no lookup filter, each row's type is resolved from FK_LKP_TYPE. With a
                // filter, the query only returns rows of that type, so the given lookup is reused.
                if (lookup == null)
                    attachment.setType(lookupDao.findLookup(cursor.getLong(cursor.getColumnIndex("FK_LKP_TYPE"))));
                else
                    attachment.setType(lookup);
                attachment.setMimeType(lookupDao.findLookup(cursor.getLong(cursor.getColumnIndex("FK_LKP_MIME_TYPE"))));
                attachment.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                attachment.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                attachment.setPrimary(cursor.getInt(cursor.getColumnIndex("IS_PRIMARY")) == 1);
                // A NULL CONTENT column leaves the attachment content unset rather than storing an
                // empty blob.
                if (!cursor.isNull(cursor.getColumnIndex("CONTENT")))
                    attachment.setContent(cursor.getBlob(cursor.getColumnIndex("CONTENT")));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    @Override
    public List<Long> findSuspendedIds(Long productId, boolean isAdmin) {

        String basicInfo = String.format(" select unit.NAME, unit.SRV_PK,IS_MAIN,DISTINATION_RATIO,SOURCE_RATIO,WEIGHT,VOLUME, prdUnit._id, prdUnit.UNIT_SUSPENDED from TBL_DM_PRDT_MEUN_INF prdUnit  join TBL_DM_MEASUREMENT_UNIT unit  on (unit._id = prdUnit.FK_MEASUREMENT)  join TBL_DM_PRODUCT prd  on (prd._id = prdUnit.FK_PRDT)  where prd.SRV_PK = %s and unit.IS_DELETED = 0",
                productId);
        // Admins get every unit, including suspended ones. Other callers get the suspended-unit
        // condition added to the query.
        if (!isAdmin)
            basicInfo += " and " + unitSuspendedClause(isAdmin);
        try (Cursor cursor = database.rawQuery(basicInfo, null)) {
            return readProductIds(cursor);
        }
    }

    @Override
    public Map<Long, Long> mapIdsToUnits(List<Long> unitIds) {

        Map<Long, Long> result = new HashMap<>();

        int offset, limit = 50;
        for (offset = 0; offset < unitIds.size(); offset = offset + limit) {
            int endIndex = offset + limit > unitIds.size() ? unitIds.size() : offset + limit;
            String in = joinNumberRange(unitIds, offset, endIndex);
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("select ")
                    .append("_id")
                    .append(", ")
                    .append("SRV_PK")
                    .append(" from ")
                    .append("TBL_DM_PRODUCT_PACK")
                    .append(" where ")
                    .append("SRV_PK")
                    .append(" in (");
            sqlBuilder.append(in);
            sqlBuilder.append(")");

            String sql = sqlBuilder.toString();
            try (Cursor cursor = database.rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    // If several rows share a SRV_PK, the later row overwrites the earlier one in
                    // the map.
                    result.put(cursor.getLong(cursor.getColumnIndex("SRV_PK")),
                            cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
        }
        return result;
    }

    public List<BarCodeData> getBarcodes(Long productId) {

        String where = " WHERE FK_PRDT = " + productId;
        String basicInfo = "SELECT * " + " FROM TBL_DM_PRODUCT_BARCODE" + where;
        try (Cursor cursor = database.rawQuery(basicInfo, null)) {
            List<BarCodeData> barCodes = new ArrayList<>();
            while (cursor.moveToNext()) {
                BarCodeData barCode = new BarCodeData();
                barCode.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                barCode.setBarcode(cursor.getString(cursor.getColumnIndex("BARCODE")));
                barCode.setFkProduct(cursor.getLong(cursor.getColumnIndex("FK_PRDT")));
                if (!cursor.isNull(cursor.getColumnIndex("UNIT_ID")))
                    barCode.setUnitId(cursor.getLong(cursor.getColumnIndex("UNIT_ID")));
                barCodes.add(barCode);
            }
            return barCodes;
        }
    }

    @Override
    public void updateProductUnit(long productListId, SuggestionItem productUnitItem) throws UpdateException {

        ContentValues values = new ContentValues();
        values.put("NAME", productUnitItem.getText());
        values.put("SRV_PK", productUnitItem.getSecondIdValue());
        // IS_DELETED is taken from the item's isExpanded flag.
        values.put("IS_DELETED", productUnitItem.isExpanded() ? 1 : 0);
        values.put("CODE", productUnitItem.getCode());
        values.put("PRIORITY", productUnitItem.getLevel());
        try {
            database.update("TBL_DM_PRODUCT_LIST", values, "_id = " + productListId, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0644\u06cc\u0633\u062a \u0645\u062d\u0635\u0648\u0644\u0627\u062a", productUnitItem);
        }
    }

    @Override
    public void updateProductGroups(List<Offer> offers) throws UpdateException {
        for (Offer newOffer : offers) {
            ContentValues values = new ContentValues();
            values.put("NAME", newOffer.getText());
            values.put("NUMBER", newOffer.getNumber());
            values.put("CAN_DETERMINE_QUANTITY", newOffer.getEnabled() ? 1 : 0);
            values.put("IS_DELETED", 0);
            try {
                // Packs are matched by server id. IS_DELETED is always reset to 0, so packs named
                // here come back after a bulk delete.
                database.update("TBL_DM_PRODUCT_PACK", values, "SRV_PK = " + newOffer.getBaseId(), null);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "\u0628\u0633\u062a\u0647 \u0645\u062d\u0635\u0648\u0644\u0627\u062a", newOffer);
            }

            // Items are saved only after the pack row is updated. They are stored under the pack's
            // local id, which is looked up again by its server id.
            List<OrderItem2> items = newOffer.getItems();
            if (items != null && items.size() > 0) {
                Offer oldOffer = findProductGroup(newOffer.getBaseId(), false);
                try {
                    saveProductPacks2(oldOffer.getId(), items);
                } catch (CreateException e) {
                    throw new UpdateException(e, "\u0622\u06cc\u062a\u0645 \u0628\u0633\u062a\u0647 \u0645\u062d\u0635\u0648\u0644\u0627\u062a", new String[]{"FK_PRODUCT_PACK"}, new String[]{String.valueOf(oldOffer.getId())});
                }
            }
        }
    }

    @Override
    @Nullable
    public Offer findProductGroup(long productGroupSrvPk, boolean loadWithItems) {

        try (Cursor cursor = database.query("TBL_DM_PRODUCT_PACK", ProductTableColumns.MEASUREMENT_UNIT_COLUMNS,
                "SRV_PK = " + productGroupSrvPk, null)) {
            List<Offer> offers = readProductDefinitions(cursor, loadWithItems);
            // An unknown server id returns null rather than throwing.
            if (offers.size() > 0)
                return offers.get(0);

            return null;
        }
    }

    @Override
    public void resetProductData() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);

        try {
            // Every measurement unit is soft-deleted. Units are revived later through
            // updateProductsList.
            database.update("TBL_DM_MEASUREMENT_UNIT", values, null, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "\u0648\u0627\u062d\u062f \u0633\u0646\u062c\u0634", null);
        }
    }

    @Override
    public List<Attribute> findProductsForStore(String[] primaryNames, List<Attribute> attributes, boolean isSpecial,
                                                Long plantId, Long customerHierarchyId, @Nullable SettlementPolicyFilter policyFilter,
                                                @Nullable FilterConfig filterConfig) {
        List<Attribute> products = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        String[] basicInfos = trimNonEmpty(primaryNames);
        if (basicInfos.length > 0)
            builder.append(" and (");

        for (int index = 0; index < basicInfos.length; index++) {
            String info = basicInfos[index];
            builder.append(buildSearchClause(info));
            if (index < basicInfos.length - 1)
                builder.append(" and ");

        }
        if (basicInfos.length > 0)
            builder.append(")");
        // Extra filter condition, applied before the container check.
        if (filterConfig != null) {
            String filterClause = ProductQueries.buildFilterCondition(filterConfig, plantId, customerHierarchyId);
            if (!filterClause.isBlank()) {
                builder.append(" AND ").append(filterClause);
            }
        }
        // EXISTS gives 0 or 1, so "= 0" keeps only products that belong to no container.
        builder.append(" and EXISTS(SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = prd._id ) = 0");
        String sql = buildGroupedQuery(attributes, null, isSpecial, plantId, customerHierarchyId, builder.toString(), policyFilter);
        try (Cursor cursor = database.rawQuery(sql, null)) {

            while (cursor.moveToNext()) {
                // When isSpecial is false, rows whose third column is non-zero are skipped.
                if (!isSpecial && cursor.getInt(2) != 0)
                    continue;
                products.add(readTag(cursor));
            }
        }
        return products;
    }

    @Override
    public Product2 loadProductBySrvPk(Long primaryKey, boolean isSpecial, boolean loadAllImages) throws FinderException {
        String where = "SRV_PK = " + primaryKey;
        try (Cursor cursor = database.query("TBL_DM_PRODUCT", ProductTableColumns.PRODUCT_COLUMNS, where, null)) {
            List<Product2> products = readProducts(cursor, isSpecial, loadAllImages);
            // A SRV_PK with no product row raises FinderException; otherwise the first row read is
            // returned.
            if (products.isEmpty())
                throw new FinderException(null, "\u0645\u062d\u0635\u0648\u0644", new String[]{"SRV_PK"}, new Object[]{primaryKey});
            return products.get(0);
        }
    }

    @Override
    public Offer findGroupById(long groupId, boolean loadWithItems) {
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_PACK", ProductTableColumns.MEASUREMENT_UNIT_COLUMNS,
                "_id = " + groupId, null)) {
            List<Offer> offers = readProductDefinitions(cursor, loadWithItems);
            if (offers.size() > 0)
                return offers.get(0);
            return null;
        }
    }

    public Category2 findGroupById2(long groupId, boolean loadWithItems) {
        try (Cursor cursor = database.query("TBL_DM_PRODUCT_GROUP", ProductTableColumns.SIMPLE_NAME_COLUMNS,
                "_id = " + groupId, null)) {
            // Only the first row is read. A missing group returns null.
            if (cursor.moveToNext()) {
                Category2 productGroup = new Category2();
                productGroup.setCategoryId(groupId);
                productGroup.setText(cursor.getString(cursor.getColumnIndex("NAME")));
                productGroup.setParentId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                if (loadWithItems) {
                    productGroup.setProducts(getProductsByGroup(groupId, false));
                }
                return productGroup;
            }
            return null;
        }
    }
}
