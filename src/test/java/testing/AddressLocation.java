package testing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A received customer address given a location, as the address map editor stores it (EditCustomerAddressMapActivityTest);
 * answers the address's customer (local id).
 */
public final class AddressLocation {

    private AddressLocation() {
    }

    public static long place(Context app, long addressServerId, double latitude, double longitude) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DSD.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL("insert into TBL_DM_LOCATION (LATITUDE, LONGITUDE) values (?, ?)", new Object[] {latitude, longitude});
            db.execSQL("update TBL_DM_ADDRESS set FK_LOCATION = last_insert_rowid() where SRV_PK = ?", new Object[] {addressServerId});
            return android.database.DatabaseUtils.longForQuery(db, "select FK_CSMR from TBL_DM_ADDRESS where SRV_PK = ?",
                    new String[] {String.valueOf(addressServerId)});
        } finally {
            db.close();
        }
    }
}
