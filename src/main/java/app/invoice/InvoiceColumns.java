/*
 * Holds the column-name arrays for invoice tables and extends the shared sales-document columns.
 * As interface fields they are implicitly public, static and final, and each array lists
 * projection columns in order.
 */
package app.invoice;

import app.data.sales.SalesDocumentColumns;

/**
 * 
 * Invoice columns
 *
 */
public interface InvoiceColumns extends SalesDocumentColumns {

    /**
     * Invoice header columns, with FK_-prefixed references to other rows and the same
     * PRICE_BASED_UNIT_REF and PRICE_BASED_FEE pair that the item rows carry.
     */
    public static final String[] INVOICE_COLUMNS = new String[] { "_id",
            "FK_LKP_STATUS", "FK_CSMR", "FK_ADRS", "FK_USRSLOF_REGISTRANT",
            "CREATE_DATE", "CHANGE_DATE", "FK_TIAC", "SALES_EMPLOYEE_NAME", "FK_SLAR",
            "GUID", "PRICE", "NET_PRICE", "ADDITION_AMOUNT", "REDUCTION_AMOUNT",
            "DESCRIPTION", "SALES_EMPLOYEE_NAME", "FK_SLACC_ACCOUNT",
            "SELLER_EMPLOYEE_SRV_PK", "FK_CRNCY", "FK_LOCATION", "FK_SLTP",
            "FK_LKP_PAYER_TYPE", "FK_SRV_ERR", "NUMBER", "REGISTER_DATE", "IS_PRINTED",
            "IS_SHARED", "IS_CALCULATED", "FK_RETURN_PERMIT", "FK_STORE", "FK_PLANT",
            "FK_LKP_DEVICE_MOBILE_DATA_STATE", "FK_MAIN_BROKER",
            "PRICE_BASED_UNIT_REF", "PRICE_BASED_FEE" };

    /**
     * Item rows link to their invoice through FK_RETURN_INVOICE and to a parent item through
     * FK_INVOICE_ITEM_PARENT.
     */
    public static final String[] INVOICE_ITEM_COLUMNS = new String[] {
            "_id", "FK_RETURN_INVOICE",
            "QUANTITY", "PRIORITY",
            "IS_WASTE", "WASTE_SHARE_PERCENTAGE",
            "FK_PRDT_MEUN", "FEE", "PRICE",
            "NET_PRICE", "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT", "DESCRIPTION",
            "FK_INVOICE_ITEM_PARENT", "FK_SLPLCY_FREE_PRODUCT_POLICY",
            "FK_LKP_TYPE", "FREE_PRODUCT_CONDITION_ROW_ID",
            "FK_SLAR", "FK_RETURN_PERMIT_ITEM",
            "FK_RETURN_REASON",
            "FK_INVOICE_ITEM", "IS_REPLACED",
            "FK_TRACKING_FACTOR_COLLECTION", "PRICE_BASED_UNIT_REF",
            "PRICE_BASED_FEE"};

    /**
     * Option rows can reference an invoice, an invoice item and a policy through
     * FK_RETURN_INVOICE, FK_RETURN_INVOICE_ITEM and FK_SLPLCY.
     */
    public static final String[] INVOICE_OPTION_COLUMNS = new String[] { "_id",
            "VALUE", "VALUE_TITLE",
            "AMOUNT", "IS_ALLOTMENTED",
            "IS_VALUE_CHANGED",
            "FK_SLPLCY", "FK_RETURN_INVOICE",
            "FK_RETURN_INVOICE_ITEM",
            "iS_VIEWABLE", "iS_FIXED"};

    /**
     * A narrower projection for return items: FK_PRDT_MEUN, quantity and fee, plus links to the
     * invoice, the item and the tracking collection.
     */
    public static final String[] RETURN_ITEM_COLUMNS = new String[] { "_id",
            "FK_PRDT_MEUN", "QUANTITY",
            "FEE", "FK_RETURN_INVOICE",
            "FK_RETURN_INVOICE_ITEM",
            "FK_TRACKING_FACTOR_COLLECTION"};

}
