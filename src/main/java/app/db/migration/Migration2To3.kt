/*
 * Rebuilds TBL_DM_TRACKING_FACTOR_COLLECTION for version 3 so that it gains three nullable columns
 * beside its five tracking-factor slots. Each slot holds a foreign key to TBL_DM_TRACKING_FACTOR,
 * a value, a value title and a part field. Rows are copied into a staging table, the old table is
 * dropped and the staging table takes its name. The foreign-key indexes and an expiration-date
 * index are then created, and last the rebuilt table's foreign keys are checked.
 */
package app.db.migration

import androidx.room.migration.Migration
import androidx.room.util.foreignKeyCheck
import androidx.sqlite.db.SupportSQLiteDatabase

@Suppress("ClassName")
class Migration2To3 : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The staging table declares the final schema: the same twenty-one columns plus
        // BATCH_SRV_PK, EXPIRATION_DATE_VALUE and EXPIRATION_DATE_TITLE. Each FK column references
        // TBL_DM_TRACKING_FACTOR(_id) with NO ACTION on update or delete.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `_new_TBL_DM_TRACKING_FACTOR_COLLECTION` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`FK_FIRST_TRACKING_FACTOR` INTEGER, " +
                    "`FIRST_TRACKING_FACTOR_VALUE` TEXT, " +
                    "`FIRST_TRACKING_FACTOR_VALUE_TITLE` TEXT, " +
                    "`FIRST_PART_TRACKING_FACTOR` INTEGER, " +
                    "`FK_SECOND_TRACKING_FACTOR` INTEGER, " +
                    "`SECOND_TRACKING_FACTOR_VALUE` TEXT, " +
                    "`SECOND_TRACKING_FACTOR_VALUE_TITLE` TEXT, " +
                    "`SECOND_PART_TRACKING_FACTOR` INTEGER, " +
                    "`FK_THIRD_TRACKING_FACTOR` INTEGER, " +
                    "`THIRD_TRACKING_FACTOR_VALUE` TEXT, " +
                    "`THIRD_TRACKING_FACTOR_VALUE_TITLE` TEXT, " +
                    "`THIRD_PART_TRACKING_FACTOR` INTEGER, " +
                    "`FK_FOURTH_TRACKING_FACTOR` INTEGER, " +
                    "`FOURTH_TRACKING_FACTOR_VALUE` TEXT, " +
                    "`FOURTH_TRACKING_FACTOR_VALUE_TITLE` TEXT, " +
                    "`FOURTH_PART_TRACKING_FACTOR` INTEGER, " +
                    "`FK_FIFTH_TRACKING_FACTOR` INTEGER, " +
                    "`FIFTH_TRACKING_FACTOR_VALUE` TEXT, " +
                    "`FIFTH_TRACKING_FACTOR_VALUE_TITLE` TEXT, " +
                    "`FIFTH_PART_TRACKING_FACTOR` INTEGER, " +
                    "`BATCH_SRV_PK` INTEGER DEFAULT NULL, " +
                    "`EXPIRATION_DATE_VALUE` TEXT DEFAULT NULL, " +
                    "`EXPIRATION_DATE_TITLE` TEXT DEFAULT NULL, " +
                    "FOREIGN KEY(`FK_FIRST_TRACKING_FACTOR`) REFERENCES `TBL_DM_TRACKING_FACTOR`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , " +
                    "FOREIGN KEY(`FK_SECOND_TRACKING_FACTOR`) REFERENCES `TBL_DM_TRACKING_FACTOR`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , " +
                    "FOREIGN KEY(`FK_THIRD_TRACKING_FACTOR`) REFERENCES `TBL_DM_TRACKING_FACTOR`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , " +
                    "FOREIGN KEY(`FK_FOURTH_TRACKING_FACTOR`) REFERENCES `TBL_DM_TRACKING_FACTOR`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , " +
                    "FOREIGN KEY(`FK_FIFTH_TRACKING_FACTOR`) REFERENCES `TBL_DM_TRACKING_FACTOR`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )"
        )
        // Only the twenty-one existing columns are listed, so every copied row gets NULL in the
        // three new columns; _id values are carried over unchanged.
        db.execSQL(
            "INSERT INTO `_new_TBL_DM_TRACKING_FACTOR_COLLECTION` (`_id`,`FK_FIRST_TRACKING_FACTOR`,`FIRST_TRACKING_FACTOR_VALUE`," +
                    "`FIRST_TRACKING_FACTOR_VALUE_TITLE`,`FIRST_PART_TRACKING_FACTOR`,`FK_SECOND_TRACKING_FACTOR`," +
                    "`SECOND_TRACKING_FACTOR_VALUE`,`SECOND_TRACKING_FACTOR_VALUE_TITLE`,`SECOND_PART_TRACKING_FACTOR`," +
                    "`FK_THIRD_TRACKING_FACTOR`,`THIRD_TRACKING_FACTOR_VALUE`,`THIRD_TRACKING_FACTOR_VALUE_TITLE`,`THIRD_PART_TRACKING_FACTOR`," +
                    "`FK_FOURTH_TRACKING_FACTOR`,`FOURTH_TRACKING_FACTOR_VALUE`,`FOURTH_TRACKING_FACTOR_VALUE_TITLE`,`FOURTH_PART_TRACKING_FACTOR`," +
                    "`FK_FIFTH_TRACKING_FACTOR`,`FIFTH_TRACKING_FACTOR_VALUE`,`FIFTH_TRACKING_FACTOR_VALUE_TITLE`,`FIFTH_PART_TRACKING_FACTOR`) " +
                    "SELECT `_id`,`FK_FIRST_TRACKING_FACTOR`,`FIRST_TRACKING_FACTOR_VALUE`,`FIRST_TRACKING_FACTOR_VALUE_TITLE`,`FIRST_PART_TRACKING_FACTOR`," +
                    "`FK_SECOND_TRACKING_FACTOR`,`SECOND_TRACKING_FACTOR_VALUE`,`SECOND_TRACKING_FACTOR_VALUE_TITLE`,`SECOND_PART_TRACKING_FACTOR`," +
                    "`FK_THIRD_TRACKING_FACTOR`,`THIRD_TRACKING_FACTOR_VALUE`,`THIRD_TRACKING_FACTOR_VALUE_TITLE`,`THIRD_PART_TRACKING_FACTOR`," +
                    "`FK_FOURTH_TRACKING_FACTOR`,`FOURTH_TRACKING_FACTOR_VALUE`,`FOURTH_TRACKING_FACTOR_VALUE_TITLE`,`FOURTH_PART_TRACKING_FACTOR`," +
                    "`FK_FIFTH_TRACKING_FACTOR`,`FIFTH_TRACKING_FACTOR_VALUE`,`FIFTH_TRACKING_FACTOR_VALUE_TITLE`,`FIFTH_PART_TRACKING_FACTOR` " +
                    "FROM `TBL_DM_TRACKING_FACTOR_COLLECTION`"
        )
        // Dropping the old table also drops its indexes, which is why they are created again
        // below.
        db.execSQL("DROP TABLE `TBL_DM_TRACKING_FACTOR_COLLECTION`")
        // The rename has to follow the drop, because the target name is taken until then.
        db.execSQL("ALTER TABLE `_new_TBL_DM_TRACKING_FACTOR_COLLECTION` RENAME TO `TBL_DM_TRACKING_FACTOR_COLLECTION`")
        // There is one index per foreign-key column; IF NOT EXISTS lets the statement pass if an
        // index of that name is already present.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_TBL_DM_TRACKING_FACTOR_COLLECTION_FK_FIRST_TRACKING_FACTOR` ON `TBL_DM_TRACKING_FACTOR_COLLECTION` (`FK_FIRST_TRACKING_FACTOR`)"
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_TBL_DM_TRACKING_FACTOR_COLLECTION_FK_SECOND_TRACKING_FACTOR` ON `TBL_DM_TRACKING_FACTOR_COLLECTION` (`FK_SECOND_TRACKING_FACTOR`)"
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_TBL_DM_TRACKING_FACTOR_COLLECTION_FK_THIRD_TRACKING_FACTOR` ON `TBL_DM_TRACKING_FACTOR_COLLECTION` (`FK_THIRD_TRACKING_FACTOR`)"
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_TBL_DM_TRACKING_FACTOR_COLLECTION_FK_FOURTH_TRACKING_FACTOR` ON `TBL_DM_TRACKING_FACTOR_COLLECTION` (`FK_FOURTH_TRACKING_FACTOR`)"
        )
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_TBL_DM_TRACKING_FACTOR_COLLECTION_FK_FIFTH_TRACKING_FACTOR` ON `TBL_DM_TRACKING_FACTOR_COLLECTION` (`FK_FIFTH_TRACKING_FACTOR`)"
        )
        // This is a new index on the added expiration-date column.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_TBL_DM_TRACKING_FACTOR_COLLECTION_EXPIRATION_DATE_VALUE` ON `TBL_DM_TRACKING_FACTOR_COLLECTION` (`EXPIRATION_DATE_VALUE`)"
        )
        foreignKeyCheck(db, "TBL_DM_TRACKING_FACTOR_COLLECTION")
    }
}
