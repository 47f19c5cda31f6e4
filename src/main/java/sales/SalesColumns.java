/*
 * Holds three fixed column-name arrays, one for sales documents, one for their items and one for
 * their values, as interface constants.
 */
package sales;

import app.data.sales.SalesDocumentColumns;

public interface SalesColumns extends SalesDocumentColumns {

	/**
	 * Lists the header columns. When an array like this is used as a query projection, the
	 * cursor's column indexes follow this array's order.
	 */
	String[] SALES_COLUMNS = { "_id", "FK_LKP_STATUS", "FK_CSMR", "FK_ADRS",
			"FK_USRSLOF_REGISTRANT", "CREATE_DATE", "CHANGE_DATE", "OPERATION_DATE",
			"FK_TIAC", "FK_PAYAGR", "FK_SLAR", "GUID", "PRICE", "NET_PRICE",
			"ADDITION_AMOUNT", "REDUCTION_AMOUNT", "DESCRIPTION", "FK_SLACC_ACCOUNT",
			"FK_CRNCY", "FK_LOCATION", "FK_SLTP", "IS_SHARED", "FK_LKP_PAYER_TYPE",
			"FK_SRV_ERR", "NUMBER", "REGISTER_DATE", "IS_PRINTED", "IS_CALCULATED",
			"SETTLEMENT_PERIOD", "SETTLEMENT_PERIOD_STATUS",
			"FK_LKP_DEVICE_MOBILE_DATA_STATE", "FK_MAIN_BROKER",
			"HAS_SEEN_RECOMMENDED_ITEMS" };

	/**
	 * Lists the item columns, which repeat the header's price, addition, reduction and description
	 * fields per item.
	 */
	String[] SALES_ITEM_COLUMNS = { "_id", "FK_HSI_INVOICE", "QUANTITY", "PRIORITY",
			"FK_PRDT_MEUN", "FEE", "PRICE", "NET_PRICE", "ADDITION_AMOUNT",
			"REDUCTION_AMOUNT", "DESCRIPTION", "FK_INVOICE_ITEM_PARENT",
			"FK_SLPLCY_FREE_PRODUCT_POLICY", "FK_LKP_TYPE",
			"FREE_PRODUCT_CONDITION_ROW_ID", "FK_SLAR", "SETTLEMENT_PERIOD",
			"FK_PRODUCT_PACK", "FK_PRODUCT_PACK_ITEM", "PRODUCT_PACK_QUANTITY",
			"FK_TRACKING_FACTOR_COLLECTION", "IS_RECOMMENDED",
			"PRICE_BASED_UNIT_REF", "PRICE_BASED_FEE" };

	/**
	 * Lists the value columns, which carry both FK_HOT_SALES_INVOICE and
	 * FK_HOT_SALES_INVOICE_ITEM.
	 */
	String[] SALES_VALUE_COLUMNS = { "_id", "VALUE", "VALUE_TITLE", "AMOUNT",
			"IS_ALLOTMENTED", "IS_VALUE_CHANGED", "FK_SLPLCY", "FK_HOT_SALES_INVOICE",
			"FK_HOT_SALES_INVOICE_ITEM", "iS_VIEWABLE", "iS_FIXED" };

}
