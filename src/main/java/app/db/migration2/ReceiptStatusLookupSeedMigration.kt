/*
 * Room auto-migration spec that inserts one row into TBL_GN_LOOKUP after migration:
 * RECEIPT_STATUS_TYPE, code 4, with a localized name. The Context must be passed in through the
 * database builder.
 */
package app.db.migration2

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.ProvidedAutoMigrationSpec
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

@ProvidedAutoMigrationSpec
class ReceiptStatusLookupSeedMigration(
    private val context: Context
) : AutoMigrationSpec {

    override fun onPostMigrate(db: SupportSQLiteDatabase) {
        val values = ContentValues().apply {
            put("NAME", context.getString(com.sg.norsalor.R.string.lookup_advance_service_receipt))

            put("CODE", "4")

            put("TYPE", "RECEIPT_STATUS_TYPE")
        }

        // A constraint conflict here rolls back the migration transaction.
        db.insert("TBL_GN_LOOKUP", SQLiteDatabase.CONFLICT_ROLLBACK, values)
    }
}
