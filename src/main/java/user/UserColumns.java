/*
 * Column names of the user table, beginning with the BaseColumns _ID key.
 */
package user;

import android.provider.BaseColumns;

public interface UserColumns extends BaseColumns {
    String[] USER_COLUMNS = {_ID, "NAME", "RAHKARAN_USERNAME", "PASSWORD", "CODE", "SRV_PK", "IS_DELETED", "IS_DISTRIBUTION_AGENT", "IS_HOT_SELLER", "IS_COLLECTOR", "IS_VISITOR", "IS_ALTERNATIVE_VISITOR", "PRINTER_TYPE", "PAYMENT_DEVICE"};
}
