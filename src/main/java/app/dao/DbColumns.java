/*
 * Holds the column name arrays for two tables, each starting with the _ID name from BaseColumns. A
 * query that uses one of these arrays as its projection returns its columns in the order listed.
 */
package app.dao;

import android.provider.BaseColumns;

public interface DbColumns extends BaseColumns {
    String[] invoiceColumns = {_ID, "FK_TIAC", "FK_RTN_INVOICE", "FK_CSMR", "FK_LOCATION", "FK_CURRENCY",
            "FK_USRSLOF_REGISTRANT", "IS_PRINTED", "IS_SHARED", "FK_LKP_STATUS", "FK_LKP_SENDING_STATUS",
            "OPERATION_DATE", "FK_LKP_DEVICE_MOBILE_DATA_STATE",
            "CREATE_DATE", "CHANGE_DATE"};

    String[] paymentColumns = {_ID, "FK_PAYMENT", "FK_LKP_TYPE", "NUMBER",
            "ACCOUNT_NUMBER", "AMOUNT", "BRANCH", "BRANCH_CODE", "FK_BANK",
            "DUE_DATE", "DESCRIPTION", "CREATE_DATE", "CHANGE_DATE"};
}
