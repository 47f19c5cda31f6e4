package app.product;

import app.model2.CartItem;
import app.model2.Attribute;
import app.model2.MeasurementRecord;
import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.PricingRecord;
import app.model.Product2;
import app.model2.ProductUnit;
import app.model2.Suggestion2;
import app.model2.TimeSlot;

import app.util.Pair2;
import app.util.AppUtils;

import app.model4.SettlementPolicyFilter;

import products.filter.FilterConfig;

import app.data.ProductRepository;
import app.dao5.ItemDao;
import app.provider.TellaTecDao;
import app.base.DaoBase;
import app.data.ProductTableColumns;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {
    private final ItemDao storeRepository;
    private final TellaTecDao plantDao;

    /**
     * Returns an empty array, never null. Null and blank entries are dropped and the rest are
     * trimmed, so {" a ", null, " "} becomes {"a"}.
     */
    @NonNull
    private String[] trimNonEmpty(@Nullable String[] values) {
        if (values == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                result.add(value.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    @Nullable
    private String trimToNull(@Nullable String value) {
        // Blank strings count as absent here, the same as null.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    @NonNull
    private String buildSearchClause(String search) {
        // single quotes are doubled so the term stays inside the SQL literal
        String term = search.trim().replace("'", "''");
        // The same escaped term is matched as a substring against five columns. It refers to the
        // TBL_DM_MEDICAL_SPECIFICATION table by name, so the surrounding query must join it. A
        // term that contains % or _ still acts as a LIKE wildcard, because only quotes are
        // escaped.
        return " (prd.NAME like '%" + term + "%' or prd.LATIN_NAME like '%" + term + "%' "
                + "or prd.CODE like '%" + term + "%' or TBL_DM_MEDICAL_SPECIFICATION.GENERIC_NAME like '%"
                + term + "%' or prd.SECOND_CODE like '%" + term + "%') ";
    }

    // sortType: 2 code, 3 name, 4 sum, 5 priority only, 6 custom query, 7 definition date
    private String applySortOrder(boolean forOrder, String query, int sortType, boolean ascending, boolean firstOption,
            Long firstId, Long secondId, String condition, String excludedIds, boolean secondOption) {
        String direction;
        if (ascending) {
            direction = " ASC ";
        } else {
            direction = " DESC ";
        }
        String filtered;
        // Excluded ids are appended raw inside "not in ( ... )", so the caller must pass an
        // already comma-separated list of numeric ids. Sort type 6 skips this step because the
        // custom sort query receives excludedIds itself.
        if (excludedIds != null && !excludedIds.isEmpty() && sortType != 6) {
            filtered = query + " and prd._id not in ( " + excludedIds + " ) ";
        } else {
            filtered = query;
        }
        String ordered;
        if (forOrder) {
            ordered = filtered + " order by prd.ORDER_PRIORITY DESC ,";
        } else {
            ordered = filtered + " order by prd.INVOICE_PRIORITY DESC ,";
        }
        switch (sortType) {
            case 2:
                ordered = ordered + " prd.code " + direction;
                break;
            case 3:
                ordered = ordered + " prd.name " + direction;
                break;
            case 4:
                // This sorts on a column aliased "sum", which the given query must select.
                // Otherwise the statement fails.
                ordered = ordered + " sum " + direction;
                break;
            case 5:
                // Sort type 5 keeps only the priority column, so the trailing comma left by the
                // order-by prefix is cut off here. Without this the statement would end in "DESC
                // ," and fail to parse.
                ordered = ordered.substring(0, ordered.lastIndexOf(","));
                break;
            // Sort type 6 throws away the query and the order-by prefix built above and uses the
            // custom query instead. Only the priority text for order or invoice is passed on, with
            // its trailing comma, so the custom builder must add a sort column after it.
            case 6:
                ordered = buildCustomSortQuery(condition, firstOption, firstId, secondId,
                        forOrder ? " ORDER_PRIORITY DESC ," : "INVOICE_PRIORITY DESC ,", ascending, excludedIds, secondOption);
                break;
            case 7:
                ordered = ordered + " prd.DEFINITION_DATE " + direction;
                break;
            // Any unknown sort type leaves the trailing comma in place, so the resulting SQL ends
            // in "DESC ,". Callers should pass only 2 to 7.
            default:
                break;
        }
        return ordered;
    }

    // same sort types as applySortOrder
    private String applySortOrderWithFilters(boolean forOrder, String query, int sortType, boolean ascending,
            List<Attribute> attributes, boolean firstOption, Long firstId, Long secondId, String condition,
            String excludedIds, boolean secondOption, @Nullable SettlementPolicyFilter policyFilter,
            @Nullable FilterConfig filterConfig) {
        String direction;
        if (ascending) {
            direction = " ASC ";
        } else {
            direction = " DESC ";
        }
        String filtered;
        // Same rule as applySortOrder: excludedIds goes into the SQL as-is, and type 6 passes it
        // to the filtered custom builder instead.
        if (excludedIds != null && !excludedIds.isEmpty() && sortType != 6) {
            filtered = query + " and prd._id not in ( " + excludedIds + " ) ";
        } else {
            filtered = query;
        }
        String ordered;
        if (forOrder) {
            ordered = filtered + " order by prd.ORDER_PRIORITY DESC ,";
        } else {
            ordered = filtered + " order by prd.INVOICE_PRIORITY DESC ,";
        }
        switch (sortType) {
            case 2:
                ordered = ordered + " prd.code " + direction;
                break;
            case 3:
                ordered = ordered + " prd.name " + direction;
                break;
            case 4:
                ordered = ordered + " sum " + direction;
                break;
            case 5:
                // Drops the trailing comma so that priority is the only ordering, as in
                // applySortOrder type 5.
                ordered = ordered.substring(0, ordered.lastIndexOf(","));
                break;
            case 6:
                // The attribute, settlement policy and filter config arguments are only used for
                // the custom sort type. The other types ignore them.
                ordered = buildCustomSortQueryWithFilters(attributes, condition, firstOption, firstId, secondId,
                        forOrder ? " ORDER_PRIORITY DESC ," : "INVOICE_PRIORITY DESC ,", ascending, excludedIds,
                        secondOption, policyFilter, filterConfig);
                break;
            case 7:
                ordered = ordered + " prd.DEFINITION_DATE " + direction;
                break;
            default:
                break;
        }
        return ordered;
    }

    private void insertPriorityValues(Long priorityId, List<String> values) {
        for (String value : values) {
            ContentValues valuesToInsert = new ContentValues();
            valuesToInsert.put("FK_TRACKING_FACTOR_PRIORITY", priorityId);
            valuesToInsert.put("TRACKING_FACTOR_PRIORITY_VALUE", value);
            // Each value is inserted on its own and failures are swallowed, so a failed row does
            // not stop the remaining values from being inserted. The caller gets no signal that a
            // row is missing.
            try {
                this.database.insert("TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES", null, valuesToInsert);
            } catch (DataBaseException ignored) {
            }
        }
    }

    private boolean hasCustomerProductLink(long productListId, long customerId) {
        try (Cursor cursor = this.database.query("TBL_DM_CUSTOMER_PRODUCT_LIST", ProductTableColumns.CUSTOMER_PRODUCT_LIST_COLUMNS,
                "FK_CUSTOMER = " + customerId + " and FK_PRODUCT_LIST = " + productListId, null)) {
            // True when at least one link row exists. Duplicate links still give true.
            return cursor.moveToNext();
        }
    }

    private Long findProductGroupId(long groupId) {
        Long id = null;
        try (Cursor cursor = this.database.query("TBL_DM_PRODUCT_GROUP", ProductTableColumns.SIMPLE_NAME_COLUMNS,
                "SRV_PK = " + groupId, null)) {
            // Returns the local _id for a server key, or null when no group matches. Only the
            // first match is used.
            if (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return id;
        }
    }

    private Long findProductGroupLinkId(long groupId, long productId) {
        Long id = null;
        try (Cursor cursor = this.database.query("TBL_DM_PRDT_PRODUCT_GROUP", ProductTableColumns.CONTAINER_LINK_ID_COLUMNS, "FK_PRODUCT_GROUP = " + groupId + " AND FK_PRODUCT = " + productId, null)) {
            // Null means the product is not in that group.
            if (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            return id;
        }
    }

    private Long findProductIdBySrvPk(Long serverPk) throws FinderException {
        String whereClause = "SRV_PK = " + serverPk;
        try {
            // Rewraps the not-found error so that it carries the SRV_PK that was searched for.
            return this.findFirstProduct(whereClause, false).getId();
        } catch (FinderException e) {
            throw new FinderException(e, "محصول", new String[]{"SRV_PK"}, new Object[]{serverPk});
        }
    }

    private void syncProductUnits(Product2 product) throws UpdateException {
        List<ProductUnit> units = product.getUnits();
        // Stored units are looked up by product.getAmount(), and this method treats that value as
        // the product key for units.
        List<ProductUnit> storedUnits = findProductUnits(product.getAmount(), true, true, true);
        List<ProductUnit> addedUnits = new ArrayList<>();
        List<ProductUnit> changedUnits = new ArrayList<>();
        List<Long> removedUnitIds = new ArrayList<>();
        // Units are matched by their product code. A match takes the stored id and becomes an
        // update. An incoming unit with no stored match is created.
        nextUnit:
        for (ProductUnit unit : units) {
            for (ProductUnit storedUnit : storedUnits) {
                if (unit.getProduct().getCode().equals(storedUnit.getProduct().getCode())) {
                    unit.setId(storedUnit.getId());
                    changedUnits.add(unit);
                    continue nextUnit;
                }
            }
            addedUnits.add(unit);
        }
        // A stored unit whose code no longer appears among the incoming units is deleted. If codes
        // repeat, only the first stored match gives its id.
        nextStoredUnit:
        for (ProductUnit storedUnit : storedUnits) {
            for (ProductUnit unit : units) {
                if (unit.getProduct().getCode().equals(storedUnit.getProduct().getCode())) {
                    continue nextStoredUnit;
                }
            }
            removedUnitIds.add(storedUnit.getId());
        }
        // The order is update, then create, then delete. A failure in any step stops the rest, and
        // earlier steps are not rolled back here.
        try {
            updateProductUnits(changedUnits);
            createProductUnits(product.getId(), addedUnits);
            deleteProductUnits(removedUnitIds);
        } catch (UpdateException | CreateException e) {
            throw new UpdateException(e, "محصول", product);
        }
    }

    /**
     * This is a soft delete through IS_DELETED, and errors are ignored.
     */
    private void markNorriLiaDeleted(Long norriLiaId) {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);
        try {
            this.database.update("TBL_DM_PRODUCT_PACK", values,
                    "_id = " + norriLiaId, null);
        } catch (DataBaseException ignored) {
        }
    }

    private void restoreProductSalesOffice(Long salesOfficeId, Long productId) throws UpdateException {
        // This undoes the soft delete for one sales office and product pair. If no row matches,
        // nothing happens and no error is raised.
        String update = String.format(
                "update TBL_DM_PRODUCT_SALES_OFFICE_INF set IS_DELETED = 0  where FK_SLOF =  %s  and FK_PRDT = %s ",
                salesOfficeId, productId);
        try {
            this.database.execSQL(update);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "مرکز فروش محصول", new String[]{"FK_SLOF"}, new Object[]{salesOfficeId});
        }
    }

    private List<PricingRecord> findPricesForProducts(List<Long> productIds) {
        // Only prices whose lookup, unit and currency rows all exist are returned, because these
        // are inner joins. An empty productIds list gives "IN ( )", assuming joinLongIds returns
        // an empty string for it.
        String sql = "select prdPrice._ID,prdPrice.FK_PRODUCT_UNIT,prdPrice.FK_PRODUCT, prdPrice.FEE " +
                ", lookup.CODE , unit.NAME, currency.TITLE, prdPrice.DESCRIPTION " +
                "from TBL_DM_PRODUCT_PRICE prdPrice " +
                "join TBL_GN_LOOKUP lookup on (prdPrice.FK_LKP_PRICE_TYPE=lookup._id ) " +
                "join TBL_DM_MEASUREMENT_UNIT unit on (prdPrice.FK_PRODUCT_UNIT= unit._id ) " +
                "join TBL_DM_CURRENCY currency on (prdPrice.FK_CURRENCY = currency._id) where " +
                "FK_PRODUCT IN ( " + AppUtils.joinLongIds(productIds) + ") order by lookup.code, prdPrice.description";
        try (Cursor cursor = this.database.rawQuery(sql, null)) {
            return readProductPrices(cursor);
        }
    }

    private List<PricingRecord> readProductPrices(Cursor cursor) {
        List<PricingRecord> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            PricingRecord record = new PricingRecord();
            record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // The field names on PricingRecord do not match the columns. CODE is the price type
            // code and NAME is the unit name.
            record.setUnit(cursor.getString(cursor.getColumnIndex("CODE")));
            record.setWarehouse(cursor.getString(cursor.getColumnIndex("NAME")));
            record.setBatchId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_UNIT")));
            record.setLabel(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            record.setComment(cursor.getString(cursor.getColumnIndex("TITLE")));
            // FEE is read as a double and stored as text, so 1500 becomes "1500.0".
            record.setFactor(String.valueOf(cursor.getDouble(cursor.getColumnIndex("FEE"))));
            record.setStockId(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT")));
            records.add(record);
        }
        return records;
    }

    private List<CartItem> readProducts2(Cursor cursor, boolean includeAttachment) throws FinderException {
        List<CartItem> products = new ArrayList<>();
        try {
            // This branch never runs. It only lets the catch below compile.
            if (false) {
                throw (FinderException) null;
            }
            while (cursor.moveToNext()) {
                CartItem product = new CartItem(cursor.getLong(cursor.getColumnIndex("_id")));
                product.setSelected(false);
                if (cursor.getColumnIndex("IS_CONTAINER") != -1) {
                    product.setContainer(cursor.getInt(cursor.getColumnIndex("IS_CONTAINER")) == 1);
                }
                product.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                product.setRawCode(cursor.getString(cursor.getColumnIndex("CODE")));
                product.setStock(cursor.getString(cursor.getColumnIndex("STOCK")));
                // A null date column reads as 0, which becomes the epoch date rather than null.
                product.setStockDate(new Date(cursor.getLong(cursor.getColumnIndex("STOCK_DATE"))));
                product.setDefinitionDate(new Date(cursor.getLong(cursor.getColumnIndex("DEFINITION_DATE"))));
                product.setLatinName(cursor.getString(cursor.getColumnIndex("LATIN_NAME")));
                product.setImagesLastFetchDate(new Date(cursor.getLong(cursor.getColumnIndex("IMAGES_LAST_FETCH_DATE"))));
                product.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                product.setTrackingFactorPriority(findTrackingFactorPriority(product.getId()));
                product.setFeatured(true);
                product.setFree(cursor.getInt(cursor.getColumnIndex("IS_FREE")) == 1);
                product.setWeight(cursor.getDouble(cursor.getColumnIndex("QUANTITY")));
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("COLOR"))) {
                    product.setComment3(cursor.getString(cursor.getColumnIndexOrThrow("COLOR")));
                }
                Long fkUnit = cursor.getLong(cursor.getColumnIndex("FK_UNIT"));
                product.setSecondCode(cursor.getString(cursor.getColumnIndex("SECOND_CODE")));
                // Units come from getAmount(). The unit whose id equals FK_UNIT becomes the
                // shipping unit, and it is linked back to this product.
                product.setUnits(loadPriceLists(product.getAmount(), false));
                for (ProductUnit unit : product.getUnits()) {
                    // A null FK_UNIT reads as 0, so in that case no unit matches unless one has id
                    // 0.
                    if (unit.getProduct().getId().compareTo(fkUnit) == 0) {
                        unit.setSearchResult(product);
                        product.setShipping(unit);
                    }
                }
                product.setSuspended(cursor.getInt(cursor.getColumnIndex("PRODUCT_SUSPENDED")) == 1);
                if (includeAttachment) {
                    product.setProductPacks(loadProductPacksById(product.getAmount()));
                }
                product.setLabel(cursor.getString(cursor.getColumnIndex("GENERIC_CODE")));
                product.setCode(cursor.getString(cursor.getColumnIndex("FULL_NAME")));
                product.setColor(cursor.getString(cursor.getColumnIndex("GIFT_INTERPRETATION")));
                product.setSize(cursor.getString(cursor.getColumnIndex("RESPITE_INTERPRETATION")));
                product.setInStock(cursor.getInt(cursor.getColumnIndex("ANY_GIFT_INTERPRETATION_EXIST")) == 1);
                product.setPosition(cursor.getInt(cursor.getColumnIndex("RESPITE_INTERPRETATION_COUNT")));
                product.setGift(cursor.getInt(cursor.getColumnIndex("IS_FORCED_PRODUCT")) == 1);

                products.add(product);
            }
        } catch (FinderException e) {
            throw new FinderException(e, "محصول");
        }
        // Prices are fetched in one query for all rows. This avoids running one query per product.
        List<Long> productIds = new ArrayList<>();
        for (CartItem product : products) {
            productIds.add(product.getId());
        }
        List<PricingRecord> prices = findPricesForProducts(productIds);
        for (CartItem product : products) {
            for (PricingRecord price : prices) {
                // Ids are compared as strings. Each price is attached to every product with the
                // same id.
                if (product.getId().toString().equals(price.getStockId().toString())) {
                    product.getPrices().add(price);
                }
            }
        }
        return products;
    }

    private Product2 findFirstProduct(String whereClause, boolean includeAttachment) throws FinderException {
        List<Product2> products = queryProducts(whereClause, includeAttachment);
        // An empty result is an error here, and it is never returned as null.
        if (products.isEmpty()) {
            throw new FinderException(null, "محصول");
        }
        return products.get(0);
    }

    @NonNull
    private List<Suggestion2> readInventories(Cursor cursor, boolean includeRelations) throws FinderException {
        List<Suggestion2> inventories = new ArrayList<>();
        while (cursor.moveToNext()) {
            Suggestion2 inventory = new Suggestion2();
            try {
                inventory.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                if (includeRelations) {
                    long storeId = cursor.getLong(cursor.getColumnIndex("FK_STORE"));
                    // A store id of 0 or below means the inventory has no store.
                    inventory.setBrand(storeId > 0 ? storeRepository.findItemById(storeId) : null);
                    inventory.setPlant(plantDao.findDocument(cursor.getLong(cursor.getColumnIndex("FK_PLANT"))));
                    inventory.setCategory(findNorriLia(cursor.getLong(cursor.getColumnIndex("FK_PRDT_MEUN")), false));
                }
                Long productId = cursor.getLong(cursor.getColumnIndex("productId"));
                inventory.setPrice(cursor.getDouble(cursor.getColumnIndex("PHYSICAL_INVENTORY")));
                inventory.setDiscount(cursor.getDouble(cursor.getColumnIndex("ACTUAL_INVENTORY")));
                // The converted weight and its label are taken from ACTUAL_INVENTORY, which is
                // read into the discount field on the line before.
                Pair2<Double, String> weightLabel = findMeasurementConversion(productId, inventory.getDiscount());
                inventory.setWeight(weightLabel.getFirst());
                inventory.setNumber(weightLabel.getSecond());
                inventory.setDetail(findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
                inventories.add(inventory);
            } catch (FinderException e) {
                throw new FinderException(e, "انبار محصول");
            }
        }
        return inventories;
    }

    private List<TimeSlot> readProductListItems(long productListId) {
        List<TimeSlot> productListItems = new ArrayList<>();
        try (Cursor cursor = this.database.query("TBL_DM_PRDT_PRODUCT_LIST", ProductTableColumns.PRODUCT_LIST_ITEM_COLUMNS,
                "FK_PRODUCT_LIST = " + productListId, null)) {
            while (cursor.moveToNext()) {
                TimeSlot productListItem = new TimeSlot();
                productListItem.setSlotId(cursor.getLong(cursor.getColumnIndex("_id")));
                productListItem.setRatio(cursor.getDouble(cursor.getColumnIndex("DEFUALT_QUANTITY")));
                productListItem.setStartTime((cursor.getLong(cursor.getColumnIndex("FK_MEASUREMENT_UNIT"))));
                long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
                productListItem.setStartId(productId);
                Product2 product = null;
                try {
                    // A product that cannot be loaded is logged. The list item is still added, but
                    // without an end id.
                    product = loadStockLight(productId, false);
                } catch (FinderException e) {
                    e.printStackTrace();
                }
                if (product != null) {
                    productListItem.setEndId(product.getAmount());
                }
                productListItems.add(productListItem);
            }
        }
        return productListItems;
    }

    @NonNull
    private List<OrderItem2> readProductPacks(Cursor cursor) {
        List<OrderItem2> packs = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderItem2 pack = new OrderItem2();
            pack.setCode(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            pack.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            pack.setLabel(cursor.getString(cursor.getColumnIndex("QUANTITY")));
            MeasurementRecord measurement;
            try {
                // A missing measurement or product leaves that field null, so the pack is kept
                // rather than the whole read failing.
                measurement = this.getMeasurement(cursor.getLong(cursor.getColumnIndex("FK_MEASUREMENT_UNIT")));
            } catch (FinderException e) {
                measurement = null;
                e.printStackTrace();
            }
            pack.setPriceInfo(measurement);
            Long productId = cursor.getLong(cursor.getColumnIndex("FK_PRODUCT"));
            Product2 product;
            try {
                product = this.loadStockLight(productId, false);
            } catch (FinderException e) {
                product = null;
                e.printStackTrace();
            }
            pack.setDeliveryOption(product);
            NorriLia2 productGroup = this.findGroupById2(cursor.getLong(cursor.getColumnIndex("FK_PRODUCT_GROUP")), true);
            pack.setProduct(productGroup);
            pack.setDetail(this.findAttachmentById(cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"))));
            packs.add(pack);
        }
        return packs;
    }

    @NonNull
    private List<Offer> readProductDefinitions(Cursor cursor, boolean includeItems) {
        List<Offer> definitions = new ArrayList<>();
        while (cursor.moveToNext()) {
            Offer definition = new Offer();
            definition.setFirstId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            definition.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            definition.setText(cursor.getString(cursor.getColumnIndex("NAME")));
            definition.setEnabled(cursor.getInt(cursor.getColumnIndex("CAN_DETERMINE_QUANTITY")) == 1);
            definition.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));
            if (includeItems) {
                // Items are loaded by the local _id. Callers that do not need them can skip this
                // extra query per row.
                definition.setItems(findNorriLiaItems(definition.getId()));
            }
            definitions.add(definition);
        }
        return definitions;
    }

}
