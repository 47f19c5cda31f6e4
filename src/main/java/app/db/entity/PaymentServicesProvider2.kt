/*
 * Maps TBL_DM_PAYMENT_SERVICES_PROVIDER: a provider with an abbreviation, a name, a separator and
 * a description template.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.ColumnInfo
import androidx.room.Index

/**
 * There are three separate unique indices. A second row that repeats a non-null SRV_PK, PSP_ABB or
 * NAME fails to insert even when the other two differ. NULLs may repeat in each.
 */
@Entity(
    indices = [
        Index(value = ["SRV_PK"], unique = true),
        Index(value = ["PSP_ABB"], unique = true),
        Index(value = ["NAME"], unique = true),
    ],
    tableName = "TBL_DM_PAYMENT_SERVICES_PROVIDER"
)
class PaymentServicesProvider2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0,
    @ColumnInfo(name = "SRV_PK") var srvPk: Long? = null,
    @ColumnInfo(name = "PSP_ABB") var pspAbb: String? = null,
    @ColumnInfo(name = "NAME") var name: String? = null,
    @ColumnInfo(name = "SEPARATOR") var separator: String? = null,
    @ColumnInfo(name = "DESCRIPTION_TEMPLATE") var descriptionTemplate: String? = null,
    @ColumnInfo(name = "CREATE_DATE") var createDate: Long? = null,
    @ColumnInfo(name = "CHANGE_DATE") var changeDate: Long? = null
)
