package app.db.entity

import androidx.room.Entity

/**
 * Several report tables cascade from this table's _id, so deleting a report also removes its
 * parameters and object types.
 */
@Entity(tableName = "TBL_DM_REPORT")
class Report2
