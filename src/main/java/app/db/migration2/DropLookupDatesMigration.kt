/*
 * Auto-migration spec telling Room to drop CREATE_DATE and CHANGE_DATE from TBL_GN_LOOKUP; only
 * the annotation matters.
 */
package app.db.migration2

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec

@DeleteColumn.Entries(
    DeleteColumn(tableName = "TBL_GN_LOOKUP", columnName = "CREATE_DATE"),
    DeleteColumn(tableName = "TBL_GN_LOOKUP", columnName = "CHANGE_DATE")
)
class DropLookupDatesMigration : AutoMigrationSpec
