package app.db.entity

import androidx.room.Entity

/**
 * No foreign keys or indices are declared for this table.
 */
@Entity(
    tableName = "TBL_DM_ERROR_MESSAGE"
)
class ErrorMessage2
