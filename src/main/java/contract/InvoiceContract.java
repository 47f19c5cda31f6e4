/*
 * Column-name arrays for invoice headers, invoice items and allotments. They sit on top of the
 * shared sales-document column set this interface extends. Each array lists its names as plain
 * strings in a fixed order.
 */
package contract;

import app.data.sales.SalesDocumentColumns;

public interface InvoiceContract extends SalesDocumentColumns {
    /**
     * Header column names, starting with the _id row key; any caller that reads by index depends
     * on this order.
     */
    String[] INVOICE_COLUMNS = new String[] { "_id", "FK_LKP_STATUS", "FK_CSMR", "FK_ADRS", "FK_USRSLOF_REGISTRANT", "CREATE_DATE", "CHANGE_DATE", "FK_PAYAGR", "FK_SLAR", "GUID", "PRICE", "NET_PRICE", "ADDITION_AMOUNT", "REDUCTION_AMOUNT", "DESCRIPTION", "FK_SLACC_ACCOUNT", "SELLER_EMPLOYEE_SRV_PK", "FK_CRNCY", "FK_LOCATION", "OPERATION_DATE", "FK_SLTP", "FK_LKP_PAYER_TYPE", "FK_SRV_ERR", "NUMBER", "REGISTER_DATE", "IS_CALCULATED", "FK_LKP_DEVICE_MOBILE_DATA_STATE", "FK_MAIN_BROKER", "IS_PRINTED", "IS_SHARED"};

    /**
     * Item column names; an item row refers to related rows through foreign-key columns such as
     * FK_INVOICE_ITEM and FK_RETURN_PERMIT_REQUEST.
     */
    String[] INVOICE_ITEM_COLUMNS = new String[] {"_id", "FK_RETURN_PERMIT_REQUEST", "QUANTITY", "PRIORITY", "FK_PRDT_MEUN", "FEE", "PRICE", "NET_PRICE", "ADDITION_AMOUNT", "REDUCTION_AMOUNT", "DESCRIPTION", "FK_RETURN_PERMIT_REQUEST_ITEM_PARENT", "FK_SLPLCY_FREE_PRODUCT_POLICY", "FK_LKP_TYPE", "FREE_PRODUCT_CONDITION_ROW_ID", "FK_SLAR", "FK_RETURN_REASON", "FK_INVOICE_ITEM", "FK_LKP_TYPE", "FK_TRACKING_FACTOR_COLLECTION", "PRICE_BASED_UNIT_REF", "PRICE_BASED_FEE"};

    String[] ALLOTMENT_COLUMNS = new String[]{ "_id", "VALUE", "VALUE_TITLE", "AMOUNT", "IS_ALLOTMENTED", "IS_VALUE_CHANGED", "FK_SLPLCY", "FK_RETURN_PERMIT_REQUEST", "FK_RETURN_PERMIT_REQUEST_ITEM", "iS_VIEWABLE", "iS_FIXED"};
}
