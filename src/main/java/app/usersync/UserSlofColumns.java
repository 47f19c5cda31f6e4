/*
 * Column names for user link records, with _ID from BaseColumns first.
 */
package app.usersync;

import android.provider.BaseColumns;

public interface UserSlofColumns extends BaseColumns {
    String[] COLUMNS = {_ID, "API_NAME", "FK_USR", "FK_USRSLOF", "FK_SLOF", "SYNC_DATE"};
}
