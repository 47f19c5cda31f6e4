package app.db.entity

import androidx.room.Entity

/**
 * No indices or foreign keys are declared here, so rows are independent of other tables.
 */
@Entity(tableName = "TBL_DM_WARNING_MESSAGE")
class WarningMessage
