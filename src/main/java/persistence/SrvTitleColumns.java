/*
 * Defines the SQLite projection for SRV titles: the row id, SRV_PK and TITLE.
 */
package persistence;

import android.provider.BaseColumns;

public interface SrvTitleColumns extends BaseColumns {

	String[] SRV_TITLE_COLUMNS = { _ID, "SRV_PK", "TITLE" };
}
