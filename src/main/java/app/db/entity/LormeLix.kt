package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The composite unique index forbids duplicate container and product pairs. Its leading
 * FK_CONTAINER serves container lookups, while FK_PRODUCT needs its own index.
 */
@Entity(
    tableName = LormeLix.TABLE_NAME,
    indices = [
        Index("FK_CONTAINER", "FK_PRODUCT", unique = true),
        Index("FK_PRODUCT")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Container2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CONTAINER"]
        ),
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"]
        )
    ]
)
class LormeLix {
    companion object {
        const val TABLE_NAME = "TBL_DM_CONTAINER_PRODUCT"
    }
}
