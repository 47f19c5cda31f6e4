package app.db.entity

import androidx.room.Entity

/**
 * Maps to its table with no declared indices or foreign keys.
 */
@Entity(tableName = "TBL_DM_PAYER_TYPE")
class PayerType2(
)
