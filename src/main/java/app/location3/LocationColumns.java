/*
 * Column names for stored location records, with _ID from BaseColumns first.
 */
package app.location3;

import android.provider.BaseColumns;

public interface LocationColumns extends BaseColumns {
    String[] COLUMNS={_ID,"LATITUDE","LONGITUDE","ACCURACY","GUID","FK_LKP_PROVIDER","FK_LKP_STATUS","FK_SRV_ERR","CREATE_DATE","CHANGE_DATE"};
}
