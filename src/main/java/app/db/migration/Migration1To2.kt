/*
 * Upgrades the schema from version 1 to 2 by adding two nullable columns, which existing rows read
 * as NULL, then passes the database to the supplied spec's post-migration hook.
 */
package app.db.migration

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class Migration1To2(private val callback: AutoMigrationSpec) : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `TBL_DM_PRODUCT` ADD COLUMN `CRITICAL_DAYS` INTEGER DEFAULT NULL")
        db.execSQL("ALTER TABLE `TBL_DM_MEDICAL_SPECIFICATION` ADD COLUMN `GENERIC_NAME` TEXT DEFAULT NULL")
        callback.onPostMigrate(db)
    }
}
