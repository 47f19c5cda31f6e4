/*
 * Moves the schema from 21 straight to 30 by adding a not-null flag that defaults to false on two
 * tables and a nullable COLOR column; no post-migration hook runs.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration21To30 : Migration(21,30) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `TBL_DM_HOT_SALES_INVOICE` ADD COLUMN `HAS_SEEN_RECOMMENDED_ITEMS` INTEGER NOT NULL DEFAULT FALSE")
        db.execSQL("ALTER TABLE `TBL_DM_ORDER` ADD COLUMN `HAS_SEEN_RECOMMENDED_ITEMS` INTEGER NOT NULL DEFAULT FALSE")
        db.execSQL("ALTER TABLE `TBL_DM_RECOMMENDATION_DOC_ITEMS` ADD COLUMN `COLOR` TEXT DEFAULT NULL")
    }
}
