/*
 * Holds constant arrays of column names for visits, tours, tour items, tour activities and
 * activities. Each array begins with the BaseColumns _ID column. The interface declares no
 * methods, so implementers and callers only read these arrays.
 */
package app.tour.columns;

import android.provider.BaseColumns;

public interface TourColumns extends BaseColumns {

    /**
     * Columns come in a fixed order, so any code that reads a result by column position depends on
     * this sequence.
     */
    String[] VISIT_COLUMNS = new String[] {
            _ID,
            "CHANGE_DATE",
            "CREATE_DATE",
            "SRV_PK",
            "IS_DELETED",
            "NAME",
            "FK_LKP_TOUR_ACTIVITY",
            "IS_VISITING_DONE",
            "IS_LOCATION_MET"
    };
    /**
     * TOUR_COLUMNS puts CREATE_DATE before CHANGE_DATE, but VISIT_COLUMNS has the reverse order. A
     * column's position therefore differs between arrays: CHANGE_DATE is index 1 in VISIT_COLUMNS
     * and index 3 here.
     */
    String[] TOUR_COLUMNS = new String[] {
            _ID,
            "SRV_PK",
            "CREATE_DATE",
            "CHANGE_DATE",
            "FK_USRSLOF_RESPONSIBLE",
            "START_DATE",
            "FK_LKP_STATUS",
            "CODE",
            "TERMINATE_DATE",
            "FK_SRV_ERR",
            "FK_SRV_WRN",
            "MAIN_BROKER_NAME",
            "MAIN_BROKER_SRV_PK"
    };
    String[] TOUR_ITEM_COLUMNS = new String[] {
            _ID,
            "SRV_PK",
            "CREATE_DATE",
            "CHANGE_DATE",
            "FK_TOUR",
            "FK_CSMR_ADDR",
            "FK_CSMR",
            "PRIORITY",
            "STATUS",
            "FK_SRV_ERR",
            "IS_PLANNED"
    };
    String[] TOUR_ACTIVITY_COLUMNS = new String[] {
            _ID,
            "CREATE_DATE",
            "CHANGE_DATE",
            "FK_TRTM",
            "FK_LKP_TOUR_ACTIVITY",
            "STATUS",
            "IS_PLANNED"
    };
    /**
     * ACTIVITY_COLUMNS puts CHANGE_DATE and CREATE_DATE last, at indexes 15 and 16, instead of
     * near the start as in the other arrays.
     */
    String[] ACTIVITY_COLUMNS = new String[] {
            _ID,
            "FK_TRTM_ACT",
            "FK_UNEXEC_ACT_REASON",
            "FK_SALES_ASSIGNMENT",
            "FK_ORDER_ASSIGNMENT",
            "FK_COLD_DEFINITIVE_INVOICE",
            "FK_RETURN_PERMIT",
            "FK_RECEIPT",
            "FK_SURVEY_INSTANCE",
            "FK_LKP_FAIL_ACTION",
            "FK_LOCATION",
            "OPERATION_DATE",
            "FK_LKP_SENDING_STATUS",
            "DESCRIPTION",
            "FK_LKP_DEVICE_MOBILE_DATA_STATE",
            "CHANGE_DATE",
            "CREATE_DATE"
    };
}
