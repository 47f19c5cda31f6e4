/*
 * Column-name arrays for querying broker rows and broker-to-tour link rows, each starting with
 * BaseColumns._ID.
 */
package db.schema;

import android.provider.BaseColumns;

public interface MainBrokerColumns extends BaseColumns {

    String[] BROKER_PROJECTION = {_ID, "SRV_PK", "NAME", "CODE", "IS_DISTRIBUTION_AGENT", "IS_HOT_SELLER", "IS_COLLECTOR", "IS_VISITOR"};

    String[] LINK_PROJECTION = {_ID, "FK_MAIN_BROKER", "FK_TOUR"};

}
