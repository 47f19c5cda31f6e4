/*
 * Auto-migration spec telling Room to drop CRITICAL_DAYS from TBL_DM_PRODUCT; the class has no
 * body.
 */
package app.db.migration2

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn(
    tableName = "TBL_DM_PRODUCT",
    columnName = "CRITICAL_DAYS"
)
class DropProductCriticalDaysMigration : AutoMigrationSpec
