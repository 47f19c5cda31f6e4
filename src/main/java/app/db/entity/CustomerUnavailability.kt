/*
 * Room entity holding one row per customer and activity type, with seven nullable Int columns
 * named after the weekdays. Rows are deleted along with their Customer2. A Lookup referenced by
 * FK_LKP_ACTIVITY_TYPE cannot be deleted while a row still points at it, because that key uses the
 * default NO_ACTION.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique pair (FK_LKP_ACTIVITY_TYPE, FK_CUSTOMER) allows one row per activity type per
 * customer: (5, 12) twice is rejected, while (5, 12) and (6, 12) coexist. Because the pair leads
 * with the activity type, the separate FK_CUSTOMER index is what serves customer lookups and
 * cascade deletes. SQLite unique indexes let NULLs repeat, so many rows may have a null SRV_PK or
 * GUID.
 */
@Entity(
    tableName = "TBL_DM_CUSTOMER_UNAVAILABILITY_INF",
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
        Index(
            value = ["GUID"],
            unique = true,
        ),
        Index(
            value = ["FK_LKP_ACTIVITY_TYPE", "FK_CUSTOMER"],
            unique = true,
        ),
        Index(
            value = ["FK_CUSTOMER"]
        )
    ],
    foreignKeys = [
        ForeignKey(
            entity = Lookup::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("FK_LKP_ACTIVITY_TYPE")
        ),
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = arrayOf("FK_CUSTOMER"),
            onDelete = ForeignKey.CASCADE,
        )
    ]
)
class CustomerUnavailability(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_LKP_ACTIVITY_TYPE") var fkLkpActivityType: Long? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "SATURDAY") var saturday: Int? = null,
    @ColumnInfo(name = "SUNDAY") var sunday: Int? = null,
    @ColumnInfo(name = "MONDAY") var monday: Int? = null,
    @ColumnInfo(name = "TUESDAY") var tuesday: Int? = null,
    @ColumnInfo(name = "WEDNESDAY") var wednesday: Int? = null,
    @ColumnInfo(name = "THURSDAY") var thursday: Int? = null,
    @ColumnInfo(name = "FRIDAY") var friday: Int? = null
)
