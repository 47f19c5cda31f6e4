/*
 * Holds extra personal and company details for a customer in TBL_DM_CUSTOMER_EXT, at most one row
 * per Customer2.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The unique FK_CUSTOMER index enforces that one-to-one link: a second row for customer 12
 * collides, while rows with a null FK_CUSTOMER are not limited. GUID is unique among non-null
 * values in the same way. The CASCADE removes the extension row when its customer is deleted, so
 * no separate delete of this row is needed first.
 */
@Entity(
    tableName = CustomerExt.TABLE_NAME,
    indices = [
        Index("GUID", unique = true),
        Index("FK_CUSTOMER", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Customer2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_CUSTOMER"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
class CustomerExt(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "FK_CUSTOMER") var fkCustomer: Long? = null,
    @ColumnInfo(name = "PARTY_TYPE") var partyType: Long? = null,
    @ColumnInfo(name = "CUSTOMER_TYPE") var customerType: String? = null,
    @ColumnInfo(name = "COMPANY_NAME") var companyName: String? = null,
    @ColumnInfo(name = "FIRST_NAME") var firstName: String? = null,
    @ColumnInfo(name = "LAST_NAME") var lastName: String? = null,
    @ColumnInfo(name = "FATHER_NAME") var fatherName: String? = null,
    @ColumnInfo(name = "REGISTRATION_CODE") var registrationCode: String? = null,
    @ColumnInfo(name = "ID_NUMBER") var idNumber: String? = null,
    @ColumnInfo(name = "BIRTHDATE") var birthdate: Long? = null,
    @ColumnInfo(name = "LAST_UPDATE") var lastUpdate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CUSTOMER_EXT"
    }
}
