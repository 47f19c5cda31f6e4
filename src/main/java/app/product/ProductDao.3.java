package app.product;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.base.DaoBase;
import app.dao3.DataDao;
import app.data.ProductRepository;
import app.model2.Attribute;
import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.NamedEntry;
import app.model4.PolicyInterpretationFilterData;
import app.provider.TellaTecDao;
import app.util.UserSession;
import com.sg.norsalor.dao.exception.FinderException;
import java.util.ArrayList;
import java.util.List;
import products.filter.FilterConfig;

/**
 * Range lint is suppressed because every read below uses getColumnIndex by name, which the lint
 * flags as possibly returning -1.
 */
@SuppressLint("Range")
public class ProductDao extends DaoBase implements ProductRepository {

    private final DataDao lookupDao;
    private final TellaTecDao plantDao;

    /**
     * Builds the per-tag product query. Joins must come before the where clause, so the
     * tag-intersect and product-list joins are collected first and appended after the select.
     */
    private String buildGroupedQuery(List<Attribute> attributes, Long productListId,
                                     boolean tagsOnly, Long plantId, Long storeId,
                                     String extraWhereClause,
                                     @Nullable PolicyInterpretationFilterData piData) {
        String query;
        String intersectJoin = "";
        if (attributes != null && !attributes.isEmpty()) {
            intersectJoin = buildTagIntersectJoin(attributes);
        }

        // The prdList alias used in the where clause below exists only through this join. The join
        // and that condition must always be added together.
        if (productListId != null) {
            intersectJoin = intersectJoin + productListJoin();
        }

        // tagsOnly picks the plain tag query. Otherwise the tag inventory query is used, which
        // supplies the sum column that the having clause below relies on.
        if (tagsOnly) {
            query = ProductQueries.tagQuery(piData);
        } else {
            query = ProductQueries.tagInventoryQuery(piData);
        }
        query += intersectJoin;
        // The sales office id comes from the current session at build time. A query built before a
        // session switch keeps the old office.
        query += " where FK_SLOF = " + UserSession.getInstance().getCurrentSalesOfficeId()
                + " and IS_FREE = 0 and prdSlof.IS_DELETED = 0 " +
                " and " + notSuspendedClause();
        if (productListId != null) {
            query += " and prdList.FK_PRODUCT_LIST = " + productListId;
        }

        if (tagsOnly) {
            query += buildPlantStoreFilter(plantId, storeId);
            // extraWhereClause is appended after the existing conditions with only a space. It
            // must therefore continue them, for example by starting with "and". A null value adds
            // nothing.
            if (extraWhereClause != null) {
                query += " " + extraWhereClause;
            }
            // Both branches group by tag, so each tag appears once however many products match it.
            query += " group by tag._id";
        } else {
            query += buildPlantStoreFilter(plantId, storeId);
            if (extraWhereClause != null) {
                query += " " + extraWhereClause;
            }
            query += " group by tag._id";
            // In the inventory variant, tags whose summed stock is null or zero are dropped. The
            // tags-only variant keeps them.
            query += " having sum is not null and sum > 0 ";
        }
        return query;
    }

