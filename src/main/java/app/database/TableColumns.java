/*
 * Column name arrays for three tables, each starting with Android's BaseColumns._ID so every
 * listed projection includes the row id.
 */
package app.database;

import android.provider.BaseColumns;

public interface TableColumns extends BaseColumns {
    String[] customerColumns = new String[]{_ID, "NAME", "ADDRESS", "ZIP_CODE", "TEL", "SRV_PK", "CHANGE_DATE", "CREATE_DATE", "FK_CORPORATION", "TIME_ZONE_ID"};
    String[] visitColumns = new String[]{_ID, "FK_USR", "FK_SLOF", "CHANGE_DATE", "CREATE_DATE"};
    String[] priceListColumns = new String[]{_ID, "FK_SLOF", "FK_CRNCY", "CHANGE_DATE", "CREATE_DATE"};
}
