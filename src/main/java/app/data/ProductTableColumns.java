/*
 * Holds the column projections and raw SQL strings used to read product tables. Each array lists
 * the columns to select from one table, and most start with BaseColumns' _ID. The tracking-factor
 * section builds alias columns for five joined copies of TBL_DM_TRACKING_FACTOR and concatenates
 * them into two SELECT statements, so the fields feed each other in declaration order.
 */
package app.data;

import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Extending BaseColumns makes _ID (the "_id" column) usable unqualified in every array below; all
 * fields are implicitly public static final.
 */
public interface ProductTableColumns extends BaseColumns {

    /**
     * Column names are used exactly as spelled here, so a rename must match the table definition.
     */
    String[] PRODUCT_COLUMNS = new String[]{
            _ID,
            "NAME",
            "CODE",
            "STOCK",
            "STOCK_DATE",
            "IMAGES_LAST_FETCH_DATE",
            "SRV_PK",
            "IS_FREE",
            "SECOND_CODE",
            "INVOICE_PRIORITY",
            "ORDER_PRIORITY",
            "PRODUCT_SUSPENDED",
            "DEFINITION_DATE",
            "LATIN_NAME",
            "USER_CAN_INSERT_TRACKING_FACTOR"
    };

    String[] CATEGORY_COLUMNS = new String[]{
            _ID,
            "NAME",
            "IS_ACTIVE",
            "SRV_PK"
    };

    String[] PRICE_COLUMNS = new String[]{
            _ID,
            "FK_LKP_PRICE_TYPE",
            "FK_PRODUCT",
            "FK_PRODUCT_UNIT",
            "FK_CURRENCY",
            "FEE",
            "DESCRIPTION",
            "CHANGE_DATE",
            "CREATE_DATE"
    };

