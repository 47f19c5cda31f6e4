/*
 * Column names for order assignment headers, their item rows and their sales policy results, held
 * as constant arrays on an interface that extends SalesDocumentColumns. Implementers see these
 * lists alongside the inherited sales document columns.
 */
package app.distribution.tellatec;

import app.data.sales.SalesDocumentColumns;

public interface OrderDbColumns extends SalesDocumentColumns {


    /**
     * Header columns of an order assignment, the row that TellaTecTableInfo names as
     * TBL_DM_ORDER_ASSIGNMENT. Each list starts with "_id".
     */
    String[] tellaTecColumns = {
            "_id",
            "SRV_PK",
            "FK_LKP_STATUS",
            "FK_CSMR",
            "FK_ADRS",
            "DATE",
            "SALES_EMPLOYEE_NAME",
            "FK_SLACC_ACCOUNT",
            "FK_DISTRIBUTION_SHIFT",
            "FK_TOUR_ITEM",
            "FK_DIST_ASSIGNMENT",
            "FK_USRSLOF_REGISTRANT",
            "CREATE_DATE",
            "CHANGE_DATE",
            "OPERATION_DATE",
            "FK_TIAC",
            "FK_PAYAGR",
            "FK_SLAR",
            "GUID",
            "PRICE",
            "NET_PRICE",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "FK_PLANT",
            "FK_STORE",
            "DESCRIPTION",
            "FK_CRNCY",
            "FK_LOCATION",
            "FK_SLTP",
            "FK_LKP_PAYER_TYPE",
            "FK_SRV_ERR",
            "NUMBER",
            "REGISTER_DATE",
            "IS_PRINTED",
            "IS_SHARED",
            "SETTLEMENT_PERIOD",
            "SETTLEMENT_PERIOD_STATUS",
            "FK_LKP_DEVICE_MOBILE_DATA_STATE",
            "FK_MAIN_BROKER",
            "VISITOR_CUSTOMER_ID",
            "VISITOR_BRAND_ID",
    };

    /**
     * Item rows point back to their header through FK_ORDER_ASSIGNMENT, the same name
     * TellaTecTableInfo.ownerColumn returns. Nested items use FK_ORDER_ASSIGNMENT_ITEM_PARENT.
     */
    String[] orderItemColumns = {
            "_id",
            "SRV_PK",
            "FK_ORDER_ASSIGNMENT",
            "QUANTITY",
            "PRIORITY",
            "FK_MEUN",
            "FK_PRODUCT",
            "FEE",
            "PRICE",
            "NET_PRICE",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "DESCRIPTION",
            "FK_ORDER_ASSIGNMENT_ITEM_PARENT",
            "FK_SLPLCY_FREE_PRODUCT_POLICY",
            "FK_LKP_TYPE",
            "FREE_PRODUCT_CONDITION_ROW_ID",
            "FK_SLAR",
            "FK_PRODUCT_INVENTORY",
            "SETTLEMENT_PERIOD",
            "FK_PRODUCT_PACK",
            "FK_PRODUCT_PACK_ITEM",
            "PRODUCT_PACK_QUANTITY",
            "FK_TRACKING_FACTOR_COLLECTION",
            "IS_RECOMMENDED",
            "PRICE_BASED_UNIT_REF",
            "PRICE_BASED_FEE",
    };

    /**
     * Result rows reference both the header and the item (FK_ORDER_ASSIGNMENT_ITEM, the name
     * parentColumn returns). The last two names are spelled with a lowercase i, so keep that
     * spelling when matching them by string.
     */
    String[] salesPolicyResultColumns = {
            "_id",
            "VALUE",
            "VALUE_TITLE",
            "AMOUNT",
            "IS_ALLOTMENTED",
            "IS_VALUE_CHANGED",
            "FK_SLPLCY",
            "FK_ORDER_ASSIGNMENT",
            "FK_ORDER_ASSIGNMENT_ITEM",
            "iS_VIEWABLE",
            "iS_FIXED",
    };

}
