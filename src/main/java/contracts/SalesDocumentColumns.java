/*
 * Holds the column names of a sales document row as one String array. The array begins with _id
 * from BaseColumns and ends with the IS_PRINTED and IS_DELETED flags.
 */
package contracts;

import android.provider.BaseColumns;

/**
 * Column names of a sales document.
 */
public interface SalesDocumentColumns extends BaseColumns {

    String[] columns = new String[]{"_id", "FK_TOUR", "SRV_PK", "NUMBER", "INVOICE_SRV_PK", "INVOICE_NUMBER",
            "INVOICE_DATE", "PAYMENT_AGREEMENT_SRV_PK", "SETTLEMENT_RESPITE", "SETTLEMENT_DATE",
            "SALES_EMPLOYEE_NAME", "FK_CUSTOMER", "NET_PRICE", "CURRENCY_SRV_PK", "COLLECTABLE_AMOUNT",
            "IS_PRINTED", "IS_DELETED"};
}
