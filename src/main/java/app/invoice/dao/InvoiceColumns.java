/*
 * Lists the column names read for invoice rows and for cheque rows; each list starts with "_id",
 * matching the BaseColumns _ID constant inherited here.
 */
package app.invoice.dao;

import android.provider.BaseColumns;

public interface InvoiceColumns extends BaseColumns {

    /**
     * As a query projection, array order sets cursor indexes, so inserting a name shifts every
     * later one.
     */
    String[] invoiceColumns = {"_id", "FK_TIAC", "FK_HSI_INVOICE", "FK_CDI_INVOICE", "FK_CNDI_INVOICE",
            "FK_COLLECTION_LIST_ITEM", "FK_LATEST_INVOICE", "FK_CSMR", "FK_LOCATION", "FK_CURRENCY",
            "FK_USRSLOF_REGISTRANT", "IS_PRINTED", "IS_SHARED", "FK_LKP_STATUS", "FK_LKP_SENDING_STATUS",
            "OPERATION_DATE", "FK_LKP_DEVICE_MOBILE_DATA_STATE", "CREATE_DATE", "CHANGE_DATE"};

    String[] chequeColumns = {"_id", "FK_RECEIPT", "FK_LKP_TYPE", "FK_RETURN_INVOICE", "NUMBER", "ACCOUNT_NUMBER",
            "AMOUNT", "BRANCH", "BRANCH_CODE", "FK_BANK", "FK_BANK_ACCOUNT", "DUE_DATE", "DESCRIPTION",
            "IS_GROUP_RECEIPT", "GROUP_OPERATION_IDENTIFIER", "CREATE_DATE", "CHANGE_DATE", "SAYAD_NUMBER"};
}
