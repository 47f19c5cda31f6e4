/*
 * Upgrades 3 to 4 by adding a not-null IS_CREDIT_PAYMENT column that existing rows receive as
 * false, then runs the supplied spec's post-migration hook.
 */
package app.db.migration

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class Migration3To4(private val callback: AutoMigrationSpec) : Migration(3,4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `TBL_DM_PAYMENT_AGREEMENT` ADD COLUMN `IS_CREDIT_PAYMENT` INTEGER NOT NULL DEFAULT false")
        callback.onPostMigrate(db)
    }
}
