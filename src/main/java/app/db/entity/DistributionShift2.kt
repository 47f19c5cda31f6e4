package app.db.entity

import androidx.room.Entity

/**
 * No foreign keys or indices are declared for this table.
 */
@Entity(
    tableName = "TBL_DM_DISTRIBUTION_SHIFTS"
)
class DistributionShift2
