/*
 * Room auto-migration spec that edits TBL_GN_LOOKUP after the schema step, using names taken from
 * string resources. Its work happens in onPostMigrate as three writes in a fixed order. First it
 * inserts a REPORT_PARAMETER_REFERENCE_TYPE row with code 17. Next it renames the
 * REPORT_OBJECT_TYPE row with code 7. Last it inserts a REPORT_OBJECT_TYPE row with code 0.
 */
package app.db.migration2

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.ProvidedAutoMigrationSpec
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room does not build a provided spec itself, so an instance holding a Context must be passed to
 * the database builder.
 */
@ProvidedAutoMigrationSpec
class LookupSeedMigration(
    private val context: Context
) : AutoMigrationSpec {

    override fun onPostMigrate(db: SupportSQLiteDatabase) {
        // 1. افزودن منبع لینک تقویم (ارجاع)
        val refValues = ContentValues().apply {
            put("NAME", context.getString(com.sg.norsalor.R.string.lookup_calendar_link_source))
            put("CODE", "17")
            put("TYPE", "REPORT_PARAMETER_REFERENCE_TYPE")
        }
        // With CONFLICT_ROLLBACK, a constraint conflict on this insert rolls back the whole
        // migration transaction; an existing row is never overwritten.
        db.insert("TBL_GN_LOOKUP", SQLiteDatabase.CONFLICT_ROLLBACK, refValues)

        // 2. بروزرسانی کاربرگ سفارش
        val updateRefValues = ContentValues().apply {
            put("NAME", context.getString(com.sg.norsalor.R.string.lookup_ref_is_order))
        }
        // If no row has TYPE REPORT_OBJECT_TYPE and CODE 7, the update changes nothing and raises
        // no error.
        val whereUpdate = "TYPE = ? AND CODE = ?"
        val whereUpdateArgs = arrayOf("REPORT_OBJECT_TYPE", "7")
        db.update("TBL_GN_LOOKUP", SQLiteDatabase.CONFLICT_ROLLBACK, updateRefValues, whereUpdate, whereUpdateArgs)

        // 3. افزودن کاربرگ تقویم
        val objValues = ContentValues().apply {
            put("NAME", context.getString(com.sg.norsalor.R.string.lookup_ref_is_calendar))
            put("CODE", "0")
            put("TYPE", "REPORT_OBJECT_TYPE")
        }
        db.insert("TBL_GN_LOOKUP", SQLiteDatabase.CONFLICT_ROLLBACK, objValues)
    }
}
