/*
 * Lists the column names of the broker table, starting with BaseColumns' _ID.
 */
package app.data3;

import android.provider.BaseColumns;

public interface BrokerColumns extends BaseColumns {
	public static final String[] COLUMNS = {_ID, "FK_USER", "BROKER_CODE", "NAME", "IS_DELETED"};
}
