package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * SRV_PK is unique. A type lookup still in use cannot be deleted.
 */
@Entity(
    tableName = "TBL_DM_EXTRA_FIELD",
    foreignKeys = [
        ForeignKey(entity = Lookup::class, parentColumns = ["_id"], childColumns = ["FK_LKP_TYPE"])
        ],
    indices = [Index("SRV_PK", unique = true), Index("FK_LKP_TYPE")]
)
class ExtraField2
