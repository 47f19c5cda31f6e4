/*
 * Stores extra field values for customers in TBL_DM_CUSTOMER_EXTRA_FIELD_INF, as raw bytes with an
 * optional measurement unit.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique index on (FK_CUSTOMER, FK_EXTRA_FIELD) allows one value per customer and field.
 * Because FK_CUSTOMER leads that index, it also serves lookups by customer, so only FK_EXTRA_FIELD
 * and FK_MEUN need their own indices. Deleting the customer, the field or the unit removes the
 * value through CASCADE.
 */
@Entity(
    tableName = CustomerExtraField.TABLE_NAME,
    indices = [
        Index("FK_CUSTOMER", "FK_EXTRA_FIELD", unique = true),
        Index("FK_MEUN"),
        Index("FK_EXTRA_FIELD")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ExtraField2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_EXTRA_FIELD"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MeasurementUnit2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_MEUN"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class CustomerExtraField(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "FK_EXTRA_FIELD") var fkExtraField: Long? = null,
    @ColumnInfo(name = "FK_MEUN") var fkMeun: Long? = null,
    @ColumnInfo(name = "FIELD_VALUE") var fieldValue: ByteArray? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_EXTRA_FIELD_INF"
    }
}
