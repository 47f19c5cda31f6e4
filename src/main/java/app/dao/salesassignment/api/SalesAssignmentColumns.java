package app.dao.salesassignment.api;

public interface SalesAssignmentColumns {
    /**
     * TBL_DM_SALES_ASSIGNMENT columns in projection order: the ones SalesAssignmentDao writes and reads.
     */
    String[] ASSIGNMENT_COLUMNS = {
            "_id",
            "SRV_PK",
            "NUMBER",
            "SALES_EMPLOYEE_NAME",
            "FK_TOUR_ITEM",
            "FK_DIST_ASSIGNMENT",
            "FK_CSMR",
            "FK_SLACC_ACCOUNT",
            "FK_USRSLOF_REGISTRANT",
            "DATE",
            "FK_PAYAGR",
            "FK_ADRS",
            "PRICE",
            "NET_PRICE",
            "ADDITION_AMOUNT",
            "REDUCTION_AMOUNT",
            "DESCRIPTION",
            "FK_CRNCY",
            "FK_SLTP",
            "FK_SLAR",
            "FK_LKP_PAYER_TYPE",
            "FK_LKP_STATUS",
            "FK_STORE",
            "FK_PLANT",
            "LATITUDE",
            "LONGITUDE",
            "FK_LKP_PROVIDER",
            "OPERATION_DATE",
            "CHANGE_DATE",
            "CREATE_DATE",
            "SETTLEMENT_PERIOD",
            "SETTLEMENT_PERIOD_STATUS",
            "FK_DISTRIBUTION_SHIFT",
            "FK_MAIN_BROKER"
    };

    /**
     * TBL_DM_SALES_ASSIGNMENT_ITEM columns in projection order.
     */
    String[] ITEM_COLUMNS = {
            "_id",
            "FK_SALES_ASSIGNMENT",
            "SRV_PK",
            "ITEM_INDEX",
            "FK_PRODUCT",
            "FK_MEUN",
            "QUANTITY",
            "DESCRIPTION",
            "SETTLEMENT_PERIOD",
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
            "FK_PRODUCT_PACK",
            "FK_PRODUCT_PACK_ITEM",
            "PRODUCT_PACK_QUANTITY",
            "PRICE_BASED_UNIT_REF",
            "PRICE_BASED_FEE",
            "FK_TRACKING_FACTOR_COLLECTION"
    };
}
