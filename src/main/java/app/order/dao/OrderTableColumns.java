/*
 * Column name arrays for the order table, the order item table and the order item value table,
 * extending the sales document columns.
 */
package app.order.dao;

import app.data.sales.SalesDocumentColumns;

public interface OrderTableColumns extends SalesDocumentColumns {

	/**
	 * The trailing comments number each name's position, 0 to 36 here; inserting a name shifts
	 * every later position, while appending one keeps the earlier positions.
	 */
	public static final String[] orderColumns = new String[]{"_id",// 0
			"FK_LKP_STATUS",// 1
			"FK_CSMR",// 2
			"FK_ADRS",// 3
			"FK_USRSLOF_REGISTRANT",// 4
			"CREATE_DATE",// 5
			"CHANGE_DATE",// 6
			"OPERATION_DATE",// 7
			"FK_TIAC",// 8
			"FK_PAYAGR",// 9
			"FK_SLAR",// 10
			"GUID", // 11
			"PRICE", // 12
			"NET_PRICE", // 13
			"ADDITION_AMOUNT", // 14
			"REDUCTION_AMOUNT", // 15
			"FK_PLANT", // 16
			"FK_STORE", // 17
			"DESCRIPTION", // 18
			"IS_CALCULATED", // 19
			"FK_CRNCY", // 20
			"FK_LOCATION", // 21
			"FK_SLTP", // 22
			"FK_LKP_PAYER_TYPE", // 23
			"FK_SRV_ERR", // 24
			"NUMBER",// 25
			"REGISTER_DATE",// 26
			"IS_PRINTED",// 27
			"IS_SHARED", // 28
			"SETTLEMENT_PERIOD", // 29
			"SETTLEMENT_PERIOD_STATUS", // 30
			"FK_LKP_DEVICE_MOBILE_DATA_STATE", // 31
			"FK_MAIN_BROKER", // 32
			"VISITOR_CUSTOMER_ID", // 33
			"VISITOR_BRAND_ID", // 34
			"SETTLEMENT_RESPITE_REQUEST_VALUE", // 35
			"HAS_SEEN_RECOMMENDED_ITEMS" // 36
	};

	/**
	 * Numbered 0 to 24 in the same way; PRICE, NET_PRICE, ADDITION_AMOUNT and REDUCTION_AMOUNT
	 * appear here as well as in the order array, but at other positions, 6 to 9 here and 12 to 15
	 * there.
	 */
	public static final String[] orderItemColumns = new String[]{
	"_id", // 0
			"FK_ORDER", // 1
			"QUANTITY", // 2
			"PRIORITY", // 3
			"FK_PRDT_MEUN", // 4
			"FEE", // 5
			"PRICE", // 6
			"NET_PRICE", // 7
			"ADDITION_AMOUNT", // 8
			"REDUCTION_AMOUNT", // 9
			"DESCRIPTION", // 10
			"FK_ORDER_ITEM_PARENT", // 11
			"FK_SLPLCY_FREE_PRODUCT_POLICY", // 12
			"FK_LKP_TYPE", // 13
			"FREE_PRODUCT_CONDITION_ROW_ID", // 14
			"FK_SLAR", // 15
			"FK_PRODUCT_INVENTORY",//16
			"SETTLEMENT_PERIOD",//17
			"FK_PRODUCT_PACK",//18
			"FK_PRODUCT_PACK_ITEM",//19
			"PRODUCT_PACK_QUANTITY",//20
			"FK_TRACKING_FACTOR_COLLECTION",//21
			"IS_RECOMMENDED", //22
			"PRICE_BASED_UNIT_REF", //23
			"PRICE_BASED_FEE" //24
	};

	/**
	 * Eleven names with no position comments; counting them gives _id at 0 and iS_FIXED at 10.
	 */
	public static final String[] orderItemValueColumns = new String[]{"_id", "VALUE", "VALUE_TITLE", "AMOUNT",
			"IS_ALLOTMENTED", "IS_VALUE_CHANGED", "FK_SLPLCY", "FK_ORDER", "FK_ORDER_ITEM", "iS_VIEWABLE",
			"iS_FIXED"};

}
