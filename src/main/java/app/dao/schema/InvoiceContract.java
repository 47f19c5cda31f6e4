/*
 * Holds the column-name lists for three related tables: invoice headers, invoice items and the
 * value rows attached to them. Items point back to their header through
 * FK_COLD_DEFINITIVE_INVOICE. Value rows point to both a header and an item through
 * FK_COLD_DEFINITIVE_INVOICE and FK_COLD_DEFINITIVE_INVOICE_ITEM. The interface only declares
 * array constants, each beginning with "_id". A name's index depends on the order written here, so
 * inserting a name shifts every later index.
 */
package app.dao.schema;

import app.data.sales.SalesDocumentColumns;

public interface InvoiceContract extends SalesDocumentColumns {
    String[] INVOICE_COLUMNS = {
            "_id",
            "SRV_PK",
            "GUID",
            "NUMBER",
            "FK_TOUR_ITEM",
            "FK_DIST_ASSIGNMENT",
            "FK_SLACC_ACCOUNT",
            "FK_CSMR",
            "DATE",
            "SALES_EMPLOYEE_NAME",
            "FK_PAYAGR",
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
            "FK_STORE",
            "FK_USRSLOF_REGISTRANT",
            "LATITUDE",
            "LONGITUDE",
            "FK_LKP_PROVIDER",
            "IS_PRINTED",
            "IS_SHARED",
            "IS_CALCULATED",
            "OPERATION_DATE",
            "CHANGE_DATE",
            "CREATE_DATE",
            "REGISTER_DATE",
            "SETTLEMENT_PERIOD",
            "SETTLEMENT_PERIOD_STATUS",
            "FK_LKP_DEVICE_MOBILE_DATA_STATE",
            "FK_MAIN_BROKER"


    };

    /**
     * Items carry ITEM_INDEX and PARENT_ITEM_INDEX as plain columns, unlike the order items, which
     * use FK_INVOICE_ITEM_PARENT instead.
     */
    String[] INVOICE_ITEM_COLUMNS = {
            "_id",
            "SRV_PK",
            "ITEM_INDEX",
            "FK_COLD_DEFINITIVE_INVOICE",
            "FK_PRODUCT",
            "FK_PRDT_MEUN",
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
            "SETTLEMENT_PERIOD",
            "FK_TRACKING_FACTOR_COLLECTION",
            "FK_PRODUCT_PACK",
            "FK_PRODUCT_PACK_ITEM",
            "PRODUCT_PACK_QUANTITY",
            "FK_TRACKING_FACTOR_COLLECTION",
            "PRICE_BASED_UNIT_REF",
            "PRICE_BASED_FEE"
    };

    /**
     * Value rows link to a policy through FK_SLPLCY as well as to the header and item; the order
     * counterpart adds IS_ALLOTMENTED, which this list lacks.
     */
    String[] INVOICE_VALUE_COLUMNS = {
            "_id",
            "FK_SLPLCY",
            "FK_COLD_DEFINITIVE_INVOICE",
            "FK_COLD_DEFINITIVE_INVOICE_ITEM",
            "VALUE",
            "VALUE_TITLE",
            "AMOUNT",
            "IS_VALUE_CHANGED",
            "IS_SHRINKED",
            "IS_APPLIED",
            "iS_VIEWABLE",
            "iS_FIXED"
    };


}
