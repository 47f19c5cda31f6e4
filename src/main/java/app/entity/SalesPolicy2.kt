package app.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import app.db.entity.Lookup

/**
 * Neither foreign key sets onDelete, so a Lookup row cannot be deleted while a policy still
 * references it. This holds only when foreign key checks are on.
 */
@Entity(
    tableName = "TBL_DM_SALES_POLICY",
    indices = [
        Index("SRV_PK", unique = true),
        Index("FK_LKP_ENFORCEMENT"),
        Index("FK_LKP_EFFECTTYPE")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_ENFORCEMENT"]
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_EFFECTTYPE"]
        )
    ]
)
class SalesPolicy2
