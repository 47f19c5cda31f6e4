/*
 * Column projections for stock lookup queries, each starting with the standard row id column from
 * BaseColumns.
 */
package app.stock.dao;

import android.provider.BaseColumns;

public interface StockColumns extends BaseColumns {

    String[] NAME_DESCRIPTION_PROJECTION = {
            _ID,
            "NAME",
            "DESCRIPTION"
    };
    String[] VALUE_PROJECTION = {_ID, "VALUE"};

}
