/*
 * Lists the column names of an enforcement table, reusing the platform _ID key from BaseColumns.
 */
package app.data.contract;

import android.provider.BaseColumns;

public interface EnforcementColumns extends BaseColumns {

    /**
     * Eleven names with _ID first, in the order a query projection would return them.
     */
    String[] COLUMNS = new String[]{
            _ID,
            "SRV_PK",
            "TITLE",
            "TYPE",
            "TYPE_TITLE",
            "FK_LKP_ENFORCEMENT",
            "IS_DEFINITIVE",
            "FK_LKP_EFFECTTYPE",
            "CREATE_DATE",
            "CHANGE_DATE",
            "IS_NEED_TO_CONFIRM_FREE_PRODUCT"
    };

}
