/*
 * Holds the column-name lists for the order header, order item and order value tables, which
 * mirror the invoice lists but are keyed by FK_COLD_NON_DEFINITIVE_INVOICE. Items point to their
 * order through that column, and value rows point to the order and an item through
 * FK_COLD_NON_DEFINITIVE_INVOICE and FK_COLD_NON_DEFINITIVE_INVOICE_ITEM. Only array constants are
 * declared, each beginning with "_id". Names appear in a different order than in the invoice
 * arrays, so a position in one array says nothing about the other.
 */
package app.dao.schema;

import app.data.sales.SalesDocumentColumns;

public interface OrderContract extends SalesDocumentColumns {
    /**
     * The header links to assignments through FK_SALES_ASSIGNMENT and FK_ORDER_ASSIGNMENT, columns
     * the invoice header does not have.
     */
    String[] ORDER_COLUMNS = {
            "_id",
            "FK_LKP_STATUS",
            "FK_CSMR",
            "FK_ADRS",
            "FK_USRSLOF_REGISTRANT",
            "CREATE_DATE",
            "CHANGE_DATE",
            "FK_TIAC",
            "FK_PAYAGR",
            "FK_SLAR",
            "GUID",
            "PRICE",
            "NET_PRICE",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "DESCRIPTION",
            "SALES_EMPLOYEE_NAME",
            "FK_SLACC_ACCOUNT",
            "FK_CRNCY",
            "FK_LOCATION",
            "FK_SLTP",
            "FK_LKP_PAYER_TYPE",
            "FK_SRV_ERR",
            "FK_PLANT",
            "FK_STORE",
            "NUMBER",
            "REGISTER_DATE",
            "IS_PRINTED",
            "IS_SHARED",
            "IS_CALCULATED",
            "FK_SALES_ASSIGNMENT",
            "SETTLEMENT_PERIOD",
            "SETTLEMENT_PERIOD_STATUS",
            "OPERATION_DATE",
            "FK_LKP_DEVICE_MOBILE_DATA_STATE",
            "FK_MAIN_BROKER",
            "FK_ORDER_ASSIGNMENT"
    };

    /**
     * Items reference a parent item by FK_INVOICE_ITEM_PARENT and carry PRIORITY in place of the
     * invoice item's ITEM_INDEX.
     */
    String[] ORDER_ITEM_COLUMNS = {
            "_id",
            "FK_COLD_NON_DEFINITIVE_INVOICE",
            "QUANTITY",
            "PRIORITY",
            "FK_PRDT_MEUN",
            "FEE",
            "PRICE",
            "NET_PRICE",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "DESCRIPTION",
            "FK_INVOICE_ITEM_PARENT",
            "FK_SLPLCY_FREE_PRODUCT_POLICY",
            "FK_LKP_TYPE",
            "FREE_PRODUCT_CONDITION_ROW_ID",
            "FK_SLAR",
            "FK_SALES_ASSIGNMENT_ITEM",
            "FK_PRODUCT_PACK",
            "FK_PRODUCT_PACK_ITEM",
            "PRODUCT_PACK_QUANTITY",
            "FK_LKP_TYPE",
            "SETTLEMENT_PERIOD",
            "FK_TRACKING_FACTOR_COLLECTION",
            "PRICE_BASED_UNIT_REF",
            "PRICE_BASED_FEE",
            "FK_ORDER_ASSIGNMENT_ITEM"
    };

    String[] ORDER_VALUE_COLUMNS = {
            "_id",
            "VALUE",
            "VALUE_TITLE",
            "AMOUNT",
            "IS_ALLOTMENTED",
            "IS_VALUE_CHANGED",
            "FK_SLPLCY",
            "FK_COLD_NON_DEFINITIVE_INVOICE",
            "FK_COLD_NON_DEFINITIVE_INVOICE_ITEM",
            "iS_VIEWABLE",
            "iS_FIXED"
    };
}
