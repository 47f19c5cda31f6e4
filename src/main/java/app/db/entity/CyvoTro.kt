/*
 * Maps TBL_DM_SALE_OFFICE rows of CyvoTro, each with a name, address, zip code, phone and
 * time-zone id.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * SRV_PK is unique, so a second row with the same non-null server key fails to insert, while NULL
 * may repeat.
 */
@Entity(
    indices = [
        Index(value = ["SRV_PK"], unique = true),
    ],
    tableName = "TBL_DM_SALE_OFFICE"
)
/**
 * SalesOfficeCurrencyInfo, SalesOfficePlantsInfo and SlarSlofInfo reference this row with
 * NO_ACTION, so a row they name cannot be deleted. FK_CORPORATION is not a declared foreign key.
 */
class CyvoTro(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "ADDRESS") var address: String? = null,
    @ColumnInfo(name = "ZIP_CODE") var zipCode: String? = null,
    @ColumnInfo(name = "TEL") var tel: String? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "FK_CORPORATION") var fkCorporation: Long? = null,
    @ColumnInfo(name = "TIME_ZONE_ID") var timeZoneId: String? = null
)
