/*
 * Maps each corporation to one row of TBL_DM_CORPORATION through Room, with every column except
 * the key nullable, including the LOGO bytes and the Int flag columns.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * The unique SRV_PK index lets only one row hold a given non-null server key. SQLite treats NULLs
 * as distinct, so any number of rows with a null srvPk can coexist. A second insert with srvPk 42
 * either fails or replaces the first row, depending on the conflict strategy of the insert that
 * writes it.
 */
@Entity(
    tableName = Corporation2.TABLE_NAME,
    indices = [
        Index("SRV_PK", unique = true)
    ]
)
/**
 * An id of 0 tells Room to let SQLite assign the row id on insert. IS_DELETED's default of 0
 * applies only to inserts that leave the column out, because Room binds a null isDeleted as NULL.
 */
class Corporation2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "LOGO") var logo: ByteArray? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "NATIONAL_CODE") var nationalCode: String? = null,
    @ColumnInfo(name = "ECONOMIC_CODE") var economicCode: String? = null,
    @ColumnInfo(name = "REGISTER_NUMBER") var registerNumber: String? = null,
    @ColumnInfo(name = "ADDRESS") var address: String? = null,
    @ColumnInfo(name = "ZIP_CODE") var zipCode: String? = null,
    @ColumnInfo(name = "TEL") var tel: String? = null,
    @ColumnInfo(name = "HAS_CONTAINER_MODULE") var hasContainerModule: Int? = null,
    @ColumnInfo(name = "CRASH_REPORTING_ENABLED") var crashReportingEnabled: Int? = null,
    @ColumnInfo(name = "HAS_TRACKING_FACTOR") var hasTrackingFactor: Int? = null,
    @ColumnInfo(name = "HAS_RATIONING") var hasRationing: Int? = null,
    @ColumnInfo(name = "IS_PHARMA_DISTRIBUTION_MODULE_LICENSED") var isPharmaDistributionModuleLicensed: Int? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null
) {
    companion object {
        const val TABLE_NAME = "TBL_DM_CORPORATION"
    }
}