    /**
     * Builds the product list with a last fee per product. The inner selection gets the opposite
     * of orderByLastFeeAndExactOrPrice, while the outer ordering uses it directly.
     */
    private String buildMainfeeQuery(String extraWhereClause,
                                     boolean tagsOnly, Long plantId, Long storeId, String prof,
                                     boolean orderByLastFeeAndExactOrPrice,
                                     String proprtyOrderExpression,
                                     boolean removeSizes) {
        // Price type with code "1" supplies the fallback fee, used when a product has no MAINFEE.
        NamedEntry priceType = lookupDao.findByTypeAndCode("PRICE_TYPE", "1");

        // LASTFEE is MAINFEE when present, else the fallback FEE. The price join only matches rows
        // with a null MAINFEE, so the fallback never overrides a main fee.
        String result = "select " +
                "_id, NAME,CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE," +
                "ORDER_PRIORITY,INVOICE_PRIORITY,DEFINITION_DATE,LATIN_NAME" +
                ",SRV_PK,FK_SLOF,PRODUCT_SUSPENDED,USER_CAN_INSERT_TRACKING_FACTOR,IS_CONTAINER" +
                ",GENERIC_CODE,GENERIC_NAME,FULL_NAME" +
                ", sum, " +
                " (CASE WHEN MAINFEE IS NULL THEN FEE ELSE MAINFEE END) as LASTFEE FROM (SELECT " +
                "mainfeeSelection._id," +
                "mainfeeSelection.NAME," +
                "mainfeeSelection.CODE," +
                "mainfeeSelection.STOCK," +
                "mainfeeSelection.STOCK_DATE," +
                "mainfeeSelection.IMAGES_LAST_FETCH_DATE," +
                "mainfeeSelection.IS_FREE," +
                "mainfeeSelection.SECOND_CODE," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.SRV_PK," +
                "mainfeeSelection.FK_SLOF," +
                "mainfeeSelection.PRODUCT_SUSPENDED," +
                "mainfeeSelection.USER_CAN_INSERT_TRACKING_FACTOR," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.DEFINITION_DATE," +
                "mainfeeSelection.LATIN_NAME," +
                "EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = mainfeeSelection._id )AS IS_CONTAINER," +
                "GENERIC_CODE," +
                "GENERIC_NAME," +
                "FULL_NAME" +
                ", sum, " +
                "mainfeeSelection.MAINFEE, TBL_DM_PRODUCT_PRICE.FEE" +
                " from (" + buildMainFeeSelection(null, extraWhereClause, tagsOnly, plantId, storeId, !orderByLastFeeAndExactOrPrice, proprtyOrderExpression, null, null) + " left join " +
                "TBL_DM_PRODUCT_PRICE on mainfeeSelection._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and mainfeeSelection.MAINFEE IS NULL" +
                " AND FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " group by mainfeeSelection._id ";
        // "MAINFEE IS NULL" sorts as 0 or 1, so products with a main fee come before those
        // without, whatever the direction. The later casts then order within each group.
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ")
                .append("mainfeeSelection.MAINFEE IS NULL,\n CAST(mainfeeSelection.MAINFEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC")
                .append(", CAST(TBL_DM_PRODUCT_PRICE.FEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
        // The closing parenthesis ends the derived table. The IS_CONTAINER filter goes outside it
        // because IS_CONTAINER is an alias computed inside.
        String asPrices = ")";
        if (removeSizes) {
            asPrices += " where  IS_CONTAINER =0 ";
        }

        // prof is prepended raw to the outer order-by. It must be empty or end with a comma, for
        // example "NAME," giving "order by NAME,LASTFEE IS NULL,...".
        return result + orderBy + asPrices +
                " order by " + prof + "LASTFEE IS NULL,CAST(LASTFEE AS Numeric(10,0)) " + (orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
    }

    // Tracking factor columns are read by their aliases, with '.' replaced by '_'.
    @NonNull
    private List<DocumentRecord> readItems(Cursor cursor) {
        List<DocumentRecord> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            DocumentRecord item = new DocumentRecord();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // The query aliases dotted columns with underscores, so FIRST_TRC._id is read as
            // FIRST_TRC__id. The string replace keeps the dotted form readable here and must match
            // the aliasing in the query.
            if (!cursor.isNull(cursor.getColumnIndex("FIRST_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(cursor.getLong(cursor.getColumnIndex("FIRST_TRC._id".replace(".", "_"))));
                tf.setLabel(cursor.getString(cursor.getColumnIndex("FIRST_TRC.NAME".replace(".", "_"))));
                tf.setWeight(cursor.getLong(cursor.getColumnIndex("FIRST_TRC.SRV_PK".replace(".", "_"))));
                item.setRef1(tf);
                item.setKey1(cursor.getString(cursor.getColumnIndex("FIRST_TRACKING_FACTOR_VALUE")));
                item.setValue1(cursor.getString(cursor.getColumnIndex("FIRST_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount1(cursor.getLong(cursor.getColumnIndex("FIRST_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("SECOND_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(cursor.getLong(cursor.getColumnIndex("SECOND_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor.getColumnIndex("SECOND_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("SECOND_TRC.SRV_PK".replace(".", "_"))));
                item.setRef2(tf);
                item.setKey2(cursor.getString(cursor.getColumnIndex("SECOND_TRACKING_FACTOR_VALUE")));
                item.setValue2(cursor.getString(
                        cursor.getColumnIndex("SECOND_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount2(cursor
                        .getLong(cursor.getColumnIndex("SECOND_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("THIRD_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(cursor.getLong(cursor.getColumnIndex("THIRD_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor.getColumnIndex("THIRD_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("THIRD_TRC.SRV_PK".replace(".", "_"))));
                item.setRef3(tf);
                item.setKey3(cursor.getString(cursor.getColumnIndex("THIRD_TRACKING_FACTOR_VALUE")));
                item.setValue3(cursor.getString(
                        cursor.getColumnIndex("THIRD_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount3(cursor
                        .getLong(cursor.getColumnIndex("THIRD_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(
                    cursor.getColumnIndex("FOURTH_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(
                        cursor.getLong(
                                cursor.getColumnIndex("FOURTH_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor.getColumnIndex("FOURTH_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("FOURTH_TRC.SRV_PK".replace(".", "_"))));
                item.setRef4(tf);
                item.setKey4(cursor.getString(cursor.getColumnIndex("FOURTH_TRACKING_FACTOR_VALUE")));
                item.setValue4(cursor.getString(
                        cursor.getColumnIndex("FOURTH_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount4(cursor
                        .getLong(cursor.getColumnIndex("FOURTH_PART_TRACKING_FACTOR")));
            }
            if (!cursor.isNull(
                    cursor.getColumnIndex("FIFTH_TRC._id".replace(".", "_")))) {
                KeyedReference tf = new KeyedReference();
                tf.setId(
                        cursor.getLong(cursor.getColumnIndex(
                                "FIFTH_TRC._id".replace(".", "_"))));
                tf.setLabel(
                        cursor.getString(cursor
                                .getColumnIndex("FIFTH_TRC.NAME".replace(".", "_"))));
                tf.setWeight(
                        cursor.getLong(cursor.getColumnIndex("FIFTH_TRC.SRV_PK".replace(".", "_"))));
                item.setRef5(tf);
                item.setKey5(cursor.getString(cursor.getColumnIndex("FIFTH_TRACKING_FACTOR_VALUE")));
                item.setValue5(cursor.getString(
                        cursor.getColumnIndex("FIFTH_TRACKING_FACTOR_VALUE_TITLE")));
                item.setCount5(cursor
                        .getLong(cursor.getColumnIndex("FIFTH_PART_TRACKING_FACTOR")));
            }
            // Only set when present. getLong on a null column would return 0 and could not be told
            // apart from a real key.
            if (!cursor.isNull(cursor.getColumnIndex("BATCH_SRV_PK")))
                item.setWeight(cursor.getLong(cursor.getColumnIndex("BATCH_SRV_PK")));

            // Expiration date value and title are read without a null check. getString returns
            // null for a null column, so these may be null.
            item.setNote(cursor.getString(cursor.getColumnIndex("EXPIRATION_DATE_VALUE")));
            item.setComment(cursor.getString(cursor.getColumnIndex("EXPIRATION_DATE_TITLE")));

            items.add(item);
        }
        return items;
    }

    /**
     * Same shape as buildMainfeeQuery, plus the gift and respite interpretation columns. The
     * attributes, piData and filterConfig are passed to the inner selection. The outer select list
     * must stay in step with the columns named in the inner one.
     */
    private String buildMainfeeQueryWithInterpretations(List<Attribute> attributes, String extraWhereClause,
                                                        boolean tagsOnly, Long plantId, Long storeId, String prof,
                                                        boolean orderByLastFeeAndExactOrPrice,
                                                        String proprtyOrderExpression,
                                                        boolean removeSizes,
                                                        @Nullable PolicyInterpretationFilterData piData,
                                                        @Nullable FilterConfig filterConfig) {
        // The price type is looked up on every call.
        NamedEntry priceType = lookupDao.findByTypeAndCode("PRICE_TYPE", "1");

        String result = "select " +
                "_id, NAME,CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE," +
                "ORDER_PRIORITY,INVOICE_PRIORITY,DEFINITION_DATE,LATIN_NAME" +
                ",SRV_PK,FK_SLOF,PRODUCT_SUSPENDED,USER_CAN_INSERT_TRACKING_FACTOR,IS_CONTAINER" +
                ",GENERIC_CODE,GENERIC_NAME,FULL_NAME" +
                ", sum, " +
                " (CASE WHEN MAINFEE IS NULL THEN FEE ELSE MAINFEE END) as LASTFEE " +
                ", GIFT_INTERPRETATION,RESPITE_INTERPRETATION,ANY_GIFT_INTERPRETATION_EXIST,RESPITE_INTERPRETATION_COUNT,IS_FORCED_PRODUCT FROM (SELECT " +
                "mainfeeSelection._id," +
                "mainfeeSelection.NAME," +
                "mainfeeSelection.CODE," +
                "mainfeeSelection.STOCK," +
                "mainfeeSelection.STOCK_DATE," +
                "mainfeeSelection.IMAGES_LAST_FETCH_DATE," +
                "mainfeeSelection.IS_FREE," +
                "mainfeeSelection.SECOND_CODE," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.SRV_PK," +
                "mainfeeSelection.FK_SLOF," +
                "mainfeeSelection.PRODUCT_SUSPENDED," +
                "mainfeeSelection.USER_CAN_INSERT_TRACKING_FACTOR," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.DEFINITION_DATE," +
                "mainfeeSelection.LATIN_NAME," +
                "EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = mainfeeSelection._id )AS IS_CONTAINER," +
                "GENERIC_CODE," +
                "GENERIC_NAME," +
                "FULL_NAME," +
                ProductQueries.giftInterpretationColumn("mainfeeSelection._id", piData) + "," +
                ProductQueries.respiteInterpretationMin("mainfeeSelection._id", piData) +
                ",mainfeeSelection.ANY_GIFT_INTERPRETATION_EXIST" +
                ",mainfeeSelection.RESPITE_INTERPRETATION_COUNT" +
                ",mainfeeSelection.IS_FORCED_PRODUCT" +
                ", sum, " +
                "mainfeeSelection.MAINFEE, TBL_DM_PRODUCT_PRICE.FEE" +
                " from (" + buildMainFeeSelection(attributes, extraWhereClause, tagsOnly, plantId, storeId,
                !orderByLastFeeAndExactOrPrice, proprtyOrderExpression, piData, filterConfig) + " left join " +
                "TBL_DM_PRODUCT_PRICE on mainfeeSelection._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and mainfeeSelection.MAINFEE IS NULL" +
                " AND FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " group by mainfeeSelection._id ";
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ")
                .append("mainfeeSelection.MAINFEE IS NULL,\n CAST(mainfeeSelection.MAINFEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC")
                .append(", CAST(TBL_DM_PRODUCT_PRICE.FEE AS NUMERIC(0,10)) ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
        String asPrices = ")";
        if (removeSizes) {
            asPrices += " where  IS_CONTAINER =0 ";
        }

        return result + orderBy + asPrices +
                " order by " + prof + "LASTFEE IS NULL,CAST(LASTFEE AS Numeric(10,0)) " + (orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
    }

    /**
     * Looks up the stock row matching all five tracking factor value/part pairs of item. The
     * lookup depends only on these pairs, not on the item's id.
     */
    private DocumentRecord findByItem(@NonNull DocumentRecord item) throws FinderException {
        return findProductStock(item.getKey1(), item.getCount1(),
                item.getKey2(), item.getCount2(), item.getKey3(), item.getCount3(),
                item.getKey4(), item.getCount4(), item.getKey5(), item.getCount5());
    }

    /**
     * Mainfee query ordered by {@code mainfeeSelection.profit_margin}, using
     * {@link #buildProfitMarginQuery} as the inner query.
     */
    private String buildMainfeeQueryWithMargin(List<Attribute> attributes, String extraWhereClause,
                                               boolean tagsOnly, Long plantId, Long storeId,
                                               boolean orderByLastFeeAndExactOrPrice,
                                               String proprtyOrderExpression,
                                               boolean removeSizes,
                                               @Nullable PolicyInterpretationFilterData piData,
                                               @Nullable FilterConfig filterConfig) {
        NamedEntry priceType = lookupDao.findByTypeAndCode("PRICE_TYPE", "1");

        String result = "select " +
                "_id, NAME,CODE,STOCK,STOCK_DATE,IMAGES_LAST_FETCH_DATE,IS_FREE,SECOND_CODE," +
                "ORDER_PRIORITY,INVOICE_PRIORITY,DEFINITION_DATE,LATIN_NAME" +
                ",SRV_PK,FK_SLOF,PRODUCT_SUSPENDED,USER_CAN_INSERT_TRACKING_FACTOR,IS_CONTAINER" +
                ",GENERIC_CODE,GENERIC_NAME,FULL_NAME" +
                ", sum, " +
                " (CASE WHEN MAINFEE IS NULL THEN FEE ELSE MAINFEE END) as LASTFEE " +
                ", GIFT_INTERPRETATION,RESPITE_INTERPRETATION,ANY_GIFT_INTERPRETATION_EXIST,RESPITE_INTERPRETATION_COUNT,IS_FORCED_PRODUCT FROM (SELECT " +
                "mainfeeSelection._id," +
                "mainfeeSelection.NAME," +
                "mainfeeSelection.CODE," +
                "mainfeeSelection.STOCK," +
                "mainfeeSelection.STOCK_DATE," +
                "mainfeeSelection.IMAGES_LAST_FETCH_DATE," +
                "mainfeeSelection.IS_FREE," +
                "mainfeeSelection.SECOND_CODE," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.SRV_PK," +
                "mainfeeSelection.FK_SLOF," +
                "mainfeeSelection.PRODUCT_SUSPENDED," +
                "mainfeeSelection.USER_CAN_INSERT_TRACKING_FACTOR," +
                "mainfeeSelection.ORDER_PRIORITY," +
                "mainfeeSelection.INVOICE_PRIORITY," +
                "mainfeeSelection.DEFINITION_DATE," +
                "mainfeeSelection.LATIN_NAME," +
                "mainfeeSelection.profit_margin," +
                "mainfeeSelection.GENERIC_CODE," +
                "mainfeeSelection.GENERIC_NAME," +
                "mainfeeSelection.FULL_NAME," +
                ProductQueries.giftInterpretationColumn("mainfeeSelection._id", piData) + "," +
                ProductQueries.respiteInterpretationMin("mainfeeSelection._id", piData) +
                ",mainfeeSelection.ANY_GIFT_INTERPRETATION_EXIST" +
                ",mainfeeSelection.RESPITE_INTERPRETATION_COUNT" +
                ",mainfeeSelection.IS_FORCED_PRODUCT" +
                ",EXISTS ( SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = mainfeeSelection._id )AS IS_CONTAINER" +
                ", sum, " +
                "mainfeeSelection.MAINFEE, TBL_DM_PRODUCT_PRICE.FEE" +
                " from (" + buildProfitMarginQuery(attributes, extraWhereClause, tagsOnly, plantId, storeId,
                orderByLastFeeAndExactOrPrice, proprtyOrderExpression, piData, filterConfig) + " left join " +
                "TBL_DM_PRODUCT_PRICE on mainfeeSelection._id = TBL_DM_PRODUCT_PRICE.FK_PRODUCT and mainfeeSelection.MAINFEE IS NULL" +
                " AND FK_LKP_PRICE_TYPE = " + priceType.getId() +
                " group by mainfeeSelection._id ";
        // Rows with a null profit margin sort last in both directions, because "IS NULL" evaluates
        // to 1 for them.
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ")
                .append("mainfeeSelection.profit_margin IS NULL, ")
                .append("mainfeeSelection.profit_margin ")
                .append(orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
        // IS_CONTAINER is aliased in the inner select, so this filter only works outside the
        // closing parenthesis.
        String asPrices = ")";
        if (removeSizes) {
            asPrices += " where  IS_CONTAINER =0 ";
        }

        return result + orderBy + asPrices + (orderByLastFeeAndExactOrPrice ? "ASC" : "DESC");
    }

    /**
     * Finds the tracking factor collection of an inventory row whose five value/part pairs all
     * match ref. key is inserted as raw SQL, so it must be a complete condition. Returns the first
     * match, or null if no row matches.
     */
    private Long findCollectionId(final String key, final DocumentRecord ref) {
        // A null part or value is matched with "is null" instead of "= NULL", because in SQL "=
        // NULL" never matches. So ref with only the first pair set matches only rows whose other
        // four pairs are also null. Values are quoted with single quotes doubled: O'Brien becomes
        // 'O''Brien'.
        final String sql = "select FK_TRACKING_FACTOR_COLLECTION from TBL_DM_PRODUCT_INVENTORY" +
                " join TBL_DM_TRACKING_FACTOR_COLLECTION tracking on ( FK_TRACKING_FACTOR_COLLECTION = tracking._id )" +
                " WHERE " + key + " AND " +
                "FIRST_PART_TRACKING_FACTOR" + ((ref.getCount1() != null) ? (" = " + ref.getCount1()) : " is null") + " AND " +
                "FIRST_TRACKING_FACTOR_VALUE" + ((ref.getKey1() != null) ? (" = '" + ref.getKey1().replace("'", "''") + "'") : " is null") + " AND " +
                "SECOND_PART_TRACKING_FACTOR" + ((ref.getCount2() != null) ? (" = " + ref.getCount2()) : " is null") + " AND " +
                "SECOND_TRACKING_FACTOR_VALUE" + ((ref.getKey2() != null) ? (" = '" + ref.getKey2().replace("'", "''") + "'") : " is null") + " AND " +
                "THIRD_PART_TRACKING_FACTOR" + ((ref.getCount3() != null) ? (" = " + ref.getCount3()) : " is null") + " AND " +
                "THIRD_TRACKING_FACTOR_VALUE" + ((ref.getKey3() != null) ? (" = '" + ref.getKey3().replace("'", "''") + "'") : " is null") + " AND " +
                "FOURTH_PART_TRACKING_FACTOR" + ((ref.getCount4() != null) ? (" = " + ref.getCount4()) : " is null") + " AND " +
                "FOURTH_TRACKING_FACTOR_VALUE" + ((ref.getKey4() != null) ? (" = '" + ref.getKey4().replace("'", "''") + "'") : " is null") + " AND " +
                "FIFTH_PART_TRACKING_FACTOR" + ((ref.getCount5() != null) ? (" = " + ref.getCount5()) : " is null") + " AND " +
                "FIFTH_TRACKING_FACTOR_VALUE" + ((ref.getKey5() != null) ? (" = '" + ref.getKey5().replace("'", "''") + "'") : " is null");
        // try-with-resources closes the cursor even on the early return inside the loop.
        try (final Cursor cursor = Database.rawQuery(sql, null)) {
            // The loop body returns at once, so it runs at most one time. When several rows match,
            // which one is returned depends on SQLite row order.
            while (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("FK_TRACKING_FACTOR_COLLECTION"));
            }
        }
        return null;
    }
}
