/*
 * Column-name lists for recommendation and order-line records, each led by the _ID column from
 * BaseColumns.
 */
package app.data2;

import android.provider.BaseColumns;

public interface ColumnNames extends BaseColumns{

    public static final String[] recommendationColumns = {_ID,"FK_CUSTOMER","RECOMMENDATION_DATE","RECOMMENDATION_FETCH_DATE"};
    public static final String[] orderLineColumns = {_ID,"PRIORITY","FK_PRODUCT","FK_UNIT","QUANTITY","COLOR"};
}
