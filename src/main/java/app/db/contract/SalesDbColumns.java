/*
 * Holds the column-name lists for invoice, invoice item and payment rows as string arrays. Each
 * array begins with "_id", the column that Android's CursorAdapter requires.
 */
package app.db.contract;

import app.data.sales.SalesDocumentColumns;

public interface SalesDbColumns extends SalesDocumentColumns {
    /**
     * Interface fields are implicitly public static final, yet array elements stay writable, so
     * any code that reassigns an element changes this list for every user of the constant.
     */
    String[] INVOICE_COLUMNS = {
        "_id",
        "SRV_PK",
        "FK_CUSTOMER",
        "IS_RETURN_INVOICE",
        "CREATE_ORDER_DATE",
        "PAYMENT_AGREEMENT_ID",
        "PAYMENT_AGREEMENT_NAME",
        "NET_PRICE",
        "PRICE",
        "REDUCTION_AMOUNT",
        "SETTLED_AMOUNT",
        "RECEIVABLE_AMOUNT",
        "SETTLEMENT_DATE",
        "SETTLEMENT_PERIOD",
        "CURRENCY_ID",
        "CHANGE_DATE",
        "ORDER_NUMBER",
        "FK_SLTP",
        "FK_LKP_PAYER_TYPE",
        "FK_SLACC_ACCOUNT",
        "EMPLOYEE_SRV_PK",
        "EMPLOYEE_NAME",
        "MAIN_BROKER_SRV_PK",
        "MAIN_BROKER_NAME",
        "FK_LKP_STATE",
        "DESCRIPTION",
        "MODIFIED_NUMBER",
        "ADDITION_AMOUNT",
        "FK_SLAR",
        "FK_ADRS"
    };

    String[] INVOICE_ITEM_COLUMNS = {
        "_id",
        "SRV_PK",
        "FK_INVOICES_INFO",
        "ORDER_INDEX",
        "PRODUCT_ID",
        "PRODUCT_NAME",
        "PRODUCT_CODE",
        "FK_LKP_PRODUCT_TYPE",
        "UNIT_ID",
        "UNIT_NAME",
        "QUANTITY",
        "SALES_AREA_ID",
        "CHANGE_DATE",
        "FK_TRACKING_FACTOR_COLLECTION",
        "FEE",
        "NET_PRICE",
        "FREE_PRODUCT_CONDITION_ROW_ID",
        "FK_ITEM_PARENT",
        "FK_SLPLCY_FREE_PRODUCT_POLICY",
        "FK_LKP_TYPE",
        "FK_PRODUCT_PACK",
        "FK_PRODUCT_PACK_ITEM",
        "PRODUCT_PACK_QUANTITY"
    };

    /**
     * The "iS_" prefixes on two names are kept exactly as written. The trailing comma after the
     * last entry is allowed by Java and adds no element.
     */
    String[] PAYMENT_COLUMNS = {
        "_id",
        "VALUE",
        "VALUE_TITLE",
        "AMOUNT",
        "IS_ALLOTMENTED",
        "IS_VALUE_CHANGED",
        "FK_SLPLCY",
        "FK_SALES_INVOICE",
        "FK_SALES_INVOICE_ITEM",
        "iS_VIEWABLE",
        "iS_FIXED",
    };
}
