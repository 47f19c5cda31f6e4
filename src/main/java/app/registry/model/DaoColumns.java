/*
 * Column projections for lookup queries: both arrays start with BaseColumns._ID and share six
 * columns, differing only in the last one.
 */
package app.registry.model;

import android.provider.BaseColumns;

public interface DaoColumns extends BaseColumns {

    String[] LOOKUP_COLUMNS_WITH_DEFAULT = {
        _ID, "SRV_PK", "FK_LKP_TYPE", "NAME", "CODE", "PRIORITY", "IS_DEFAULT"
    };

    String[] LOOKUP_COLUMNS_WITH_CATEGORY = {
            _ID, "SRV_PK", "FK_LKP_TYPE", "NAME", "CODE", "PRIORITY", "FK_CATEGORY"
    };
}
