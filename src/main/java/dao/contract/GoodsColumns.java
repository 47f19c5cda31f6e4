/*
 * Lists the goods table's column names for queries, starting with BaseColumns._ID.
 */
package dao.contract;

import android.provider.BaseColumns;

public interface GoodsColumns extends BaseColumns {
    String[] COLUMNS = {_ID, "SRV_PK", "NAME", "CODE",
            "UNIT_SRV_PK", "FEE", "MAIN_CONTAINER_SRV_PK", "RATIO"};
}
