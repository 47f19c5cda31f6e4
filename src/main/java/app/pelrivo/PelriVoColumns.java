/*
 * Lists column names for return-permit tables as string arrays, extending SalesDocumentColumns so
 * that implementers see both sets. Each array begins with _id, and every table except the policy
 * values also carries SRV_PK. The fields of an interface are implicitly public static final, so
 * the first array is a constant like the three that are marked explicitly.
 */
package app.pelrivo;

import app.data.sales.SalesDocumentColumns;

public interface PelriVoColumns extends SalesDocumentColumns {

    /**
     * Header fields: links to the tour item, assignment, account, customer and address, the price
     * and adjustment amounts, currency, status, coordinates and dates.
     */
    String[] DOCUMENT_COLUMNS = new String[]{
            "_id",
            "SRV_PK",
            "NUMBER",
            "FK_TOUR_ITEM",
            "FK_DIST_ASSIGNMENT",
            "FK_SLACC_ACCOUNT",
            "FK_CSMR",
            "DATE",
            "SALES_EMPLOYEE_NAME",
            "FK_ADRS",
            "PRICE",
            "NET_PRICE",
            "DESCRIPTION",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "FK_CRNCY",
            "FK_SLTP",
            "FK_SLAR",
            "FK_LKP_PAYER_TYPE",
            "FK_LKP_STATUS",
            "FK_PLANT",
            "FK_USRSLOF_REGISTRANT",
            "FK_PAYAGR",
            "LATITUDE",
            "LONGITUDE",
            "FK_LKP_PROVIDER",
            "OPERATION_DATE",
            "CHANGE_DATE",
            "CREATE_DATE",
            "HAS_ADJUSTMENT_CALCULATION",
            "FK_MAIN_BROKER"
    };

    /**
     * Item rows refer to their permit through FK_RETURN_PERMIT and carry product, unit, reason,
     * quantity, fee and price amounts.
     */
    public static final String[] RETURN_PERMIT_ITEM_COLUMNS = new String[]{
            "_id",
            "SRV_PK",
            "ITEM_INDEX",
            "FK_RETURN_PERMIT",
            "FK_PRODUCT",
            "FK_RETURN_REASON",
            "FK_MEUN",
            "QUANTITY",
            "DESCRIPTION",
            "FK_SLAR",
            "FEE",
            "PRICE",
            "NET_PRICE",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "PARENT_ITEM_INDEX",
            "FK_SLPLCY_FREE_PRODUCT_POLICY",
            "FK_LKP_TYPE",
            "FREE_PRODUCT_CONDITION_ROW_ID",
            "CHANGE_DATE",
            "FK_TRACKING_FACTOR_COLLECTION",
            "PRICE_BASED_UNIT_REF",
            "PRICE_BASED_FEE"
    };

    /**
     * Policy values refer to the permit and, through FK_RETURN_PERMIT_ITEM, to a single item,
     * alongside the IS_VALUE_CHANGED, IS_SHRINKED and IS_APPLIED flags.
     */
    public static final String[] POLICY_VALUE_COLUMNS = new String[]{
            "_id",
            "FK_SLPLCY",
            "FK_RETURN_PERMIT",
            "FK_RETURN_PERMIT_ITEM",
            "VALUE",
            "VALUE_TITLE",
            "AMOUNT",
            "IS_VALUE_CHANGED",
            "IS_SHRINKED",
            "IS_APPLIED"
    };

    /**
     * Reason rows carry a code, reason text, state and an IS_DELETED flag alongside their dates.
     */
    public static final String[] RETURN_REASON_COLUMNS = new String[]{
            "_id",
            "SRV_PK",
            "CODE",
            "REASON",
            "STATE",
            "DESCRIPTION",
            "IS_DELETED",
            "CHANGE_DATE",
            "CREATE_DATE"
    };
}
