/*
 * Holds string-array constants that name the columns of customer-related tables, one array per set
 * of columns. The interface extends BaseColumns only to inherit _ID, which is "_id". Fields in an
 * interface are implicitly public static final, so any class that implements ColumnNames can use
 * these arrays and _ID without qualification.
 */
package app.customer.dao;

import android.provider.BaseColumns;

public interface ColumnNames extends BaseColumns {

    String[] CUSTOMER_COLUMNS = new String[] {
            _ID,
            "GUID",
            "FK_CUSTOMER",
            "PARTY_TYPE",
            "CUSTOMER_TYPE",
            "COMPANY_NAME",
            "FIRST_NAME",
            "LAST_NAME",
            "FATHER_NAME",
            "REGISTRATION_CODE",
            "ID_NUMBER",
            "BIRTHDATE",
            "LAST_UPDATE",
            "CHANGE_DATE"};

    String[] CUSTOMER_BROKER_COLUMNS = new String[] {
            _ID,
            "FK_CSMR",
            "FK_USRSLOF",
            "BROKER_IDS"};

    String[] CUSTOMER_FIELD_VALUE_COLUMNS = new String[] {_ID, "FK_CUSTOMER", "FK_EXTRA_FIELD", "FK_MEUN", "FIELD_VALUE"};

    String[] ACTIVITY_SCHEDULE_COLUMNS = new String[] {_ID , "SRV_PK", "GUID", "FK_LKP_ACTIVITY_TYPE", "FK_CUSTOMER", "SATURDAY", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY"};

    String[] LOCATION_COLUMNS = new String[] {_ID, "SRV_PK", "LOCATION", "PHONE_NUMBER", "TYPE", "FK_LOCATION", "FK_CSMR",
            "ZIP_CODE", "GUID", "NAME", "DETAIL", "FK_REGIONAL_DIVISION", "FAX", "EMAIL"};

    String[] CONTACT_NUMBER_COLUMNS = new String[] {_ID, "SRV_PK", "NAME", "NUMBER", "FK_CSMR", "IS_DELETED"};

    /**
     * The literal "_id" here and in ACCOUNT_TRANSACTION_COLUMNS is the same string as the
     * BaseColumns._ID used by the other arrays.
     */
    String[] ACCOUNT_INFO_COLUMNS = new String[] {"_id", "FK_ACCOUNT_INFO", "ACCOUNT_NUMBER", "ACCOUNT_TITLE", "ONCREDIT_BALANCE", "BALANCE", "CREATE_DATE", "CHANGE_DATE"};

    String[] ACCOUNT_TRANSACTION_COLUMNS = new String [] {"_id", "FK_ACCOUNT_INFO", "FK_LKP_TYPE", "FK_LKP_RCV_TYPE", "NUMBER", "ACCOUNT_NUMBER", "AMOUNT", "FK_BANK",
            "BRANCH", "DUE_DATE", "DESCRIPTION", "CREATE_DATE", "CHANGE_DATE", "SAYAD_NUMBER"};

    String[] ATTACHMENT_COLUMNS = new String [] {_ID, "FK_CUSTOMER", "FK_LKP_TYPE", "FK_LKP_MIME_TYPE", "SRV_PK", "NAME",
            "IS_PRIMARY", "CONTENT", "IS_DELETED", "HAS_CHANGE"};

    /**
     * IMAGES_FETCH_COLUMNS and CHANGE_TRACKING_COLUMNS are the only arrays with no _ID entry, and
     * both start with SRV_PK.
     */
    String[] IMAGES_FETCH_COLUMNS = new String [] {"SRV_PK", "IMAGES_LAST_FETCH_DATE"};

    String[] CHANGE_TRACKING_COLUMNS = new String [] {"SRV_PK", "CHANGE_DATE"};

    String[] BANK_BRANCH_COLUMNS = new String [] {_ID, "SRV_PK", "FK_BANK", "FK_CSMR", "ACCOUNT_NUMBER", "BRANCH_NAME", "BRANCH_CODE", "IS_DELETED", "CREATE_DATE", "CHANGE_DATE"};
}
