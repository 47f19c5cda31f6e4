/*
 * Column name arrays for three sales tables: document headers, document items and item values.
 * Each array lists the Android BaseColumns _ID key first, so a query projection built from it
 * returns the row id in column 0.
 */
package app.data.sales;

import android.provider.BaseColumns;

public interface SalesDocumentColumns extends BaseColumns {
	String[] docColumns = new String[]{_ID,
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
			"FK_CRNCY",
			"FK_LOCATION",
			"FK_SLTP",
			"FK_LKP_PAYER_TYPE",
			"FK_SRV_ERR",
			"NUMBER",
			"REGISTER_DATE",
			"IS_PRINTED",
			"IS_SHARED",
			"IS_CALCULATED"};
	/**
	 * Item columns; FK_SLAR also appears among the document columns.
	 */
	String[] itemColumns = new String[]{_ID,
			"QUANTITY",
			"PRIORITY",
			"FK_PRDT_MEUN",
			"FEE",
			"PRICE",
			"NET_PRICE",
			"ADDITION_AMOUNT",
			"REDUCTION_AMOUNT",
			"DESCRIPTION",
			"FK_SLPLCY_FREE_PRODUCT_POLICY",
			"FK_LKP_TYPE",
			"FREE_PRODUCT_CONDITION_ROW_ID",
			"FK_SLAR",
			"FK_PRODUCT_INVENTORY",
			"FK_TRACKING_FACTOR_COLLECTION"};
	/**
	 * Value rows, with the column names kept exactly as written.
	 */
	String[] valueColumns = new String[]{_ID,
			"VALUE",
			"VALUE_TITLE",
			"AMOUNT",
			"IS_ALLOTMENTED",
			"IS_VALUE_CHANGED",
			"FK_SLPLCY",
			"iS_VIEWABLE",
			"iS_FIXED"};
}
