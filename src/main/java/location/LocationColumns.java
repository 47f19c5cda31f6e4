/*
 * Lists _ID followed by the location column names, in one fixed order that a projection can use.
 */
package location;

import android.provider.BaseColumns;

public interface LocationColumns extends BaseColumns {

    String[] PROJECTION = new String[] {
            _ID,
            "FK_LKP_STATUS",
            "FK_USER",
            "FK_TOUR",
            "DEVICE_ID",
            "LATITUDE",
            "LONGITUDE",
            "ACCURACY",
            "OPERATION_DATE",
            "IS_DELETED",
            "FK_LKP_PROVIDER",
            "DESCRIPTION"
    };
}
