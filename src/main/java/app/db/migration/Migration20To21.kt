/*
 * Rebuilds TBL_GN_LOOKUP for version 21 with five columns and copies the rows across. It then
 * restores the unique (TYPE, CODE) index and runs the post-migration hook of a
 * DropLookupDatesMigration created at construction.
 */
package app.db.migration

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.migration2.DropLookupDatesMigration

@Suppress("ClassName")
class Migration20To21 : Migration(20, 21) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Any column of the old table outside these five is not copied, and it is lost when the
        // old table is dropped.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_TBL_GN_LOOKUP` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`NAME` TEXT NOT NULL, " +
                    "`CODE` TEXT NOT NULL, " +
                    "`TYPE` TEXT NOT NULL, " +
                    "`IS_DEFAULT` INTEGER NOT NULL DEFAULT 0)"
        )
        db.execSQL(
            "INSERT INTO `_new_TBL_GN_LOOKUP` (`_id`,`NAME`,`CODE`,`TYPE`,`IS_DEFAULT`) " +
                    "SELECT `_id`,`NAME`,`CODE`,`TYPE`,`IS_DEFAULT` " +
                    "FROM `TBL_GN_LOOKUP`"
        )
        db.execSQL("DROP TABLE `TBL_GN_LOOKUP`")
        db.execSQL("ALTER TABLE `_new_TBL_GN_LOOKUP` RENAME TO `TBL_GN_LOOKUP`")
        // The index is created after the copy, so duplicate (TYPE, CODE) pairs in the old data
        // make this statement fail.
        db.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_TBL_GN_LOOKUP_TYPE_CODE` ON `TBL_GN_LOOKUP` (`TYPE`, `CODE`)"
        )
        callback.onPostMigrate(db)
    }

    private val callback: AutoMigrationSpec

    init {
        callback = DropLookupDatesMigration()
    }
}
