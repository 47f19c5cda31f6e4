/*
 * Holds the column lists used to query a document table and its item table; both arrays begin with
 * BaseColumns._ID, so cursors built from them expose an "_id" column.
 */
package dao.contract;

import android.provider.BaseColumns;

public interface DocumentColumns extends BaseColumns {
	String[] DOCUMENT_COLUMNS = { _ID, "SRV_PK", "FK_CSMR", "FK_TIAC", "FK_CRNCY",
			"FK_USRSLOF_REGISTRANT", "FK_STORE", "FK_LOCATION", "FK_LKP_STATUS",
			"FK_MAIN_BROKER", "OPERATION_DATE", "REGISTER_DATE", "DESCRIPTION",
			"NUMBER", "GUID", "COUNTER_PART_NAME", "COUNTER_PART_SRV_PK", "NET_PRICE",
			"IS_LATEST_DOC", "IS_DELIVERY_DOC", "IS_RETURN_DOC", "IS_PRINTED",
			"IS_SHARED", };

	String[] DOCUMENT_ITEM_COLUMNS = { _ID, "SRV_PK", "FK_CONTAINER_DOC", "PRIORITY",
			"QUANTITY", "REMAINING", "FK_CONTAINER", "DESCRIPTION", "FEE",
			"FK_CONTAINER_DOC_ITEM", "NET_PRICE", };
}
