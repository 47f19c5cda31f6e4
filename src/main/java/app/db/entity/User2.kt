/*
 * Maps TBL_GN_USER, user rows with a code, server key, name, two further text columns, integer
 * role flags, printer and payment device settings and a soft-delete flag.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * CODE and SRV_PK are each unique, so a second user with either value fails to insert without a
 * conflict strategy. Null values in those columns are not limited.
 */
@Entity(
   tableName = "TBL_GN_USER",
   indices = [
      Index("CODE", unique = true),
      Index("SRV_PK", unique = true),
   ]
)
/**
 * Deleting a user cascades to LocationTracking2 and LocationTrackingSettingsLog but is blocked
 * while Sync rows refer to it. PRINTER_TYPE and PAYMENT_DEVICE are Ints with no range set here.
 */
class User2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "CODE") var code: String? = null,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "RAHKARAN_USERNAME") var rahkaranUsername: String? = null,
    @ColumnInfo(name = "PASSWORD") var password: String? = null,
    @ColumnInfo(name = "IS_DELETED", defaultValue = "0") var isDeleted: Int? = null,
    @ColumnInfo(name = "IS_DISTRIBUTION_AGENT") var isDistributionAgent: Int? = null,
    @ColumnInfo(name = "IS_HOT_SELLER") var isHotSeller: Int? = null,
    @ColumnInfo(name = "IS_COLLECTOR") var isCollector: Int? = null,
    @ColumnInfo(name = "IS_VISITOR") var isVisitor: Int? = null,
    @ColumnInfo(name = "IS_ALTERNATIVE_VISITOR") var isAlternativeVisitor: Int? = null,
    @ColumnInfo(name = "PRINTER_TYPE") var printerType: Int? = null,
    @ColumnInfo(name = "PAYMENT_DEVICE") var paymentDevice: Int? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null
)
