/*
 * Maps customers to TBL_DM_CUSTOMER through Room. A customer may point at a parent customer in the
 * same table and at a Lookup row for its type.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * FK_CSMR_PARENT refers back to this table with CASCADE, so deleting a customer also deletes its
 * children, and their children in turn. FK_LKP_TYPE has no delete action, so where foreign keys
 * are enforced a Lookup row still used as a type cannot be deleted. A null parent or type is never
 * checked. Both key columns are indexed, so these checks find rows without scanning the table.
 */
@Entity(
    tableName = Customer2.TABLE_NAME,
    indices = [
        Index("SRV_PK", unique = true),
        Index("FK_CSMR_PARENT"),
        Index("FK_LKP_TYPE")
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CSMR_PARENT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Lookup::class,
            parentColumns = ["_id"],
            childColumns = ["FK_LKP_TYPE"]
        )
    ]
)
/**
 * FK_LKP_STATUS has no constraint or index, so nothing checks what it points at, and filtering on
 * it scans the table.
 */
class Customer2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_CSMR_PARENT") var fkCsmrParent: Long? = null,
    @ColumnInfo(name = "FK_LKP_TYPE") var fkLkpType: Long? = null,
    @ColumnInfo(name = "IMAGES_LAST_FETCH_DATE") var imagesLastFetchDate: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "SECOND_CODE") var secondCode: String? = null,
    @ColumnInfo(name = "STATE") var state: Long? = null,
    @ColumnInfo(name = "ECONOMIC_CODE") var economicCode: String? = null,
    @ColumnInfo(name = "NATIONAL_CODE") var nationalCode: String? = null,
    @ColumnInfo(name = "FK_LKP_STATUS") var fkLkpStatus: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "PHONE_NUMBER") var phoneNumber: String? = null,
    @ColumnInfo(name = "MOBILE_NUMBER") var mobileNumber: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER"
    }
}