    String[] GENERIC_PRODUCT_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "FK_PRODUCT",
            "GENERIC_CODE",
            "GENERIC_NAME",
            "MEDICAL_CATEGORY",
            "MEDICAL_CATEGORY_NAME",
            "FK_PHYSICAL_SHAPE",
            "FK_SUPPLIER",
            "IS_STORED_IN_FRIDGE",
            "IS_UNDER_CONTROL",
            "IS_CHEMOTHERAPHY",
            "IS_OPIOID",
            "USE_CASES",
            "USE_INSTRUCTION",
            "CAUTIONS"};

    /**
     * The trailing comma after IS_DELETED is allowed in a Java array initializer and adds no
     * element.
     */
    String[] CUSTOMER_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "FULL_NAME",
            "CODE",
            "IS_DELETED",
    };

    String[] CODE_VALUE_COLUMNS = new String[]{
            _ID,
            "CODE",
            "VALUE",
            "IS_DELETED"
    };

    String[] PRODUCT_UNIT_COLUMNS = new String[]{
            _ID,
            "FK_PRDT",
            "FK_MEASUREMENT",
            "IS_MAIN",
            "DISTINATION_RATIO",
            "SOURCE_RATIO",
            "UNIT_SUSPENDED",
            "WEIGHT",
            "VOLUME"
    };

    String[] TRACKING_FACTOR_PRIORITY_COLUMNS = new String[]{
            _ID,
            "FK_TRACKING_FACTOR",
            "FK_PRODUCT",
            "INDEX_ITEM",
            "PRIORITY_TYPE",
            "PRIORITY_ORDER"
    };

    String[] CONTAINER_LINK_ID_COLUMNS = new String[]{
            _ID
    };

    String[] ATTACHMENT_COLUMNS = new String[]{
            _ID,
            "FK_PRDT",
            "FK_LKP_TYPE",
            "FK_LKP_MIME_TYPE",
            "SRV_PK",
            "NAME",
            "IS_PRIMARY",
            "CONTENT"
    };

    String[] NAME_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "NAME",
            "IS_DELETED"
    };

    String[] BARCODE_COLUMNS = new String[]{
            _ID,
            "FK_PRDT",
            "BARCODE",
            "UNIT_ID"
    };

    /**
     * FK_TRACKING_FACTOR_COLLECTION ties each stock row to a tracking-factor collection read
     * through the queries below.
     */
    String[] STOCK_COLUMNS = new String[]{
            _ID,
            "FK_PRDT_MEUN",
            "FK_STORE",
            "FK_PLANT",
            "PHYSICAL_INVENTORY",
            "ACTUAL_INVENTORY",
            "IS_DELETED",
            "FK_TRACKING_FACTOR_COLLECTION"
    };
    /**
     * Holds 18 names: three per factor for five factors (15) plus batch and two expiration
     * columns. It must stay above TRACKING_COLLECTION_JOIN_QUERY, because Java rejects a forward
     * reference by simple name in a field initializer.
     */
    String[] TRACKING_FACTOR_VALUE_COLUMNS = new String[]{
            "FIRST_TRACKING_FACTOR_VALUE",
            "FIRST_TRACKING_FACTOR_VALUE_TITLE",
            "FIRST_PART_TRACKING_FACTOR",
            "SECOND_TRACKING_FACTOR_VALUE",
            "SECOND_TRACKING_FACTOR_VALUE_TITLE",
            "SECOND_PART_TRACKING_FACTOR",
            "THIRD_TRACKING_FACTOR_VALUE",
            "THIRD_TRACKING_FACTOR_VALUE_TITLE",
            "THIRD_PART_TRACKING_FACTOR",
            "FOURTH_TRACKING_FACTOR_VALUE",
            "FOURTH_TRACKING_FACTOR_VALUE_TITLE",
            "FOURTH_PART_TRACKING_FACTOR",
            "FIFTH_TRACKING_FACTOR_VALUE",
            "FIFTH_TRACKING_FACTOR_VALUE_TITLE",
            "FIFTH_PART_TRACKING_FACTOR",
            "BATCH_SRV_PK",
            "EXPIRATION_DATE_VALUE",
            "EXPIRATION_DATE_TITLE"
    };

    /**
     * Both query strings read this array, so it must stay declared above them for the same
     * forward-reference reason.
     */
    String[] TRACKING_FACTOR_ALIAS_COLUMNS = buildTrackingFactorAliases();

    /**
     * Generate alias columns for the five joined tracking factor tables
     *
     * @return alias columns for the joined tracking factor tables
     */
    private static String[] buildTrackingFactorAliases() {
        // Each table alias must match an alias used in the LEFT JOINs of both query strings.
        final String[] tableAliases = {"FIRST_TRC", "SECOND_TRC", "THIRD_TRC", "FOURTH_TRC", "FIFTH_TRC"};
        // Sized for five aliases times three columns; adding a sixth alias without growing this to
        // 18 would throw ArrayIndexOutOfBoundsException.
        final String[] aliases = new String[15];
        int index = 0;
        for (int i = 0; i < tableAliases.length; i++) {
            String tableAlias = tableAliases[i];
            // e.g. FIRST_TRC._id as [FIRST_TRC__id]
            aliases[index++] = tableAlias + "." + _ID + " as "
                    + "[" + (tableAlias + "." + _ID).replace(".", "_") + "]";
            // For example SECOND_TRC.NAME becomes "SECOND_TRC.NAME as [SECOND_TRC_NAME]": replace
            // turns the dot into an underscore and the square brackets quote the identifier in
            // SQLite.
            aliases[index++] = tableAlias + ".NAME" + " as "
                    + "[" + (tableAlias + ".NAME").replace(".", "_") + "]";
            aliases[index++] = tableAlias + ".SRV_PK" + " as "
                    + "[" + (tableAlias + ".SRV_PK").replace(".", "_") + "]";
        }
        // Order is FIRST_TRC _id, NAME, SRV_PK, then the same three for SECOND_TRC and so on, 15
        // entries.
        return aliases;
    }

    /**
     * Selects 34 columns (the collection _id, 18 value columns, 15 aliases). LEFT JOIN keeps a
     * collection even when a factor key is null, leaving that factor's alias columns null; the
     * string ends with ")", so any appended clause needs a leading space.
     */
    String TRACKING_COLLECTION_JOIN_QUERY = "SELECT " +
            "trc_coll." + _ID + "," +
            TextUtils.join(",", TRACKING_FACTOR_VALUE_COLUMNS) + "," +
            TextUtils.join(",", TRACKING_FACTOR_ALIAS_COLUMNS) + " " +
            "FROM TBL_DM_TRACKING_FACTOR_COLLECTION as trc_coll " +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as FIRST_TRC" +
            " ON ( trc_coll.FK_FIRST_TRACKING_FACTOR = FIRST_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as SECOND_TRC" +
            " ON ( trc_coll.FK_SECOND_TRACKING_FACTOR = SECOND_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as THIRD_TRC" +
            " ON ( trc_coll.FK_THIRD_TRACKING_FACTOR = THIRD_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as FOURTH_TRC" +
            " ON ( trc_coll.FK_FOURTH_TRACKING_FACTOR = FOURTH_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as FIFTH_TRC" +
            " ON ( trc_coll.FK_FIFTH_TRACKING_FACTOR = FIFTH_TRC." + _ID + ")";

    String[] INDEX_ITEM_COLUMNS = new String[]{
            _ID,
            "INDEX_ITEM",
            "FK_PRODUCT",
            "FK_TRACKING_FACTOR",
            "PRIORITY_TYPE",
            "PRIORITY_ORDER"
    };

    String[] PRODUCT_PLANT_STORE_COLUMNS = new String[]{
            _ID,
            "FK_PRODUCT",
            "FK_PLANT",
            "FK_STORE"
    };

    /**
     * Omits _ID, so a cursor over this projection carries only the server key and the fetch date.
     */
    String[] IMAGE_SYNC_COLUMNS = new String[]{
            "SRV_PK",
            "IMAGES_LAST_FETCH_DATE"
    };

    /**
     * Pairs each server key with its change date and also omits _ID.
     */
    String[] CHANGE_SYNC_COLUMNS = new String[]{
            "SRV_PK",
            "CHANGE_DATE"
    };

    String[] PRODUCT_GROUP_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "NAME",
            "CODE",
            "IS_DELETED",
            "PRIORITY",
            "CREATE_DATE",
            "CHANGE_DATE"
    };

    String[] PRODUCT_LIST_ITEM_COLUMNS = new String[]{
            _ID,
            "FK_PRODUCT_LIST",
            "FK_MEASUREMENT_UNIT",
            "FK_PRODUCT",
            "DEFUALT_QUANTITY"
    };

    String[] CUSTOMER_PRODUCT_LIST_COLUMNS = new String[]{
            _ID,
            "FK_CUSTOMER",
            "FK_PRODUCT_LIST"
    };

    String[] MEASUREMENT_UNIT_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "NAME",
            "NUMBER",
            "IS_DELETED",
            "CAN_DETERMINE_QUANTITY",
            "CREATE_DATE",
            "CHANGE_DATE"
    };


    /**
     * A pack row links a product, unit, tracking-factor collection and group, with IS_DELETED
     * marking removed rows.
     */
    String[] PRODUCT_PACK_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "FK_PRODUCT_PACK",
            "FK_MEASUREMENT_UNIT",
            "FK_PRODUCT",
            "QUANTITY",
            "FK_TRACKING_FACTOR_COLLECTION",
            "FK_PRODUCT_GROUP",
            "IS_DELETED"
    };

    String[] SIMPLE_NAME_COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "NAME"
    };

    String[] PRODUCT_GROUP_MEMBER_COLUMNS = new String[]{
            _ID,
            "FK_PRODUCT_GROUP",
            "FK_PRODUCT",
            "IS_DELETED"
    };

    /**
     * Selects the same 34 columns as TRACKING_COLLECTION_JOIN_QUERY, but every value column is
     * qualified with trc_coll. It starts from the product link table with an inner JOIN, so only
     * linked collections appear, and a collection linked from several rows appears once per link.
     */
    String TRACKING_COLLECTION_FULL_QUERY = "SELECT " +
            "trc_coll." + _ID + "," +
            "trc_coll." + "FIRST_TRACKING_FACTOR_VALUE" + "," +
            "trc_coll." + "FIRST_TRACKING_FACTOR_VALUE_TITLE" + "," +
            "trc_coll." + "FIRST_PART_TRACKING_FACTOR" + "," +
            "trc_coll." + "SECOND_TRACKING_FACTOR_VALUE" + "," +
            "trc_coll." + "SECOND_TRACKING_FACTOR_VALUE_TITLE" + "," +
            "trc_coll." + "SECOND_PART_TRACKING_FACTOR" + "," +
            "trc_coll." + "THIRD_TRACKING_FACTOR_VALUE" + "," +
            "trc_coll." + "THIRD_TRACKING_FACTOR_VALUE_TITLE" + "," +
            "trc_coll." + "THIRD_PART_TRACKING_FACTOR" + "," +
            "trc_coll." + "FOURTH_TRACKING_FACTOR_VALUE" + "," +
            "trc_coll." + "FOURTH_TRACKING_FACTOR_VALUE_TITLE" + "," +
            "trc_coll." + "FOURTH_PART_TRACKING_FACTOR" + "," +
            "trc_coll." + "FIFTH_TRACKING_FACTOR_VALUE" + "," +
            "trc_coll." + "FIFTH_TRACKING_FACTOR_VALUE_TITLE" + "," +
            "trc_coll." + "FIFTH_PART_TRACKING_FACTOR" + "," +
            "trc_coll." + "BATCH_SRV_PK" + "," +
            "trc_coll." + "EXPIRATION_DATE_VALUE" + "," +
            "trc_coll." + "EXPIRATION_DATE_TITLE" + "," +
            TextUtils.join(",", TRACKING_FACTOR_ALIAS_COLUMNS) + " " +
            "FROM TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION as " + "prd_trc JOIN TBL_DM_TRACKING_FACTOR_COLLECTION as trc_coll " +
            " ON ( " + "prd_trc.FK_TRACKING_FACTOR_COLLECTION" + " = " + "trc_coll." + _ID + " )" +
            " LEFT JOIN TBL_DM_TRACKING_FACTOR as FIRST_TRC" +
            " ON ( trc_coll.FK_FIRST_TRACKING_FACTOR = FIRST_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as SECOND_TRC" +
            " ON ( trc_coll.FK_SECOND_TRACKING_FACTOR = SECOND_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as THIRD_TRC" +
            " ON ( trc_coll.FK_THIRD_TRACKING_FACTOR = THIRD_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as FOURTH_TRC" +
            " ON ( trc_coll.FK_FOURTH_TRACKING_FACTOR = FOURTH_TRC." + _ID + ")" +

            " LEFT JOIN TBL_DM_TRACKING_FACTOR as FIFTH_TRC" +
            " ON ( trc_coll.FK_FIFTH_TRACKING_FACTOR = FIFTH_TRC." + _ID + ")";

}
