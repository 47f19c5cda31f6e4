/*
 * Room table TBL_DM_ADDRESS of addresses that belong to a Customer2 row and may also be tied to a
 * Location2 row and a RegionalDivision2 row. Deleting the customer deletes its addresses by
 * cascade. A location or regional division cannot be deleted while addresses still point at it.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * SRV_PK is unique, so inserting a second row with SRV_PK 42 fails. As a nullable column it may
 * still be NULL in many rows, because SQLite treats each NULL as distinct in a unique index.
 */
@Entity(
    tableName = "TBL_DM_ADDRESS",
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["FK_LOCATION"]),
        Index(value = ["FK_REGIONAL_DIVISION"]),
        Index(value = ["FK_CSMR"])
    ],
    foreignKeys = [
        ForeignKey(
            entity = Location2::class, parentColumns = ["_id"], childColumns = ["FK_LOCATION"]),
        ForeignKey(
            entity = RegionalDivision2::class, parentColumns = ["_id"],
            childColumns = ["FK_REGIONAL_DIVISION"]),
        ForeignKey(
            entity = Customer2::class, parentColumns = ["_id"], childColumns = ["FK_CSMR"],
            onDelete = ForeignKey.CASCADE)
    ]
)
/**
 * IS_DELETED has a schema default of 0, but Room's generated insert writes every column. An
 * Address built with isDeleted left null is therefore stored as NULL, not 0. The TYPE column maps
 * to the property typeValue.
 */
class Address(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "FK_LOCATION") var fkLocation: Long? = null,
    @ColumnInfo(name = "FK_REGIONAL_DIVISION") var fkRegionalDivision: Long? = null,
    @ColumnInfo(name = "FK_CSMR") var fkCsmr: Long? = null,
    @ColumnInfo(name = "LOCATION") var location: String? = null,
    @ColumnInfo(name = "PHONE_NUMBER") var phoneNumber: String? = null,
    @ColumnInfo(name = "TYPE") var typeValue: Int? = null,
    @ColumnInfo(name = "ZIP_CODE") var zipCode: String? = null,
    @ColumnInfo(name = "GUID") var guid: String? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "DETAIL") var detail: String? = null,
    @ColumnInfo(name = "FAX") var fax: String? = null,
    @ColumnInfo(name = "EMAIL") var email: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
)
