/*
 * Column projections pairing the BaseColumns _ID with a NAME or VALUE column.
 */
package data.dao;

import android.provider.BaseColumns;

public interface LookupColumns extends BaseColumns {

    public static final String[] nameColumns = {_ID, "NAME"};
    public static final String[] valueColumns = {_ID, "VALUE"};

}
