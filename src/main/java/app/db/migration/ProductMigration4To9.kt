/*
 * Takes the database from schema 4 straight to 9 in a single Room migration step. It adds
 * LATIN_NAME and creates the critical-interval table if absent. It then rebuilds TBL_DM_PRODUCT
 * through a temporary table: copy the listed columns, drop the original and rename the copy.
 * Indexes are recreated afterward, and the spec in the field runs its post-migrate hook only after
 * the final schema is in place.
 */
package app.db.migration

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.migration2.DropProductCriticalDaysSpec

class ProductMigration4To9 : Migration(4, 9) {
    private val callback: AutoMigrationSpec = DropProductCriticalDaysSpec()
    override fun migrate(db: SupportSQLiteDatabase) {
        // The copy below leaves LATIN_NAME out, so each rebuilt row gets NULL in it, matching what
        // this ALTER put there.
        db.execSQL("ALTER TABLE `TBL_DM_PRODUCT` ADD COLUMN `LATIN_NAME` TEXT DEFAULT NULL");
        // When this table already exists at version 4, the statement is skipped and its rows are
        // kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FROM` INTEGER, `TO` INTEGER, `COLOR` TEXT)")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_TBL_DM_PRODUCT` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `NAME` TEXT NOT NULL, `CODE` TEXT NOT NULL, `STOCK` TEXT NOT NULL, `STOCK_DATE` INTEGER NOT NULL, `IS_FREE` INTEGER NOT NULL DEFAULT 0, `SRV_PK` INTEGER NOT NULL, `IS_DELETED` INTEGER NOT NULL DEFAULT 0, `CREATE_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, `CHANGE_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, `IMAGES_LAST_FETCH_DATE` INTEGER, `SECOND_CODE` TEXT, `PRODUCT_SUSPENDED` INTEGER, `INVOICE_PRIORITY` INTEGER DEFAULT 0, `ORDER_PRIORITY` INTEGER DEFAULT 0, `DEFINITION_DATE` INTEGER DEFAULT 0, `USER_CAN_INSERT_TRACKING_FACTOR` INTEGER DEFAULT 0, `LATIN_NAME` TEXT)"
        )
        // Columns missing from this list are discarded when the old table is dropped. Keeping _id
        // preserves row identities, and AUTOINCREMENT continues above the largest copied value.
        db.execSQL("INSERT INTO `_new_TBL_DM_PRODUCT` (`_id`,`NAME`,`CODE`,`STOCK`,`STOCK_DATE`,`IS_FREE`,`SRV_PK`,`IS_DELETED`,`CREATE_DATE`,`CHANGE_DATE`,`IMAGES_LAST_FETCH_DATE`,`SECOND_CODE`,`PRODUCT_SUSPENDED`,`INVOICE_PRIORITY`,`ORDER_PRIORITY`,`DEFINITION_DATE`,`USER_CAN_INSERT_TRACKING_FACTOR`) SELECT `_id`,`NAME`,`CODE`,`STOCK`,`STOCK_DATE`,`IS_FREE`,`SRV_PK`,`IS_DELETED`,`CREATE_DATE`,`CHANGE_DATE`,`IMAGES_LAST_FETCH_DATE`,`SECOND_CODE`,`PRODUCT_SUSPENDED`,`INVOICE_PRIORITY`,`ORDER_PRIORITY`,`DEFINITION_DATE`,`USER_CAN_INSERT_TRACKING_FACTOR` FROM `TBL_DM_PRODUCT`")
        db.execSQL("DROP TABLE `TBL_DM_PRODUCT`")
        db.execSQL("ALTER TABLE `_new_TBL_DM_PRODUCT` RENAME TO `TBL_DM_PRODUCT`")
        // The drop took the old indexes with it, so they are recreated here; a duplicated SRV_PK
        // would make the unique index creation fail.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TBL_DM_PRODUCT_SRV_PK` ON `TBL_DM_PRODUCT` (`SRV_PK`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_TBL_DM_PRODUCT_IS_FREE` ON `TBL_DM_PRODUCT` (`IS_FREE`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_TBL_DM_PRODUCT_NAME` ON `TBL_DM_PRODUCT` (`NAME`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_TBL_DM_PRODUCT_CODE` ON `TBL_DM_PRODUCT` (`CODE`)")
        // Runs after the rename, so the hook sees the finished TBL_DM_PRODUCT.
        callback.onPostMigrate(db)
    }
}
